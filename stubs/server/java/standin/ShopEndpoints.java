/*
 * Registers three plain endpoints without auth or required parameters that return table rows
 * rendered in English by view(): all categories, a category's subcategories with nonzero status,
 * and a user's orders.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The shop side (Retrofit): wholesale categories, subcategories and orders.
 */
public class ShopEndpoints {

    public static void register(final StandInServer server) {

        // Every category, inactive ones too (status 0); the app hides those.
        server.registerPlain("getCategory", new StandInServer.Handler() {
            @Override
            public JsonObject handle(Map<String, String> params) {
                JsonObject body = new JsonObject();
                body.add("category_list", server.view(server.table("wholesale_categories"), "en"));
                return body;
            }
        });

        // The category's active subcategories.
        server.registerPlain("getSubCat", new StandInServer.Handler() {
            @Override
            public JsonObject handle(Map<String, String> params) {
                JsonArray active = new JsonArray();
                for (JsonElement row : server.where("wholesale_subcategories", "category_id", StandInServer.param(params, "category_id"))) {
                    if (row.getAsJsonObject().get("status").getAsInt() != 0) {
                        active.add(row);
                    }
                }
                JsonObject body = new JsonObject();
                body.add("subcategories", server.view(active, "en"));
                return body;
            }
        });

        // The user's orders, newest first as seeded.
        server.registerPlain("getMyWholesaleOrders", new StandInServer.Handler() {
            @Override
            public JsonObject handle(Map<String, String> params) {
                JsonObject body = new JsonObject();
                body.addProperty("success", "true");
                body.add("data", server.view(server.where("wholesale_orders", "user_id", StandInServer.param(params, "user_id")), "en"));
                return body;
            }
        });
    }
}
