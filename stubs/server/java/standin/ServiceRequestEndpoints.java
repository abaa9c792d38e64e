package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * My service requests: the list, details and their actions, ratings, tracking, technician location and payment logs.
 *
 * Ratings, tracking and the technician's location serve both kinds of request: request type "1"
 * is an installation (installation_requests), "2" a service (service_requests).
 */
public class ServiceRequestEndpoints {

    /** Status id of a completed request, and of a cancelled one (ServiceRequestDetailsActivity). */
    static final String COMPLETED = "9";
    static final String CANCELLED = "11";
    /** Part status (tsr_state_id) of a part shipped to the customer, and of one received. */
    static final String PART_SHIPPED = "5";
    static final String PART_RECEIVED = "6";

    public static void register(final StandInServer server) {

        // The customer's service requests, newest first. None gives an empty "user".
        server.register("getMyServiceRequests", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        JsonArray rows = server.where("service_requests", "user_id", params.get("user_id"));
                        JsonArray newestFirst = new JsonArray();
                        for (int i = rows.size() - 1; i >= 0; i--) {
                            newestFirst.add(rows.get(i));
                        }
                        return server.okUsers("Service requests", newestFirst, StandInServer.language(params));
                    }
                });

        server.register("getMyServiceRequestsDetails", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "request_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject request = request(server, "2", params);
                        if (request == null) {
                            return server.fail("Service request not found");
                        }
                        JsonArray rows = new JsonArray();
                        rows.add(request);
                        return server.okUsers("Service request details", rows, StandInServer.language(params));
                    }
                });

        // Any request not completed or already cancelled can be cancelled.
        server.register("cancelServiceRequest", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "request_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject request = request(server, "2", params);
                        if (request == null) {
                            return server.fail("Service request not found");
                        }
                        String statusId = request.get("tsr_status_id").getAsString();
                        if (statusId.equals(COMPLETED) || statusId.equals(CANCELLED)) {
                            return server.fail("This request can no longer be cancelled");
                        }
                        request.addProperty("tsr_status_id", CANCELLED);
                        request.addProperty("status_name", "Cancelled");
                        track(server, request, "2", "Request cancelled by the customer");
                        return server.ok("Your service request has been cancelled");
                    }
                });

        server.register("partReceivedAtCustomerAddress", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "request_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject request = request(server, "2", params);
                        if (request == null) {
                            return server.fail("Service request not found");
                        }
                        if (!request.get("tsr_state_id").getAsString().equals(PART_SHIPPED)) {
                            return server.fail("No part is on its way to you for this request");
                        }
                        request.addProperty("tsr_state_id", PART_RECEIVED);
                        request.addProperty("status_name", "Part Received");
                        track(server, request, "2", "Part received at the customer's address");
                        return server.ok("Thank you, the part is marked as received");
                    }
                });

        // "exists" with the customer's ratings of that request, or "not_exists".
        server.register("checkReviewRating", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "request_id", "provider_id", "request_type"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonArray ratings = ratings(server, params.get("user_id"), params.get("request_id"), params.get("request_type"));
                        if (ratings.size() == 0) {
                            return server.answer("not_exists", "No rating yet");
                        }
                        JsonObject data = new JsonObject();
                        data.add("user", server.view(ratings, StandInServer.language(params)));
                        return server.answer("exists", "Rating found", data);
                    }
                });

        // One rating per request; a rating of 0 is refused.
        server.register("addRatingAndReview", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "request_id", "provider_id", "rating", "review", "type"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        String type = params.get("type");
                        if (request(server, type, params) == null) {
                            return server.fail("Request not found");
                        }
                        if (ratings(server, params.get("user_id"), params.get("request_id"), type).size() > 0) {
                            return server.fail("You have already rated this request");
                        }
                        if (!validRating(params.get("rating"))) {
                            return server.fail("Please select a rating");
                        }
                        JsonObject rating = new JsonObject();
                        rating.addProperty("id", server.nextId("ratings", "id"));
                        rating.addProperty("user_id", params.get("user_id"));
                        rating.addProperty("request_id", params.get("request_id"));
                        rating.addProperty("request_type", type);
                        rating.addProperty("provider_id", params.get("provider_id"));
                        rating.addProperty("rating", params.get("rating"));
                        rating.addProperty("review", params.get("review"));
                        server.table("ratings").add(rating);
                        return server.ok("Thank you for your rating");
                    }
                });

        server.register("updateRatingAndReview", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "request_id", "provider_id", "rating", "review", "type", "rating_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject rating = server.find("ratings", "id", params.get("rating_id"));
                        if (rating == null || !rating.get("user_id").getAsString().equals(params.get("user_id"))) {
                            return server.fail("Rating not found");
                        }
                        if (!validRating(params.get("rating"))) {
                            return server.fail("Please select a rating");
                        }
                        rating.addProperty("rating", params.get("rating"));
                        rating.addProperty("review", params.get("review"));
                        return server.ok("Your rating has been updated");
                    }
                });

        // The request's history, oldest first.
        server.register("getRequestTrackForCustomer", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "request_id", "request_type"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        String type = params.get("request_type");
                        if (request(server, type, params) == null) {
                            return server.fail("Request not found");
                        }
                        JsonArray rows = new JsonArray();
                        for (JsonElement row : server.where("request_tracks", "tit_request_id", params.get("request_id"))) {
                            if (row.getAsJsonObject().get("request_type").getAsString().equals(type)) {
                                rows.add(row);
                            }
                        }
                        return server.okUsers("Request track", rows, StandInServer.language(params));
                    }
                });

        // The technician's last reported location: data {"lat", "lon", "updated_date"}.
        server.register("getTechnicianLocation", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "request_id", "request_type"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        String type = params.get("request_type");
                        if (request(server, type, params) == null) {
                            return server.fail("Request not found");
                        }
                        for (JsonElement row : server.where("technician_locations", "request_id", params.get("request_id"))) {
                            JsonObject location = row.getAsJsonObject();
                            if (location.get("request_type").getAsString().equals(type)) {
                                JsonObject data = new JsonObject();
                                data.add("lat", location.get("lat"));
                                data.add("lon", location.get("lon"));
                                data.add("updated_date", location.get("updated_date"));
                                return server.ok("Technician location", data);
                            }
                        }
                        return server.fail("The technician has not shared a location yet");
                    }
                });

        // Payments ("type" "1") and payment requests ("type" "2") of a service request.
        server.register("getPaymentLogs", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "request_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (request(server, "2", params) == null) {
                            return server.fail("Service request not found");
                        }
                        JsonArray rows = server.where("payment_logs", "request_id", params.get("request_id"));
                        return server.okUsers("Payment logs", rows, StandInServer.language(params));
                    }
                });
    }

    /**
     * The customer's request of that type ("1" installation, "2" service) with params' request_id,
     * or null.
     */
    static JsonObject request(StandInServer server, String type, Map<String, String> params) {
        String table = "1".equals(type) ? "installation_requests" : "2".equals(type) ? "service_requests" : null;
        if (table == null) {
            return null;
        }
        JsonObject request = server.find(table, "id", params.get("request_id"));
        if (request == null || !request.get("user_id").getAsString().equals(params.get("user_id"))) {
            return null;
        }
        return request;
    }

    private static JsonArray ratings(StandInServer server, String userId, String requestId, String type) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : server.where("ratings", "request_id", requestId)) {
            JsonObject rating = row.getAsJsonObject();
            if (rating.get("user_id").getAsString().equals(userId) && rating.get("request_type").getAsString().equals(type)) {
                rows.add(rating);
            }
        }
        return rows;
    }

    /** A rating from above 0 up to 5. */
    private static boolean validRating(String rating) {
        try {
            float value = Float.parseFloat(rating);
            return value > 0 && value <= 5;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Adds a line to the request's tracking history. */
    private static void track(StandInServer server, JsonObject request, String type, String description) {
        JsonObject row = new JsonObject();
        row.addProperty("id", server.nextId("request_tracks", "id"));
        row.addProperty("tit_request_id", request.get("id").getAsString());
        row.addProperty("request_type", type);
        row.addProperty("tit_description", description);
        row.addProperty("tit_created_date", server.now());
        row.addProperty("titi_modified_date", "0000-00-00 00:00:00");
        server.table("request_tracks").add(row);
    }
}
