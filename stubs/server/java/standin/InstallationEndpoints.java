package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * My installation requests: the list, details and paying the bill.
 *
 * A request row holds its bill under "bill_details" (one entry; payment_status "2" means the
 * customer may pay it, "1" paid) and the payments made under "bill_history". The row's own
 * "payment_status" is "1" once the bill is paid.
 */
public class InstallationEndpoints {

    public static void register(final StandInServer server) {

        // The customer's installation requests, in table order.
        server.register("getCustomerInstallationRequests", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        JsonArray rows = server.where("installation_requests", "user_id", params.get("user_id"));
                        return server.okUsers("Installation requests loaded", rows, StandInServer.language(params));
                    }
                });

        // One request of the customer's, as the only element of "user".
        server.register("getCustomerInstallationRequestsDetails", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "request_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject request = request(server, params);
                        if (request == null) {
                            return server.fail("Installation request not found");
                        }
                        JsonArray rows = new JsonArray();
                        rows.add(request);
                        return server.okUsers("Installation request loaded", rows, StandInServer.language(params));
                    }
                });

        // A payment order for the unpaid bill; amount is the bill in paise.
        server.register("createPaymentOrderForInstallation", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "request_id", "amount"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject request = request(server, params);
                        if (request == null) {
                            return server.fail("Installation request not found");
                        }
                        JsonObject bill = payableBill(request);
                        if (bill == null) {
                            return server.fail("There is no unpaid bill for this request");
                        }
                        String paise = String.valueOf(Math.round(amountOf(bill) * 100));
                        if (!paise.equals(params.get("amount"))) {
                            return server.fail("The amount does not match the bill");
                        }
                        String id = server.nextId("payment_orders", "number");
                        JsonObject order = new JsonObject();
                        order.addProperty("number", id);
                        order.addProperty("id", "order_" + id);
                        order.addProperty("receipt", "receipt_" + request.get("request_number").getAsString());
                        order.addProperty("status", "created");
                        order.addProperty("amount", Integer.parseInt(paise));
                        order.addProperty("request_id", params.get("request_id"));
                        order.addProperty("request_type", "1");
                        order.addProperty("user_id", params.get("user_id"));
                        server.table("payment_orders").add(order);
                        JsonArray rows = new JsonArray();
                        rows.add(order);
                        return server.okUsers("Payment order created", rows, StandInServer.language(params));
                    }
                });

        // Records a payment of the whole bill: "Online" with the payment id, or "Cash".
        server.register("receivePaymentForInstallationRequest", StandInServer.Auth.TOKEN, StandInServer.PARAMETER_MISSING,
                new String[]{"user_id", "request_id", "amount", "mode", "payment_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        JsonObject request = request(server, params);
                        if (request == null) {
                            return server.fail("Installation request not found");
                        }
                        JsonObject bill = payableBill(request);
                        if (bill == null) {
                            return server.fail("There is no unpaid bill for this request");
                        }
                        String mode = params.get("mode");
                        String paymentId = params.get("payment_id");
                        if (!(mode.equals("Cash") || mode.equals("Online") && !paymentId.isEmpty())) {
                            return server.fail("Payment mode or payment id not valid");
                        }
                        if (Double.parseDouble(params.get("amount")) != amountOf(bill)) {
                            return server.fail("The amount does not match the bill");
                        }
                        String now = server.now();
                        bill.addProperty("payment_status", "1");
                        bill.addProperty("is_paid", "Y");
                        bill.addProperty("txn_id", paymentId);
                        bill.addProperty("payment_mode", mode);
                        bill.addProperty("received_payment", params.get("amount"));
                        request.addProperty("payment_status", "1");
                        JsonObject history = new JsonObject();
                        history.addProperty("payment_status", "1");
                        history.addProperty("txn_id", paymentId);
                        history.addProperty("received_payment", params.get("amount"));
                        history.addProperty("payment_mode", mode);
                        history.addProperty("created_date", now);
                        request.getAsJsonArray("bill_history").add(history);
                        return server.ok("Payment received, thank you");
                    }
                });
    }

    /** The customer's request named by request_id, or null. */
    private static JsonObject request(StandInServer server, Map<String, String> params) {
        JsonObject request = server.find("installation_requests", "id", params.get("request_id"));
        if (request == null || !request.get("user_id").getAsString().equals(params.get("user_id"))) {
            return null;
        }
        return request;
    }

    /** The request's bill when it may be paid now, else null. */
    private static JsonObject payableBill(JsonObject request) {
        JsonArray bills = request.getAsJsonArray("bill_details");
        if (bills.size() == 0 || request.get("payment_status").getAsString().equals("1")) {
            return null;
        }
        JsonObject bill = bills.get(bills.size() - 1).getAsJsonObject();
        return bill.get("payment_status").getAsString().equals("2") ? bill : null;
    }

    private static double amountOf(JsonObject bill) {
        return Double.parseDouble(bill.get("bill_amount").getAsString());
    }
}
