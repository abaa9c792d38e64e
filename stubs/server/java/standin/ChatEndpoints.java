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
 * Chat with providers, the inbox and notifications (ChatActivity, InboxActivity/InboxFragment and
 * NotificationsActivity). A conversation is a row of "chats" (user_id, provider_id); its messages
 * are the rows of "chat_messages" with its chat_id, oldest first. The customer's rows have
 * from_usertype "3", the provider's "4"; a provider's row with is_offer_sent "Y" is an offer,
 * answered through offer_accepted ("NA" while open, then "Y" or "N").
 */
public class ChatEndpoints {

    public static void register(final StandInServer server) {

        // One row per conversation, the latest first: the provider's name and photo and the last
        // message. to_user is always the provider. None gives "fail", shown as the empty panel.
        server.register("getAllCustomerMessages", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        List<JsonObject> rows = new ArrayList<>();
                        for (JsonElement chat : server.where("chats", "user_id", params.get("user_id"))) {
                            String chatId = chat.getAsJsonObject().get("chat_id").getAsString();
                            JsonArray messages = server.where("chat_messages", "chat_id", chatId);
                            if (messages.size() == 0) {
                                continue;
                            }
                            JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
                            JsonObject provider = server.find("service_providers", "id",
                                    chat.getAsJsonObject().get("provider_id").getAsString());
                            JsonObject row = new JsonObject();
                            row.addProperty("chat_id", chatId);
                            row.add("tsp_business_name", provider.get("tsp_business_name"));
                            row.add("tsp_profile_image", provider.get("tsp_profile_image"));
                            row.add("created_date", last.get("created_date"));
                            row.add("message", last.get("message"));
                            row.add("to_user", provider.get("id"));
                            rows.add(row);
                        }
                        if (rows.isEmpty()) {
                            return server.fail("No messages found");
                        }
                        return server.okUsers("Messages found", latestFirst(rows, "created_date"), StandInServer.language(params));
                    }
                });

        // The conversation with to_user, oldest first; an empty list when there is none yet.
        server.register("getCustomerSingleMessageList", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "to_user"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        if (server.find("service_providers", "id", params.get("to_user")) == null) {
                            return server.fail("Service provider not found");
                        }
                        JsonObject chat = chat(server, params.get("user_id"), params.get("to_user"));
                        JsonArray messages = chat == null ? new JsonArray()
                                : server.where("chat_messages", "chat_id", chat.get("chat_id").getAsString());
                        return server.okUsers("Messages found", messages, StandInServer.language(params));
                    }
                });

        // Stores the customer's message (text, or an image in chat_image). offer_accepted "Y" or
        // "N" also answers the provider's latest open offer.
        server.register("sendCustomerMessage", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "to_user", "message", "offer_accepted"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        String answer = params.get("offer_accepted");
                        String image = server.storeUpload(params.get("chat_image"));
                        if (params.get("message").isEmpty() && image.isEmpty() && answer.equals("NA")) {
                            return server.fail("Please type a message");
                        }
                        JsonObject chat = chat(server, params.get("user_id"), params.get("to_user"));
                        if (!answer.equals("NA")) {
                            JsonObject offer = chat == null ? null : openOffer(server, chat);
                            if (offer == null) {
                                return server.fail("There is no open offer to answer");
                            }
                            offer.addProperty("offer_accepted", answer);
                        }
                        JsonObject row = message(server, params.get("user_id"), params.get("to_user"), true);
                        if (row == null) {
                            return server.fail("Service provider not found");
                        }
                        row.addProperty("message", params.get("message"));
                        row.addProperty("chat_image", image);
                        row.addProperty("offer_accepted", answer);
                        return server.ok("Message sent");
                    }
                });

        // The customer's notifications, the latest first. None gives "fail".
        server.register("getAllCustomerNotifications", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        List<JsonObject> rows = new ArrayList<>();
                        for (JsonElement row : server.where("notifications", "user_id", params.get("user_id"))) {
                            rows.add(row.getAsJsonObject());
                        }
                        if (rows.isEmpty()) {
                            return server.fail("No notifications found");
                        }
                        return server.okUsers("Notifications found", latestFirst(rows, "received_on"), StandInServer.language(params));
                    }
                });

        server.register("deleteCustomerNotification", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "notification_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject notification = server.find("notifications", "id", params.get("notification_id"));
                        if (notification == null || !notification.get("user_id").getAsString().equals(params.get("user_id"))) {
                            return server.fail("Notification not found");
                        }
                        server.table("notifications").remove(notification);
                        return server.ok("Notification deleted");
                    }
                });

        server.register("deleteAllCustomerNotifications", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonArray mine = server.where("notifications", "user_id", params.get("user_id"));
                        if (mine.size() == 0) {
                            return server.fail("No notifications to delete");
                        }
                        for (JsonElement row : mine) {
                            server.table("notifications").remove(row);
                        }
                        return server.ok("All notifications deleted");
                    }
                });
    }

    /**
     * The provider's side, which is not in this app: providerId writes text to the seeded
     * customer, starting the conversation when there is none. Returns the stored row.
     */
    public static JsonObject providerWrites(StandInServer server, String providerId, String text) {
        synchronized (server) {
            JsonObject row = message(server, server.userId(), providerId, false);
            row.addProperty("message", text);
            return row;
        }
    }

    /** The conversation of that customer and provider, or null. */
    private static JsonObject chat(StandInServer server, String userId, String providerId) {
        for (JsonElement row : server.where("chats", "user_id", userId)) {
            if (row.getAsJsonObject().get("provider_id").getAsString().equals(providerId)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The provider's latest offer in the conversation that is still open, or null. */
    private static JsonObject openOffer(StandInServer server, JsonObject chat) {
        JsonArray messages = server.where("chat_messages", "chat_id", chat.get("chat_id").getAsString());
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject row = messages.get(i).getAsJsonObject();
            if (row.get("from_usertype").getAsString().equals("4") && row.get("is_offer_sent").getAsString().equals("Y")
                    && row.get("offer_accepted").getAsString().equals("NA")) {
                return row;
            }
        }
        return null;
    }

    /**
     * A new message row between the customer and the provider, added to the conversation
     * (started when there is none), from the customer when fromCustomer, else from the provider.
     * Its text, image and offer fields are empty. Null when the provider is unknown.
     */
    private static JsonObject message(StandInServer server, String userId, String providerId, boolean fromCustomer) {
        JsonObject provider = server.find("service_providers", "id", providerId);
        if (provider == null) {
            return null;
        }
        JsonObject chat = chat(server, userId, providerId);
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("chat_id", server.nextId("chats", "chat_id"));
            chat.addProperty("user_id", userId);
            chat.addProperty("provider_id", providerId);
            server.table("chats").add(chat);
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", server.nextId("chat_messages", "id"));
        row.add("chat_id", chat.get("chat_id"));
        row.addProperty("from_usertype", fromCustomer ? "3" : "4");
        row.addProperty("from_userby", fromCustomer ? userId : providerId);
        row.addProperty("to_usertype", fromCustomer ? "4" : "3");
        row.addProperty("to_user", fromCustomer ? providerId : userId);
        row.addProperty("message", "");
        row.addProperty("created_date", server.now());
        row.add("tsp_business_name", provider.get("tsp_business_name"));
        row.add("tsp_profile_image", provider.get("tsp_profile_image"));
        row.addProperty("is_offer_sent", "N");
        row.addProperty("offer_amount", "0");
        row.addProperty("chat_image", "");
        row.addProperty("offer_accepted", "NA");
        row.add("customer_gst", provider.get("customer_gst"));
        row.add("convenience_percent", provider.get("convenience_percent"));
        server.table("chat_messages").add(row);
        return row;
    }

    /** The rows, latest first by their date-time field ("yyyy-MM-dd HH:mm:ss" sorts as text). */
    private static JsonArray latestFirst(List<JsonObject> rows, final String dateKey) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get(dateKey).getAsString().compareTo(a.get(dateKey).getAsString());
            }
        });
        JsonArray latestFirst = new JsonArray();
        for (JsonObject row : rows) {
            latestFirst.add(row);
        }
        return latestFirst;
    }
}
