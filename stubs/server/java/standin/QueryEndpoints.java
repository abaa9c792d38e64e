/*
 * Registers four token-checked endpoints on the shared StandInServer that read and change its
 * "queries" and "sub_queries" tables, so what is posted shows in later answers until reset().
 * Listing and adding a query first check that user_id is the seeded customer's. Reading or adding
 * to a thread goes through ownQuery, which needs query_id to name a query whose user_id matches.
 * The query list comes back in reverse table order, and a thread keeps table order.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Queries: ask, list, read and reply (ViewQueriesActivity, AskQueryActivity and
 * QueryDetailsActivity). A query is a row of "queries"; its thread is the rows of "sub_queries"
 * with its query_id, oldest first, typed "Admin" or "User".
 */
public class QueryEndpoints {

    public static void register(final StandInServer server) {

        // The customer's queries, newest first. None gives "fail", which the list shows as empty.
        server.register("getMyQueries", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        JsonArray mine = server.where("queries", "user_id", params.get("user_id"));
                        if (mine.size() == 0) {
                            return server.fail("No queries found");
                        }
                        JsonArray newestFirst = new JsonArray();
                        for (int i = mine.size() - 1; i >= 0; i--) {
                            newestFirst.add(mine.get(i));
                        }
                        return server.okUsers("Queries found", newestFirst, StandInServer.language(params));
                    }
                });

        server.register("addQuery", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "subject", "query"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        JsonObject row = new JsonObject();
                        row.addProperty("id", server.nextId("queries", "id"));
                        row.addProperty("user_id", params.get("user_id"));
                        row.addProperty("subject", params.get("subject"));
                        row.addProperty("query", params.get("query"));
                        row.addProperty("reply", "");
                        row.addProperty("created_date", server.now());
                        server.table("queries").add(row);
                        return server.ok("Your query has been submitted");
                    }
                });

        server.register("getSubQueries", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "query_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (ownQuery(server, params) == null) {
                            return server.fail("Query not found");
                        }
                        JsonArray thread = server.where("sub_queries", "query_id", params.get("query_id"));
                        return server.okUsers("Replies found", thread, StandInServer.language(params));
                    }
                });

        server.register("addSubQuery", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "queries", "query_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (ownQuery(server, params) == null) {
                            return server.fail("Query not found");
                        }
                        JsonObject row = new JsonObject();
                        row.addProperty("id", server.nextId("sub_queries", "id"));
                        row.addProperty("query_id", params.get("query_id"));
                        row.addProperty("type", "User");
                        row.addProperty("queries", params.get("queries"));
                        row.addProperty("reply_on", server.now());
                        server.table("sub_queries").add(row);
                        return server.ok("Reply sent");
                    }
                });
    }

    /** The query of query_id when it belongs to user_id, or null. */
    private static JsonObject ownQuery(StandInServer server, Map<String, String> params) {
        JsonObject query = server.find("queries", "id", params.get("query_id"));
        if (query == null || !query.get("user_id").getAsString().equals(params.get("user_id"))) {
            return null;
        }
        return query;
    }
}
