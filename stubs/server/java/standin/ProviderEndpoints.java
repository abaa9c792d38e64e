package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Service providers: the providers for a booking, payment orders, reassigning a request and call masking.
 */
public class ProviderEndpoints {

    /** Seed fields of a provider that only the server uses. */
    private static final String[] INTERNAL = {"city_id", "custom_service_ids"};

    public static void register(final StandInServer server) {

        // The providers of the city: for request type "4" only those offering the custom service,
        // for partner_authority "1" (in warranty) only authorized partners. rating is a filter
        // (AUTHORIZED, VERIFIED) or an order (L2HR, H2LR by rating, L2HP, H2LP by visiting charge).
        server.register("getAllServiceManagersV1", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "city_id", "product_id", "rating"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        String rating = params.get("rating");
                        boolean custom = "4".equals(params.get("request_type"));
                        List<JsonObject> providers = new ArrayList<>();
                        for (JsonElement row : server.where("service_providers", "city_id", params.get("city_id"))) {
                            JsonObject provider = row.getAsJsonObject();
                            if (custom && !offers(provider, StandInServer.param(params, "service_id"))) {
                                continue;
                            }
                            boolean authorized = provider.get("tsp_partner_authority").getAsString().equals("1");
                            if (!authorized && ("1".equals(params.get("partner_authority")) || rating.equals("AUTHORIZED"))) {
                                continue;
                            }
                            if (rating.equals("VERIFIED") && !provider.get("is_verified").getAsString().equals("Y")) {
                                continue;
                            }
                            providers.add(provider);
                        }
                        sort(providers, rating);
                        JsonArray rows = new JsonArray();
                        for (JsonObject provider : providers) {
                            JsonObject row = provider.deepCopy();
                            for (String field : INTERNAL) {
                                row.remove(field);
                            }
                            rows.add(row);
                        }
                        return server.okUsers(rows.size() == 0 ? "No service providers found" : "Service providers", rows,
                                StandInServer.language(params));
                    }
                });

        // An order for the amount in paise; the app opens the checkout with it.
        server.register("createPaymentOrder", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "amount"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        int amount;
                        try {
                            amount = Integer.parseInt(params.get("amount"));
                        } catch (NumberFormatException e) {
                            amount = 0;
                        }
                        if (amount <= 0) {
                            return server.fail("Invalid amount");
                        }
                        String number = String.valueOf(server.table("payment_orders").size() + 1);
                        JsonObject order = new JsonObject();
                        order.addProperty("id", "order_standin" + number);
                        order.addProperty("receipt", "rcpt_" + number);
                        order.addProperty("status", "created");
                        order.addProperty("amount", amount);
                        order.addProperty("user_id", params.get("user_id"));
                        order.addProperty("service_time", StandInServer.param(params, "service_time"));
                        order.addProperty("created_at", server.now());
                        server.table("payment_orders").add(order);

                        JsonObject row = new JsonObject();
                        row.add("id", order.get("id"));
                        row.add("receipt", order.get("receipt"));
                        row.add("status", order.get("status"));
                        row.add("amount", order.get("amount"));
                        JsonArray rows = new JsonArray();
                        rows.add(row);
                        return server.okUsers("Order created", rows, StandInServer.language(params));
                    }
                });

        // Moves an expired service request to another provider and makes it live again; a
        // payment made online for the move is kept with the request.
        server.register("reassignServiceRequest", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "request_id", "provider_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject request = ServiceRequestEndpoints.request(server, "2", params);
                        if (request == null) {
                            return server.fail("Service request not found");
                        }
                        if (!request.get("tsr_is_expired").getAsString().equals("Y")) {
                            return server.fail("Only an expired request can be reassigned");
                        }
                        JsonObject provider = server.find("service_providers", "id", params.get("provider_id"));
                        if (provider == null) {
                            return server.fail("Service provider not found");
                        }
                        request.addProperty("tsr_provider_id", provider.get("id").getAsString());
                        request.add("tsp_fname", provider.get("tsp_fname"));
                        request.add("tsp_contact_number", provider.get("tsp_contact_number"));
                        request.addProperty("tsr_is_expired", "N");
                        request.addProperty("status_name", "New");
                        if (!StandInServer.param(params, "payment_id").isEmpty()) {
                            request.addProperty("payment_id", params.get("payment_id"));
                        }
                        JsonObject track = new JsonObject();
                        track.addProperty("id", server.nextId("request_tracks", "id"));
                        track.addProperty("tit_request_id", request.get("id").getAsString());
                        track.addProperty("request_type", "2");
                        track.addProperty("tit_description", "Request reassigned to " + provider.get("tsp_business_name").getAsString());
                        track.addProperty("tit_created_date", server.now());
                        track.addProperty("titi_modified_date", "0000-00-00 00:00:00");
                        server.table("request_tracks").add(track);
                        return server.ok("Your request has been reassigned to " + provider.get("tsp_business_name").getAsString());
                    }
                });

        // Connects the customer to a provider's or technician's number known from the providers or
        // the customer's requests, and keeps the call in "calls".
        server.register("userCallMasking", StandInServer.Auth.KEY, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "from_number", "to_number"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        String userId = params.get("user_id");
                        if (!server.isCustomer(userId)) {
                            return server.fail("User not found");
                        }
                        String to = params.get("to_number");
                        if (!reachable(server, userId, to)) {
                            return server.fail("This number cannot be reached through the call service");
                        }
                        JsonObject call = new JsonObject();
                        call.addProperty("id", server.nextId("calls", "id"));
                        call.addProperty("user_id", userId);
                        call.addProperty("from_number", params.get("from_number"));
                        call.addProperty("to_number", to);
                        call.addProperty("created_at", server.now());
                        server.table("calls").add(call);
                        return server.ok("Your call is being connected, you will receive a call shortly");
                    }
                });
    }

    private static boolean offers(JsonObject provider, String serviceId) {
        for (JsonElement id : provider.getAsJsonArray("custom_service_ids")) {
            if (id.getAsString().equals(serviceId)) {
                return true;
            }
        }
        return false;
    }

    private static void sort(List<JsonObject> providers, String rating) {
        if (!rating.startsWith("L2H") && !rating.startsWith("H2L")) {
            return;
        }
        final String key = rating.endsWith("R") ? "tsp_avg_rating" : "tsp_visiting_charge";
        Comparator<JsonObject> order = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get(key).getAsDouble(), b.get(key).getAsDouble());
            }
        };
        Collections.sort(providers, rating.startsWith("L2H") ? order : Collections.reverseOrder(order));
    }

    /** True when the number is a provider's, or a provider's or technician's on the customer's requests. */
    private static boolean reachable(StandInServer server, String userId, String number) {
        if (server.find("service_providers", "tsp_contact_number", number) != null) {
            return true;
        }
        String[][] tables = {
                {"service_requests", "tsp_contact_number", "tech_contact"},
                {"installation_requests", "tsp_contact_number", "technician_contact_number"}};
        for (String[] table : tables) {
            for (JsonElement row : server.where(table[0], "user_id", userId)) {
                for (int i = 1; i < table.length; i++) {
                    JsonElement value = row.getAsJsonObject().get(table[i]);
                    if (value != null && number.equals(value.getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
