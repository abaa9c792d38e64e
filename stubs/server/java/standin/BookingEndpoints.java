/*
 * Registers six booking endpoints with the given StandInServer, each with its auth kind,
 * missing-parameter message and required parameter names. The four read endpoints build their
 * lists from the server's tables through where and find; three of them answer fail when the list
 * comes out empty, while getAllStates answers with the states table even when it is empty. The two
 * add endpoints first check the customer and then the product or custom service. They then let
 * newRequest copy the posted parameters, leaving out img_ uploads, into a row carrying the shared
 * request fields, overwrite the fields that differ by request kind, and append the row to
 * service_requests.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Booking endpoints: states and cities, my products to book for, and the service and custom-service requests.
 */
public class BookingEndpoints {

    public static void register(final StandInServer server) {

        server.register("getAllStates", StandInServer.Auth.KEY, StandInServer.PARAMETERS_MISSING,
                new String[0], new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        return server.okUsers("States found", server.table("states"), StandInServer.language(params));
                    }
                });

        server.register("getAllCityByState", StandInServer.Auth.KEY, StandInServer.PARAMETERS_MISSING,
                new String[]{"state_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonArray cities = server.where("cities", "state_id", params.get("state_id"));
                        if (cities.size() == 0) {
                            return server.fail("No cities found for this state");
                        }
                        return server.okUsers("Cities found", cities, StandInServer.language(params));
                    }
                });

        // The customer's own products, as models to book a service for.
        server.register("getAllProducts", StandInServer.Auth.KEY, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonArray models = new JsonArray();
                        for (JsonElement owned : server.where("customer_products", "user_id", params.get("user_id"))) {
                            JsonObject product = server.find("products", "id", owned.getAsJsonObject().get("product_id").getAsString());
                            JsonObject model = new JsonObject();
                            for (String key : new String[]{"id", "tp_mfr_id", "tp_product_name", "is_service_provided"}) {
                                model.add(key, product.get(key));
                            }
                            models.add(model);
                        }
                        if (models.size() == 0) {
                            return server.fail("No products found");
                        }
                        return server.okUsers("Products found", models, StandInServer.language(params));
                    }
                });

        // The bill and warranty card the customer stored for one of their products.
        server.register("getCustomerProductById", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "product_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonArray rows = new JsonArray();
                        for (JsonElement owned : server.where("customer_products", "user_id", params.get("user_id"))) {
                            JsonObject row = owned.getAsJsonObject();
                            if (row.get("product_id").getAsString().equals(params.get("product_id"))) {
                                JsonObject images = new JsonObject();
                                images.add("bill_image", row.get("bill_image"));
                                images.add("warranty_card", row.get("warranty_card"));
                                rows.add(images);
                            }
                        }
                        if (rows.size() == 0) {
                            return server.fail("Product not found");
                        }
                        return server.okUsers("Product found", rows, StandInServer.language(params));
                    }
                });

        // A request for one of the customer's products (from the booking form, a provider's
        // details or an accepted chat offer).
        server.register("addServiceRequests", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "product_id", "service_date", "service_time", "service_type"},
                new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        JsonObject product = server.find("products", "id", params.get("product_id"));
                        if (product == null) {
                            return server.fail("Product not found");
                        }
                        JsonObject row = newRequest(server, params);
                        row.addProperty("tp_product_name", product.get("tp_product_name").getAsString());
                        row.addProperty("tsr_request_type", StandInServer.param(params, "request_type"));
                        row.addProperty("twt_warranty_type", "1".equals(params.get("warranty_type")) ? "In Warranty" : "Out of Warranty");
                        row.addProperty("tsr_issue_note", StandInServer.param(params, "note"));
                        row.addProperty("tsr_warranty_image", server.storeUpload(params.get("img_warranty")));
                        String bill = server.storeUpload(params.get("img_bill"));
                        row.addProperty("tsr_bill_image", bill.isEmpty() ? relative(server, StandInServer.param(params, "bill_url")) : bill);
                        row.addProperty("tsr_product_id", params.get("product_id"));
                        row.addProperty("custom_service", "");
                        server.table("service_requests").add(row);
                        return server.ok("Your service request has been placed");
                    }
                });

        // A request for one of the home tab's custom services.
        server.register("addCustomServiceRequests", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "service_id", "requirement", "service_date", "service_time", "service_type"},
                new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        JsonObject service = server.find("custom_services", "custom_service_id", params.get("service_id"));
                        if (service == null) {
                            return server.fail("Service not found");
                        }
                        JsonObject row = newRequest(server, params);
                        row.addProperty("tp_product_name", "");
                        row.addProperty("tsr_request_type", "4");
                        row.addProperty("twt_warranty_type", "");
                        row.addProperty("tsr_issue_note", params.get("requirement"));
                        row.addProperty("tsr_warranty_image", "");
                        row.addProperty("tsr_bill_image", "");
                        row.addProperty("tsr_product_id", "0");
                        row.add("custom_service", service.get("custom_service").deepCopy());
                        server.table("service_requests").add(row);
                        return server.ok("Your custom service request has been placed");
                    }
                });
    }

    /**
     * A new service_requests row in the shape getMyServiceRequests answers: every posted
     * parameter (images left out; they are stored as uploads), then the fields both kinds of
     * request share. A chosen provider fills the provider fields, a payment made online marks it
     * paid, and a bill posted with the request becomes its bill summary.
     */
    private static JsonObject newRequest(StandInServer server, Map<String, String> params) {
        JsonObject row = new JsonObject();
        for (Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().startsWith("img_")) {
                row.addProperty(param.getKey(), param.getValue());
            }
        }
        String id = server.nextId("service_requests", "id");
        String providerId = StandInServer.param(params, "service_provider_id");
        JsonObject provider = server.find("service_providers", "id", providerId);
        String amount = number(params, "amount");
        row.addProperty("id", id);
        row.addProperty("status_name", "New");
        row.addProperty("tsr_customer_contact", StandInServer.param(params, "mobile"));
        row.addProperty("tsr_full_address", StandInServer.param(params, "address"));
        row.addProperty("google_address", StandInServer.param(params, "google_address"));
        row.addProperty("tsr_service_date", params.get("service_date"));
        row.addProperty("tsr_service_time", params.get("service_time"));
        row.addProperty("tsr_service_type", params.get("service_type"));
        row.addProperty("tsr_customer_name", StandInServer.param(params, "name"));
        row.addProperty("tsr_created_date", server.now());
        row.addProperty("tpp_problem", "");
        row.addProperty("tsr_amount", amount);
        row.addProperty("request_number", String.format(Locale.US, "SR-%06d", Integer.parseInt(id)));
        row.addProperty("tsr_status_id", "1");
        row.addProperty("tsr_provider_id", provider == null ? "0" : providerId);
        row.addProperty("tsr_state_id", "0");
        row.addProperty("tsr_city_id", number(params, "city_id"));
        row.addProperty("tsp_fname", provider == null ? "" : provider.get("tsp_fname").getAsString());
        row.addProperty("tech_name", "");
        row.addProperty("tsr_is_expired", "N");
        row.addProperty("tsp_contact_number", provider == null ? "" : provider.get("tsp_contact_number").getAsString());
        row.addProperty("tech_contact", "");
        row.addProperty("remaining_amount", "0");
        boolean paid = "online".equalsIgnoreCase(params.get("payment_mode")) && !StandInServer.param(params, "payment_id").isEmpty();
        row.addProperty("payment_status", paid ? "1" : "2");
        row.addProperty("part_change_remark", "");
        row.addProperty("approval_datetime", "0000-00-00 00:00:00");
        row.addProperty("part_change_reason", "0");
        row.addProperty("request_invoice", "N");
        row.addProperty("customer_gst_number", StandInServer.param(params, "customer_gst_number"));
        row.addProperty("business_details", StandInServer.param(params, "business_details"));
        row.add("shipping_to_manufacturer", new JsonArray());
        row.add("shipping_to_partner", new JsonArray());
        JsonArray billSummary = new JsonArray();
        if (Double.parseDouble(amount) > 0) {
            JsonObject bill = new JsonObject();
            bill.addProperty("id", "1");
            bill.addProperty("actual_bill", number(params, "actual_bill"));
            bill.addProperty("payable_bill", amount);
            bill.addProperty("convinience_percentage", number(params, "convinience_percentage"));
            bill.addProperty("convinience_charges", number(params, "convinience_charges"));
            bill.addProperty("gst_amount", number(params, "gst_charges"));
            bill.addProperty("gst_percentage", number(params, "gst_percentage"));
            bill.addProperty("updated_date", server.now());
            billSummary.add(bill);
        }
        row.add("bill_summary", billSummary);
        row.add("invoice_data", new JsonArray());
        return row;
    }

    /** A numeric param, "0" when absent or empty (the app parses these fields as numbers). */
    private static String number(Map<String, String> params, String name) {
        String value = StandInServer.param(params, name);
        return value.isEmpty() ? "0" : value;
    }

    /** A link under the server's base URL made relative again, as the seed keeps its links. */
    private static String relative(StandInServer server, String link) {
        return link.startsWith(server.baseUrl()) ? link.substring(server.baseUrl().length()) : link;
    }
}
