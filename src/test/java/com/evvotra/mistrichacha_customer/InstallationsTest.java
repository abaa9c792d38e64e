/*
 * Exercises the Installations tab of MainActivity1 and RequestDetailsActivity under Robolectric
 * against a server obtained before each test. The tests change its installation_requests, ratings
 * and calls data before opening a screen, and afterwards inspect what it stored or served. Screens
 * are reached as a user would reach them: installations selects the tab and idles the main looper,
 * and openDetails waits for the tab's four rows and builds the details activity from the intent a
 * row's click starts. Alerts are awaited with waitForAlert and answered through click, which idles
 * the looper after each button so the next dialog or request can follow.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.assertOpensMainInANewTask;
import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.find;
import static com.evvotra.mistrichacha_customer.AppTestSupport.message;
import static com.evvotra.mistrichacha_customer.AppTestSupport.openFromNotification;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pull;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Activity.DrawerActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ImageViewActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.RequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.TrackInstallationRequestActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.TrackTechnicianActivity1;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * My installation requests (Services → Installations tab): the list, a request's details, paying
 * its bill, rating, calling and tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationsTest {

    /**
     * The toast both the cash and the online payment paths show on success.
     */
    private static final String PAID = "Payment received, thank you";

    /**
     * Reassigned before every test; the helpers request, bill and lastPayment read its
     * installation_requests data.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    @Test
    public void theInstallationsTabListsMyRequestsAndARowOpensItsDetails() {
        // A JSON null status on request 204, the fourth row, must be shown as NA.
        request("204").add("tis_status", JsonNull.INSTANCE);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.findViewById(R.id.tvDrawerServices).performClick();
        // The drawer's Services entry starts MainActivity1, and that started intent is used to
        // build it here.
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        View tab = installations(main);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        // The shimmer placeholder is hidden once rows are shown.
        assertEquals(View.GONE, tab.findViewById(R.id.shimmerView).getVisibility());
        // The third row is request 203: the bill has been raised and is unpaid.
        View row = row(list, 2);
        assertEquals("Aquapure RO+UV Purifier", text(row, R.id.tvProductName));
        assertEquals("Bill Raised", text(row, R.id.tvStatus));
        assertEquals("09-06-2024 11:30 AM", text(row, R.id.tvInstallationDate));
        assertEquals("NA", text(row(list, 3), R.id.tvStatus));

        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntentFlags.INSTALLATION_REQUESTS_TO_REQUEST_DETAILS, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, intent).setup().get();
        assertEquals("IR-000203", text(details, R.id.tvRequestNo));
        assertEquals("Not paid", text(details, R.id.tvRequestPaymentStatus));
        // The total is shown with one decimal place after the rupee sign.
        assertEquals("₹ 1239.0", text(details, R.id.tvTotalBill));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnPayBill).getVisibility());
    }

    @Test
    public void theListReloadsOnPullAndOnReturnAfterAChange() throws Exception {
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        View tab = installations(controller.get());
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);

        // Changed on the server only, so the new status can appear only after the pull refreshes
        // the list.
        request("201").addProperty("tis_status", "Technician Assigned");
        pull(tab.findViewById(R.id.swipeToRefresh));
        waitFor(() -> text(row(list, 0), R.id.tvStatus).equals("Technician Assigned"));

        // Another screen saved a change, e.g. a cancelled service request.
        request("201").addProperty("tis_status", "Cancelled");
        // The modified flag makes the tab reload when it resumes, so pause then resume is enough
        // to show the change.
        new PrefManager(RuntimeEnvironment.getApplication()).saveIsModified(true);
        controller.pause().resume();
        waitFor(() -> text(row(list, 0), R.id.tvStatus).equals("Cancelled"));
    }

    @Test
    public void aServerErrorAnEmptyListAndAFailShowTheEmptyPanel() {
        // Without this table the server answers with an error shown as Server busy. The rows are
        // kept so they can be put back for the third case.
        JsonArray rows = (JsonArray) server.state().remove("installation_requests");
        View tab = installations(Robolectric.buildActivity(MainActivity1.class).setup().get());
        waitFor(() -> tab.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);
        assertEquals("Server busy", text(tab, R.id.tvErrorConnTitle));
        assertEquals("The server is busy right now. Please try again later.", ShadowToast.getTextOfLatestToast());

        // An empty array also shows the panel and hides the list.
        server.state().add("installation_requests", new JsonArray());
        View empty = installations(Robolectric.buildActivity(MainActivity1.class).setup().get());
        waitFor(() -> empty.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());

        server.state().add("installation_requests", rows);
        // An unknown user id gets a failure answer. Its message is toasted and the panel is shown.
        new PrefManager(RuntimeEnvironment.getApplication()).saveUserId("99");
        View failed = installations(Robolectric.buildActivity(MainActivity1.class).setup().get());
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void aNotificationOpensTheRequestByIdAndBackGoesHome() {
        // Only the request id comes from the notification, so the details are loaded from the
        // server by that id.
        RequestDetailsActivity details = openFromNotification(RequestDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "203");
        waitFor(() -> text(details, R.id.tvRequestNo).equals("IR-000203"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lytData).getVisibility());
        assertEquals("Imran Shaikh", text(details, R.id.tvPartnerName));

        details.onBackPressed();
        // Opened from a notification, back starts MainActivity1 in a new task instead of returning
        // to a list.
        assertOpensMainInANewTask(details);
    }

    @Test
    public void aDetailsLoadThatFailsOffersRetry() {
        // Id 999 has no row, so the not-found message is toasted and the data layout stays hidden.
        RequestDetailsActivity unknown = openFromNotification(RequestDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "999");
        waitFor(() -> "Installation request not found".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> find(unknown.getWindow().getDecorView(), "No data available") != null);
        assertEquals(View.GONE, unknown.findViewById(R.id.lytData).getVisibility());

        // The table is removed only for this load, so the first answer is Server busy and the
        // Retry after it is put back succeeds.
        JsonArray rows = (JsonArray) server.state().remove("installation_requests");
        RequestDetailsActivity details = openFromNotification(RequestDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "203");
        waitFor(() -> find(details.getWindow().getDecorView(), "Server busy") != null);
        server.state().add("installation_requests", rows);
        find(details.getWindow().getDecorView(), "Retry").performClick();
        waitFor(() -> text(details, R.id.tvRequestNo).equals("IR-000203"));
    }

    @Test
    public void payingInCashRecordsThePaymentAndTheBillShowsPaid() {
        // Row 2 opens request 203, whose bill is payable.
        RequestDetailsActivity details = openDetails(2);
        details.findViewById(R.id.btnPayBill).performClick();
        // In the first alert the negative button chooses cash; the positive one chooses online, as
        // the next test shows. The second alert confirms.
        click(waitForAlert(), DialogInterface.BUTTON_NEGATIVE);
        click(waitForAlert(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> PAID.equals(ShadowToast.getTextOfLatestToast()));
        assertOpensMainInANewTask(details);
        JsonObject payment = lastPayment("203");
        assertEquals("Cash", payment.get("payment_mode").getAsString());
        // The full bill total, 1239.0, is recorded as received.
        assertEquals("1239.0", payment.get("received_payment").getAsString());

        // Reopened from the list, the details must now show the bill as paid and hide the pay
        // button.
        RequestDetailsActivity again = openDetails(2);
        assertEquals("Paid", text(again, R.id.tvRequestPaymentStatus));
        assertEquals("Cash", text(again, R.id.tvPaymentMode));
        assertEquals(View.GONE, again.findViewById(R.id.btnPayBill).getVisibility());
    }

    @Test
    public void payingOnlineShowsTheBillingErrorAndOnlyThePaidPathRecordsThePaymentId() {
        RequestDetailsActivity details = openDetails(2);
        details.findViewById(R.id.btnPayBill).performClick();
        click(waitForAlert(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "payment service not available".equals(ShadowToast.getTextOfLatestToast()));
        // Ordered in paise: 1239.0 × 100 = 123900.
        assertEquals(123900, server.table("payment_orders").get(0).getAsJsonObject().get("amount").getAsInt());
        // Choosing online only creates an order. Until a payment succeeds, nothing is recorded and
        // payment_status stays 2.
        assertEquals(0, server.served("receivePaymentForInstallationRequest"));
        assertEquals("2", request("203").get("payment_status").getAsString());

        // Called directly with a payment id, as a completed online payment would call it, so this
        // id is recorded as txn_id.
        details.onPaymentSuccess("pay_T1");
        waitFor(() -> PAID.equals(ShadowToast.getTextOfLatestToast()));
        assertOpensMainInANewTask(details);
        JsonObject payment = lastPayment("203");
        assertEquals("Online", payment.get("payment_mode").getAsString());
        assertEquals("pay_T1", payment.get("txn_id").getAsString());
    }

    @Test
    public void aBillWithPaiseIsOrderedToThePaisa() {
        bill("203").addProperty("bill_amount", "1239.50");
        RequestDetailsActivity details = openDetails(2);
        details.findViewById(R.id.btnPayBill).performClick();
        click(waitForAlert(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "payment service not available".equals(ShadowToast.getTextOfLatestToast()));
        // 1239.50 × 100 = 123950, so the paise are kept rather than rounded to whole rupees.
        assertEquals(123950, server.table("payment_orders").get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void aBillThatIsNotPayableSaysTryLater() {
        // A bill already marked 1 is not payable, so the button only toasts and no alert opens.
        bill("203").addProperty("payment_status", "1");
        RequestDetailsActivity details = openDetails(2);
        details.findViewById(R.id.btnPayBill).performClick();
        assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void ratingACompletedInstallationStoresTheRating() {
        // Removes the first stored rating so that request 204 has none and the dialog submits a
        // new one.
        server.table("ratings").remove(0);
        RequestDetailsActivity details = openDetails(3);
        details.findViewById(R.id.btnRate).performClick();
        AlertDialog dialog = waitForAlert();
        assertEquals("Business name : Patil Cooling Services", text(dialog.findViewById(R.id.tvDialogName)));
        ((AppCompatRatingBar) dialog.findViewById(R.id.rbDialogAvgRating)).setRating(4f);
        ((EditText) dialog.findViewById(R.id.etDialogReview)).setText(" Neat work ");
        dialog.findViewById(R.id.btnDialogSubmit).performClick();
        waitFor(() -> "Thank you for your rating".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject rating = server.find("ratings", "request_id", "204");
        // Stored with request_type 1, the rating as a decimal string and the trimmed review.
        assertEquals("1", rating.get("request_type").getAsString());
        assertEquals("4.0", rating.get("rating").getAsString());
        assertEquals("Neat work", rating.get("review").getAsString());
    }

    @Test
    public void anExistingRatingIsShownAndUpdatedOnceChanged() {
        RequestDetailsActivity details = openDetails(3);
        details.findViewById(R.id.btnRate).performClick();
        AlertDialog dialog = waitForAlert();
        assertEquals("Quick and tidy installation.", text(dialog.findViewById(R.id.etDialogReview)));
        assertEquals(4.5f, ((AppCompatRatingBar) dialog.findViewById(R.id.rbDialogAvgRating)).getRating(), 0f);
        // Submit stays disabled while the dialog still shows the stored rating, and is enabled
        // once the rating changes.
        assertFalse(dialog.findViewById(R.id.btnDialogSubmit).isEnabled());

        ((AppCompatRatingBar) dialog.findViewById(R.id.rbDialogAvgRating)).setRating(3f);
        assertTrue(dialog.findViewById(R.id.btnDialogSubmit).isEnabled());
        dialog.findViewById(R.id.btnDialogSubmit).performClick();
        waitFor(() -> "Your rating has been updated".equals(ShadowToast.getTextOfLatestToast()));
        // Updates the existing row for request 204 rather than adding a second one.
        assertEquals("3.0", server.find("ratings", "request_id", "204").get("rating").getAsString());
    }

    @Test
    public void callingTheTechnicianGoesThroughTheCallService() {
        // Row 1 has a technician, so the call goes to the technician's number.
        RequestDetailsActivity details = openDetails(1);
        details.findViewById(R.id.btnCallTechnician).performClick();
        click(waitForAlert(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog answer = waitForAlert();
        assertEquals("Your call is being connected, you will receive a call shortly", message(answer));
        // The number is passed to the call service, which connects the call; the app does not dial
        // it.
        assertEquals("9822003344", server.table("calls").get(0).getAsJsonObject().get("to_number").getAsString());
    }

    @Test
    public void aCallGoesToThePartnerWhenNoTechnicianAndNeedsOneOfThem() {
        // Row 0 has neither a technician nor a partner contact, so only the toast appears.
        RequestDetailsActivity details = openDetails(0);
        details.findViewById(R.id.btnCallTechnician).performClick();
        assertEquals("A technician has not been assigned yet", ShadowToast.getTextOfLatestToast());

        // With a partner number set, the call goes to that number instead.
        request("201").addProperty("tsp_contact_number", "9822001122");
        details = openDetails(0);
        details.findViewById(R.id.btnCallTechnician).performClick();
        click(waitForAlert(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.table("calls").size() == 1);
        assertEquals("9822001122", server.table("calls").get(0).getAsJsonObject().get("to_number").getAsString());
    }

    @Test
    public void trackingTheRequestShowsItsHistory() {
        RequestDetailsActivity details = openDetails(1);
        details.findViewById(R.id.btnTrackRequest).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(IntentFlags.INSTALLATION_DETAILS_TO_TRACK, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        // The history is loaded from the server; it has two entries, and the second is the
        // assignment.
        RecyclerView list = Robolectric.buildActivity(TrackInstallationRequestActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        assertEquals("Technician Amit Shinde assigned", text(row(list, 1), R.id.tvStatus));
    }

    @Test
    public void trackingTheTechnicianAsksForTheirLocation() {
        RequestDetailsActivity details = openDetails(1);
        details.findViewById(R.id.btnTrackTechnician).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(IntentFlags.INSTALLATION_DETAILS_TO_TRACK_TECHNICIAN, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        TrackTechnicianActivity1 track = Robolectric.buildActivity(TrackTechnicianActivity1.class, intent).setup().get();
        assertEquals("Technician : Amit Shinde", text(track, R.id.tvTechnicianName));
        // Opening the tracking screen asks the server for the technician's location once.
        waitFor(() -> server.served("getTechnicianLocation") == 1);
    }

    @Test
    public void theBillImageOpensFullSize() {
        RequestDetailsActivity details = openDetails(2);
        details.findViewById(R.id.ivBill).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // The bill image's full URL is built on the server's base address and passed as the data
        // extra.
        assertEquals(server.baseUrl() + "files/placeholder.png", intent.getStringExtra("data"));
    }

    @Test
    public void theInvoiceOpensOrIsNotYetGenerated() {
        RequestDetailsActivity details = openDetails(3);
        assertEquals("Download invoice", text(details, R.id.btnGenerateInvoice));
        details.findViewById(R.id.btnGenerateInvoice).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The invoice opens through ACTION_VIEW with its URL as the intent's data.
        assertEquals(server.baseUrl() + "files/placeholder.png", intent.getDataString());

        // A request_invoice value of Y means the invoice has not been generated yet, so only the
        // wait toast appears.
        request("204").addProperty("request_invoice", "Y");
        openDetails(3).findViewById(R.id.btnGenerateInvoice).performClick();
        assertEquals("The bill has not been generated yet. Please wait.", ShadowToast.getTextOfLatestToast());
    }

    /** The Installations tab's view, after selecting it as a tap on the bottom navigation does. */
    private static View installations(MainActivity1 main) {
        // selectTab chooses the tab as a tap on the bottom navigation does, and idling lets the
        // fragment transaction run before the view is read.
        main.selectTab(R.id.navigation_installations);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** RequestDetailsActivity as the Installations tab's row at that position opens it. */
    private static RequestDetailsActivity openDetails(int position) {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        RecyclerView list = installations(main).findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        row(list, position).performClick();
        // The details are built from exactly the intent the row started.
        return Robolectric.buildActivity(RequestDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private JsonObject request(String id) {
        // Looked up by id on every call, so edits made through it reach the server's data.
        return server.find("installation_requests", "id", id);
    }

    private JsonObject bill(String requestId) {
        // The first bill of the request; the payment tests read and change only this one.
        return request(requestId).getAsJsonArray("bill_details").get(0).getAsJsonObject();
    }

    private JsonObject lastPayment(String requestId) {
        // A recorded payment must have set payment_status to 1 on both the request and its bill.
        assertEquals("1", request(requestId).get("payment_status").getAsString());
        assertEquals("1", bill(requestId).get("payment_status").getAsString());
        JsonArray history = request(requestId).getAsJsonArray("bill_history");
        // The newest entry of bill_history, i.e. the payment just made.
        return history.get(history.size() - 1).getAsJsonObject();
    }

    /** The next AlertDialog (not a progress dialog) once it shows. */
    private static AlertDialog waitForAlert() {
        // Both checks are needed: a progress dialog may be the latest while a request runs, and a
        // dismissed alert stays the latest until another one opens.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the button lets its handler open the next dialog or send its request before
        // the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
