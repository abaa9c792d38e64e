/*
 * Exercises the customer's service requests in Robolectric: the Services tab list in
 * MainActivity1, ServiceRequestDetailsActivity for one request, and the tracking, payment log,
 * provider, image and call screens it leads to. The server is seeded with six requests, ids 101 to
 * 106, listed with the highest id first, and each test edits rows or state before or between loads
 * to steer the app down one branch. openFromList builds a fresh MainActivity1, waits for all six
 * rows and clicks the row for an id, then open builds the details screen from the Intent that
 * click started. Actions that change the server pass through a confirmation answered by confirm,
 * and results are read from toasts, the latest dialog and the server's tables.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.assertOpensMainInANewTask;
import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.find;
import static com.evvotra.mistrichacha_customer.AppTestSupport.openFromNotification;
import static com.evvotra.mistrichacha_customer.AppTestSupport.press;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pull;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvotra.mistrichacha_customer.service_app.activities.ImageViewActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.PaymentsLogActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ProviderDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceProvidersActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceRequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.TrackInstallationRequestActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.TrackTechnicianActivity1;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * My service requests: MainActivity1's Services tab, ServiceRequestDetailsActivity and the
 * screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestsTest {

    /**
     * Set before every test by setUp; tests edit its rows and state to pick the app's branch and
     * read its tables to see what the app stored.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    // ---- jobs ----

    @Test
    public void servicesTabListsMyRequestsAndARowOpensItsDetails() {
        // A null status_name on request 101 makes its row, the last one, show NA.
        server.find("service_requests", "id", "101").add("status_name", JsonNull.INSTANCE);
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        RecyclerView list = servicesTab(main);
        assertEquals("Home Deep Cleaning", text(row(list, 0), R.id.tvProductName));
        // Once rows are in, the shimmer placeholder is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.shimmerView).getVisibility());
        assertEquals("NA", text(row(list, 5), R.id.tvStatus));

        // Row 4 is request 102 (106 minus 102), which has a technician assigned, so the track
        // button shows.
        row(list, 4).performClick();
        ServiceRequestDetailsActivity details = open(shadowOf(main).getNextStartedActivity());
        assertEquals("SR-000102", text(details, R.id.tvRequestNo));
        assertEquals("Suresh", text(details, R.id.tvPartnerName));
        assertEquals("19-06-2024", text(details, R.id.tvServiceDate));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnTrackTechnician).getVisibility());
    }

    @Test
    public void pullToRefreshShowsTheServersCurrentList() {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        RecyclerView list = servicesTab(main);
        // Changed after the first load, so the new status can only come from the refresh.
        server.find("service_requests", "id", "101").addProperty("status_name", "Technician Assigned");

        pull(main.findViewById(R.id.swipeToRefresh));
        waitFor(() -> "Technician Assigned".equals(text(row(list, 5), R.id.tvStatus)));
        // The refresh indicator is cleared when the reload ends.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeToRefresh)).isRefreshing());
    }

    @Test
    public void cancelShowsTheServersMessageAndTheListChangesOnReturn() {
        // A controller keeps MainActivity1 around so it can be paused and resumed after the
        // details screen closes.
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        RecyclerView list = servicesTab(controller.get());
        // Row 5 is request 101.
        row(list, 5).performClick();
        ServiceRequestDetailsActivity details = open(shadowOf(controller.get()).getNextStartedActivity());

        details.findViewById(R.id.btnCancelRequest).performClick();
        confirm();
        waitFor(() -> "Your service request has been cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(details.isFinishing());
        // Cancelling sets the request's tsr_status_id to 11 on the server.
        assertEquals("11", server.find("service_requests", "id", "101").get("tsr_status_id").getAsString());

        // The pause and resume act as the return from the details screen; the list reloads on
        // resume and shows the new status.
        controller.pause().resume();
        waitFor(() -> "Cancelled".equals(text(row(list, 5), R.id.tvStatus)));
    }

    @Test
    public void confirmingAShippedPartIsStored() {
        ServiceRequestDetailsActivity details = openFromList("103");
        details.findViewById(R.id.btnPartReceived).performClick();
        confirm();
        waitFor(() -> "Thank you, the part is marked as received".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(details.isFinishing());
        // Confirming receipt moves tsr_state_id to 6; the refusal test below sets 6 beforehand to
        // get the server's refusal.
        assertEquals("6", server.find("service_requests", "id", "103").get("tsr_state_id").getAsString());
    }

    @Test
    public void rateACompletedRequestThenSeeTheRatingReadOnly() {
        ServiceRequestDetailsActivity details = openFromList("104");
        details.findViewById(R.id.btnRate).performClick();
        Dialog dialog = ratingDialog();
        ((AppCompatRatingBar) dialog.findViewById(R.id.rbDialogAvgRating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.etDialogReview)).setText(" Filters changed neatly ");
        // Four stars and a padded review: the server stores the rating as the float text 4.0 and
        // the review trimmed.
        dialog.findViewById(R.id.btnDialogSubmit).performClick();
        waitFor(() -> "Thank you for your rating".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = server.find("ratings", "request_id", "104");
        assertEquals("4.0", stored.get("rating").getAsString());
        assertEquals("Filters changed neatly", stored.get("review").getAsString());

        // Pressed again, the rating already exists on the server, so the dialog opens filled and
        // read-only; the wait covers both the dialog appearing and its review being filled.
        details.findViewById(R.id.btnRate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etDialogReview) != null
                && ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogReview)).length() > 0);
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals("Filters changed neatly", text(view.findViewById(R.id.etDialogReview)));
        assertFalse(view.findViewById(R.id.etDialogReview).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.btnDialogSubmit).getVisibility());
    }

    @Test
    public void trackTheRequestShowsItsHistory() {
        ServiceRequestDetailsActivity details = openFromList("102");
        details.findViewById(R.id.btnTrackRequest).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(TrackInstallationRequestActivity.class.getName(), intent.getComponent().getClassName());

        TrackInstallationRequestActivity track = Robolectric.buildActivity(TrackInstallationRequestActivity.class, intent).setup().get();
        RecyclerView list = track.findViewById(R.id.recyclerView);
        // Request 102's history has two entries, the second being the technician's assignment.
        waitFor(() -> count(list) == 2);
        assertEquals("Technician Amit Shinde assigned", text(row(list, 1), R.id.tvStatus));
    }

    @Test
    public void trackTheTechnicianShowsTheLastLocation() {
        ServiceRequestDetailsActivity details = openFromList("102");
        details.findViewById(R.id.btnTrackTechnician).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(TrackTechnicianActivity1.class.getName(), intent.getComponent().getClassName());

        TrackTechnicianActivity1 track = Robolectric.buildActivity(TrackTechnicianActivity1.class, intent).setup().get();
        // The map layout becoming visible marks a loaded location; the name has a label before it,
        // so only its end is compared.
        waitFor(() -> track.findViewById(R.id.lytMap).getVisibility() == View.VISIBLE);
        assertTrue(text(track, R.id.tvTechnicianName).endsWith("Amit Shinde"));
        assertEquals(View.GONE, track.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void viewThePaymentLog() {
        ServiceRequestDetailsActivity details = openFromList("104");
        details.findViewById(R.id.btnViewLog).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(PaymentsLogActivity.class.getName(), intent.getComponent().getClassName());

        PaymentsLogActivity log = Robolectric.buildActivity(PaymentsLogActivity.class, intent).setup().get();
        RecyclerView list = log.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // The transaction id also carries a label, so only its end is compared.
        assertTrue(text(row(list, 1), R.id.tvTransactionId).endsWith("pay_N2b3c4d5e6"));
    }

    @Test
    public void callTheTechnicianThroughTheServersMasking() {
        ServiceRequestDetailsActivity details = openFromList("102");
        // After Yes, the call goes through the server, which records it; lastCall reads the number
        // it connected to, the technician's for request 102.
        details.findViewById(R.id.btnCallTechnician).performClick();
        confirm();
        waitFor(() -> shown("Your call is being connected, you will receive a call shortly"));
        assertEquals("9822003344", lastCall());
    }

    @Test
    public void reassignAnExpiredDedicatedRequestToAnotherProvider() {
        ServiceRequestDetailsActivity details = openFromList("105");
        // Request 105 is an expired dedicated request; reassigning opens the provider list with
        // this extra, and each screen below is built from the Intent the previous one started.
        details.findViewById(R.id.btnReassign).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(IntentFlags.SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        ServiceProvidersActivity providers = Robolectric.buildActivity(ServiceProvidersActivity.class, intent).setup().get();
        RecyclerView list = providers.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 3);

        row(list, 0).performClick();
        ProviderDetailsActivity provider = Robolectric.buildActivity(ProviderDetailsActivity.class,
                shadowOf(providers).getNextStartedActivity()).setup().get();
        provider.findViewById(R.id.btnPayment).performClick();
        // The first dialog after btnPayment is answered with its negative button, then the
        // confirmation with Yes.
        press(DialogInterface.BUTTON_NEGATIVE);
        confirm();
        waitFor(() -> "Your request has been reassigned to Patil Cooling Services".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject request = server.find("service_requests", "id", "105");
        // The request now points at provider 21 and is no longer marked expired, after which the
        // app returns to MainActivity1.
        assertEquals("21", request.get("tsr_provider_id").getAsString());
        assertEquals("N", request.get("tsr_is_expired").getAsString());
        assertEquals(MainActivity1.class.getName(), shadowOf(provider).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billWarrantyAndInvoiceOpenTheirImageAndPage() {
        ServiceRequestDetailsActivity details = openFromList("104");
        details.findViewById(R.id.ivBill).performClick();
        Intent image = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The bill's image URL is the server's base URL plus the file path, passed under the data
        // extra.
        assertEquals(server.baseUrl() + "files/placeholder.png", image.getStringExtra("data"));
        // Request 104 has no warranty image, so its frame is hidden; request 101 below has one.
        assertEquals(View.GONE, details.findViewById(R.id.flWarranty).getVisibility());

        assertEquals("Download invoice", text(details, R.id.btnGenerateInvoice));
        details.findViewById(R.id.btnGenerateInvoice).performClick();
        Intent invoice = shadowOf(details).getNextStartedActivity();
        // The invoice opens as an ACTION_VIEW of the same file URL rather than inside the app.
        assertEquals(Intent.ACTION_VIEW, invoice.getAction());
        assertEquals(server.baseUrl() + "files/placeholder.png", invoice.getDataString());

        ServiceRequestDetailsActivity warranty = openFromList("101");
        warranty.findViewById(R.id.ivWarranty).performClick();
        assertEquals(ImageViewActivity.class.getName(), shadowOf(warranty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromANotificationTheRequestIsLoadedByIdAndBackGoesHome() {
        ServiceRequestDetailsActivity details = openFromNotification(ServiceRequestDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "102");
        waitFor(() -> "SR-000102".equals(text(details, R.id.tvRequestNo)));
        // Opened from a notification, the request is fetched by id, exactly once.
        assertEquals(1, server.served("getMyServiceRequestsDetails"));

        details.onBackPressed();
        assertOpensMainInANewTask(details);
    }

    // ---- rules, branches and error paths ----

    @Test
    public void anEmptyListAFailAndAServerErrorShowTheEmptyPanel() {
        // An empty requests table shows the panel with no toast, unlike the refusal below.
        server.state().add("service_requests", new JsonArray());
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.navigation_services).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = main.findViewById(R.id.lyt_no_connection);
        waitFor(() -> server.served("getMyServiceRequests") == 1 && panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Changing the seeded customer's user_id makes the server answer User not found; the panel
        // stays.
        server.customer().addProperty("user_id", "2");
        pull(main.findViewById(R.id.swipeToRefresh));
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, panel.getVisibility());

        server.customer().addProperty("user_id", "1");
        // A string in place of the array makes the server fail, and the panel title turns to
        // Server busy; user_id is restored first so that only this fault applies.
        server.state().add("service_requests", new JsonPrimitive("broken"));
        pull(main.findViewById(R.id.swipeToRefresh));
        waitFor(() -> "Server busy".equals(text(main, R.id.tvErrorConnTitle)));
    }

    @Test
    public void aRowWithAnEmptyNumberShowsTheEmptyPanel() {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        servicesTab(main);
        // A single row with an empty tsr_provider_id makes the reload show the empty panel in
        // place of the whole list.
        server.find("service_requests", "id", "101").addProperty("tsr_provider_id", "");
        pull(main.findViewById(R.id.swipeToRefresh));
        waitFor(() -> main.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void aFailedLoadByIdOffersRetry() {
        // The table is kept so it can be restored before the retry.
        JsonArray requests = server.table("service_requests");
        server.state().add("service_requests", new JsonPrimitive("broken"));
        ServiceRequestDetailsActivity details = openFromNotification(ServiceRequestDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "102");
        View content = details.findViewById(android.R.id.content);
        // The failure is found by the text of its views, Server busy and Retry, while the data
        // layout stays hidden.
        waitFor(() -> find(content, "Server busy") != null && find(content, "Retry") != null);
        assertEquals(View.GONE, details.findViewById(R.id.lytData).getVisibility());

        server.state().add("service_requests", requests);
        // Retry reloads by id; with the table back, the request shows and lytData becomes visible.
        find(content, "Retry").performClick();
        waitFor(() -> "SR-000102".equals(text(details, R.id.tvRequestNo)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lytData).getVisibility());

        // An id with no row gives the not-found toast and a No data available message.
        ServiceRequestDetailsActivity unknown = openFromNotification(ServiceRequestDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "999");
        waitFor(() -> "Service request not found".equals(ShadowToast.getTextOfLatestToast())
                && find(unknown.findViewById(android.R.id.content), "No data available") != null);
    }

    @Test
    public void aNullServiceDateShowsNotAvailableAndANullAmountIsHidden() {
        // Null date and amount on request 102: the date shows NA and the amount's layout is
        // hidden.
        server.find("service_requests", "id", "102").add("tsr_service_date", JsonNull.INSTANCE);
        server.find("service_requests", "id", "102").add("tsr_amount", JsonNull.INSTANCE);
        ServiceRequestDetailsActivity details = openFromNotification(ServiceRequestDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "102");
        waitFor(() -> "SR-000102".equals(text(details, R.id.tvRequestNo)));
        assertEquals("NA", text(details, R.id.tvServiceDate));
        assertEquals(View.GONE, details.findViewById(R.id.lytAmount).getVisibility());
    }

    @Test
    public void aRefusedCancelOrPartReceiptShowsTheMessageAndStays() {
        ServiceRequestDetailsActivity details = openFromList("103");
        // The row is changed after the screen has loaded, so the buttons still show but the server
        // refuses: a state already at 6 for part receipt, a status of 9 for cancelling.
        server.find("service_requests", "id", "103").addProperty("tsr_state_id", "6");
        details.findViewById(R.id.btnPartReceived).performClick();
        confirm();
        waitFor(() -> "No part is on its way to you for this request".equals(ShadowToast.getTextOfLatestToast()));

        server.find("service_requests", "id", "103").addProperty("tsr_status_id", "9");
        details.findViewById(R.id.btnCancelRequest).performClick();
        confirm();
        waitFor(() -> "This request can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // Refusals leave the screen open.
        assertFalse(details.isFinishing());
    }

    @Test
    public void withoutATechnicianThePartnerIsCalledOrNobody() {
        // Request 101 has no technician: the toast shows at once and no confirmation is asked.
        openFromList("101").findViewById(R.id.btnCallTechnician).performClick();
        assertEquals("A technician has not been assigned yet", ShadowToast.getTextOfLatestToast());

        // Request 105 has no technician either, yet a call goes ahead, to the partner's number.
        openFromList("105").findViewById(R.id.btnCallTechnician).performClick();
        confirm();
        waitFor(() -> shown("Your call is being connected, you will receive a call shortly"));
        assertEquals("9822007788", lastCall());

        ServiceRequestDetailsActivity refused = openFromList("102");
        // Changing the customer after loading makes the server refuse the call; calls keeps only
        // the one connected above.
        server.customer().addProperty("user_id", "2");
        refused.findViewById(R.id.btnCallTechnician).performClick();
        confirm();
        waitFor(() -> shown("User not found"));
        assertEquals(1, server.table("calls").size());
    }

    @Test
    public void aRatingWithoutStarsIsRefused() {
        ServiceRequestDetailsActivity details = openFromList("104");
        details.findViewById(R.id.btnRate).performClick();
        // Submitting with no stars is refused, and no ratings row is written.
        ratingDialog().findViewById(R.id.btnDialogSubmit).performClick();
        waitFor(() -> "Please select a rating".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("ratings", "request_id", "104"));
    }

    @Test
    public void anInvoiceNotYetGeneratedAndATechnicianWithoutLocationSaySo() {
        // With request_invoice set to Y, the invoice button gives a wait toast and starts nothing.
        server.find("service_requests", "id", "104").addProperty("request_invoice", "Y");
        ServiceRequestDetailsActivity details = openFromList("104");
        details.findViewById(R.id.btnGenerateInvoice).performClick();
        assertEquals("The bill has not been generated yet. Please wait.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // An empty technician_locations table gives a toast and the panel in place of the map.
        server.state().add("technician_locations", new JsonArray());
        ServiceRequestDetailsActivity assigned = openFromList("102");
        assigned.findViewById(R.id.btnTrackTechnician).performClick();
        TrackTechnicianActivity1 track = Robolectric.buildActivity(TrackTechnicianActivity1.class,
                shadowOf(assigned).getNextStartedActivity()).setup().get();
        waitFor(() -> "The technician has not shared a location yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, track.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void aRequestWithoutPaymentsShowsTheEmptyLog() {
        ServiceRequestDetailsActivity details = openFromList("101");
        details.findViewById(R.id.btnViewLog).performClick();
        PaymentsLogActivity log = Robolectric.buildActivity(PaymentsLogActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        waitFor(() -> log.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);
        // Request 101 has no payments, so the log shows its panel titled No payments yet.
        assertEquals("No payments yet", text(log, R.id.tvErrorConnTitle));
    }

    // ---- helpers ----

    /** Opens the Services tab and waits for the seeded six requests. */
    private RecyclerView servicesTab(MainActivity1 main) {
        main.findViewById(R.id.navigation_services).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Six is the seeded count; callers index rows by it.
        waitFor(() -> count(list) == 6);
        return list;
    }

    /** The details screen of one request, opened from its row in the Services tab. */
    private ServiceRequestDetailsActivity openFromList(String id) {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        RecyclerView list = servicesTab(main);
        // Rows run from id 106 at row 0 down to 101 at row 5, so the row is 106 minus the id: id
        // 103 gives row 3.
        row(list, 106 - Integer.parseInt(id)).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static ServiceRequestDetailsActivity open(Intent intent) {
        // Fails at once if the click led elsewhere, before building the details screen from that
        // Intent.
        assertEquals(ServiceRequestDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ServiceRequestDetailsActivity.class, intent).setup().get();
    }

    /** Presses Yes on the confirmation dialog just shown. */
    private static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the rating dialog that checkReviewRating's answer opens. */
    private static Dialog ratingDialog() {
        // Both checks are needed: a latest dialog without btnDialogSubmit isn't the rating dialog
        // yet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSubmit) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** True when the latest dialog shows that message. */
    private static boolean shown(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is searched across the dialog's whole window, and a dialog that is no longer
        // showing doesn't count.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), message) != null;
    }

    /** The number of the last call the server connected. */
    private String lastCall() {
        JsonArray calls = server.table("calls");
        // The last row is the newest call; with no calls, get at index -1 throws and fails the
        // test.
        return calls.get(calls.size() - 1).getAsJsonObject().get("to_number").getAsString();
    }
}
