/*
 * Drives a form for booking a repair or uninstall visit. The user picks a state, a city and a
 * product model loaded from the server, sets the request type, date and time, warranty status with
 * optional bill and warranty-card images, the service type, and optional GST details. onCreate
 * wires the views, then getStates starts a chain: setStatesResponse selects the saved state, whose
 * listener calls getCities, and setCitiesResponse selects the saved city and calls getModels.
 * setModelResponse selects the saved model, whose listener calls getUserBill to fetch any stored
 * image URLs. On Continue, validate gates two exits: an open booking is posted here through
 * confirmDialog and bookService, and a dedicated one is handed to ServiceProvidersActivity by
 * proceed. Selections, picked images as Base64, stored image URLs and imageFlag live in fields
 * shared by the listeners, dialogs and activity results.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.Cities;
import com.evvotra.mistrichacha_customer.service_app.model.Model;
import com.evvotra.mistrichacha_customer.service_app.model.States;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick switch serves every tappable view
 * registered in init; dialog buttons and spinner listeners use their own anonymous listeners
 * instead.
 */
public class BookServiceActivity1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * The two permission request codes only need to differ from each other, because
     * onRequestPermissionsResult and showCameraPermissionDialog branch on them to decide between
     * the camera and the gallery path.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 1992;
    private static final String TAG = BookServiceActivity1.class.getSimpleName();
    private Context context;
    private Toolbar toolbar;
    private TextView tvUserName, tvAddress;
    private ImageView ivArrow;
    private LinearLayout lytUser, lytCity, llInWarranty, llOutOfWarranty, llDedicated, llOpen;
    private CardView cvInWarranty, cvOutOfWarranty, cvDedicated, cvOpen;
    private Spinner spnState, spnCity;
    SearchableSpinner spnModel;
    private RadioGroup rgRequestType;
    private RadioButton rbService, rbUninstall;
    private TextInputLayout tiIssue, tiPreferredDate, tiPreferredTime;
    private TextInputEditText etIssue, etPreferredDate, etPreferredTime;
    private AppCompatButton btnContinue;
    private CheckBox cbBill, cbWarranty, cbGstInvoice;

    /**
     * Backing lists for the three spinners. Once a server response has filled them, index 0 holds
     * a placeholder item with id 0, and every "nothing chosen" check in the code compares the
     * spinner position against 0.
     */
    private List<States> statesList;
    private List<Cities> citiesList;
    private List<Model> modelList;
    private ArrayAdapter<States> statesArrayAdapter;
    private ArrayAdapter<Cities> citiesArrayAdapter;
    private ArrayAdapter<Model> modelArrayAdapter;

    /**
     * True only during the two seconds after a first back press; onBackPressed reads it to decide
     * whether this press leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Ids of the chosen state, city and model. 0 means nothing chosen yet, matching the id given
     * to each placeholder item.
     */
    private int stateId = 0;
    private int cityId = 0;
    private int modelId = 0;
    /**
     * Which image slot the next pick targets, "bill" or "warranty_card". It is stored before a
     * permission request so that onRequestPermissionsResult can resume the right pick after the
     * user answers.
     */
    private String imageFlag = "bill";
    /**
     * Starts as "service" and is switched by the radio buttons; bookService turns "service" into 2
     * and "uninstall" into 3.
     */
    private String requestType = "service";
    /**
     * Empty until Dedicated or Open is tapped; validate rejects the form while it is empty, and
     * onClick branches on its value.
     */
    private String serviceType = "";

    /**
     * startActivityForResult codes, one for each pair of source (gallery or camera) and slot (bill
     * or warranty card), so that onActivityResult knows where the returned image belongs.
     */
    public static final int RESULT_GALLERY_BILL = 1;
    public static final int RESULT_CAMERA_BILL = 2;
    public static final int RESULT_GALLERY_WARRANTY = 3;
    public static final int RESULT_CAMERA_WARRANTY = 4;

    /**
     * Holds the last full-size bitmap loaded from the gallery in onActivityResult.
     */
    private Bitmap bitmap;
    private String pictureImagePath = "";
    private BottomSheetBehavior mBehavior;
    private View bottom_sheet;
    private BottomSheetDialog mBottomSheetDialog;
    private MaterialRippleLayout rippleInWarranty, rippleOutOfWarranty;

    /**
     * Base64 of an image the user picked in this session; an empty string means none. In
     * bookService a non-empty strBill takes precedence over the stored billUrl.
     */
    private String strBill = "";
    private String strWarrantyCard = "";

    /**
     * Image URLs already stored on the server for the selected model. getUserBill empties them and
     * setBillResponse fills them in.
     */
    private String billUrl = "";
    private String warrantyUrl = "";
    /**
     * Becomes true after the warranty dialog is first submitted; from then on showWarrantyDialog
     * prefers locally picked images over the stored URLs.
     */
    private boolean isSelected = false;
    private boolean isWarranty = false;
    private boolean isBill = false;

    /**
     * Path of the file created for the latest camera capture; onActivityResult reads the photo
     * back from here.
     */
    String currentPhotoPath = "";
    /**
     * Both stay empty unless the GST dialog was submitted, and both are sent by bookService as
     * well as by proceed.
     */
    private String gstNumber = "";
    private String businessDetails = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init has to run before getStates: setStatesResponse notifies statesArrayAdapter and
        // selects on spnState, and both are created in init.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_service1);
        context = this;
        setToolBar();
        init();
        Log.e(TAG, "onCreate:  " + new PrefManager(context).getState() + " : " + new PrefManager(context).getCity());
        getStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvUserName.setText(new PrefManager(context).getUserName());
        // With no saved address the prompt text is shown in red. validate compares the field
        // against this same prompt text to block booking until an address is set.
        if (new PrefManager(context).getCustomerAddress().equalsIgnoreCase("")) {
            tvAddress.setText(getResources().getString(R.string.choose_address));
            tvAddress.setTextColor(getResources().getColor(R.color.red_700));
        } else {
            tvAddress.setText(new PrefManager(context).getCustomerAddress());
            tvAddress.setTextColor(getResources().getColor(R.color.grey_80));
        }
    }

    /**
     * Home-as-up is turned on here, and onOptionsItemSelected sends the up arrow to onBackPressed,
     * so the up arrow also needs the double press to leave.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_book_service1));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds the views, registers this activity as the click listener, and builds the three spinner
     * adapters over their lists. getModels is started from here, in parallel with the state chain
     * started by onCreate.
     */
    private void init() {
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        // The same font is kept twice: as a Typeface, and as the string form of that Typeface
        // object. setSpan passes both to CustomTypefaceSpan.
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        modelList = new ArrayList<>();
        statesList = new ArrayList<>();
        citiesList = new ArrayList<>();
        tvUserName = findViewById(R.id.tvUserName);
        tvAddress = findViewById(R.id.tvAddress);
        ivArrow = findViewById(R.id.ivArrow);
        spnState = findViewById(R.id.spnState);
        spnCity = findViewById(R.id.spnCity);
        spnModel = findViewById(R.id.spnModel);
        lytCity = findViewById(R.id.lytCity);
        rgRequestType = findViewById(R.id.rgRequestType);
        rbService = findViewById(R.id.rbService);
        rbUninstall = findViewById(R.id.rbUninstall);
        tiIssue = findViewById(R.id.tiIssue);
        tiPreferredDate = findViewById(R.id.tiPreferredDate);
        tiPreferredTime = findViewById(R.id.tiPreferredTime);
        etIssue = findViewById(R.id.etIssue);
        etPreferredDate = findViewById(R.id.etPreferredDate);
        etPreferredTime = findViewById(R.id.etPreferredTime);
        cbGstInvoice = findViewById(R.id.cbGstInvoice);
        cvInWarranty = findViewById(R.id.cvInWarranty);
        cvOutOfWarranty = findViewById(R.id.cvOutOfWarranty);
        lytUser = findViewById(R.id.lytUser);
        llInWarranty = findViewById(R.id.llInWarranty);
        llOutOfWarranty = findViewById(R.id.llOutOfWarranty);
        llDedicated = findViewById(R.id.llDedicated);
        llOpen = findViewById(R.id.llOpen);
        cvDedicated = findViewById(R.id.cvDedicated);
        cvOpen = findViewById(R.id.cvOpen);
        btnContinue = findViewById(R.id.btnContinue);
        rippleInWarranty = findViewById(R.id.rippleInWarranty);
        rippleOutOfWarranty = findViewById(R.id.rippleOutOfWarranty);
        tvAddress.setOnClickListener(this);
        ivArrow.setOnClickListener(this);
        rbService.setOnClickListener(this);
        rbUninstall.setOnClickListener(this);
        etPreferredDate.setOnClickListener(this);
        etPreferredTime.setOnClickListener(this);
        cvInWarranty.setOnClickListener(this);
        cvOutOfWarranty.setOnClickListener(this);
        lytUser.setOnClickListener(this);
        llInWarranty.setOnClickListener(this);
        llOutOfWarranty.setOnClickListener(this);
        llDedicated.setOnClickListener(this);
        llOpen.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        rippleInWarranty.setOnClickListener(this);
        rippleOutOfWarranty.setOnClickListener(this);
        tvUserName.setText(new PrefManager(context).getUserName());
        tvAddress.setText(new PrefManager(context).getCustomerAddress());
        States mState = new States();
        mState.setName(getResources().getString(R.string.select_state));
        mState.setId(0);
        // The adapter wraps statesList itself, so setStatesResponse only has to refill the list
        // and call notifyDataSetChanged. Until that response arrives the list is empty.
        statesArrayAdapter = new ArrayAdapter<States>(this, android.R.layout.simple_spinner_item, statesList);
        statesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnState.setAdapter(statesArrayAdapter);
        // Position 0 is the placeholder. A real state stores its id, shows the city row and
        // fetches that state's cities. The placeholder hides the city row and leaves stateId
        // unchanged; validate's position check still blocks booking in that case.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                States state = new States();
                state = statesList.get(position);
                // Any change drops the city chosen for the previous state.
                cityId = 0;
                // Reads the spinner's current position, which matches the position argument of
                // this callback.
                if (spnState.getSelectedItemPosition() != 0) {
                    stateId = state.getId();
                    lytCity.setVisibility(View.VISIBLE);
                    getCities(stateId);
                } else {
                    lytCity.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        Cities mCity = new Cities();
        mCity.setName(getResources().getString(R.string.select_city));
        mCity.setId(0);
        // Same pattern as the state adapter; citiesList stays empty until setCitiesResponse fills
        // it for the chosen state.
        citiesArrayAdapter = new ArrayAdapter<Cities>(this, android.R.layout.simple_spinner_item, citiesList);
        citiesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCity.setAdapter(citiesArrayAdapter);
        // Only a real city changes cityId. Choosing the placeholder keeps the value, which the
        // state listener already reset to 0 on every state change.
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cities cities = new Cities();
                cities = citiesList.get(position);
                if (spnCity.getSelectedItemPosition() != 0) {
                    cityId = cities.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The request is asynchronous, so the placeholder added just below is in modelList before
        // any response arrives. setModelResponse then clears the list and adds its own
        // placeholder.
        getModels();
        Model model = new Model();
        model.setName(getResources().getString(R.string.select_model));
        model.setId(0);
        model.setServiceProvided(false);
        modelList.add(model);
        modelArrayAdapter = new ArrayAdapter<Model>(this, android.R.layout.simple_spinner_item, modelList);
        modelArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnModel.setAdapter(modelArrayAdapter);
        // A model that has service records its id and loads the stored bill and warranty-card URLs
        // for it. A model without service shows showDialog, which puts the spinner back on the
        // placeholder and leaves modelId as it was.
        spnModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model model = new Model();
                model = modelList.get(position);
                if (spnModel.getSelectedItemPosition() != 0) {
                    if (model.isServiceProvided()) {
                        modelId = model.getId();
                        getUserBill();
                    } else {
                        showDialog();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Checking the box opens the GST dialog. Unchecking it, including the programmatic uncheck
        // done by the dialog's Cancel button, clears both GST values.
        cbGstInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)  {
                    showGstDialog();
                } else {
                    gstNumber = "";
                    businessDetails = "";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddress:
                break;
            case R.id.ivArrow:
                startActivity(new Intent(context, EditProfileActivity.class));
                break;
            // The two radio buttons only set the text value; bookService maps it to a number, and
            // proceed passes the text on unchanged.
            case R.id.rbService:
                requestType = "service";
                break;
            case R.id.rbUninstall:
                requestType = "uninstall";
                break;
            case R.id.etPreferredDate:
                // The picker writes the chosen date into etPreferredDate as display text.
                // bookService converts that text with Tools.getyyyyMMdd, while proceed sends it as
                // shown.
                Tools.showDatePickerDialog(context, 2, etPreferredDate);
                break;
            case R.id.etPreferredTime:
                // The chosen time is written as text that validate converts with
                // Tools.get12hrto24hr before the range check.
                Tools.showTime(etPreferredTime, context);
                break;
            // Three views open the same dialog. In-warranty (warrantyId 1) is set only when that
            // dialog is submitted, not when it is opened.
            case R.id.llInWarranty:
                showWarrantyDialog();
                break;
            case R.id.rippleInWarranty:
                showWarrantyDialog();
                break;
            case R.id.cvInWarranty:
                showWarrantyDialog();
                break;
            case R.id.llOutOfWarranty:
                // Out of warranty takes effect at once: warrantyId 2, and any bill or
                // warranty-card image picked in this session is dropped. billUrl and warrantyUrl
                // are kept.
                warrantyId = 2;
                strBill = "";
                strWarrantyCard = "";
                // grey_40 marks the chosen card and grey_5 the other one. The Dedicated/Open pair
                // below uses the same convention.
                cvInWarranty.setCardBackgroundColor(getResources().getColor(R.color.grey_5));
                cvOutOfWarranty.setCardBackgroundColor(getResources().getColor(R.color.grey_40));
                break;
            case R.id.llDedicated:
                // The button text follows the choice: "continue" for dedicated, which leads on to
                // the provider list, and "book" for open, which submits from this screen.
                serviceType = "dedicated";
                btnContinue.setText(getResources().getString(R.string.text_continue));
                cvDedicated.setCardBackgroundColor(getResources().getColor(R.color.grey_40));
                cvOpen.setCardBackgroundColor(getResources().getColor(R.color.grey_5));
                break;
            case R.id.llOpen:
                serviceType = "open";
                btnContinue.setText(getResources().getString(R.string.book));
                cvOpen.setCardBackgroundColor(getResources().getColor(R.color.grey_40));
                cvDedicated.setCardBackgroundColor(getResources().getColor(R.color.grey_5));
                break;
            case R.id.lytUser:
                startActivity(new Intent(context, EditProfileActivity.class));
                break;
            case R.id.btnContinue:
                // serviceType can only be "open", "dedicated" or empty here, and validate rejects
                // empty, so a valid form takes exactly one of the two branches.
                if (validate()) {
                    if (serviceType.equalsIgnoreCase("open")) {
                        confirmDialog();
                    } else if (serviceType.equalsIgnoreCase("dedicated")) {
                        proceed();
                    }
                }
                break;
        }
    }

    // Gst Dialog
    private TextInputEditText etGst;
    /**
     * The GST dialog's views, looked up again each time showGstDialog inflates a new layout;
     * validateGst reads the fields of the latest dialog.
     */
    private TextInputEditText etBusinessDetails;
    private TextInputLayout tiGst,tiBusinessDetails;
    private AppCompatButton btnGstDialogCancel, btnGstDialogSubmit;
    /**
     * The dialog is not cancelable, so only its two buttons close it. Submit closes it only once
     * validateGst passes, and then copies the trimmed values into gstNumber and businessDetails.
     */
    private void showGstDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_gst_details, null);
        dialogBuilder.setCancelable(false);
        tiGst = dialogView.findViewById(R.id.tiGst);
        etGst = dialogView.findViewById(R.id.etGst);
        tiBusinessDetails = dialogView.findViewById(R.id.tiBusinessDetails);
        etBusinessDetails = dialogView.findViewById(R.id.etBusinessDetails);
        btnGstDialogCancel = dialogView.findViewById(R.id.btnGstDialogCancel);
        btnGstDialogSubmit = dialogView.findViewById(R.id.btnGstDialogSubmit);
        dialogBuilder.setView(dialogView);
        final  AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        btnGstDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                gstNumber = "";
                businessDetails = "";
                // Unchecking the box runs cbGstInvoice's listener with false, which clears the two
                // values again and leaves the box ready for another check.
                cbGstInvoice.setChecked(false);
            }
        });

        btnGstDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateGst()) {
                    gstNumber = etGst.getText().toString().trim();
                    businessDetails = etBusinessDetails.getText().toString().trim();
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * The trimmed GST text must be exactly 15 characters long: the two bounds are both 15. A
     * 14-character or 16-character entry shows the GST error. Business details then only need to
     * be non-empty.
     */
    private boolean validateGst() {
        if (etGst.getText().toString().trim().length()>= 15 && etGst.getText().toString().trim().length()<= 15) {
        }else{
            Tools.toast(context,getResources().getString(R.string.error_please_enter_gst_number));
            return false;
        }
        if (Tools.isEmpty(etBusinessDetails)) {
            Tools.toast(context,getResources().getString(R.string.error_please_enter_business_details));
            return false;
        }
        return true;
    }





    /**
     * Form Validation
     */

    private boolean validate() {
        // Checks run in a fixed order, and the first failure shows its message and returns false,
        // so the user sees one problem at a time. The address check matches the red prompt text
        // that onResume sets when no address is saved.
        if (tvAddress.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.choose_address))) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_address));
            return false;
        }
        if (spnState.getSelectedItemPosition() == 0) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_state));
            return false;
        }
        if (spnCity.getSelectedItemPosition() == 0) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_city));
            return false;
        }
        if (spnModel.getSelectedItemPosition() == 0) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_model));
            return false;
        }
        if (Tools.isEmpty(etPreferredDate)) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_date));
            return false;
        }
        if (Tools.isEmpty(etPreferredTime)) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_time));
            return false;
        } else if (!isTimeWithinInterval(Tools.get12hrto24hr(etPreferredTime.getText().toString().trim()), Constants.startTime, Constants.endTime)) {
            Tools.longToast(context, getResources().getString(R.string.error_time_validation));
            return false;
        }
        // Still 0 until either Out of Warranty is tapped or the warranty dialog is submitted.
        if (warrantyId == 0) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_warranty));
            return false;
        }
        if (serviceType.equalsIgnoreCase("")) {
            Tools.toast(context, getString(R.string.error_please_select_service_type));
            return false;
        }
        return true;
    }

    /**
     * All three times are parsed with the same HH:mm:ss pattern, and both bounds are exclusive.
     * With bounds 09:00:00 and 18:00:00, 09:00:00 gives false, 09:00:01 gives true and 18:00:00
     * gives false. Text that cannot be parsed is logged and gives false.
     */
    public static boolean isTimeWithinInterval(String userTime, String startTime, String endTime){
        boolean isWithinInterval= false;
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            Date startDate = df.parse(startTime);
            Date endDate = df.parse(endTime);
            Date userDate = df.parse(userTime);

            isWithinInterval =startDate.before(userDate)&&endDate.after(userDate);
            Log.e(TAG, "isTimeWith_in_Interval: "+isWithinInterval);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isWithinInterval;
    }


    /**
     * Hands the validated form to ServiceProvidersActivity as String extras instead of posting it.
     * Date and time go in their displayed form, and the brand, category, manufacturer and problem
     * fields go as empty strings.
     */
    private void proceed() {
        Intent intent = new Intent(context, ServiceProvidersActivity.class);
        intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS);
        intent.putExtra("name", new PrefManager(context).getUserName());
        intent.putExtra("mobile", new PrefManager(context).getUserMobile());
        intent.putExtra("address", new PrefManager(context).getUserAddress());
        intent.putExtra("state_id", String.valueOf(stateId));
        intent.putExtra("city_id", String.valueOf(cityId));
        intent.putExtra("brand_id", "");
        intent.putExtra("category_id", "");
        intent.putExtra("model_id", String.valueOf(modelId));
        intent.putExtra("manufacturer_id", "");
        intent.putExtra("model_manufacturer_id", "");
        intent.putExtra("request_type", requestType);                     //Service request or Uninstall request
        intent.putExtra("problem_id", "");
        intent.putExtra("issue", etIssue.getText().toString().trim());
        intent.putExtra("date", etPreferredDate.getText().toString().trim());
        intent.putExtra("time", etPreferredTime.getText().toString().trim());
        intent.putExtra("warranty_id", String.valueOf(warrantyId));
        intent.putExtra("bill", strBill);
        intent.putExtra("bill_url", billUrl);
        intent.putExtra("warranty_card", strWarrantyCard);
        intent.putExtra("service_type", serviceType);   //open or dedicated
        // cbBill is assigned only in showWarrantyDialog, and warrantyId becomes 1 only when that
        // dialog is submitted, so inside this branch the checkbox has been set. Other warranty
        // states send an empty is_bill.
        if (warrantyId == 1) {
            if (cbBill.isChecked()) {
                intent.putExtra("is_bill", "N");
            } else {
                intent.putExtra("is_bill", "Y");
            }
        } else {
            intent.putExtra("is_bill", "");
        }

        intent.putExtra("customer_gst_number", gstNumber);
        intent.putExtra("business_details", businessDetails);
        Log.e(TAG, "proceed: Warranty card " + strWarrantyCard);
        startActivity(intent);
    }

    /*Get User Bill*/
    private void getUserBill() {
        // The previous model's stored images do not belong to this one.
        billUrl = "";
        warrantyUrl = "";
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.getCustomerProductById;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setBillResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Passing parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("product_id", String.valueOf(modelId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // A 10000 ms timeout with one retry, the same policy as the list requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /*set bill response*/
    private void setBillResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jResponse = new JSONObject(jObj.getString("response"));
            String status = jResponse.getString("status");
            String message = jResponse.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
            } else if (status.equalsIgnoreCase("success")) {
                // Only success fills the stored URLs, which getUserBill emptied for this model.
                String data = jResponse.getString("data");
                JSONObject jUser = new JSONObject(data);
                JSONArray jUserArray = jUser.getJSONArray("user");
                // bill and warrantyCard are declared outside the loop, so an entry that lacks a
                // key keeps the value from an earlier entry. With two entries, the first holding
                // bill A and the second only warranty card W, the result is billUrl A and
                // warrantyUrl W.
                if (jUserArray != null && jUserArray.length() > 0) {
                    String bill = "";
                    String warrantyCard = "";
                    for (int i = 0; i < jUserArray.length(); i++) {
                        JSONObject jUserObject = jUserArray.getJSONObject(i);
                        if (jUserObject.has("bill_image") && !jUserObject.isNull("bill_image")) {
                            bill = jUserObject.getString("bill_image");
                        }
                        if (jUserObject.has("warranty_card") && !jUserObject.isNull("warranty_card")) {
                            warrantyCard = jUserObject.getString("warranty_card");
                        }
                        billUrl = bill;
                        warrantyUrl = warrantyCard;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*Confirm booking dialog shown only for open booking*/
    private void confirmDialog() {
        setSpan(getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        bookService();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*Book Service*/
    private void bookService() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.addServiceRequests;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Passing parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("name", new PrefManager(context).getUserName());
                params.put("mobile", new PrefManager(context).getUserMobile());
                params.put("address", new PrefManager(context).getUserAddress());
                params.put("state_id", String.valueOf(stateId));
                params.put("city_id", String.valueOf(cityId));
                params.put("product_id", String.valueOf(modelId));
                params.put("note", etIssue.getText().toString().trim());
                // Here the date and time are converted to server formats, unlike proceed, which
                // passes them on as displayed.
                params.put("service_date", Tools.getyyyyMMdd(etPreferredDate.getText().toString().trim()));
                params.put("service_time", Tools.get12hrto24hr(etPreferredTime.getText().toString().trim()));
                params.put("warranty_type", String.valueOf(warrantyId));             //1=Yes(in warranty),2=No(out of warranty)
                params.put("img_warranty", strWarrantyCard);
                // The is_bill, actual_bill and payment_mode fields are added only for an
                // in-warranty booking; for other warranty types they are left out of the request.
                if (warrantyId == 1) {
                    if (cbBill.isChecked()) {
                        params.put("is_bill", "N");                          // if check bill sending 'N' else 'Y'
                    } else {
                        params.put("is_bill", "Y");
                    }
                    params.put("actual_bill", "0");
                    params.put("payment_mode", "");
                }
                // Exactly one bill source is filled in. With no image picked in this session, the
                // stored billUrl is sent and img_bill is empty; with a new image, img_bill carries
                // its Base64 and bill_url is empty.
                if (strBill.equals("")) {
                    params.put("bill_url", billUrl);
                    params.put("img_bill", "");
                } else {
                    params.put("img_bill", strBill);
                    params.put("bill_url", "");
                }
                // Open maps to 2 and dedicated to 1; service maps to 2 and uninstall to 3. No
                // provider is chosen on this path, so service_provider_id is 0.
                params.put("amount", "0");
                if (serviceType.equalsIgnoreCase("open")) {
                    params.put("service_type", "2");
                } else if (serviceType.equalsIgnoreCase("dedicated")) {
                    params.put("service_type", "1");
                }
                if (requestType.equalsIgnoreCase("service")) {
                    params.put("request_type", "2");
                } else if (requestType.equalsIgnoreCase("uninstall")) {
                    params.put("request_type", "3");
                }
                params.put("service_provider_id", "0");
                params.put("language", new PrefManager(context).getLanguage());
                params.put("google_address", new PrefManager(context).getCustomerAddress());
                params.put("latitude", new PrefManager(context).getCustomerLat());
                params.put("longitude", new PrefManager(context).getCustomerLon());
                params.put("customer_gst_number", gstNumber);
                params.put("business_details", businessDetails);
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // No retries, so each tap of Yes posts the booking at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Any status other than success leaves the user on the form with the server message. Success
     * opens MainActivity1 with NEW_TASK and CLEAR_TASK, which removes this form from the back
     * stack so Back cannot return to it.
     */
    private void setResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jResponse = new JSONObject(jObj.getString("response"));
            String status = jResponse.getString("status");
            String message = jResponse.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
                Intent in = new Intent(context, MainActivity1.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*For Showing Warranty Dialog*/
    private AppCompatButton btnDialogCancel, btnDialogSubmit;
    /**
     * The warranty dialog's views, reassigned every time showWarrantyDialog builds a new Dialog.
     * onActivityResult and validateDialog work on whichever dialog was opened last.
     */
    private FrameLayout flBill, flWarrantyCard;
    private ImageView ivBill, ivCancelBill, ivWarrantyCard, ivCancelWarrantyCard;
    /**
     * 0 means not chosen, 1 in warranty, 2 out of warranty; these are the values sent as
     * warranty_type.
     */
    private int warrantyId = 0;
    private TextInputLayout tiBill, tiWarrantyCard;
    private TextInputEditText etBill, etWarrantyCard;

    /**
     * Builds a new full-width dialog on each call, fills its image previews, wires the pick,
     * remove and checkbox controls, and sets warrantyId to 1 only when Submit passes
     * validateDialog.
     */
    private void showWarrantyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_in_warranty);
        dialog.setCancelable(false);
        // The width and height are prepared from the window's current attributes and applied only
        // after dialog.show at the end of this method.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        tiBill = dialog.findViewById(R.id.tiBill);
        tiWarrantyCard = dialog.findViewById(R.id.tiWarrantyCard);
        etBill = dialog.findViewById(R.id.etBill);
        etWarrantyCard = dialog.findViewById(R.id.etWarrantyCard);
        flBill = dialog.findViewById(R.id.flBill);
        flWarrantyCard = dialog.findViewById(R.id.flWarrantyCard);
        ivBill = dialog.findViewById(R.id.ivBill);
        ivCancelBill = dialog.findViewById(R.id.ivCancelBill);
        ivWarrantyCard = dialog.findViewById(R.id.ivWarrantyCard);
        ivCancelWarrantyCard = dialog.findViewById(R.id.ivCancelWarrantyCard);
        cbBill = dialog.findViewById(R.id.cbBill);
        cbWarranty = dialog.findViewById(R.id.cbWarranty);
        btnDialogCancel = dialog.findViewById(R.id.btnDialogCancel);
        btnDialogSubmit = dialog.findViewById(R.id.btnDialogSubmit);

        // Before the first submit, only the server's stored images are previewed. After a submit,
        // each slot prefers an image picked in this session and falls back to the stored URL. With
        // strBill empty and billUrl set, for example, the bill preview loads billUrl through
        // Glide.
        if (isSelected == false) {
            if (!billUrl.equalsIgnoreCase("")) {
                flBill.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load(billUrl)
                        .centerCrop()
                        .placeholder(R.drawable.icon_image_placeholder)
                        .into(ivBill);
            }
            if (!warrantyUrl.equalsIgnoreCase("")) {
                flWarrantyCard.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load(warrantyUrl)
                        .centerCrop()
                        .placeholder(R.drawable.icon_image_placeholder)
                        .into(ivWarrantyCard);
            }
        } else {
            if (!strBill.equalsIgnoreCase("")) {
                flBill.setVisibility(View.VISIBLE);
                ivBill.setImageBitmap(getBitmap(strBill));
            } else {
                if (!billUrl.equalsIgnoreCase("")) {
                    flBill.setVisibility(View.VISIBLE);
                    Glide
                            .with(context)
                            .load(billUrl)
                            .centerCrop()
                            .placeholder(R.drawable.icon_image_placeholder)
                            .into(ivBill);
                } else {
                    flBill.setVisibility(View.GONE);
                }
            }
            if (!strWarrantyCard.equalsIgnoreCase("")) {
                flWarrantyCard.setVisibility(View.VISIBLE);
                ivWarrantyCard.setImageBitmap(getBitmap(strWarrantyCard));
            } else {
                if (!warrantyUrl.equalsIgnoreCase("")) {
                    flWarrantyCard.setVisibility(View.VISIBLE);
                    Glide
                            .with(context)
                            .load(warrantyUrl)
                            .centerCrop()
                            .placeholder(R.drawable.icon_image_placeholder)
                            .into(ivWarrantyCard);
                } else {
                    flWarrantyCard.setVisibility(View.GONE);
                }
            }
        }

        // The slot is remembered in imageFlag before the picker sheet opens, so the activity
        // result and any permission callback can tell which preview to fill.
        etBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageFlag = "bill";
                showBottomSheetDialog(imageFlag);
            }
        });
        etWarrantyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageFlag = "warranty_card";
                showBottomSheetDialog(imageFlag);
            }
        });
        // Removing a preview clears only the picked Base64 image. A stored billUrl remains, so
        // validateDialog can still accept the bill afterwards.
        ivCancelBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strBill = "";
                ivBill.setImageBitmap(null);
                flBill.setVisibility(View.GONE);
            }
        });
        ivCancelWarrantyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strWarrantyCard = "";
                ivWarrantyCard.setImageBitmap(null);
                flWarrantyCard.setVisibility(View.GONE);
            }
        });
        // A checked cbBill hides the bill input and drops any picked bill image. proceed and
        // bookService then send is_bill "N".
        cbBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    flBill.setVisibility(View.GONE);
                    strBill = "";
                    ivBill.setImageBitmap(null);
                    tiBill.setVisibility(View.GONE);
                    isBill = false;
                } else {
                    tiBill.setVisibility(View.VISIBLE);
                    isBill = true;
                }
            }
        });
        cbWarranty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    flWarrantyCard.setVisibility(View.GONE);
                    strWarrantyCard = "";
                    tiWarrantyCard.setVisibility(View.GONE);
                    ivWarrantyCard.setImageBitmap(null);
                    isWarranty = false;
                } else {
                    tiWarrantyCard.setVisibility(View.VISIBLE);
                    isWarranty = true;
                }
            }
        });
        // The checkboxes come from the freshly set layout, so their starting state is applied here
        // once, in the same way as the listeners above would apply it.
        if (cbBill.isChecked()) {
            flBill.setVisibility(View.GONE);
            strBill = "";
            ivBill.setImageBitmap(null);
            tiBill.setVisibility(View.GONE);
        } else {
            tiBill.setVisibility(View.VISIBLE);
        }
        if (cbWarranty.isChecked()) {
            flWarrantyCard.setVisibility(View.GONE);
            strWarrantyCard = "";
            tiWarrantyCard.setVisibility(View.GONE);
            ivWarrantyCard.setImageBitmap(null);
        } else {
            tiWarrantyCard.setVisibility(View.VISIBLE);
        }
        // Cancel drops both picked images and greys the in-warranty card, which no longer counts
        // as chosen. An out-of-warranty choice and isSelected keep their values.
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an in-warranty choice is undone; a warrantyId of 2 set earlier stays in
                // place.
                if (warrantyId == 1) {
                    warrantyId = 0;
                }
                strBill = "";
                strWarrantyCard = "";
                cvInWarranty.setCardBackgroundColor(getResources().getColor(R.color.grey_5));
                dialog.dismiss();
            }
        });
        btnDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateDialog()) {
                    warrantyId = 1;
                    cvInWarranty.setCardBackgroundColor(getResources().getColor(R.color.grey_40));
                    cvOutOfWarranty.setCardBackgroundColor(getResources().getColor(R.color.grey_5));
                    dialog.dismiss();
                    isSelected = true;
                }
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * With the bill box unchecked, a picked bill or a stored bill URL is required. With the bill
     * box checked, a newly picked warranty card is required unless the warranty box is checked as
     * well. Either failure shows a message and returns false.
     */
    private boolean validateDialog() {
        if (!cbBill.isChecked()) {
            if (billUrl.equalsIgnoreCase("") && strBill.equalsIgnoreCase("")) {
                Tools.toast(context, getResources().getString(R.string.error_please_upload_bill));
                return false;
            }
        } else if (!cbWarranty.isChecked()) {
            if (strWarrantyCard.equalsIgnoreCase("")) {
                Tools.toast(context, getResources().getString(R.string.error_please_upload_warranty_card));
                return false;
            }
        }
        return true;
    }

    /*Image Picker Popup*/
    private void showBottomSheetDialog(String flag) {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_basic, null);

        view.findViewById(R.id.fabGallery).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.dismiss();
                        // The gallery path is gated by the same Tools.checkCameraPermissions test
                        // as the camera. When that test fails, the gallery permission set is
                        // requested and imageFlag carries the slot into
                        // onRequestPermissionsResult.
                        if (Tools.checkCameraPermissions(context)) {
                            if (flag.equalsIgnoreCase("bill")) {
                                imageFlag = "bill";
                                chooseImage(imageFlag);
                            } else if (flag.equalsIgnoreCase("warranty_card")) {
                                imageFlag = "warranty_card";
                                chooseImage(imageFlag);
                            }
                        } else {
                            imageFlag = flag;
                            requestGalleryPermission();
                        }
                    }
                });

        view.findViewById(R.id.fabCamera).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialog.dismiss();
                        // With permission the camera starts at once. Without it the request goes
                        // out first, and captureImage runs later from onRequestPermissionsResult.
                        if (Tools.checkCameraPermissions(context)) {
                            if (flag.equalsIgnoreCase("bill")) {
                                imageFlag = "bill";
                                captureImage(imageFlag);
                            } else if (flag.equalsIgnoreCase("warranty_card")) {
                                imageFlag = "warranty_card";
                                captureImage(imageFlag);
                            }
                        } else {
                            imageFlag = flag;
                            requestCameraPermission();
                        }
                    }
                });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        // The translucent status flag is set only on API level 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // Clearing the field on dismiss drops the reference to a closed sheet; each call to
        // showBottomSheetDialog creates a new one.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Opens the system chooser for any image type. The request code decides which slot
     * onActivityResult fills; a flag other than the two known ones starts nothing.
     */
    private void chooseImage(String flag) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (flag.equalsIgnoreCase("bill")) {
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), RESULT_GALLERY_BILL);
        } else if (flag.equalsIgnoreCase("warranty_card")) {
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), RESULT_GALLERY_WARRANTY);
        }
    }

    /**
     * Runs only when a camera app can handle the intent. The photo is written to the file from
     * createImageFile through a FileProvider URI passed as EXTRA_OUTPUT, whose authority must
     * match a provider the app declares. If the file cannot be created, nothing is started.
     */
    private void captureImage(String flag) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evvotra.mistrichacha_customer.provider",
                        photoFile);
                if (flag.equalsIgnoreCase("bill")) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, RESULT_CAMERA_BILL);
                } else if (flag.equalsIgnoreCase("warranty_card")) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, RESULT_CAMERA_WARRANTY);
                }
            }
        }
    }

    /*camera permissions*/
    private void requestCameraPermission() {
        // The camera request asks for the camera and both storage permissions together; the
        // gallery request asks only for the two storage permissions.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    private void requestGalleryPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides: CAMERA for the camera request, READ_EXTERNAL_STORAGE for
        // the gallery's. The flag saved before the request picks bill or warranty card. An
        // interrupted request delivers no results and is treated as refused.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage(imageFlag);
            } else {
                showCameraPermissionDialog(getResources().getString(R.string.camera_permission), requestCode);
            }
        } else if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseImage(imageFlag);
            } else {
                showCameraPermissionDialog(getResources().getString(R.string.gallery_permission), requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result is read back from currentPhotoPath, resized with Tools.getResizedBitmap
        // at 1000 and encoded to Base64. The preview is decoded from that same Base64, so it shows
        // exactly what will be sent. Cancelled results fail the RESULT_OK test and change nothing.
        if (requestCode == RESULT_CAMERA_BILL && resultCode == RESULT_OK) { //camera
            try {
                File imgFile = new File(currentPhotoPath);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    Bitmap scaleBitmap = Tools.getResizedBitmap(myBitmap, 1000);
                    strBill = Tools.resizedBitmapEncodeToBase64(scaleBitmap);
                    flBill.setVisibility(View.VISIBLE);
                    ivBill.setImageBitmap(getBitmap(strBill));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_GALLERY_BILL && resultCode == RESULT_OK) {                //gallery
            try {
                // A gallery result is used only when Tools.getPath1 resolves the URI to a non-null
                // path. The preview shows the full bitmap, while only the resized copy is encoded
                // into strBill.
                Uri uri = data.getData();
                pictureImagePath = Tools.getPath1(context, uri);
                if (pictureImagePath != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        ivBill.setImageBitmap(bitmap);
                        strBill = Tools.resizedBitmapEncodeToBase64(Tools.getResizedBitmap(bitmap, 1000));
                        flBill.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_CAMERA_WARRANTY && resultCode == RESULT_OK) { //camera
            try {
                // Same steps as the camera bill branch, with the result stored in the
                // warranty-card fields instead.
                File imgFile = new File(currentPhotoPath);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    Bitmap scaleBitmap = Tools.getResizedBitmap(myBitmap, 1000);
                    strWarrantyCard = Tools.resizedBitmapEncodeToBase64(scaleBitmap);
                    flWarrantyCard.setVisibility(View.VISIBLE);
                    ivWarrantyCard.setImageBitmap(getBitmap(strWarrantyCard));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_GALLERY_WARRANTY && resultCode == RESULT_OK) {                //gallery
            try {
                // Same steps as the gallery bill branch, for the warranty-card slot.
                Uri uri = data.getData();
                pictureImagePath = Tools.getPath1(context, uri);
                if (pictureImagePath != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        ivWarrantyCard.setImageBitmap(bitmap);
                        strWarrantyCard = Tools.resizedBitmapEncodeToBase64(Tools.getResizedBitmap(bitmap, 1000));
                        flWarrantyCard.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes a Base64 string, as produced for the picked images, back into a bitmap for the
     * preview. BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap getBitmap(String encodedImage) {
        byte[] encodeByte = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

    /**
     * Explains a refused permission. The request code decides which permission OK asks for again,
     * while Cancel only closes the dialog.
     */
    private void showCameraPermissionDialog(String message, final int requestCode) {
        setSpan(message);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK asks again for the permission that was refused, camera or gallery.
                        if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
                            requestGalleryPermission();
                        } else {
                            requestCameraPermission();
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shown when the chosen model has no service. The dialog cannot be dismissed by tapping
     * outside, and both buttons put the spinner back on the placeholder, which the model listener
     * ignores, so an unsupported model does not stay selected.
     */
    private void showDialog() {
        setSpan(getResources().getString(R.string.dialog_no_service_available));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The size check avoids selecting position 0 in an empty list.
                        if (modelList.size() > 0) {
                            spnModel.setSelection(0);
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (modelList.size() > 0) {
                            spnModel.setSelection(0);
                        }
                    }
                }).show();
    }

    /*Get All States*/
    private void getStates() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.getAllStates;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setStatesResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Passing parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /*Set States Response*/
    private void setStatesResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jResponse = new JSONObject(jObj.getString("response"));
            String status = jResponse.getString("status");
            String message = jResponse.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                String data = jResponse.getString("data");
                JSONObject jUser = new JSONObject(data);
                JSONArray jUserArray = jUser.getJSONArray("user");
                statesList.clear();
                States mState = new States();
                mState.setName(getResources().getString(R.string.select_state));
                mState.setId(0);
                statesList.add(0, mState);
                for (int i = 0; i < jUserArray.length(); i++) {
                    JSONObject jObject = jUserArray.getJSONObject(i);
                    int id = 0;
                    String name = Constants.NA;
                    if (jObject.has("id") && !jObject.isNull("id")) {
                        id = Integer.parseInt(jObject.getString("id"));
                    }
                    if (jObject.has("state_name") && !jObject.isNull("state_name")) {
                        name = jObject.getString("state_name");
                    }
                    States state = new States();
                    state.setId(id);
                    state.setName(name);
                    statesList.add(state);
                }
                statesArrayAdapter.notifyDataSetChanged();
                spnState.setSelection(setSelection(spnState, new PrefManager(context).getState()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*Get Cities*/
    private void getCities(int stateId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.getAllCityByState;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setCitiesResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Passing parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("state_id", String.valueOf(stateId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /*Set Cities Response*/
    private void setCitiesResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jResponse = new JSONObject(jObj.getString("response"));
            String status = jResponse.getString("status");
            String message = jResponse.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                String data = jResponse.getString("data");
                JSONObject jUser = new JSONObject(data);
                JSONArray jUserArray = jUser.getJSONArray("user");
                citiesList.clear();
                Cities mCity = new Cities();
                mCity.setName(getResources().getString(R.string.select_city));
                mCity.setId(0);
                citiesList.add(mCity);
                for (int i = 0; i < jUserArray.length(); i++) {
                    JSONObject jObject = jUserArray.getJSONObject(i);
                    int id = 0;
                    String name = Constants.NA;
                    if (jObject.has("id") && !jObject.isNull("id")) {
                        id = Integer.parseInt(jObject.getString("id"));
                    }
                    if (jObject.has("city_name") && !jObject.isNull("city_name")) {
                        name = jObject.getString("city_name");
                    }
                    Cities city = new Cities();
                    city.setId(id);
                    city.setName(name);
                    citiesList.add(city);
                }
                citiesArrayAdapter.notifyDataSetChanged();
                // The saved city, or the placeholder when this state has no city of that name.
                spnCity.setSelection(Math.max(setSelection(spnCity, new PrefManager(context).getCity()), 0));
            }
            // This runs after any status that parses, not only success, so the model list is
            // requested again each time a city response arrives.
            getModels();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*Get Models*/
    private void getModels() {
        setSpan(context.getResources().getString(R.string.please_wait));
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.getAllProducts;
        Log.e(TAG, "getModels: " + URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                setModelResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Passing parameters to the server
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);
    }

    /*Set Model Response*/
    private void setModelResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject jResponse = new JSONObject(jObj.getString("response"));
            String status = jResponse.getString("status");
            String message = jResponse.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                String data = jResponse.getString("data");
                JSONObject jUser = new JSONObject(data);
                JSONArray jUserArray = jUser.getJSONArray("user");
                modelList.clear();
                Model mModel = new Model();
                mModel.setName(getResources().getString(R.string.select_model));
                mModel.setId(0);
                mModel.setModelManufacturerId(0);
                mModel.setServiceProvided(false);
                modelList.add(mModel);
                for (int i = 0; i < jUserArray.length(); i++) {
                    JSONObject jObject = jUserArray.getJSONObject(i);
                    int id = 0;
                    int modelManufacturerId = 0;
                    String name = Constants.NA;
                    String isServiceProvided = Constants.NA;
                    if (jObject.has("id") && !jObject.isNull("id")) {
                        id = Integer.parseInt(jObject.getString("id"));
                    }
                    if (jObject.has("tp_mfr_id") && !jObject.isNull("tp_mfr_id")) {
                        modelManufacturerId = Integer.parseInt(jObject.getString("tp_mfr_id"));
                    }
                    if (jObject.has("tp_product_name") && !jObject.isNull("tp_product_name")) {
                        name = jObject.getString("tp_product_name");
                    }
                    if (jObject.has("is_service_provided") && !jObject.isNull("is_service_provided")) {
                        isServiceProvided = jObject.getString("is_service_provided");
                    }
                    Model model = new Model();
                    model.setId(id);
                    model.setName(name);
                    model.setModelManufacturerId(modelManufacturerId);
                    if (isServiceProvided.equalsIgnoreCase("Y")) {
                        model.setServiceProvided(true);
                    }
                    modelList.add(model);
                }
                modelArrayAdapter.notifyDataSetChanged();
                spnModel.setSelection(setSelection(spnModel, new PrefManager(context).getBookingModel()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*Set spinner selection*/
    private int setSelection(Spinner spn, String value) {
        for (int i = 0; i < spn.getCount(); i++) {
            if (spn.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    /*set font style*/
    private String font;
    private Typeface typeface;
    private SpannableString spannableString;

    /**
     * Fills the shared spannableString that the next dialog displays, so it must be called before
     * startDialog or before building an AlertDialog. Each call replaces the previous text.
     */
    private void setSpan(String message) {
        spannableString = new SpannableString(message);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /*progress dialog*/
    private ProgressDialog progressDialog;

    /**
     * Replaces any progress dialog still on screen with a new one that shows the current
     * spannableString.
     */
    private void startDialog() {
        // A dialog still showing from an earlier request is closed before it is replaced, so none
        // is left on screen without a reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        // Indeterminate and not cancelable, so it stays until a response or error listener, the
        // next startDialog or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.isFinishing();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(context, getResources().getString(R.string.please_click_back_again_to_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*Convert bitmap to string*/
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] array = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(array, Base64.DEFAULT);
    }

    /**
     * Creates a new empty .jpg file in the app's external Pictures directory for the camera to
     * write into. createTempFile adds a unique part after the timestamp prefix, so two captures
     * within the same second get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remembered so the camera result can read the captured photo
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
