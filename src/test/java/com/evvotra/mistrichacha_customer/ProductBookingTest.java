/*
 * Robolectric tests that drive the product booking form, BookServiceActivity1, as My products
 * opens it, against the server that AppTestSupport.start() returns before each test. Each test
 * gets its form from productForm, which saves the booking model, passes the product row's ids as
 * extras, builds the activity and waits for its loading to settle. The test then clicks views on
 * the form and in its dialogs, and checks spinners, dialog visibility, toasts, started intents or
 * the rows the server stored. Some tests first remove rows from the server's tables so that a
 * lookup or a booking fails. Helpers from AppTestSupport and HomeBookingTest handle waiting,
 * picking images, dates and times, and reading dialog messages.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.answerPermissions;
import static com.evvotra.mistrichacha_customer.AppTestSupport.grantImagePermissions;
import static com.evvotra.mistrichacha_customer.AppTestSupport.message;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pickFromGallery;
import static com.evvotra.mistrichacha_customer.AppTestSupport.takePhoto;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static com.evvotra.mistrichacha_customer.HomeBookingTest.assertToast;
import static com.evvotra.mistrichacha_customer.HomeBookingTest.lastRequest;
import static com.evvotra.mistrichacha_customer.HomeBookingTest.pickDateAndTime;
import static com.evvotra.mistrichacha_customer.HomeBookingTest.waitForForm;
import static com.evvotra.mistrichacha_customer.HomeBookingTest.waitForMyRequests;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvotra.mistrichacha_customer.service_app.activities.BookServiceActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.EditProfileActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceProvidersActivity;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.StandInServer;

/**
 * Issue 5: booking a service for one of my products (BookServiceActivity1, opened by My products'
 * "Raise ticket").
 */
@RunWith(RobolectricTestRunner.class)
public class ProductBookingTest {

    /**
     * Model names saved as the booking model before the form opens; the first test checks that the
     * form's model spinner lands on SPLIT_AC.
     */
    private static final String SPLIT_AC = "Coolwave 1.5 Ton Split AC";
    private static final String WASHER = "Brightline 7 kg Front Load Washer";

    /**
     * Set by setUp before each test; tests count the requests it served and read or edit its
     * tables.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test works against the server this call returns, so table edits are made on this
        // test's server.
        server = AppTestSupport.start();
    }

    @Test
    public void myProductsAreOfferedAfterStateAndCityAndTheStoredBillIsLookedUp() {
        BookServiceActivity1 form = productForm(SPLIT_AC);
        assertEquals("Maharashtra", ((Spinner) form.findViewById(R.id.spnState)).getSelectedItem().toString());
        assertEquals("Pune", ((Spinner) form.findViewById(R.id.spnCity)).getSelectedItem().toString());
        Spinner models = form.findViewById(R.id.spnModel);
        // Position 0 is the no-choice entry, since selecting it later gives the select-model
        // error. Five entries therefore hold four models, and positions 3 and 4 are used by the
        // next tests.
        assertEquals(5, models.getCount());
        assertEquals(SPLIT_AC, models.getSelectedItem().toString());
        // A nonzero count for getCustomerProductById shows the form asked the server for the
        // stored product and its bill.
        assertTrue(server.served("getCustomerProductById") > 0);
        // No progress dialog is still showing, so every load the form started has finished before
        // the warranty dialog is checked.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));

        form.findViewById(R.id.llInWarranty).performClick();
        Dialog warranty = ShadowDialog.getLatestDialog();
        // Both the bill frame and the warranty card frame show because the lookup for SPLIT_AC
        // found a stored bill.
        assertEquals(View.VISIBLE, warranty.findViewById(R.id.flBill).getVisibility());
        assertEquals(View.VISIBLE, warranty.findViewById(R.id.flWarrantyCard).getVisibility());
    }

    @Test
    public void aModelWithNoStoredBillDropsTheBillOfTheModelBefore() {
        BookServiceActivity1 form = productForm(SPLIT_AC);
        // Removes the third stored customer product row, so the model selected next has no stored
        // bill to find.
        server.table("customer_products").remove(2);
        ((Spinner) form.findViewById(R.id.spnModel)).setSelection(3);
        // The new selection starts another lookup; the test waits for it before opening the
        // warranty dialog.
        waitForForm(form);
        form.findViewById(R.id.llInWarranty).performClick();
        Dialog warranty = ShadowDialog.getLatestDialog();
        // The frames that the SPLIT_AC bill made visible must be hidden again once the new model's
        // lookup finds nothing.
        assertEquals(View.GONE, warranty.findViewById(R.id.flBill).getVisibility());
        assertEquals(View.GONE, warranty.findViewById(R.id.flWarrantyCard).getVisibility());
    }

    @Test
    public void aModelWithoutServiceShowsTheNoServiceDialogAndIsUnchosen() {
        BookServiceActivity1 form = productForm(SPLIT_AC);
        Spinner models = form.findViewById(R.id.spnModel);
        // Position 4 is a model with no service available.
        models.setSelection(4);
        // Runs the spinner's selection callback and whatever it posts, so the no-service dialog
        // exists before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.dialog_no_service_available), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the dialog resets the spinner to the no-choice entry at 0, so the unavailable
        // model cannot be booked.
        assertEquals(0, models.getSelectedItemPosition());
    }

    @Test
    public void anOpenBookingInWarrantySendsTheBillFromTheGalleryAndTheCardFromTheCamera() throws IOException {
        // Permissions are granted up front so the gallery and camera open at once and no
        // permission request comes in between.
        grantImagePermissions();
        BookServiceActivity1 form = productForm(WASHER);
        // The uninstall request type is stored as "3" in tsr_request_type below.
        form.findViewById(R.id.rbUninstall).performClick();
        ((TextView) form.findViewById(R.id.etIssue)).setText("Moving house");
        // The picked 10:15 reaches the server as "10:15:00" in tsr_service_time.
        pickDateAndTime(form, 10, 15);
        form.findViewById(R.id.llInWarranty).performClick();
        Dialog warranty = ShadowDialog.getLatestDialog();
        pickFromGallery(form, warranty.findViewById(R.id.etBill));
        takePhoto(form, warranty.findViewById(R.id.etWarrantyCard));
        assertEquals(View.VISIBLE, warranty.findViewById(R.id.flWarrantyCard).getVisibility());
        // Submitting the warranty dialog keeps both images for the booking.
        warranty.findViewById(R.id.btnDialogSubmit).performClick();
        // An open booking goes to the server straight from Continue instead of opening the
        // providers list, as the dedicated booking below does.
        form.findViewById(R.id.llOpen).performClick();
        form.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Your service request has been placed".equals(ShadowToast.getTextOfLatestToast()));
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), home.getComponent().getClassName());
        // The home screen opens with NEW_TASK and CLEAR_TASK together, so the booking screens do
        // not remain on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        waitForMyRequests(home, 7);
        JsonObject stored = lastRequest(server);
        assertEquals(WASHER, stored.get("tp_product_name").getAsString());
        assertEquals("3", stored.get("tsr_request_type").getAsString());
        assertEquals("Moving house", stored.get("tsr_issue_note").getAsString());
        assertEquals("10:15:00", stored.get("tsr_service_time").getAsString());
        assertEquals("In Warranty", stored.get("twt_warranty_type").getAsString());
        // The bill was picked in the warranty dialog, so is_bill is "Y".
        assertEquals("Y", stored.get("is_bill").getAsString());
        // Both picks were uploaded, and the stored request holds the paths the server gave them
        // under uploads/.
        assertTrue(stored.get("tsr_bill_image").getAsString().startsWith("uploads/"));
        assertTrue(stored.get("tsr_warranty_image").getAsString().startsWith("uploads/"));
    }

    @Test
    public void outOfWarrantyDropsThePicksAndADedicatedBookingContinuesToTheProviders() {
        grantImagePermissions();
        BookServiceActivity1 form = productForm(SPLIT_AC);
        pickDateAndTime(form, 16, 45);
        form.findViewById(R.id.llInWarranty).performClick();
        Dialog warranty = ShadowDialog.getLatestDialog();
        // A bill is picked in the warranty dialog; choosing out of warranty afterwards must
        // discard it.
        pickFromGallery(form, warranty.findViewById(R.id.etBill));
        warranty.findViewById(R.id.btnDialogSubmit).performClick();
        form.findViewById(R.id.llOutOfWarranty).performClick();
        // Checking GST invoice opens a dialog for the GST number and business details.
        form.findViewById(R.id.cbGstInvoice).performClick();
        Dialog gst = ShadowDialog.getLatestDialog();
        ((TextView) gst.findViewById(R.id.etGst)).setText("27AAPFU0939F1ZV");
        ((TextView) gst.findViewById(R.id.etBusinessDetails)).setText("Deshmukh Traders");
        gst.findViewById(R.id.btnGstDialogSubmit).performClick();
        form.findViewById(R.id.llDedicated).performClick();
        // A dedicated booking sends nothing to the server; it passes the form's choices to
        // ServiceProvidersActivity as extras.
        form.findViewById(R.id.btnContinue).performClick();

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ServiceProvidersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, next.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        assertEquals("1", next.getStringExtra("model_id"));
        assertEquals("service", next.getStringExtra("request_type"));
        // The picked 16:45 is passed in 12-hour form, "04:45 PM", unlike the 24-hour time an open
        // booking stores.
        assertEquals("04:45 PM", next.getStringExtra("time"));
        // Warranty id "2" marks out of warranty; the bill and is_bill extras are empty, so the
        // earlier gallery pick was dropped.
        assertEquals("2", next.getStringExtra("warranty_id"));
        assertEquals("", next.getStringExtra("bill"));
        assertEquals("", next.getStringExtra("is_bill"));
        assertEquals("27AAPFU0939F1ZV", next.getStringExtra("customer_gst_number"));
        assertEquals("dedicated", next.getStringExtra("service_type"));
        // Zero addServiceRequests calls confirm that the dedicated path created no request.
        assertEquals(0, server.served("addServiceRequests"));
    }

    @Test
    public void aRefusedGalleryPermissionIsAskedForAgainAndThenOpensTheGallery() {
        BookServiceActivity1 form = productForm(SPLIT_AC);
        form.findViewById(R.id.llInWarranty).performClick();
        // Tapping the bill field opens a chooser dialog, which becomes the latest dialog, with
        // gallery and camera buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.etBill).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fabGallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(form).getLastRequestedPermission();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With no permission granted beforehand, the gallery asks for both storage permissions in
        // one request.
        assertArrayEquals(storage, request.requestedPermissions);
        // A refusal makes the form show a rationale dialog carrying the gallery permission
        // message.
        answerPermissions(form, PackageManager.PERMISSION_DENIED);

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.gallery_permission), message(rationale));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest again = shadowOf(form).getLastRequestedPermission();
        // The repeated request reuses the first request code, so the grant below goes to the same
        // handler, which then opens the gallery.
        assertEquals(request.requestCode, again.requestCode);
        answerPermissions(form, PackageManager.PERMISSION_GRANTED);
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // The started intent is a chooser, and the picker it wraps asks for content with
        // ACTION_GET_CONTENT.
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    }

    @Test
    public void anInterruptedPermissionRequestCountsAsRefused() {
        BookServiceActivity1 form = productForm(SPLIT_AC);
        form.findViewById(R.id.llInWarranty).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.etBill).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fabCamera).performClick();
        // Empty permission and result arrays are what an interrupted request delivers; the form
        // must treat this as refused and show the camera rationale.
        form.onRequestPermissionsResult(shadowOf(form).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(form.getString(R.string.camera_permission), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theFormStopsAtEachMissingChoice() {
        // The checks run in the form's own order: state, city, model, date, time, time validity,
        // warranty, service type. Each step fixes only the previous error, so the next toast shows
        // the next missing choice.
        BookServiceActivity1 form = productForm(SPLIT_AC);
        Spinner state = form.findViewById(R.id.spnState);
        Spinner city = form.findViewById(R.id.spnCity);
        Spinner model = form.findViewById(R.id.spnModel);
        View book = form.findViewById(R.id.btnContinue);
        state.setSelection(0);
        book.performClick();
        assertToast(form, R.string.error_please_select_state);
        state.setSelection(1);
        // A new state reloads the cities, so the test waits before choosing a city.
        waitForForm(form);
        city.setSelection(0);
        book.performClick();
        assertToast(form, R.string.error_please_select_city);
        city.setSelection(1);
        model.setSelection(0);
        book.performClick();
        assertToast(form, R.string.error_please_select_model);
        model.setSelection(1);
        book.performClick();
        assertToast(form, R.string.error_please_select_date);
        pickDateAndTime(form, 8, 30);
        ((TextView) form.findViewById(R.id.etPreferredTime)).setText("");
        book.performClick();
        assertToast(form, R.string.error_please_select_time);
        pickDateAndTime(form, 8, 30);
        book.performClick();
        // A complete 8:30 still fails the time check, while 9:30 below passes it.
        assertToast(form, R.string.error_time_validation);
        pickDateAndTime(form, 9, 30);
        book.performClick();
        assertToast(form, R.string.error_please_select_warranty);
        form.findViewById(R.id.llOutOfWarranty).performClick();
        book.performClick();
        assertToast(form, R.string.error_please_select_service_type);
        // No validation error ever started another activity.
        assertNull(shadowOf(form).getNextStartedActivity());
        waitForForm(form);
    }

    @Test
    public void aFailedBookingShowsTheServersMessageAndKeepsTheForm() {
        BookServiceActivity1 form = productForm(SPLIT_AC);
        pickDateAndTime(form, 11, 0);
        form.findViewById(R.id.llOutOfWarranty).performClick();
        form.findViewById(R.id.llOpen).performClick();
        // Removing the first product row makes the booking fail on the server, which answers
        // "Product not found".
        server.table("products").remove(0);
        form.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Product not found".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the form stays open and no screen is started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theAddressRowOpensEditProfile() {
        BookServiceActivity1 form = productForm(SPLIT_AC);
        form.findViewById(R.id.lytUser).performClick();
        // getNextStartedActivity consumes each start, so the second check sees only the start
        // caused by the arrow.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.findViewById(R.id.ivArrow).performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The form as My products' "Raise ticket" opens it for one of the customer's products: the
     * model saved for the booking and the row's ids as extras. Waits until the model is chosen
     * and its stored bill looked up.
     */
    private BookServiceActivity1 productForm(String model) {
        // Saved before the activity is built, since the form chooses its model from the saved
        // booking model once the models load.
        new PrefManager(RuntimeEnvironment.getApplication()).saveBookingModel(model);
        // INTENT_KEY_MESSAGE tells the form it was opened from My products; the remaining extras
        // are the customer and the product row's ids.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookServiceActivity1.class)
                .putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.MY_PRODUCTS_TO_PROBLEM_DETAILS)
                .putExtra("name", "Ravi Deshmukh").putExtra("address", "Flat 4, Shanti Apartments, Karve Road, Pune")
                .putExtra("mobile", "9876543210").putExtra("state_id", 1).putExtra("city_id", 1)
                .putExtra("brand_id", 1).putExtra("category_id", 1).putExtra("model_id", 1).putExtra("model", model)
                .putExtra("manufacturer_id", 11).putExtra("model_manufacturer_id", 11);
        // setup() takes the activity through create, start and resume, so its first loads are
        // already started.
        BookServiceActivity1 form = Robolectric.buildActivity(BookServiceActivity1.class, intent).setup().get();
        // Waits until the model is chosen and its bill has been looked up, so every test starts
        // from a settled form.
        waitForForm(form);
        return form;
    }
}
