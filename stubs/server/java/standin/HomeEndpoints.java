package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The home screens' endpoints: the service home's dashboard (HomeFragment1) and the home row of
 * categories and the partners strip (DrawerActivity, through Retrofit).
 */
public class HomeEndpoints {

    public static void register(final StandInServer server) {

        // Offers for the slider under "user" and the custom services grid under
        // "custom_services". An inactive customer gets "inactive".
        server.register("customerAppDashboard", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        if (server.customer().get("status").getAsString().equalsIgnoreCase("inactive")) {
                            return server.answer("inactive", "Your account is inactive, please contact support");
                        }
                        String language = StandInServer.language(params);
                        JsonObject data = new JsonObject();
                        data.add("user", server.view(server.table("offers"), language));
                        data.add("custom_services", server.view(server.table("custom_services"), language));
                        return server.ok("Dashboard loaded", data);
                    }
                });

        server.registerPlain("getHomeCategories", new StandInServer.Handler() {
            @Override
            public JsonObject handle(Map<String, String> params) {
                return dataOf(server, "home_categories");
            }
        });

        server.registerPlain("getHomePartners", new StandInServer.Handler() {
            @Override
            public JsonObject handle(Map<String, String> params) {
                return dataOf(server, "partners");
            }
        });
    }

    /** {"data": rows of the table} */
    private static JsonObject dataOf(StandInServer server, String table) {
        JsonObject body = new JsonObject();
        body.add("data", (JsonArray) server.view(server.table(table), "en"));
        return body;
    }
}
