/*
 * Robolectric tests for the service providers list (ServiceProvidersActivity) and a provider's
 * details screen (ProviderDetailsActivity), run against the server that AppTestSupport.start()
 * returns. providers builds the list from an intent and waits for an expected row count. The
 * intent comes from booking, for a plain or custom booking, or from reassign, for moving an
 * existing request. details taps a row and builds the details screen from the intent that tap
 * started. Tests then use filters, sorting, search, calling, chat, payment and booking, and check
 * rows, dialogs, toasts, started intents and the server's tables; booked reads fields of the last
 * stored service request.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.assertOpensMainInANewTask;
import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.press;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.service_app.activities.ChatActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ProviderDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceProvidersActivity;
import com.evvotra.mistrichacha_customer.service_app.adapter.ServiceProvidersAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceProviders;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.StandInServer;

/**
 * Service providers for a booking or a reassignment, and a provider's details: call, chat, book
 * and pay.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Set before each test; tests edit its provider and user data to force failures and read its
     * tables afterwards.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    @Test
    public void aBookingListsTheCitysProvidersAndATapOpensOne() {
        // Provider 22 loses its contact number, so the second row, which is provider 22, must show
        // "NA".
        server.find("service_providers", "id", "22").remove("tsp_contact_number");
        // Warranty id "2" (out of warranty) lists all three of the city's providers.
        ServiceProvidersActivity providers = providers(booking(false, "2"), 3);
        View row = row(providers.findViewById(R.id.recyclerView), 0);
        assertEquals("Patil Cooling Services", text(row, R.id.tvBusinessName));
        assertEquals("Contact : 9822001122", text(row, R.id.tvContact));
        assertEquals("Contact : NA", text(row(providers.findViewById(R.id.recyclerView), 1), R.id.tvContact));
        // 4.6 on the bar's half-star steps.
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.rbAvgRating)).getRating(), 0f);

        row.performClick();
        Intent intent = shadowOf(providers).getNextStartedActivity();
        assertEquals(ProviderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The first row is provider 21, and the tapped provider travels to the details screen as a
        // serializable extra.
        assertEquals(21, ((ServiceProviders) intent.getSerializableExtra("data")).getId());
        // The booking's flag is passed on, so the details screen knows which booking opened it.
        assertEquals(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, intent.getStringExtra("flag"));
    }

    @Test
    public void theRadioFiltersAndTheSortMenuAskTheServerAgain() {
        ServiceProvidersActivity providers = providers(booking(false, "2"), 3);
        RecyclerView list = providers.findViewById(R.id.recyclerView);
        // Each radio button sends a new request to the server: verified leaves two providers and
        // authorized leaves one.
        providers.findViewById(R.id.rbVerified).performClick();
        waitFor(() -> count(list) == 2);
        providers.findViewById(R.id.rbAuthorized).performClick();
        waitFor(() -> count(list) == 1);

        shadowOf(providers).clickMenuItem(R.id.action_filter);
        // Picks the third sort option by position and id 2; the list comes back with all three
        // rows in a different order.
        dialog().getListView().performItemClick(null, 2, 2);
        waitFor(() -> count(list) == 3);
        assertEquals("Jadhav Electricals", text(row(list, 0), R.id.tvBusinessName));
        assertEquals("Patil Cooling Services", text(row(list, 2), R.id.tvBusinessName));
    }

    @Test
    public void theSearchBoxFiltersByName() {
        ServiceProvidersActivity providers = providers(booking(false, "2"), 3);
        RecyclerView list = providers.findViewById(R.id.recyclerView);
        ((SearchView) providers.findViewById(R.id.svSearchGroup)).setQuery("imran", false);
        waitFor(() -> count(list) == 1);
        assertEquals("Shaikh Appliance Care", text(row(list, 0), R.id.tvBusinessName));
    }

    @Test
    public void anAuthorizedProviderFilteredIntoAShownRowGetsTheLabel() {
        ServiceProvidersActivity providers = providers(booking(false, "2"), 3);
        RecyclerView list = providers.findViewById(R.id.recyclerView);
        shadowOf(providers).clickMenuItem(R.id.action_filter);
        dialog().getListView().performItemClick(null, 2, 2);
        waitFor(() -> count(list) == 3 && "Jadhav Electricals".equals(text(row(list, 0), R.id.tvBusinessName)));
        // As the search box's filter answers once the rows are drawn: Patil takes Jadhav's row.
        ((ServiceProvidersAdapter) list.getAdapter()).getFilter().filter("patil");
        waitFor(() -> count(list) == 1);
        // The label follows the provider's data, not whatever the reused row last showed.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvAuthority).getVisibility());
    }

    @Test
    public void noProvidersOrAFailedAnswerShowTheEmptyPanel() {
        // City "2" has no providers, so the empty panel shows instead of rows.
        Intent mumbai = booking(false, "2").putExtra("city_id", "2");
        ServiceProvidersActivity empty = Robolectric.buildActivity(ServiceProvidersActivity.class, mumbai).setup().get();
        waitFor(() -> empty.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);

        // User id "99" makes the server answer "User not found"; the failed answer also shows the
        // empty panel.
        new PrefManager(RuntimeEnvironment.getApplication()).saveUserId("99");
        ServiceProvidersActivity failed = Robolectric.buildActivity(ServiceProvidersActivity.class, booking(false, "2")).setup().get();
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void detailsShowTheProviderAndItsLocationOnTheMap() {
        ProviderDetailsActivity details = details(providers(booking(false, "2"), 3), 0);
        assertEquals("Patil Cooling Services", text(details.getWindow().getDecorView(), R.id.tvBusinessName));
        assertEquals("Authorized", text(details.getWindow().getDecorView(), R.id.tvAuthority));
        // The details screen formats visiting charges with the rupee sign.
        assertEquals("₹ 300", text(details.getWindow().getDecorView(), R.id.tvVisitingCharges));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lytVerified).getVisibility());

        // The one-element array lets the async map callback hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits until the map exists and the provider's single marker has been placed.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(18.5089, marker.getPosition().latitude, 1e-9);
        assertEquals(73.8259, marker.getPosition().longitude, 1e-9);
        assertEquals("Paud Road, Kothrud, Pune, Maharashtra 411038", marker.getTitle());
    }

    @Test
    public void callingGoesThroughTheServersMaskingAfterConfirmation() {
        ProviderDetailsActivity details = details(providers(booking(false, "2"), 3), 1);
        details.findViewById(R.id.tvContact).performClick();
        // The call needs confirmation; once confirmed, the server is asked to connect the call
        // instead of the phone dialling directly.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().startsWith("Your call is being connected"));
        // The server's calls table records the customer's mobile as the caller and the second
        // provider's number as the callee.
        JsonObject call = server.table("calls").get(0).getAsJsonObject();
        assertEquals("9876543210", call.get("from_number").getAsString());
        assertEquals("9822005566", call.get("to_number").getAsString());
    }

    @Test
    public void aShortNumberOrAFailedAnswerPlacesNoCall() {
        // Provider 23, the third row, gets a five-digit number; tapping its contact shows a toast
        // and no confirmation dialog.
        server.find("service_providers", "id", "23").addProperty("tsp_contact_number", "12345");
        ServiceProvidersActivity providers = providers(booking(false, "2"), 3);
        details(providers, 2).findViewById(R.id.tvContact).performClick();
        assertEquals("Invalid contact number", ShadowToast.getTextOfLatestToast());

        ProviderDetailsActivity details = details(providers, 0);
        // The user id changes after the details screen is built, so only the call request fails,
        // with "User not found".
        new PrefManager(RuntimeEnvironment.getApplication()).saveUserId("99");
        details.findViewById(R.id.tvContact).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> message().equals("User not found"));
        // Neither attempt reached the server's calls table.
        assertEquals(0, server.table("calls").size());
    }

    @Test
    public void negotiateOpensTheChatWithTheBookingExtras() {
        ProviderDetailsActivity details = details(providers(booking(false, "2"), 3), 0);
        details.findViewById(R.id.btnNegotiate).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(IntentFlags.PROVIDER_DETAILS_TO_CHAT, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        assertEquals(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, intent.getStringExtra("flag"));
        // model_id "3" is the one that booking put in the list's intent, carried through the
        // details screen to the chat.
        assertEquals("3", intent.getStringExtra("model_id"));
        assertEquals(21, ((ServiceProviders) intent.getSerializableExtra("data")).getId());
    }

    @Test
    public void payingOnlineShowsThePaymentErrorAndBooksNothing() {
        ProviderDetailsActivity details = details(providers(booking(false, "2"), 3), 0);
        details.findViewById(R.id.btnPayment).performClick();
        // The checkout dialog ends with the net total that payment will charge.
        assertTrue(message().endsWith("Net total : ₹ 369.0"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "payment service not available".equals(ShadowToast.getTextOfLatestToast()));
        // 369.0 × 100 = 36900: the payment order stores the amount in hundredths of the total.
        assertEquals(36900, server.table("payment_orders").get(0).getAsJsonObject().get("amount").getAsInt());
        // The payment failed, so no request is booked and no screen opens.
        assertEquals(0, server.served("addServiceRequests"));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void payingCashBooksWhicheverBookingStartedIt() {
        ProviderDetailsActivity details = details(providers(booking(false, "2"), 3), 0);
        // The first row of a plain booking, provider 21, is paid in cash; product_id 3 comes from
        // the booking's model_id.
        payCash(details);
        waitFor(() -> "Your service request has been placed".equals(ShadowToast.getTextOfLatestToast()));
        assertOpensMainInANewTask(details);
        assertEquals("21 Cash 369.0 3", booked("service_provider_id", "payment_mode", "amount", "product_id"));

        // A custom booking lists two providers; row 1 is provider 23, and the request stores
        // service_id 2 with amount 246.0.
        details = details(providers(booking(true, "2"), 2), 1);
        payCash(details);
        waitFor(() -> "Your custom service request has been placed".equals(ShadowToast.getTextOfLatestToast()));
        assertOpensMainInANewTask(details);
        assertEquals("23 Cash 246.0 2", booked("service_provider_id", "payment_mode", "amount", "service_id"));
    }

    @Test
    public void inWarrantyOnlyAuthorizedPartnersShowAndTheBookingIsFree() {
        // In warranty (id "1") only one provider is listed, and its details hide the payment
        // button.
        ProviderDetailsActivity details = details(providers(booking(false, "1"), 1), 0);
        assertEquals(View.GONE, details.findViewById(R.id.btnPayment).getVisibility());
        details.findViewById(R.id.btnBook).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Your service request has been placed".equals(ShadowToast.getTextOfLatestToast()));
        assertOpensMainInANewTask(details);
        // The free booking stores warranty type 1, amount 0 and payment mode Online.
        assertEquals("21 1 0 Online", booked("service_provider_id", "warranty_type", "amount", "payment_mode"));
    }

    @Test
    public void afterAPaymentTheBookingGoesOutWithThePaymentId() {
        ProviderDetailsActivity details = details(providers(booking(false, "2"), 3), 0);
        details.findViewById(R.id.btnPayment).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "payment service not available".equals(ShadowToast.getTextOfLatestToast()));
        // The checkout failed in the test run, so the test calls the payment success callback
        // itself with a payment id.
        details.onPaymentSuccess("pay_standin42");
        waitFor(() -> "Your service request has been placed".equals(ShadowToast.getTextOfLatestToast()));
        assertOpensMainInANewTask(details);
        assertEquals("pay_standin42 Online 369.0", booked("payment_id", "payment_mode", "amount"));
    }

    @Test
    public void aPaidReassignKeepsThePaymentIdWithTheRequest() {
        // Request 105 is reassigned; after payment, the server's copy of that request holds the
        // payment id.
        ProviderDetailsActivity details = details(providers(reassign(105), 3), 0);
        details.findViewById(R.id.btnPayment).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "payment service not available".equals(ShadowToast.getTextOfLatestToast()));
        details.onPaymentSuccess("pay_standin43");
        waitFor(() -> "Your request has been reassigned to Patil Cooling Services".equals(ShadowToast.getTextOfLatestToast()));
        assertOpensMainInANewTask(details);
        assertEquals("pay_standin43", server.find("service_requests", "id", "105").get("payment_id").getAsString());
    }

    @Test
    public void aRefusedReassignShowsTheServersMessageAndStays() {
        ProviderDetailsActivity details = details(providers(reassign(102), 3), 1);
        payCash(details);
        // The server refuses to reassign request 102 and its message is shown as a toast; the
        // screen stays open.
        waitFor(() -> "Only an expired request can be reassigned".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).getNextStartedActivity());
        // The request keeps provider 21.
        assertEquals("21", server.find("service_requests", "id", "102").get("tsr_provider_id").getAsString());
    }

    /** Opens the providers for the intent and waits for that many rows. */
    private ServiceProvidersActivity providers(Intent intent, int rows) {
        ServiceProvidersActivity providers = Robolectric.buildActivity(ServiceProvidersActivity.class, intent).setup().get();
        // setup() only starts the load; the rows arrive from the server later, so the count is
        // polled.
        waitFor(() -> count(providers.findViewById(R.id.recyclerView)) == rows);
        return providers;
    }

    /** Taps that row of the providers and opens the details screen it starts. */
    private static ProviderDetailsActivity details(ServiceProvidersActivity providers, int row) {
        row(providers.findViewById(R.id.recyclerView), row).performClick();
        Intent intent = shadowOf(providers).getNextStartedActivity();
        ProviderDetailsActivity details = Robolectric.buildActivity(ProviderDetailsActivity.class, intent).setup().get();
        // Lets the details screen finish the work it posted to the main thread before the test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /**
     * The extras BookServiceActivity1 (custom false) or BookCustomServiceActivity (custom true)
     * puts when it opens the providers: Pune, tomorrow 11:00 AM, dedicated.
     */
    private Intent booking(boolean custom, String warrantyId) {
        // The customer's name, mobile and address come from the server's customer record.
        JsonObject customer = server.customer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceProvidersActivity.class)
                .putExtra(IntentFlags.INTENT_KEY_MESSAGE, custom ? IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS
                        : IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS)
                .putExtra("name", customer.get("name").getAsString())
                .putExtra("mobile", customer.get("mobile").getAsString())
                .putExtra("address", customer.get("address").getAsString())
                .putExtra("state_id", "1").putExtra("city_id", "1").putExtra("brand_id", "")
                .putExtra("date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L)))
                .putExtra("time", "11:00 AM").putExtra("service_type", "dedicated")
                .putExtra("customer_gst_number", "").putExtra("business_details", "");
        // A custom booking adds only its service id and requirement; the model, warranty and bill
        // extras belong to plain bookings.
        if (custom) {
            return intent.putExtra("service_id", "2").putExtra("requirement", "Rewire the kitchen");
        }
        return intent.putExtra("category_id", "").putExtra("model_id", "3").putExtra("manufacturer_id", "")
                .putExtra("model_manufacturer_id", "").putExtra("request_type", "service").putExtra("problem_id", "")
                .putExtra("issue", "Loud humming at night").putExtra("warranty_id", warrantyId).putExtra("bill", "")
                .putExtra("bill_url", "").putExtra("warranty_card", "").putExtra("is_bill", "1".equals(warrantyId) ? "Y" : "");
    }

    /**
     * The extras ServiceRequestDetailsActivity puts for Reassign: the request as the details
     * screen holds it (id, model, city and 24-hour time).
     */
    private Intent reassign(int requestId) {
        JsonObject row = server.find("service_requests", "id", String.valueOf(requestId));
        ServiceRequests request = new ServiceRequests();
        request.setId(requestId);
        // The model and city ids are copied from the stored request row, so the reassignment lists
        // providers for that request's model and city.
        request.setModelId(row.get("tsr_product_id").getAsInt());
        request.setCityId(row.get("tsr_city_id").getAsInt());
        // The time is copied as the table stores it, in 24-hour form, as the request details
        // screen holds it.
        request.setServiceTime(row.get("tsr_service_time").getAsString());
        return new Intent(RuntimeEnvironment.getApplication(), ServiceProvidersActivity.class)
                .putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS)
                .putExtra("data", request);
    }

    /** Pay, then Cash in the checkout, then Yes. */
    private static void payCash(ProviderDetailsActivity details) {
        details.findViewById(R.id.btnPayment).performClick();
        // In the checkout, the negative button chooses Cash and the following positive button
        // confirms the booking.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The named fields of the latest stored service request, joined by spaces. */
    private String booked(String... fields) {
        // Reads the last element of the table, which is the most recently stored request.
        JsonObject request = server.table("service_requests").get(server.table("service_requests").size() - 1).getAsJsonObject();
        StringBuilder values = new StringBuilder();
        for (String field : fields) {
            // Values are joined by single spaces, with none before the first; fields 21, Cash and
            // 369.0 give "21 Cash 369.0".
            values.append(values.length() == 0 ? "" : " ").append(request.get(field).getAsString());
        }
        return values.toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message, "" while the latest is not such a dialog. */
    private static String message() {
        // Returning "" instead of reading a missing or closed dialog lets waitFor conditions call
        // startsWith or equals on the result while polling.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !dialog().isShowing()) {
            return "";
        }
        return AppTestSupport.message(dialog());
    }
}
