/*
 * Runs the customer's product-list screen under Robolectric against a StandInServer from
 * AppTestSupport.start. It covers loading and refreshing the list, adding a product through the
 * add dialog with bill and warranty images, each row's actions, the edit screen and the error
 * panels. Tests drive the UI through the private helpers: open builds the list activity,
 * openAddDialog and openEditor reach the two forms, and select and chooseModel pick spinner items
 * only once the brand, category and model lists have finished loading. mine and newest read the
 * server's customer_products table, so a test can check what a screen actually stored.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.answered;
import static com.evvotra.mistrichacha_customer.AppTestSupport.assertGalleryAskedAgain;
import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.grantImagePermissions;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pickFromGallery;
import static com.evvotra.mistrichacha_customer.AppTestSupport.press;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pull;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.takePhoto;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvotra.mistrichacha_customer.service_app.activities.BookServiceActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.EditProductActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ImageViewActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ManageProductsActivity;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.StandInServer;

/**
 * My products (More → Manage products): the list, adding a product with its bill and warranty
 * card, a row's actions (raise a ticket, update, remove) and the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProductsTest {

    /**
     * Set before each test and cleared after it, because a system property stays in force for the
     * whole JVM and would otherwise reach other test classes.
     */
    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    /**
     * Tests edit this server's tables and state (find, table, state) to shape what the screens
     * receive, then read them back to check what the screens wrote.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Spinners report a selection on layout, as on a device, not also at once on setSelection.
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        // Started before any activity is built, since every test and helper reads or edits this
        // server.
        server = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        // Cleared here so the spinner behaviour only applies to this class's tests.
        System.clearProperty(REAL_SPINNER_SELECTION);
    }

    @Test
    public void myProductsListsTheCustomersProducts() {
        // Removing the bill from product 2, the second row, lets the test check that the editor
        // hides the bill frame instead of keeping the previous product's image.
        server.find("customer_products", "id", "2").remove("bill_image");
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the list holds as many rows as the server has for the signed-in user, so the
        // assertions read loaded rows.
        waitFor(() -> count(list) == mine());
        assertEquals("Coolwave", text(row(list, 0), R.id.tvBrand));
        assertEquals("Air Conditioner", text(row(list, 0), R.id.tvCategory));
        assertEquals("Coolwave 1.5 Ton Split AC", text(row(list, 0), R.id.tvModel));
        // The shimmer placeholder is hidden once the load has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerView).getVisibility());
        // The second product has no bill, so its editor shows none rather than the first one's.
        EditProductActivity editor = openEditor(activity, 1);
        assertEquals(View.GONE, editor.findViewById(R.id.flBill).getVisibility());
    }

    @Test
    public void pullingDownShowsAProductAddedMeanwhile() throws Exception {
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int before = mine();
        waitFor(() -> count(list) == before);
        // deepCopy keeps product 3 itself unchanged when the copy gets id 90. The copy goes
        // straight into the table, so only a fresh request can show it.
        JsonObject added = server.find("customer_products", "id", "3").deepCopy();
        added.addProperty("id", "90");
        server.table("customer_products").add(added);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        pull(swipe);
        // Both conditions must hold: the extra row appears, and the refresh indicator stops.
        waitFor(() -> count(list) == before + 1 && !swipe.isRefreshing());
    }

    @Test
    public void addingAProductWithABillFromTheGalleryAndACardFromTheCamera() throws Exception {
        // Granted up front so that both the gallery pick and the camera go through without a
        // permission prompt.
        grantImagePermissions();
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int before = mine();
        waitFor(() -> count(list) == before);

        AlertDialog dialog = openAddDialog(activity);
        chooseModel(dialog, "Aquapure", "Water Purifier", "Aquapure Gravity Purifier");
        // After an image is picked for the bill field, its preview frame becomes visible.
        pickFromGallery(activity, dialog.findViewById(R.id.etDialogBill));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.flDialogBill).getVisibility());

        takePhoto(activity, dialog.findViewById(R.id.etDialogWarrantyCard));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.flDialogWarrantyCard).getVisibility());

        dialog.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> count(list) == before + 1);
        assertEquals("Product added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Aquapure Gravity Purifier", text(row(list, before), R.id.tvModel));
        // newest is the last row in the table, which is the product just added. The expected
        // product and manufacturer ids are the ones the server data holds for the chosen model.
        JsonObject stored = newest();
        assertEquals("7", stored.get("product_id").getAsString());
        assertEquals("13", stored.get("mfr_id").getAsString());
        // Both stored paths begin with "uploads/", which shows the images were sent with the add
        // rather than left on the device.
        assertTrue(stored.get("bill_image").getAsString().startsWith("uploads/"));
        assertTrue(stored.get("warranty_card").getAsString().startsWith("uploads/"));

        // A second add with only a bill: the warranty preview stays hidden and the stored
        // warranty_card is an empty string.
        AlertDialog second = openAddDialog(activity);
        chooseModel(second, "Coolwave", "Refrigerator", "Coolwave 260 L Double Door Refrigerator");
        pickFromGallery(activity, second.findViewById(R.id.etDialogBill));
        assertEquals(View.GONE, second.findViewById(R.id.flDialogWarrantyCard).getVisibility());
        second.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> count(list) == before + 2);
        assertTrue(newest().get("bill_image").getAsString().startsWith("uploads/"));
        assertEquals("", newest().get("warranty_card").getAsString());
    }

    @Test
    public void anAttachedBillOpensFullScreenAndCanBeRemoved() {
        grantImagePermissions();
        ManageProductsActivity activity = open().get();
        AlertDialog dialog = openAddDialog(activity);
        chooseModel(dialog, "Coolwave", "Refrigerator", "Coolwave 260 L Double Door Refrigerator");
        pickFromGallery(activity, dialog.findViewById(R.id.etDialogBill));

        // Tapping the preview starts ImageViewActivity with a path to an existing local file in
        // the "data" extra.
        dialog.findViewById(R.id.ivDialogBill).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(new File(viewer.getStringExtra("data")).exists());

        // Cancelling hides the preview, and the add that follows stores an empty bill_image.
        dialog.findViewById(R.id.ivDialogCancelBill).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.flDialogBill).getVisibility());
        dialog.findViewById(R.id.btnAdd).performClick();
        // The model chosen here is stored with product_id 3, so waiting on that value finds the
        // row this add created.
        waitFor(() -> "3".equals(newest().get("product_id").getAsString()));
        assertEquals("", newest().get("bill_image").getAsString());
    }

    @Test
    public void eachUnsetChoiceStopsTheAddWithItsMessage() {
        // Leaves every choice unset at first, then fills one level per click. Each missing level
        // gives its own toast, the dialog stays open and the server's count is unchanged.
        ManageProductsActivity activity = open().get();
        AlertDialog dialog = openAddDialog(activity);
        Spinner brand = dialog.findViewById(R.id.spnBrand);
        Spinner category = dialog.findViewById(R.id.spnCategory);
        int before = mine();

        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select a brand", ShadowToast.getTextOfLatestToast());
        select(brand, "Brightline");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        select(category, "Washing Machine");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select a model", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(before, mine());
    }

    @Test
    public void aFailedModelLoadLeavesAModelToChooseInBothScreens() {
        ManageProductsActivity activity = open().get();
        AlertDialog dialog = openAddDialog(activity);
        chooseModel(dialog, "Coolwave", "Air Conditioner", "Coolwave 1 Ton Window AC");
        // Removing "products" from the server state makes the model request after the category
        // change fail. The add must then report that no model is chosen rather than keep the
        // earlier one.
        JsonElement products = server.state().remove("products");
        select(dialog.findViewById(R.id.spnCategory), "Refrigerator");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select a model", ShadowToast.getTextOfLatestToast());

        // Restored so the editor can load the row's model, then removed again before its category
        // changes, so the edit screen meets the same failure.
        server.state().add("products", products);
        EditProductActivity editor = openEditor(activity, 0);
        server.state().remove("products");
        select(editor.findViewById(R.id.spnCategory), "Refrigerator");
        editor.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please select a model", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void raisingATicketOpensTheBookingWithThatModel() {
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Needs at least two rows, because the ticket is raised on the second one.
        waitFor(() -> count(list) > 1);
        chooseAction(row(list, 1), R.string.raise_a_ticket);

        Intent booking = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookServiceActivity1.class.getName(), booking.getComponent().getClassName());
        // The booking screen gets the my-products message flag plus the model's name and id. The
        // name is also saved in PrefManager as the booking model.
        assertEquals(IntentFlags.MY_PRODUCTS_TO_PROBLEM_DETAILS, booking.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        assertEquals("Brightline 7 kg Front Load Washer", booking.getStringExtra("model"));
        assertEquals("Brightline 7 kg Front Load Washer", new PrefManager(activity).getBookingModel());
        assertEquals(4, booking.getIntExtra("model_id", 0));
    }

    @Test
    public void updatingAProductSavesItAndTheListShowsTheChange() {
        // The controller is kept so the list can be paused while the editor is open and resumed
        // afterwards, as when returning from another screen; the resume is expected to show the
        // edit.
        ActivityController<ManageProductsActivity> controller = open();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        EditProductActivity editor = openEditor(controller.get(), 0);
        controller.pause();
        // The first product has both images, so both preview frames show. The spinners start on
        // the product's saved brand and category.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.flBill).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.flWarrantyCard).getVisibility());
        assertEquals("Coolwave", selected(editor, R.id.spnBrand));
        assertEquals("Air Conditioner", selected(editor, R.id.spnCategory));

        // Switching brand away and back reloads the categories and models; the final model must
        // come from the list loaded for the brand chosen last.
        select(editor.findViewById(R.id.spnBrand), "Brightline");
        select(editor.findViewById(R.id.spnCategory), "Refrigerator");
        select(editor.findViewById(R.id.spnBrand), "Coolwave");
        select(editor.findViewById(R.id.spnModel), "Coolwave 1 Ton Window AC");
        editor.findViewById(R.id.btnUpdate).performClick();
        waitFor(editor::isFinishing);
        // The save left no progress dialog up and no list request unanswered.
        assertFalse(loading());
        assertEquals("Product updated successfully", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.find("customer_products", "id", "1");
        // The new model is stored as product 2. The bill path is unchanged because no new image
        // was chosen.
        assertEquals("2", stored.get("product_id").getAsString());
        assertEquals("files/placeholder.png", stored.get("bill_image").getAsString());

        // Resuming the list is what brings the changed model into row 0.
        controller.resume();
        waitFor(() -> "Coolwave 1 Ton Window AC".equals(text(row(list, 0), R.id.tvModel)));
    }

    @Test
    public void removingAProductAfterConfirmingDropsItsRow() {
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int before = mine();
        waitFor(() -> count(list) == before);
        chooseAction(row(list, 0), R.string.remove_product);
        // Confirms the removal prompt shown after the remove action.
        press(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> count(list) == before - 1);
        assertEquals("Product removed successfully", ShadowToast.getTextOfLatestToast());
        // find returns null once no row has that id.
        assertNull(server.find("customer_products", "id", "1"));
        // The row below moves up to position 0.
        assertEquals("Brightline", text(row(list, 0), R.id.tvBrand));
    }

    @Test
    public void theRowsDeleteIconAsksBeforeRemoving() {
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int before = mine();
        waitFor(() -> count(list) == before);

        row(list, 1).findViewById(R.id.ivClear).performClick();
        // Cancelling the prompt leaves the row. A second tap confirmed with the positive button
        // deletes product 2.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, count(list));
        row(list, 1).findViewById(R.id.ivClear).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(list) == before - 1);
        assertNull(server.find("customer_products", "id", "2"));
    }

    @Test
    public void theProductImageOpensFullScreen() {
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        row(list, 0).findViewById(R.id.ivProductImage).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the server's base URL joined with the product's stored relative image
        // path.
        assertEquals(server.baseUrl() + "files/placeholder.png", viewer.getStringExtra("data"));
    }

    @Test
    public void aDeniedGalleryPermissionIsAskedAgainForTheGalleryInBothScreens() {
        ManageProductsActivity activity = open().get();
        AlertDialog dialog = openAddDialog(activity);
        // Checked on both screens: the add dialog's bill field and the editor's warranty-card
        // field.
        assertGalleryAskedAgain(activity, dialog.findViewById(R.id.etDialogBill));

        EditProductActivity editor = openEditor(activity, 0);
        assertGalleryAskedAgain(editor, editor.findViewById(R.id.etWarrantyCard));
    }

    @Test
    public void theListShowsTheEmptyFailAndServerErrorPanels() {
        // Deletes every row of the signed-in user, so the list receives an empty answer. This
        // shows the no-data panel without any toast.
        for (JsonElement row : server.where("customer_products", "user_id", server.userId())) {
            server.table("customer_products").remove(row);
        }
        ManageProductsActivity empty = open().get();
        waitFor(() -> empty.findViewById(R.id.lyt_no_connection).getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Without the table the server answers with an error, shown as the busy toast and the busy
        // title on the panel.
        server.state().remove("customer_products");
        ManageProductsActivity broken = open().get();
        waitFor(() -> broken.getString(R.string.server_busy_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(broken.getString(R.string.server_busy), text(broken.getWindow().getDecorView(), R.id.tvErrorConnTitle));

        // An unknown user id makes the server reply "User not found", shown as a toast with the
        // panel.
        new PrefManager(empty).saveUserId("99");
        ManageProductsActivity failed = open().get();
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void refusedChangesShowTheServersMessageAndChangeNothing() {
        ManageProductsActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int before = mine();
        waitFor(() -> count(list) == before);

        // The product is deleted on the server behind the list's back, so removing its row is
        // refused with "Product not found" and the row stays.
        server.table("customer_products").remove(server.find("customer_products", "id", "2"));
        row(list, 1).findViewById(R.id.ivClear).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Product not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, count(list));

        AlertDialog dialog = openAddDialog(activity);
        chooseModel(dialog, "Coolwave", "Air Conditioner", "Coolwave 1 Ton Window AC");
        // With a token the server rejects, the add is refused. The count is one below the start
        // only because of the deletion above.
        new PrefManager(activity).saveUserToken("expired");
        dialog.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> "Invalid token, please login again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, mine());
    }

    // ---- helpers ----

    /** My products, started as the More tab's Manage products row starts it (no extras). */
    private ActivityController<ManageProductsActivity> open() {
        // setup runs the activity through create, start and resume, so the list request is already
        // on its way when this returns.
        return Robolectric.buildActivity(ManageProductsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageProductsActivity.class)).setup();
    }

    /** Taps the list's add button and waits for the brands. */
    private AlertDialog openAddDialog(ManageProductsActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        // The add form is the dialog shown most recently, right after the fab tap.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner brand = dialog.findViewById(R.id.spnBrand);
        // More than one item in the brand spinner is taken to mean the brands have arrived.
        waitFor(() -> brand.getCount() > 1);
        return dialog;
    }

    /**
     * The order matters: a brand selection loads its categories, and a category selection loads
     * its models.
     */
    private void chooseModel(AlertDialog dialog, String brand, String category, String model) {
        select(dialog.findViewById(R.id.spnBrand), brand);
        select(dialog.findViewById(R.id.spnCategory), category);
        select(dialog.findViewById(R.id.spnModel), model);
    }

    /** Waits for the item to be offered, picks it as a tap does, and waits for what that loads. */
    private static void select(Spinner spinner, String item) {
        // Waits until no list is loading, the spinner is in step with its adapter and the item is
        // offered. setSelection passes false for the animate argument, and the final wait covers
        // the list the selection starts loading.
        waitFor(() -> !loading() && settled(spinner) && position(spinner, item) >= 0);
        spinner.setSelection(position(spinner, item), false);
        waitFor(() -> !loading());
    }

    /**
     * Whether a list is still loading: a "Please wait" dialog is up, or a brand, category or model
     * list that was asked for twice (see AppTestSupport.answered) has not come back yet.
     */
    private static boolean loading() {
        // Any progress dialog still showing means a request is in flight.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return !answered(Constants.getAllBrands, Constants.getCategoryByBrand, Constants.getProductsByBrand);
    }

    /** Whether the spinner shows its list as it is, not one emptied for a reload. */
    private static boolean settled(Spinner spinner) {
        // A reload can empty the adapter before the spinner's own count follows, so a mismatch
        // means the list is in flux.
        return spinner.getCount() == spinner.getAdapter().getCount();
    }

    private static int position(Spinner spinner, String item) {
        // Matches each item by its toString. The -1 for a missing item keeps select's wait going
        // until the item is offered.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                return i;
            }
        }
        return -1;
    }

    private static String selected(Activity activity, int spinnerId) {
        // String.valueOf turns an empty selection into "null" instead of throwing, so waits
        // comparing the text keep polling.
        return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
    }

    /** Update on the row, then the edit screen with the intent the row built, settled. */
    private EditProductActivity openEditor(ManageProductsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The row's model text is read before the action, because the editor counts as ready only
        // once that model is selected.
        waitFor(() -> count(list) > position);
        String model = text(row(list, position), R.id.tvModel);
        chooseAction(row(list, position), R.string.update_product);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The row only records the started intent, so the editor is built from that intent and set
        // up here.
        EditProductActivity editor = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
        // The editor loads brands, categories and models in turn. It is settled when nothing is
        // loading and the row's model shows.
        waitFor(() -> !loading() && model.equals(selected(editor, R.id.spnModel)));
        return editor;
    }

    /** Taps the row and picks the action of that label. */
    private static void chooseAction(View row, int label) {
        row.performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Labels in the order the action dialog is expected to list them. The wanted label's index
        // is the list position to click, for example 1 for update.
        String[] labels = {row.getContext().getString(R.string.raise_a_ticket),
                row.getContext().getString(R.string.update_product), row.getContext().getString(R.string.remove_product)};
        int index = Arrays.asList(labels).indexOf(row.getContext().getString(label));
        // Clicking by position with a null view still reaches the list's item-click listener.
        actions.getListView().performItemClick(null, index, index);
    }

    /** How many products the signed-in customer has on the server. */
    private int mine() {
        // Counts the server rows whose user_id is the signed-in user's, which is what the list is
        // expected to show.
        return server.where("customer_products", "user_id", server.userId()).size();
    }

    private JsonObject newest() {
        JsonArray rows = server.table("customer_products");
        // The server appends new products at the end of the table, so the last element is the most
        // recent add.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }
}
