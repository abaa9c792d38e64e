/*
 * Robolectric tests that drive the drawer's home, the wholesale category screen and the wholesale
 * orders screen against a seeded test server, then check rows, colours, drawables and toasts. Each
 * test starts the server in setUp, builds an activity, and polls with waitFor until the answers
 * have reached the lists, because the calls are answered off the main thread. Several tests first
 * remove or clear server tables to force a failed or empty answer. Private helpers open the
 * wholesale fragment, wait for pending calls to finish, and read texts, background colours and
 * drawable resource ids from rows.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Activity.DrawerActivity;
import com.evvotra.mistrichacha_customer.Activity.MyWholeSaleOrderPageActivity;
import com.evvotra.mistrichacha_customer.Adapter.BulikOrderAdapter;
import com.evvotra.mistrichacha_customer.Fragment.Drawer.WholeSaleNewCat;
import com.evvotra.mistrichacha_customer.Model.ProductModel;
import com.evvotra.mistrichacha_customer.Networkmanager.APIClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import standin.StandInServer;

/**
 * The shop side: the home's categories and partners, the wholesale categories from the drawer and
 * the wholesale orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Tests read its per-endpoint served counts and edit its tables before they build a screen.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    @Test
    public void homeShowsPlaceholderForCategoryWithoutImageAndTapOpensWholesale() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        RecyclerView categories = drawer.findViewById(R.id.recyclerCategories);
        RecyclerView partners = drawer.findViewById(R.id.recyclerPartners);
        // Both lists fill from separate calls, so the test waits for the full seeded counts (4
        // categories, 3 partners) before it reads any row.
        waitFor(() -> count(categories) == 4 && count(partners) == 3);
        // "Paints" is seeded without an image.
        ImageView paints = row(categories, 3).findViewById(R.id.CircleImageView);
        // resourceOf compares the resource id the drawable was created from, so this passes only
        // if the row fell back to the placeholder drawable.
        assertEquals(R.drawable.teddy, resourceOf(paints.getDrawable()));

        // Tapping a category's container should put the wholesale fragment into content_frame and
        // pass that row's position as a string argument.
        row(categories, 2).findViewById(R.id.llContainer).performClick();
        WholeSaleNewCat wholesale = shownWholesale(drawer);
        assertEquals("category", wholesale.getArguments().getString("fromMenu"));
        assertEquals("2", wholesale.getArguments().getString("rowIndex"));
        // Once the wholesale fragment is open, the home layout must be hidden.
        assertEquals(View.GONE, drawer.findViewById(R.id.lytHome).getVisibility());
    }

    @Test
    public void wholesaleShowsActiveCategoriesAndTheFirstOnesSubcategories() {
        DrawerActivity drawer = openWholesale();
        RecyclerView menu = drawer.findViewById(R.id.recycleview_menu);
        RecyclerView grid = drawer.findViewById(R.id.recycleview);
        // Tiles (first in the list) is inactive: Cement leads the menu and fills the grid.
        assertEquals(Arrays.asList("Cement", "Paints", "Plumbing"), texts(menu, R.id.tvCategoryname));
        // The grid loads in a second call after the menu arrives, so it needs its own wait.
        waitFor(() -> count(grid) > 0);
        assertEquals(Arrays.asList("OPC 53 Grade", "PPC Cement"), texts(grid, R.id.tvSubCategoryName));
        // The selected menu row is white and unselected rows are grey_10, as the next test also
        // checks.
        assertEquals(color(R.color.white), background(row(menu, 0)));
    }

    @Test
    public void categoryTapLoadsItsSubcategoriesAndHighlightsTheRow() {
        DrawerActivity drawer = openWholesale();
        RecyclerView menu = drawer.findViewById(R.id.recycleview_menu);
        RecyclerView grid = drawer.findViewById(R.id.recycleview);
        // Waiting for the first category's two subcategories keeps the initial load from racing
        // the later tap.
        waitFor(() -> count(grid) == 2);

        row(menu, 2).performClick();
        // Two getSubCat calls are served: the initial one and the tap's. Both lists have two
        // items, so the row count alone can't tell them apart; that is why the name check is
        // added.
        waitFor(() -> server.served("getSubCat") == 2 && count(grid) == 2
                && texts(grid, R.id.tvSubCategoryName).contains("PVC Pipes"));
        assertEquals(Arrays.asList("PVC Pipes", "Bathroom Fittings"), texts(grid, R.id.tvSubCategoryName));
        assertEquals(color(R.color.white), background(row(menu, 2)));
        assertEquals(color(R.color.grey_10), background(row(menu, 0)));
    }

    @Test
    public void categoryWithoutActiveSubcategoriesShowsTheNoDataImage() {
        DrawerActivity drawer = openWholesale();
        RecyclerView menu = drawer.findViewById(R.id.recycleview_menu);
        RecyclerView grid = drawer.findViewById(R.id.recycleview);
        waitFor(() -> count(grid) == 2);

        // Row 1 is a category with no active subcategories.
        row(menu, 1).performClick();
        View noData = drawer.findViewById(R.id.llMain);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        // The no-data state is shown as llMain's background drawable, not as a separate image
        // view.
        assertEquals(R.drawable.nodatafull, resourceOf(noData.getBackground()));
    }

    @Test
    public void offlineWholesaleAndOrdersShowTheMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check fail before any request is
        // made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.findViewById(R.id.tvDrawerWholesale).performClick();
        shownWholesale(drawer);
        assertEquals("Internet connection not available...", ShadowToast.getTextOfLatestToast());

        // Reset so that the next assertion can't pass on the toast left by the wholesale screen.
        ShadowToast.reset();
        Robolectric.buildActivity(MyWholeSaleOrderPageActivity.class).setup();
        assertEquals("Internet connection not available...", ShadowToast.getTextOfLatestToast());
        // Neither screen may reach the server while offline, so both served counts must stay at
        // zero.
        assertEquals(0, server.served("getCategory") + server.served("getMyWholesaleOrders"));
    }

    @Test
    public void serverErrorsLeaveTheWholesaleScreensAsAFailureDoes() {
        // Without their tables the handlers fail, and the server answers HTTP 500 with no body.
        server.state().remove("wholesale_subcategories");
        DrawerActivity drawer = openWholesale();
        // settle is used instead of waiting for a row count. The expected result is an empty list,
        // and a poll could not tell that apart from a slow answer.
        settle();
        assertEquals(0, count(drawer.findViewById(R.id.recycleview)));

        server.state().remove("wholesale_categories");
        // A second tap on Wholesale makes the menu load again, this time with its table gone, so
        // the menu must stay empty.
        drawer.findViewById(R.id.tvDrawerWholesale).performClick();
        shownWholesale(drawer);
        settle();
        assertEquals(0, count(drawer.findViewById(R.id.recycleview_menu)));

        server.state().remove("wholesale_orders");
        MyWholeSaleOrderPageActivity orders = Robolectric.buildActivity(MyWholeSaleOrderPageActivity.class).setup().get();
        settle();
        // A failed orders call must still hide the shimmer loader.
        assertEquals(View.GONE, orders.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(0, count(orders.findViewById(R.id.recycleview)));
    }

    @Test
    public void wholesaleOrdersShowEachStatusInItsColour() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.findViewById(R.id.tvDrawerWholesaleOrders).performClick();
        // The drawer item only records the started intent. The test then builds the orders
        // activity from that intent itself.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MyWholeSaleOrderPageActivity.class.getName(), intent.getComponent().getClassName());

        MyWholeSaleOrderPageActivity orders = Robolectric.buildActivity(MyWholeSaleOrderPageActivity.class, intent).setup().get();
        RecyclerView list = orders.findViewById(R.id.recycleview);
        waitFor(() -> count(list) == 5);
        assertEquals("OPC 53 Grade Cement", text(row(list, 0), R.id.pro_name_wo));
        assertEquals("50", text(row(list, 0), R.id.pro_qty_wo));
        // One colour per seeded order, in list order. The status text is used as the assertion
        // message, so a failure names the status.
        int[] colours = {R.color.green_600, R.color.orange_600, R.color.pink_600, R.color.blue_600, R.color.red_600};
        for (int i = 0; i < colours.length; i++) {
            TextView status = row(list, i).findViewById(R.id.pro_status_wo);
            assertEquals(status.getText().toString(), color(colours[i]), status.getCurrentTextColor());
        }
    }

    @Test
    public void noWholesaleOrdersShowTheNoDataImage() {
        // Clearing the seeded list in place gives an empty answer instead of a failing handler,
        // unlike removing the table.
        server.table("wholesale_orders").asList().clear();
        MyWholeSaleOrderPageActivity orders = Robolectric.buildActivity(MyWholeSaleOrderPageActivity.class).setup().get();
        // Counting the served request separates "answered with nothing" from "not yet asked".
        waitFor(() -> server.served("getMyWholesaleOrders") == 1
                && orders.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        assertEquals(R.drawable.nodatafull, resourceOf(orders.findViewById(R.id.llMain).getBackground()));
        assertEquals(0, count(orders.findViewById(R.id.recycleview)));
    }

    @Test
    public void bulkOrderAdapterShowsPriceTiers() {
        // As a product screen would: the tiers parsed from the product's JSON.
        ArrayList<ProductModel.wholesaleRangeInfo> tiers = new Gson().fromJson(
                "[{\"min_qty\":\"10\",\"max_qty\":\"50\",\"price\":\"120\"},{\"min_qty\":\"51\",\"max_qty\":\"200\",\"price\":\"110\"}]",
                new TypeToken<ArrayList<ProductModel.wholesaleRangeInfo>>() { }.getType());
        // A bare activity hosts the adapter, so the tier rows are checked without any app screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new BulikOrderAdapter(tiers, activity));
        // Setting the list as the content view lets it lay out and bind rows, so texts can read
        // them.
        activity.setContentView(list);

        // Each tier is shown as "min - max", and each price is shown with a rupee sign in front.
        assertEquals(Arrays.asList("10 - 50", "51 - 200"), texts(list, R.id.bulk_range_tv));
        assertEquals(Arrays.asList("₹ 120", "₹ 110"), texts(list, R.id.bulk_price_tv));
    }

    /** The drawer's Wholesale item, with the menu loaded. */
    private DrawerActivity openWholesale() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.findViewById(R.id.tvDrawerWholesale).performClick();
        shownWholesale(drawer);
        RecyclerView menu = drawer.findViewById(R.id.recycleview_menu);
        // This waits only for the menu. Callers wait for the grid themselves when they need it.
        waitFor(() -> count(menu) > 0);
        return drawer;
    }

    /** Waits until the app's Retrofit calls have all been answered, then runs their callbacks. */
    private static void settle() {
        // The OkHttp dispatcher behind the Retrofit client tracks in-flight calls. Zero running
        // means every answer, success or failure, has been received.
        Dispatcher dispatcher = ((OkHttpClient) APIClient.getClient().callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        // Retrofit callbacks are posted to the main looper, so idling it delivers them to the
        // screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WholeSaleNewCat shownWholesale(DrawerActivity drawer) {
        // The fragment transaction may commit later, so the fragment is polled for instead of read
        // once.
        waitFor(() -> drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WholeSaleNewCat);
        return (WholeSaleNewCat) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            texts.add(text(row(list, i), textId));
        }
        return texts;
    }

    private static int background(View view) {
        // Throws ClassCastException if the view's background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(int colorId) {
        // Resolved through the app's resources, so the comparison follows the colour values it
        // defines.
        return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric's shadow records the resource id the drawable was loaded from.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
