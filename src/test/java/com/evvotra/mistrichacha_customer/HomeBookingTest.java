/*
 * Drives MainActivity1's Home tab and BookCustomServiceActivity under Robolectric against the
 * server object that setUp obtains from AppTestSupport.start before each test. The tests edit that
 * server's tables before building a screen and read rows back after a booking. Most tests first
 * wait through waitFor until the screen's requests are answered, using homeTab for the Home tab or
 * waitForForm for the booking form. They then perform clicks and press dialog buttons, and check
 * toasts, started intents and stored rows. The static helpers at the end are package-visible, so
 * other tests can run the same form steps and checks.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.answered;
import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pull;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.evvotra.mistrichacha_customer.Activity.DrawerActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.BookCustomServiceActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.EditProfileActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.OfferDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceProvidersActivity;
import com.evvotra.mistrichacha_customer.service_app.model.Home;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Issue 4: the Home tab (offer slider, custom services grid, refresh, no-connection panel), an
 * offer's details, and booking a custom service from a grid tile.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBookingTest {

    /**
     * Reassigned before every test. Tests change its custom_services, offers and customer data
     * before building a screen, and read service_requests back after a booking.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    @Test
    public void sliderTurnsByItselfAndTheActiveDotFollows() {
        MainActivity1 main = homeTab();
        ViewPager pager = main.findViewById(R.id.viewPagerSlider);
        ImageView secondDot = (ImageView) ((ViewGroup) main.findViewById(R.id.sliderDots)).getChildAt(1);
        // The second dot starts out drawn with the inactive drawable.
        assertEquals(R.drawable.non_active_dot, shadowOf(secondDot.getDrawable()).getCreatedFromResId());
        // Nothing is touched here, so the pager can only reach page 1 through the slider's own
        // timer. The same dot must then have been given the active drawable.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(R.drawable.active_dot, shadowOf(secondDot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheHomeTabStopsTheSlidersTimer() {
        MainActivity1 main = homeTab();
        // Counted while the slider runs. After the switch to Services, the test waits for exactly
        // one fewer thread rather than for zero, because other Timer threads may still be alive.
        long timers = timerThreads();
        main.findViewById(R.id.navigation_services).performClick();
        waitFor(() -> timerThreads() == timers - 1);
    }

    @Test
    public void pullToRefreshShowsTheServersNewServices() {
        MainActivity1 main = homeTab();
        // deepCopy keeps the new id off the original fourth row. The copy with id 5 raises the
        // server's list from the four tiles homeTab waited for to five.
        JsonObject painting = server.table("custom_services").get(3).getAsJsonObject().deepCopy();
        painting.addProperty("custom_service_id", "5");
        server.table("custom_services").add(painting);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeToRefresh);
        // The refresh must fetch again rather than reuse the list the tab already holds, or the
        // count would stay at 4.
        pull(swipe);
        waitFor(() -> count(main.findViewById(R.id.recyclerView)) == 5);
    }

    @Test
    public void unreachableServerShowsTheNoConnectionPanelAndATapRetries() throws Exception {
        // Kept so restart can bring the server back on the same port the app already calls.
        int port = server.port();
        server.stop();
        MainActivity1 main;
        // The finally block restarts the server even when an assertion in the try block fails, and
        // in either case before the retry tap below.
        try {
            main = Robolectric.buildActivity(MainActivity1.class).setup().get();
            View panel = main.findViewById(R.id.lyt_no_connection);
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.no_connection_error), text(main, R.id.tvErrorConnTitle));
        } finally {
            server.restart(port);
        }
        // Tapping the panel retries the load. Four tiles and a hidden panel show that the retry
        // reached the restarted server.
        main.findViewById(R.id.lyt_no_connection).performClick();
        waitFor(() -> count(main.findViewById(R.id.recyclerView)) == 4);
        assertEquals(View.GONE, main.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void tappingAnOfferOpensItsDetails() {
        // Removing index 0 twice drops the first two offers, so the pager's first page is the
        // offer whose title the details screen must show.
        server.table("offers").remove(0);
        server.table("offers").remove(0);
        MainActivity1 main = homeTab();
        ((ViewPager) main.findViewById(R.id.viewPagerSlider)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The intent the slider started is fed to the details activity as it is, so the title
        // comes through that intent.
        OfferDetailsActivity offer = Robolectric.buildActivity(OfferDetailsActivity.class, intent).setup().get();
        assertEquals("Washing machine care at Rs 299", text(offer, R.id.tvOfferTitle));
    }

    @Test
    public void anInactiveAccountIsSentBackToTheDrawer() {
        // Set before MainActivity1 is built, so the dashboard's answer already carries the
        // inactive status.
        server.customer().addProperty("status", "inactive");
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        waitFor(() -> "Your account is inactive, please contact support".equals(ShadowToast.getTextOfLatestToast()));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), intent.getComponent().getClassName());
        // Compared for equality, not as a bit test, so no other flag may be set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void anInactiveAnswerAfterLeavingTheHomeTabIsDropped() {
        server.customer().addProperty("status", "inactive");
        // The dashboard's answer is held until the Services tab has replaced Home, as when the
        // user leaves before it comes.
        RequestQueue queue = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // Stopping the shared Volley queue keeps the dashboard request from being sent until
        // queue.start below.
        queue.stop();
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.navigation_services).performClick();
        // Runs the tab switch's fragment transaction now, so Home is already replaced when the
        // queue restarts.
        main.getSupportFragmentManager().executePendingTransactions();
        queue.start();
        // Waits until the dashboard answer has been delivered. No started activity afterwards
        // means the inactive status was ignored once Home was gone.
        waitFor(() -> answered(Constants.customerAppDashboard));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anOpenCustomServiceIsBookedFromATile() {
        MainActivity1 main = homeTab();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // The second tile. The stored row must carry service_id 2, which is checked below.
        row(grid, 1).findViewById(R.id.lytParent).performClick();
        Intent tile = shadowOf(main).getNextStartedActivity();
        BookCustomServiceActivity form = Robolectric.buildActivity(BookCustomServiceActivity.class, tile).setup().get();
        // The form loads states and cities itself; picking values before those answers arrive
        // could be undone by them.
        waitForForm(form);
        // 11:30 is inside the accepted hours; theFormRefusesMissingOrOutOfHoursChoices shows 22:00
        // being refused.
        pickDateAndTime(form, 11, 30);
        ((TextView) form.findViewById(R.id.etRequirement)).setText("Rewire the kitchen");
        ((CheckBox) form.findViewById(R.id.cbGstInvoice)).setChecked(true);
        // Checking the box opens the GST dialog, so the latest dialog is that one.
        Dialog gst = ShadowDialog.getLatestDialog();
        ((TextView) gst.findViewById(R.id.etGst)).setText("27AAPFU0939F1ZV");
        ((TextView) gst.findViewById(R.id.etBusinessDetails)).setText("Deshmukh Traders, Pune");
        gst.findViewById(R.id.btnGstDialogSubmit).performClick();
        // llOpen chooses the open service type, stored below as tsr_service_type 2. llDedicated
        // instead leads to ServiceProvidersActivity.
        form.findViewById(R.id.llOpen).performClick();
        form.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button of the confirmation alert sends the booking, and this toast shows
        // the server accepted it.
        waitFor(() -> "Your custom service request has been placed".equals(ShadowToast.getTextOfLatestToast()));
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // Builds MainActivity1 from the restart intent and waits until its Services tab lists 7
        // requests, so the new row is in place before it is read.
        waitForMyRequests(home, 7);
        JsonObject stored = lastRequest(server);
        assertEquals("2", stored.get("service_id").getAsString());
        assertEquals("Rewire the kitchen", stored.get("tsr_issue_note").getAsString());
        // Picked as 11:30 and stored in 24-hour form with seconds.
        assertEquals("11:30:00", stored.get("tsr_service_time").getAsString());
        assertEquals("1", stored.get("city_id").getAsString());
        assertEquals("27AAPFU0939F1ZV", stored.get("customer_gst_number").getAsString());
        // Open type; aDedicatedCustomServiceContinuesToTheProviders shows the dedicated path
        // sending nothing to the server here.
        assertEquals("2", stored.get("tsr_service_type").getAsString());
    }

    @Test
    public void aDedicatedCustomServiceContinuesToTheProviders() {
        // customFormController opens the form for service id 3 and waits for the saved state and
        // city.
        BookCustomServiceActivity form = customForm();
        pickDateAndTime(form, 15, 0);
        ((TextView) form.findViewById(R.id.etRequirement)).setText("Fix a leaking tap");
        form.findViewById(R.id.llDedicated).performClick();
        form.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ServiceProvidersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS, next.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        // 3 is the id customFormController puts in the Home extra.
        assertEquals("3", next.getStringExtra("service_id"));
        assertEquals("1", next.getStringExtra("city_id"));
        // The 15:00 picked is passed on as the 12-hour text the form shows, not in the stored
        // 24-hour form.
        assertEquals("03:00 PM", next.getStringExtra("time"));
        assertEquals("Fix a leaking tap", next.getStringExtra("requirement"));
        assertEquals("dedicated", next.getStringExtra("service_type"));
    }

    @Test
    public void anotherStateDropsTheCityChosenForTheFirst() {
        BookCustomServiceActivity form = customForm();
        Spinner city = form.findViewById(R.id.spnCity);
        pickDateAndTime(form, 15, 0);
        ((TextView) form.findViewById(R.id.etRequirement)).setText("Fix a leaking tap");
        form.findViewById(R.id.llDedicated).performClick();
        // As a tap does: setSelection(int) alone also calls the listener at once under Robolectric,
        // so the cities would load twice and the later answer could undo the city picked below.
        ((Spinner) form.findViewById(R.id.spnState)).setSelection(2, false);
        // Waits until the second state's cities have loaded, with Mysuru as the last entry. The
        // city chosen for the first state must not carry over, so Continue is refused next.
        waitFor(() -> "Mysuru".equals(city.getItemAtPosition(city.getCount() - 1).toString()));
        form.findViewById(R.id.btnContinue).performClick();
        assertToast(form, R.string.error_please_select_city);
        // Position 1 is the first real city; position 0 counts as none chosen. Idling the main
        // looper lets the spinner's listener record the choice before Continue.
        city.setSelection(1);
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        // Both ids come from the new choices: state 2 and that state's first city, id 3.
        assertEquals("2 3", next.getStringExtra("state_id") + " " + next.getStringExtra("city_id"));
    }

    @Test
    public void theAddressRowOpensEditProfileAndShowsTheSavedAddressOnReturn() {
        // An empty saved address makes the form show the choose-address prompt.
        new PrefManager(RuntimeEnvironment.getApplication()).saveCustomerAddress("");
        ActivityController<BookCustomServiceActivity> controller = customFormController();
        BookCustomServiceActivity form = controller.get();
        assertEquals(form.getString(R.string.choose_address), text(form, R.id.tvAddress));
        // The arrow opens EditProfileActivity rather than choosing an address in place.
        form.findViewById(R.id.ivArrow).performClick();
        Intent edit = shadowOf(form).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());

        // The form is paused and stopped as if it went to the background while the profile screen
        // is in front.
        controller.pause().stop();
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        ((TextView) profile.findViewById(R.id.etProfileAddress)).setText("12 MG Road, Camp, Pune");
        profile.findViewById(R.id.btnSave).performClick();
        // Saving finishes the profile screen, which returns the user to the form.
        assertTrue(profile.isFinishing());
        // restart then resume runs the form's onResume, which reads the address just saved.
        controller.restart().resume();
        assertEquals("12 MG Road, Camp, Pune", text(form, R.id.tvAddress));
        // onResume chooses the saved state again, which reloads its cities.
        waitForForm(form);
    }

    @Test
    public void theFormRefusesMissingOrOutOfHoursChoices() {
        new PrefManager(RuntimeEnvironment.getApplication()).saveCustomerAddress("");
        ActivityController<BookCustomServiceActivity> controller = customFormController();
        BookCustomServiceActivity form = controller.get();
        View book = form.findViewById(R.id.btnContinue);
        // Each refused Continue below reports the first missing choice, in this order: address,
        // date, time window, requirement, service type, state.
        book.performClick();
        assertToast(form, R.string.error_please_choose_address);

        new PrefManager(form).saveCustomerAddress("Karve Road, Pune");
        // pause then resume makes onResume read the new address and choose the saved state again.
        // That reloads the cities, so the form is awaited again.
        controller.pause().resume();
        waitForForm(form);
        book.performClick();
        assertToast(form, R.string.error_please_select_date);
        // 22:00 is outside the accepted hours, so only the time-window error follows.
        pickDateAndTime(form, 22, 0);
        book.performClick();
        assertToast(form, R.string.error_time_validation);

        pickDateAndTime(form, 10, 0);
        book.performClick();
        // The missing requirement is reported on the TextInputLayout, not as a toast.
        assertEquals(form.getString(R.string.error_please_enter_requirements),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.tiRequirement)).getError()));
        ((TextView) form.findViewById(R.id.etRequirement)).setText("Paint two rooms");
        book.performClick();
        assertToast(form, R.string.error_please_select_service_type);
        form.findViewById(R.id.llOpen).performClick();
        ((Spinner) form.findViewById(R.id.spnState)).setSelection(0);
        ShadowLooper.idleMainLooper();
        book.performClick();
        assertToast(form, R.string.error_please_select_state);
        assertNull(shadowOf(form).getNextStartedActivity());
        // After every refusal, no request reached the booking endpoint.
        assertEquals(0, server.served("addCustomServiceRequests"));
    }

    @Test
    public void theGstDialogWantsFifteenCharactersAndBusinessDetails() {
        BookCustomServiceActivity form = customForm();
        CheckBox gstInvoice = form.findViewById(R.id.cbGstInvoice);
        gstInvoice.setChecked(true);
        Dialog gst = ShadowDialog.getLatestDialog();
        ((TextView) gst.findViewById(R.id.etGst)).setText("27AAPFU0939F1Z");
        gst.findViewById(R.id.btnGstDialogSubmit).performClick();
        assertToast(form, R.string.error_please_enter_gst_number);
        ((TextView) gst.findViewById(R.id.etGst)).setText("27AAPFU0939F1ZV");
        // With fifteen characters the GST number passes, and the empty business details are
        // refused next.
        gst.findViewById(R.id.btnGstDialogSubmit).performClick();
        assertToast(form, R.string.error_please_enter_business_details);
        // A refused submit keeps the dialog open.
        assertTrue(gst.isShowing());
        gst.findViewById(R.id.btnGstDialogCancel).performClick();
        assertFalse(gst.isShowing());
        // Cancelling also unchecks the box, so no GST details go with the booking.
        assertFalse(gstInvoice.isChecked());
    }

    @Test
    public void aRefusedBookingShowsTheServersMessageAndKeepsTheForm() {
        BookCustomServiceActivity form = customForm();
        pickDateAndTime(form, 12, 0);
        ((TextView) form.findViewById(R.id.etRequirement)).setText("Clean the sofa");
        form.findViewById(R.id.llOpen).performClick();
        // The token is changed only after the form has loaded, so just the booking call is
        // refused, and with the server's own message.
        new PrefManager(form).saveUserToken("expired");
        form.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Invalid token, please login again".equals(ShadowToast.getTextOfLatestToast()));
        // A refused booking starts no screen and leaves the form open with its entries.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }

    @Test
    public void leavingTheFormTakesTwoBackPresses() {
        BookCustomServiceActivity form = customForm();
        // The first press only shows the toast; the second press finishes the form.
        form.onBackPressed();
        assertToast(form, R.string.please_click_back_again_to_exit);
        assertFalse(form.isFinishing());
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }

    /** How many java.util.Timer threads are alive: the Home tab's slider starts one. */
    private static long timerThreads() {
        // Matched by class name because java.util.TimerThread is package-private and can't be
        // referenced directly.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().equals("java.util.TimerThread")).count();
    }

    /** MainActivity1's Home tab with the dashboard loaded. */
    private MainActivity1 homeTab() {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPagerSlider);
        // A non-null adapter shows that the offers arrived; four tiles show that the services
        // arrived.
        waitFor(() -> pager.getAdapter() != null && count(main.findViewById(R.id.recyclerView)) == 4);
        return main;
    }

    /** The custom-service form as a grid tile opens it, for the third service. */
    private ActivityController<BookCustomServiceActivity> customFormController() {
        // Only the id and name are set on the Home the form receives, as the data extra a tile
        // sends.
        Home home = new Home();
        home.setId(3);
        home.setName("Plumbing Repair");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCustomServiceActivity.class).putExtra("data", home);
        ActivityController<BookCustomServiceActivity> controller = Robolectric.buildActivity(BookCustomServiceActivity.class, intent).setup();
        // Waits for the form's startup requests so the test does not act before the state and city
        // are chosen.
        waitForForm(controller.get());
        return controller;
    }

    private BookCustomServiceActivity customForm() {
        return customFormController().get();
    }

    // ---- shared with ProductBookingTest ----


    /**
     * Waits until the saved state and city are chosen again from the server's lists and every
     * request the form started has been answered (screens of earlier tests may still be asking).
     */
    static void waitForForm(Activity form) {
        Spinner city = form.findViewById(R.id.spnCity);
        // Position 0 is taken as no city, so a position above it means the saved city was chosen
        // again.
        waitFor(() -> city.getSelectedItemPosition() > 0 && answered(Constants.getAllStates,
                Constants.getAllCityByState, Constants.getAllProducts, Constants.getCustomerProductById));
    }

    /** Picks today in the date picker and hour:minute in the time picker, as a person would. */
    static void pickDateAndTime(Activity form, int hour, int minute) {
        // The date picker's positive button is pressed unchanged, so today's date is used.
        form.findViewById(R.id.etPreferredDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date handler write its field before the time picker opens.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.etPreferredTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour and minute in 24-hour form, e.g. 15, 0 for 03:00 PM.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the time handler fill the field before the caller presses Continue.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the Services tab of MainActivity1 as the booking started it, until it lists count requests. */
    static void waitForMyRequests(Intent home, int count) {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class, home).setup().get();
        // The Services tab is opened by a click, as after a booking, and the looper is idled so
        // its fragment is in place before counting.
        main.findViewById(R.id.navigation_services).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> count(main.findViewById(R.id.recyclerView)) == count);
    }

    /** The newest row of the customer's service requests. */
    static JsonObject lastRequest(StandInServer server) {
        // The last element of the table, i.e. the row added most recently.
        return server.table("service_requests").get(server.table("service_requests").size() - 1).getAsJsonObject();
    }

    static void assertToast(Activity activity, int stringId) {
        // Compares against the latest toast only, so an earlier toast with the same text does not
        // count.
        assertEquals(activity.getString(stringId), ShadowToast.getTextOfLatestToast());
    }
}
