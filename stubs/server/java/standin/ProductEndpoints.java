package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * My products: the list, brands, categories and models, add, update and delete.
 */
public class ProductEndpoints {

    public static void register(final StandInServer server) {

        // The brand lookup of My products, Edit product, the custom service booking and the
        // service-centre locator: every brand, with its manufacturer id.
        server.register("getAllBrands", StandInServer.Auth.KEY, StandInServer.PARAMETER_MISSING,
                new String[0], new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        return server.okUsers("Brands found", server.table("brands"), StandInServer.language(params));
                    }
                });

        // The categories in which the brand has at least one model, in category order.
        server.register("getCategoryByBrand", StandInServer.Auth.KEY, StandInServer.PARAMETERS_MISSING,
                new String[]{"brand_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonArray models = server.where("products", "brand_id", params.get("brand_id"));
                        JsonArray rows = new JsonArray();
                        for (JsonElement category : server.table("categories")) {
                            String id = category.getAsJsonObject().get("id").getAsString();
                            for (JsonElement model : models) {
                                if (model.getAsJsonObject().get("category_id").getAsString().equals(id)) {
                                    rows.add(category);
                                    break;
                                }
                            }
                        }
                        if (rows.size() == 0) {
                            return server.fail("No categories found for this brand");
                        }
                        return server.okUsers("Categories found", rows, StandInServer.language(params));
                    }
                });

        // The brand's models in that category.
        server.register("getProductsByBrand", StandInServer.Auth.KEY, StandInServer.PARAMETERS_MISSING,
                new String[]{"brand_id", "category_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonArray rows = new JsonArray();
                        for (JsonElement model : server.where("products", "brand_id", params.get("brand_id"))) {
                            if (model.getAsJsonObject().get("category_id").getAsString().equals(params.get("category_id"))) {
                                rows.add(model);
                            }
                        }
                        if (rows.size() == 0) {
                            return server.fail("No models found");
                        }
                        return server.okUsers("Models found", rows, StandInServer.language(params));
                    }
                });

        // The customer's products; none is a success with an empty list.
        server.register("getCustomerProducts", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        return server.okUsers("Products found", server.where("customer_products", "user_id", params.get("user_id")),
                                StandInServer.language(params));
                    }
                });

        server.register("addProductsInCustomerAccount", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "brand_id", "category_id", "product_id", "manufacturer_id", "bill_image", "warranty_card"},
                new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        JsonObject row = new JsonObject();
                        row.addProperty("id", server.nextId("customer_products", "id"));
                        row.addProperty("user_id", params.get("user_id"));
                        if (!fill(server, row, params)) {
                            return server.fail("This model is not in the chosen brand and category");
                        }
                        row.addProperty("product_image", "files/placeholder.png");
                        row.addProperty("bill_image", server.storeUpload(params.get("bill_image")));
                        row.addProperty("warranty_card", server.storeUpload(params.get("warranty_card")));
                        row.addProperty("type", "1");
                        row.addProperty("quantity", "1");
                        row.addProperty("customer_name", server.customer().get("name").getAsString());
                        row.addProperty("customer_contact_number", server.customer().get("mobile").getAsString());
                        server.table("customer_products").add(row);
                        return server.ok("Product added successfully");
                    }
                });

        // An empty bill_image or warranty_card keeps the stored image.
        server.register("updateCustomerProductDetails", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "record_id", "brand_id", "category_id", "product_id", "manufacturer_id", "bill_image", "warranty_card"},
                new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject row = ownProduct(server, params);
                        if (row == null) {
                            return server.fail("Product not found");
                        }
                        if (!fill(server, row, params)) {
                            return server.fail("This model is not in the chosen brand and category");
                        }
                        String bill = server.storeUpload(params.get("bill_image"));
                        String warrantyCard = server.storeUpload(params.get("warranty_card"));
                        if (!bill.isEmpty()) {
                            row.addProperty("bill_image", bill);
                        }
                        if (!warrantyCard.isEmpty()) {
                            row.addProperty("warranty_card", warrantyCard);
                        }
                        return server.ok("Product updated successfully");
                    }
                });

        server.register("deleteCustomerProduct", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "record_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject row = ownProduct(server, params);
                        if (row == null) {
                            return server.fail("Product not found");
                        }
                        server.table("customer_products").remove(row);
                        return server.ok("Product removed successfully");
                    }
                });
    }

    /** The customer's stored product of that record_id, or null. */
    private static JsonObject ownProduct(StandInServer server, Map<String, String> params) {
        JsonObject row = server.find("customer_products", "id", params.get("record_id"));
        if (row == null || !server.isCustomer(params.get("user_id"))
                || !row.get("user_id").getAsString().equals(params.get("user_id"))) {
            return null;
        }
        return row;
    }

    /**
     * Puts the chosen brand, category and model (ids and English names) into the row; false, with
     * the row unchanged, when the model is not one of that brand and category.
     */
    private static boolean fill(StandInServer server, JsonObject row, Map<String, String> params) {
        JsonObject model = server.find("products", "id", params.get("product_id"));
        JsonObject brand = server.find("brands", "id", params.get("brand_id"));
        JsonObject category = server.find("categories", "id", params.get("category_id"));
        if (model == null || brand == null || category == null
                || !model.get("brand_id").getAsString().equals(params.get("brand_id"))
                || !model.get("category_id").getAsString().equals(params.get("category_id"))) {
            return false;
        }
        String modelName = model.get("tp_product_name").getAsString();
        row.addProperty("tbm_brand_name", brand.get("tbm_brand_name").getAsString());
        row.addProperty("tbm_category_name", server.pick(category.get("tbm_category_name"), "en"));
        row.addProperty("tp_product_name", modelName);
        row.addProperty("brand_id", params.get("brand_id"));
        row.addProperty("category_id", params.get("category_id"));
        row.addProperty("product_id", params.get("product_id"));
        row.addProperty("mfr_id", params.get("manufacturer_id"));
        row.addProperty("product_name", modelName);
        return true;
    }
}
