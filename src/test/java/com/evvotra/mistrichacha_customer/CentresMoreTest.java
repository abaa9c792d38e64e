/*
 * Robolectric tests of the More tab of MainActivity1 and the screens it leads to, each run against
 * a server that AppTestSupport.start() resets to its seed and signs the customer into before the
 * test. A test builds a screen, clicks a row, then uses start() to read the Intent that the click
 * recorded and build the next screen from it, so screens are visited one by one rather than run by
 * a real back stack. Lists fill only when the server's answer reaches the main looper, so the
 * tests wait with waitFor, which idles that looper. Several tests edit the server's tables or
 * state first to choose the answer the app will get.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.firstText;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvotra.mistrichacha_customer.service_app.activities.BookCustomServiceActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.EditProfileActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.ProfileActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceCenterDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceCenterLocatorActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceCentersActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.WebViewActivity;
import com.evvotra.mistrichacha_customer.service_app.fragments.InstallationsFragment;
import com.evvotra.mistrichacha_customer.service_app.fragments.ServicesFragment;
import com.evvotra.mistrichacha_customer.service_app.model.Brands;
import com.evvotra.mistrichacha_customer.service_app.model.Home;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.StandInServer;

/**
 * The More tab (MoreFragment in MainActivity1) and what it opens: service centres, the web pages,
 * profile, language, store, log out and the Installations and Services rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CentresMoreTest {

    /**
     * Returned by AppTestSupport.start() for each test; tests edit its tables (find, table, state)
     * to shape what the next request returns.
     */
    private StandInServer server;
    /**
     * The JVM default locale as it was before the test, put back in tearDown.
     */
    private Locale locale;

    @Before
    public void setUp() {
        // Runs first, so the server address and the signed-in customer are in place before any
        // screen below is built.
        server = AppTestSupport.start();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Restores the default so that a locale changed during a test, such as by the language
        // switch, does not carry into later tests.
        Locale.setDefault(locale);
    }

    @Test
    public void brandsThenTheBrandsCentresThenACentre() {
        MainActivity1 main = moreTab();
        Activity locator = open(main, R.id.lytServiceCenters, ServiceCenterLocatorActivity.class);
        RecyclerView brands = locator.findViewById(R.id.recyclerView);
        // The list is empty until the server answers, so the test waits for the seeded brand count
        // of 3 rather than asserting at once.
        waitFor(() -> count(brands) == 3);
        assertEquals("Coolwave", text(row(brands, 0), R.id.tvBrandName));

        // The click only records a started Intent; start() checks its class and builds
        // ServiceCentersActivity from it.
        row(brands, 0).performClick();
        Activity centres = start(locator, ServiceCentersActivity.class);
        RecyclerView list = centres.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        assertEquals("Coolwave Care Centre Mumbai", text(row(list, 1), R.id.tvCenterName));

        // Row 0 opens Pune while row 1 showed Mumbai, so the seed lists brand 1's two centres as
        // Pune, then Mumbai.
        row(list, 0).performClick();
        Activity details = start(centres, ServiceCenterDetailsActivity.class);
        assertEquals("Coolwave Care Centre Pune", text(details, R.id.tvCenterName));
        assertEquals("14 Bajirao Road, Shukrawar Peth, 411002", text(details, R.id.tvAddress));
        assertEquals("Pune", text(details, R.id.tvCity));
    }

    @Test
    public void centreDialsItsNumberAndOpensDirectionsToItsName() {
        // Builds the centres screen straight from the Intent the brand list would send, skipping
        // the locator.
        Activity centres = centresOf(1);
        RecyclerView list = centres.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        row(list, 0).performClick();
        Activity details = start(centres, ServiceCenterDetailsActivity.class);

        details.findViewById(R.id.ivCall).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        // The dial Intent carries the centre's number as a tel: URI and does not call directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02024561234", dial.getDataString());

        details.findViewById(R.id.ivDirection).performClick();
        Intent maps = shadowOf(details).getNextStartedActivity();
        // The destination is latitude and longitude with six decimals, then the centre's name in
        // parentheses, and the Intent is pinned to the Google Maps package.
        assertEquals("http://maps.google.com/maps?daddr=18.513000,73.856000 (Coolwave Care Centre Pune)", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
    }

    @Test
    public void aCentreLackingAFieldOrWithABadNumberShowsNoneOfTheCentreBeforeIt() {
        // Centre 2, Mumbai, loses its phone and gets a blank latitude and a non-numeric longitude
        // before the list is first requested.
        JsonObject mumbai = server.find("service_centres", "center_id", "2");
        mumbai.remove("phone_number");
        mumbai.addProperty("lattitude", "");
        mumbai.addProperty("longitude", "unknown");
        Activity centres = centresOf(1);
        RecyclerView list = centres.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // The missing phone is shown as Constants.NA instead of leaving the field blank.
        assertEquals(Constants.NA, text(row(list, 1), R.id.tvPhone));

        row(list, 1).performClick();
        Activity details = start(centres, ServiceCenterDetailsActivity.class);
        details.findViewById(R.id.ivCall).performClick();
        details.findViewById(R.id.ivDirection).performClick();
        // Neither tap starts an activity: nothing is dialled without a number, and nothing is
        // opened without usable coordinates.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshShowsANewCentre() throws Exception {
        Activity centres = centresOf(1);
        RecyclerView list = centres.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // A deep copy, so that setting the new id and name leaves the first centre's row unchanged
        // while the rest of its fields, brand included, carry over.
        JsonObject added = server.table("service_centres").get(0).getAsJsonObject().deepCopy();
        added.addProperty("center_id", "4");
        added.addProperty("center_name", "Coolwave Care Centre Nashik");
        server.table("service_centres").add(added);

        SwipeRefreshLayout swipe = centres.findViewById(R.id.swipeToRefresh);
        pull(swipe);
        // Waits for both the third row and the spinner turned off, so the check runs after the
        // refresh has finished.
        waitFor(() -> count(list) == 3 && !swipe.isRefreshing());
        assertEquals("Coolwave Care Centre Nashik", text(row(list, 2), R.id.tvCenterName));
    }

    @Test
    public void emptyListsShowTheEmptyPanel() {
        // Aquapure (3) has no centres.
        Activity centres = centresOf(3);
        waitFor(() -> centres.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);
        assertEquals("No data available", text(centres, R.id.tvErrorConnTitle));
        assertEquals(View.GONE, centres.findViewById(R.id.recyclerView).getVisibility());

        // With the brands table emptied, the locator shows the same empty panel and hides its
        // list.
        server.table("brands").asList().clear();
        Activity locator = Robolectric.buildActivity(ServiceCenterLocatorActivity.class).setup().get();
        waitFor(() -> locator.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, locator.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void refusedTokenAndUnknownCustomerShowTheServersMessage() {
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        // A token the server refuses; the server's own message comes back as the toast.
        prefManager.saveUserToken("expired");
        centresOf(1);
        waitFor(() -> "Invalid token, please login again".equals(ShadowToast.getTextOfLatestToast()));

        prefManager.saveUserToken(server.token());
        // A valid token but a customer id absent from the seed: the server's message is toasted
        // and the empty panel stays shown.
        prefManager.saveUserId("99");
        Activity centres = centresOf(1);
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, centres.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void serverErrorShowsTheBusyPanel() {
        // With both tables gone from the server's state, both the locator and the centres screen
        // are expected to show the busy title and toast.
        server.state().remove("brands");
        server.state().remove("service_centres");
        String busy = RuntimeEnvironment.getApplication().getString(R.string.server_busy);
        String busyMessage = RuntimeEnvironment.getApplication().getString(R.string.server_busy_message);
        Activity locator = Robolectric.buildActivity(ServiceCenterLocatorActivity.class).setup().get();
        waitFor(() -> busy.equals(text(locator, R.id.tvErrorConnTitle)));
        assertEquals(busyMessage, ShadowToast.getTextOfLatestToast());

        // Cleared so that the second check cannot pass on the toast left by the locator.
        ShadowToast.reset();
        Activity centres = centresOf(1);
        waitFor(() -> busy.equals(text(centres, R.id.tvErrorConnTitle)));
        assertEquals(View.VISIBLE, centres.findViewById(R.id.lyt_no_connection).getVisibility());
        assertEquals(busyMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPagesShowTheServersPageUnderTheirTitle() {
        MainActivity1 main = moreTab();
        // Three parallel arrays, one index per row: the row to tap, the page path added to the
        // server's base URL, and the action bar title.
        int[] rows = {R.id.lytAboutUs, R.id.lytContactUs, R.id.lytTerms};
        String[] pages = {"aboutUs", "contactUs", "termsAndConditions"};
        String[] titles = {"About us", "Contact us", "Terms and conditions"};
        for (int i = 0; i < rows.length; i++) {
            // Each pass taps on the same main screen; start() consumes that click's Intent, so the
            // next pass reads its own.
            WebViewActivity web = (WebViewActivity) open(main, rows[i], WebViewActivity.class);
            assertEquals(titles[i], web.getSupportActionBar().getTitle().toString());
            WebView webView = web.findViewById(R.id.webView);
            assertEquals(server.baseUrl() + pages[i], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void editedProfileShowsInProfileAndBooking() {
        MainActivity1 main = moreTab();
        Activity profile = open(main, R.id.lytProfile, ProfileActivity.class);
        assertEquals("Ravi Deshmukh", text(profile, R.id.tvName));

        Activity edit = open(main, R.id.lytEditProfile, EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.etName)).setText(" ");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.etName)).setText("Ravi D.");
        ((EditText) edit.findViewById(R.id.etProfileAddress)).setText("12 MG Road, Pune");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        // A new ProfileActivity and a booking screen with an empty Home both read the saved name,
        // and the booking screen also shows the saved address.
        assertEquals("Ravi D.", text(open(main, R.id.lytProfile, ProfileActivity.class), R.id.tvName));
        Intent booking = new Intent(main, BookCustomServiceActivity.class).putExtra("data", new Home());
        Activity book = Robolectric.buildActivity(BookCustomServiceActivity.class, booking).setup().get();
        assertEquals("Ravi D.", text(book, R.id.tvUserName));
        assertEquals("12 MG Road, Pune", text(book, R.id.tvAddress));
    }

    @Test
    public void chosenLanguageIsSavedShownAppliedAndSent() {
        MainActivity1 main = moreTab();
        main.findViewById(R.id.lytChooseLanguage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the language list is Hindi; the idle runs the click handler that saves it
        // and restarts the screen.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hi", new PrefManager(main).getLanguage());
        assertEquals("Hindi", text(main, R.id.tvSelectedLanguage));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), restart.getComponent().getClassName());

        // Built from the restart Intent to show that the saved language is applied to the
        // resources of the new MainActivity1.
        MainActivity1 restarted = Robolectric.buildActivity(MainActivity1.class, restart).setup().get();
        assertEquals("hi", restarted.getResources().getConfiguration().locale.getLanguage());
        // The Home tab's request now asks for Hindi.
        RecyclerView services = restarted.findViewById(R.id.recyclerView);
        // The Home tab's four services arrive with Hindi names, the first row showing its Hindi
        // title.
        waitFor(() -> count(services) == 4);
        assertEquals("घर की गहरी सफ़ाई", firstText((ViewGroup) row(services, 0)));
        restarted.selectTab(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hindi", text(restarted, R.id.tvSelectedLanguage));
    }

    @Test
    public void checkForUpdateOpensTheStoreAndTheVersionIsShown() {
        MainActivity1 main = moreTab();
        // The version shown in the More tab is the app's version name, 1.0.
        assertEquals("1.0", text(main, R.id.tvVersion));
        main.findViewById(R.id.lytCheckUpdate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evvotra.mistrichacha_customer", store.getDataString());

        // Without a store app the store's web page opens instead.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evvotra.mistrichacha_customer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.findViewById(R.id.lytCheckUpdate).performClick();
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void logOutAsksThenClearsTheFlagAndCloses() {
        MainActivity1 main = moreTab();
        PrefManager prefManager = new PrefManager(main);
        main.findViewById(R.id.lytLogOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefManager.getIsLoggedIn());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.lytLogOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefManager.getIsLoggedIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void installationsAndServicesRowsSelectTheirTabs() {
        MainActivity1 main = moreTab();
        // The Installations row swaps the fragment in frame_container; the idle lets the fragment
        // transaction run.
        main.findViewById(R.id.lytInstallations).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof InstallationsFragment);

        // Returns to More first, because the Installations row left the Installations tab showing.
        main.selectTab(R.id.navigation_more);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lytServices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ServicesFragment);
        // The Services row also moves the bottom navigation's selection, not only the fragment.
        assertEquals(R.id.navigation_services,
                ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /** MainActivity1 with its More tab chosen in the bottom navigation. */
    private static MainActivity1 moreTab() {
        // Tapping the navigation item, then idling, lets the fragment swap finish before callers
        // look for More tab rows.
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.navigation_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a row of the host and starts the screen it opens. */
    private static Activity open(Activity host, int rowId, Class<? extends Activity> expected) {
        // The row's click must start an activity, or start() fails on the null Intent.
        host.findViewById(rowId).performClick();
        return start(host, expected);
    }

    /** Starts the screen the activity asked for, checking its class. */
    private static Activity start(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the Intent it returns, so consecutive calls read
        // successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** ServiceCentersActivity as BrandsAdapter starts it for that brand. */
    private static Activity centresOf(int brandId) {
        // Only the id is set, as ServiceCentersActivity needs just the brand's id to ask for its
        // centres.
        Brands brands = new Brands();
        brands.setId(brandId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCentersActivity.class).putExtra("data", brands);
        return Robolectric.buildActivity(ServiceCentersActivity.class, intent).setup().get();
    }

    /**
     * The fragment in frame_container, the container that the tab rows switch.
     */
    private static Fragment shown(MainActivity1 main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
