/*
 * Shows one customer service request and lets the customer act on it: call the assigned technician
 * or partner through a server call-masking endpoint, cancel it, confirm a part was received, rate
 * the work, reassign it, track it, and open the bill, warranty images and invoices. The request
 * arrives either as a serialized ServiceRequests extra, which is rendered at once, or as a booking
 * id, which getDetails fetches and setDetailResponse parses into a fresh ServiceRequests. In both
 * paths setData turns the model into visible rows and buttons. Each server action follows one
 * pattern: setSpan sets the shared message, startDialog shows a blocking progress dialog, a Volley
 * POST runs, and both of its listeners dismiss the dialog, after which the success listener hands
 * the body to a matching response parser. A shared preference modified flag, cleared on creation,
 * makes onResume reload the details whenever it is found set.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.BillSummary;
import com.evvotra.mistrichacha_customer.service_app.model.Invoice;
import com.evvotra.mistrichacha_customer.service_app.model.Rating;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.model.ShipToMfr;
import com.evvotra.mistrichacha_customer.service_app.model.ShipToPtr;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.evvotra.mistrichacha_customer.service_app.util.Constants.NA;
import static com.evvotra.mistrichacha_customer.service_app.util.Constants.tempAuthKey;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.FROM_NOTIFICATION;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.FROM_NOTIFICATION_LIST;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.INTENT_KEY_MESSAGE;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.SERVICE_DETAILS_TO_LOG;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.SERVICE_DETAILS_TO_TRACK;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.SERVICE_DETAILS_TO_TRACK_TECHNICIAN;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.SERVICE_REQUESTS_TO_REQUEST_DETAILS;
import static com.evvotra.mistrichacha_customer.service_app.util.IntentFlags.SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS;

/**
 * The activity is its own View.OnClickListener, so all action buttons and both image thumbnails
 * share one onClick switch keyed by view id. Most state lives in fields: serviceRequests is the
 * model that every click handler and request builder reads, and spannableString and progressDialog
 * are reused by every dialog this screen shows.
 */
public class ServiceRequestDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private Toolbar toolbar;
    private View parent_view;
    /**
     * Replaced on each startDialog call and dismissed by the success or error listener of the
     * request that opened it. onDestroy and isFinishing also dismiss it if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Font loaded once in init and applied to every dialog message through setSpan.
     */
    private Typeface typeface;
    /**
     * String form of the same Typeface held in typeface. setSpan passes both values to
     * CustomTypefaceSpan.
     */
    private String font;
    /**
     * Written by setSpan and read by the next dialog that is built. Each setSpan makes a new
     * instance, so a dialog already on screen keeps its own text. Callers must therefore call
     * setSpan with the wanted text before building the dialog or calling startDialog.
     */
    private SpannableString spannableString;
    private static final String TAG = "ServiceRequests";
    private LinearLayout lytData, lytAmount,lytPartChangeRemark,lytApprovalDateTime,lytReason,lytButtons,lytProductName,lytWarranty,lytPartner,lytShipToMfr,lytShipToPtr,lytBillSummary;
    private TextView tvRequestId, tvRequestStatus, tvServiceType, tvRequestType, tvCustomerName,tvCustAddress, tvCustomerContact, tvAddress, tvCreatedDate, tvServiceDate, tvServiceTime, tvProductName, tvProblem, tvAmount, tvWarrantyType, tvRemark, tvPaymentStatus,tvPartnerName,tvPartChangeRemark,tvApprovalDateTime,tvReason,tvRequestNo,tvGstNumber,tvBusinessDetails;
    private AppCompatButton btnTrackTechnician, btnCallTechnician, btnCancelRequest, btnRate,btnTrackRequest,btnViewLog,btnPartReceived,btnReassign,btnGenerateInvoice;
    private ImageView ivBill, ivWarranty;
    /**
     * Source marker read from the INTENT_KEY_MESSAGE extra. getIntentData uses it to choose how to
     * load the data, and onBackPressed uses it to choose where the back action leads.
     */
    private String flag;
    /**
     * Model shown by setData and read by every click handler and request parameter builder. It is
     * either taken from the intent or rebuilt from scratch by setDetailResponse on each fetch.
     */
    private ServiceRequests serviceRequests;
    /**
     * Set in each of the three intent paths, from the model id or from the booking_id extra.
     * getDetails, the onResume reload and the snackbar retry all send this value, so it must hold
     * the id of the request on screen.
     */
    private String requestId = "";
    /**
     * Set by showRatingDialog to the add or update flag from Constants. The submit listener passes
     * it to addRating, which picks the endpoint from it.
     */
    private String ratingFlag = "";
    /**
     * These rating dialog views are reassigned each time showRatingDialog inflates a new dialog
     * layout. They always refer to the most recently opened dialog.
     */
    private TextView tvDialogName, tvDialogSubName;
    private TextView tvLastUpdated,tvMfrPath,tvMfrCourierInfo,tvMfrTrackingCode,tvMfrAdditionalInfo,tvMfrDate,tvMfrPickUp,tvMfrDrop,
            tvPtrPath,tvPtrCourierInfo,tvPtrTrackingCode,tvPtrAdditionalInfo,tvPtrDate,tvPtrPickUp,tvPtrDrop,tvActualBill,tvGst,tvConveniencePercentage,tvPayableBill;
    private EditText etDialogReview;
    private AppCompatRatingBar rbDialogAvgRating;
    private AppCompatButton btnDialogCancel, btnDialogSubmit;
    private FrameLayout flWarranty,flBill;
    /**
     * Profile image view inside the rating dialog. It is filled only in update mode.
     */
    private CircularImageView ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up every view by id in this
        // content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request_details);
        context = this;
        // init must run before getIntentData. The list path calls setData at once, and setData
        // writes into the views that init looks up.
        init();
        setToolBar();
        getIntentData();
        // The flag is cleared after the intent has been handled. The onResume that immediately
        // follows onCreate then does not fetch a second time. A reload happens only after some
        // code sets the flag back to true while this screen is paused.
        new PrefManager(context).saveIsModified(false);
    }

    /**
     * Installs the toolbar as the support action bar before getSupportActionBar is called, so the
     * title and the up arrow apply to this toolbar. onOptionsItemSelected routes the up arrow to
     * onBackPressed.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_service_request_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared modified flag reads true on resume, the details are fetched again with
        // the field requestId. They are then rendered once more through setDetailResponse and
        // setData, replacing the model that is on screen.
        if (new PrefManager(context).getIsModified()) {
            getDetails(requestId);
        }
    }

    /**
     * Looks up every view of the main layout once and registers this activity as their click
     * listener. The rating dialog views are not looked up here, because they live in a layout that
     * showRatingDialog inflates later.
     */
    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        // String.valueOf on a Typeface gives its toString text. That text is what setSpan passes
        // to CustomTypefaceSpan together with the typeface.
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        // Root content view of the activity. showSnack uses it as the anchor for its snackbars.
        parent_view = findViewById(android.R.id.content);

        lytData = findViewById(R.id.lytData);
        lytAmount = findViewById(R.id.lytAmount);
        tvRequestId = findViewById(R.id.tvRequestId);
        tvRequestNo = findViewById(R.id.tvRequestNo);
        tvRequestStatus = findViewById(R.id.tvRequestStatus);
        tvServiceType = findViewById(R.id.tvServiceType);
        tvRequestType = findViewById(R.id.tvRequestType);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvCustomerContact = findViewById(R.id.tvCustomerContact);
        tvCustAddress = findViewById(R.id.tvCustAddress);
        tvAddress = findViewById(R.id.tvAddress);
        tvCreatedDate = findViewById(R.id.tvCreatedDate);
        tvServiceDate = findViewById(R.id.tvServiceDate);
        tvServiceTime = findViewById(R.id.tvServiceTime);
        tvProductName = findViewById(R.id.tvProductName);
        tvProblem = findViewById(R.id.tvProblem);
        tvAmount = findViewById(R.id.tvAmount);
        tvWarrantyType = findViewById(R.id.tvWarrantyType);
        tvRemark = findViewById(R.id.tvRemark);
        tvPaymentStatus = findViewById(R.id.tvPaymentStatus);
        tvPartnerName = findViewById(R.id.tvPartnerName);
        tvGstNumber = findViewById(R.id.tvGstNumber);
        tvBusinessDetails = findViewById(R.id.tvBusinessDetails);
        lytPartChangeRemark = findViewById(R.id.lytPartChangeRemark);
        lytApprovalDateTime = findViewById(R.id.lytApprovalDateTime);
        lytReason = findViewById(R.id.lytReason);
        tvPartChangeRemark = findViewById(R.id.tvPartChangeRemark);
        tvApprovalDateTime = findViewById(R.id.tvApprovalDateTime);
        tvReason = findViewById(R.id.tvReason);
        lytButtons = findViewById(R.id.lytButtons);
        lytProductName = findViewById(R.id.lytProductName);
        lytWarranty = findViewById(R.id.lytWarranty);
        lytPartner = findViewById(R.id.lytPartner);
        flWarranty = findViewById(R.id.flWarranty);
        flBill = findViewById(R.id.flBill);
        ivWarranty = findViewById(R.id.ivWarranty);
        ivBill = findViewById(R.id.ivBill);

        lytShipToMfr=findViewById(R.id.lytShipToMfr);
        lytShipToPtr=findViewById(R.id.lytShipToPtr);
        tvMfrPath=findViewById(R.id.tvMfrPath);
        tvMfrCourierInfo=findViewById(R.id.tvMfrCourierInfo);
        tvMfrTrackingCode=findViewById(R.id.tvMfrTrackingCode);
        tvMfrAdditionalInfo=findViewById(R.id.tvMfrAdditionalInfo);
        tvMfrDate=findViewById(R.id.tvMfrDate);
        tvMfrPickUp=findViewById(R.id.tvMfrPickUp);
        tvMfrDrop=findViewById(R.id.tvMfrDrop);
        tvPtrPath=findViewById(R.id.tvPtrPath);
        tvPtrCourierInfo=findViewById(R.id.tvPtrCourierInfo);
        tvPtrTrackingCode=findViewById(R.id.tvPtrTrackingCode);
        tvPtrAdditionalInfo=findViewById(R.id.tvPtrAdditionalInfo);
        tvPtrDate=findViewById(R.id.tvPtrDate);
        tvPtrPickUp=findViewById(R.id.tvPtrPickUp);
        tvPtrDrop=findViewById(R.id.tvPtrDrop);
        lytBillSummary=findViewById(R.id.lytBillSummary);
        tvActualBill=findViewById(R.id.tvActualBill);
        tvConveniencePercentage=findViewById(R.id.tvConveniencePercentage);
        tvGst=findViewById(R.id.tvGst);
        tvPayableBill=findViewById(R.id.tvPayableBill);
        tvLastUpdated=findViewById(R.id.tvLastUpdated);

        btnTrackTechnician = findViewById(R.id.btnTrackTechnician);
        btnCallTechnician = findViewById(R.id.btnCallTechnician);
        btnCancelRequest = findViewById(R.id.btnCancelRequest);
        btnRate = findViewById(R.id.btnRate);
        btnTrackRequest=findViewById(R.id.btnTrackRequest);
        btnViewLog=findViewById(R.id.btnViewLog);
        btnPartReceived=findViewById(R.id.btnPartReceived);
        btnReassign=findViewById(R.id.btnReassign);
        btnGenerateInvoice=findViewById(R.id.btnGenerateInvoice);

        // Each view registered here is handled by a case in onClick. A new clickable view needs
        // both a registration here and a case there.
        btnTrackTechnician.setOnClickListener(this);
        btnCallTechnician.setOnClickListener(this);
        btnCancelRequest.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnTrackRequest.setOnClickListener(this);
        btnViewLog.setOnClickListener(this);
        btnPartReceived.setOnClickListener(this);
        btnReassign.setOnClickListener(this);
        btnGenerateInvoice.setOnClickListener(this);
        ivBill.setOnClickListener(this);
        ivWarranty.setOnClickListener(this);
    }

    /**
     * Chooses one of three loading paths by flag, compared without regard to case. The list path
     * uses the serialized model and renders it with no network call. Both notification paths carry
     * only a booking_id and therefore fetch the details. A flag that matches none of the three
     * loads nothing. Any exception thrown in this method is printed and otherwise ignored, leaving
     * the detail block in its layout state.
     */
    private void getIntentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                flag = bundle.getString(INTENT_KEY_MESSAGE);
            }
            if (flag.equalsIgnoreCase(SERVICE_REQUESTS_TO_REQUEST_DETAILS)) {
                // The model is read from the data extra that the list screen put into the intent
                // as a Serializable.
                serviceRequests = (ServiceRequests) getIntent().getSerializableExtra("data");
                if (serviceRequests != null) {
                    // The detail block is made visible here because this path skips
                    // setDetailResponse, which is where the fetched paths show it.
                    lytData.setVisibility(View.VISIBLE);
                    // Stored so that a later onResume reload or snackbar retry can fetch this same
                    // request by id.
                    requestId = String.valueOf(serviceRequests.getId());
                    setData();
                }
            } else if (flag.equalsIgnoreCase(FROM_NOTIFICATION)) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // Kept in the field so that onResume and the snackbar retry can request the
                    // same booking again.
                    requestId = extras.getString("booking_id");
                    getDetails(requestId);
                }
            } else if (flag.equalsIgnoreCase(FROM_NOTIFICATION_LIST)){
                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    // Handled the same way as the notification path. onBackPressed, however,
                    // treats this flag like the list path and simply finishes.
                    requestId=extras.getString("booking_id");
                    getDetails(requestId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the model onto the screen in one pass: first it sets button visibility from status
     * values, then it fills text and optional rows. It runs again after every refetch. Some blocks
     * change visibility in one direction only. The ship and bill summary rows and the reassign
     * button are only ever shown, and the bill and warranty frames are only ever hidden, so on a
     * repeat call these keep the state an earlier call left.
     */
    private void setData() {
        // Status id 9 swaps the action row for the single rate button, and every other status
        // shows the action row and hides rating. Traced for status 9: cancel and call are hidden
        // below and the invoice button is considered.
        if(serviceRequests.getStatusId()==9){
            lytButtons.setVisibility(View.GONE);
            btnRate.setVisibility(View.VISIBLE);
        }else{
            lytButtons.setVisibility(View.VISIBLE);
            btnRate.setVisibility(View.GONE);
        }

        // Cancel is offered for every status id except 9 and 11.
        if(serviceRequests.getStatusId()!=9 && serviceRequests.getStatusId()!=11){
            btnCancelRequest.setVisibility(View.VISIBLE);
        }else{
            btnCancelRequest.setVisibility(View.GONE);
        }

        // Part status 5 shows the part received button. For fetched data this value comes from the
        // tsr_state_id key, as set in setDetailResponse.
        if(serviceRequests.getPartStatus()==5){
            btnPartReceived.setVisibility(View.VISIBLE);
        }else{
            btnPartReceived.setVisibility(View.GONE);
        }
        Log.e(TAG, "setData: reassign type"+serviceRequests.getRequestType() );
        Log.e(TAG, "setData: reassign expired "+serviceRequests.getIsExpired() );
        // Reassign needs service type "1" and expired "Y", both compared without regard to case.
        // For example, service type "2" with expired "Y" leaves the button in whatever visibility
        // it already had.
        if(serviceRequests.getServiceType().equalsIgnoreCase("1")&&serviceRequests.getIsExpired().equalsIgnoreCase("Y")){
            btnReassign.setVisibility(View.VISIBLE);
        }

        // Tracking the technician is offered only at status id 3.
        if(serviceRequests.getStatusId()==3){
            btnTrackTechnician.setVisibility(View.VISIBLE);
        }else{
            btnTrackTechnician.setVisibility(View.GONE);
        }

        // Call is hidden at status id 9 or 11. For other statuses this block does not touch it, so
        // it keeps its current visibility.
        if(serviceRequests.getStatusId()==9 || serviceRequests.getStatusId()==11){
            btnCallTechnician.setVisibility(View.GONE);
        }

        tvRequestId.setText(String.valueOf(serviceRequests.getId()));
        tvRequestNo.setText(serviceRequests.getRequestNumber());
        tvRequestStatus.setText(serviceRequests.getStatus());
        // Service type "1" shows the dedicated label and "2" shows the open label. Any other value
        // leaves the text view as it was.
        if (serviceRequests.getServiceType().equalsIgnoreCase("1")) {
            tvServiceType.setText(getResources().getString(R.string.dedicated));
        } else if (serviceRequests.getServiceType().equalsIgnoreCase("2")) {
            tvServiceType.setText(getResources().getString(R.string.open));
        }
        // A warranty type that is empty or equal to NA hides the warranty row. Otherwise the row
        // is shown with the type.
        if(!serviceRequests.getWarrantyType().equalsIgnoreCase("") && !serviceRequests.getWarrantyType().equalsIgnoreCase(NA)){
            lytWarranty.setVisibility(View.VISIBLE);
            tvWarrantyType.setText(serviceRequests.getWarrantyType());
        }else{
            lytWarranty.setVisibility(View.GONE);
        }

        // Request type "2" shows the service request label and "3" the installation label. "4"
        // shows the custom service text as the type and also hides the warranty and product rows,
        // overriding the warranty decision just made above. Any other value leaves the type text
        // unchanged.
        if (serviceRequests.getRequestType().equalsIgnoreCase("2")) {
            tvRequestType.setText(getResources().getString(R.string.service_request));
        } else if (serviceRequests.getRequestType().equalsIgnoreCase("3")) {
            tvRequestType.setText(getResources().getString(R.string.ininstallation));
        } else if (serviceRequests.getRequestType().equalsIgnoreCase("4")) {
            tvRequestType.setText(serviceRequests.getCustomService());
            lytWarranty.setVisibility(View.GONE);
            lytProductName.setVisibility(View.GONE);
        }
        // The partner row appears only for a partner name that is neither empty nor NA.
        if(!serviceRequests.getPartnerName().equalsIgnoreCase("") && !serviceRequests.getPartnerName().equalsIgnoreCase(NA)){
            lytPartner.setVisibility(View.VISIBLE);
            tvPartnerName.setText(serviceRequests.getPartnerName());
        }else{
            lytPartner.setVisibility(View.GONE);
        }
        tvCustomerName.setText(serviceRequests.getCustName());
        tvCustomerContact.setText(serviceRequests.getCustMobile());
        tvCustAddress.setText(serviceRequests.getCustAddress());
        tvAddress.setText(serviceRequests.getAddress());
        tvCreatedDate.setText(Tools.getddMMyyyy(serviceRequests.getCreatedDate()));
        tvServiceDate.setText(Tools.getymdTodmmy(serviceRequests.getServiceDate()));
        tvServiceTime.setText(Tools.get24hrto12hr(serviceRequests.getServiceTime()));
        // A product name that is empty or NA hides the product row. This check runs after the
        // request type "4" branch, which may already have hidden it.
        if(!serviceRequests.getProductName().equalsIgnoreCase("") && !serviceRequests.getProductName().equalsIgnoreCase(NA)){
            tvProductName.setText(serviceRequests.getProductName());
        }else{
            lytProductName.setVisibility(View.GONE);
        }
        Log.e(TAG, "setData: prod name: "+serviceRequests.getProductName());
        tvProblem.setText(serviceRequests.getProblem());
        // The amount is truncated toward zero before the check: "0.75" gives 0 and hides the
        // row, while "150.50" gives 150 and shows the untruncated text "150.50". Text that is not
        // a number, such as NA for a missing amount, counts as 0 and hides the row.
        int amount;
        try {
            amount=(int)Double.parseDouble(serviceRequests.getAmount());
        } catch (NumberFormatException e) {
            amount=0;
        }
        if(amount<=0){
            lytAmount.setVisibility(View.GONE);
        }else{
            lytAmount.setVisibility(View.VISIBLE);
            // The rupee string, a space and the raw amount text are shown, so the original
            // decimals stay visible.
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + serviceRequests.getAmount());
        }

        tvWarrantyType.setText(serviceRequests.getWarrantyType());
        tvRemark.setText(serviceRequests.getRemark());
        // An empty or NA GST number shows the not provided text instead. Business details below
        // follow the same rule.
        if(!serviceRequests.getGstNumber().equalsIgnoreCase("") && !serviceRequests.getGstNumber().equalsIgnoreCase(null) && !serviceRequests.getGstNumber().equalsIgnoreCase(NA)){
            tvGstNumber.setText(serviceRequests.getGstNumber());
        }else{
            tvGstNumber.setText(getResources().getString(R.string.not_provided));
        }
        if(!serviceRequests.getBusinessDetails().equalsIgnoreCase("") && !serviceRequests.getBusinessDetails().equalsIgnoreCase(null) && !serviceRequests.getBusinessDetails().equalsIgnoreCase(NA)){
            tvBusinessDetails.setText(serviceRequests.getBusinessDetails());
        }else{
            tvBusinessDetails.setText(getResources().getString(R.string.not_provided));
        }
        // Payment status "1" shows paid and "2" shows not paid. Any other value leaves the
        // previous text.
        if(serviceRequests.getPaymentStatus().equalsIgnoreCase("1")){
            tvPaymentStatus.setText(getResources().getString(R.string.paid));
        }else if(serviceRequests.getPaymentStatus().equalsIgnoreCase("2")){
            tvPaymentStatus.setText(getResources().getString(R.string.not_paid));
        }

        // The part change remark row appears only for a value that is neither empty nor NA.
        if(!serviceRequests.getPartChangeRemark().equalsIgnoreCase("") && !serviceRequests.getPartChangeRemark().equalsIgnoreCase(NA)){
            lytPartChangeRemark.setVisibility(View.VISIBLE);
            tvPartChangeRemark.setText(serviceRequests.getPartChangeRemark());
        }else{
            lytPartChangeRemark.setVisibility(View.GONE);
        }
        // An all-zero timestamp of the form "0000-00-00 00:00:00" is treated as absent, just like
        // empty or NA, so no formatted placeholder date is ever shown.
        if(!serviceRequests.getApprovalDate().equalsIgnoreCase("") && !serviceRequests.getApprovalDate().equalsIgnoreCase("0000-00-00 00:00:00") && !serviceRequests.getApprovalDate().equalsIgnoreCase(NA)){
            lytApprovalDateTime.setVisibility(View.VISIBLE);
            tvApprovalDateTime.setText(Tools.getddMMyyyy(serviceRequests.getApprovalDate()));
        }else{
            lytApprovalDateTime.setVisibility(View.GONE);
        }
        // The reason row is hidden for empty, NA or the text "0", so a zero sent as the reason
        // counts as no reason.
        if(!serviceRequests.getReason().equalsIgnoreCase("") && !serviceRequests.getReason().equalsIgnoreCase(NA) && !serviceRequests.getReason().equalsIgnoreCase("0")){
            lytReason.setVisibility(View.VISIBLE);
            tvReason.setText(serviceRequests.getReason());
        }else{
            lytReason.setVisibility(View.GONE);
        }
       // Memory and disk caches are both skipped, so every render loads the image again from its
       // URL, and a replaced image at the same URL appears on refresh. An empty or NA URL hides
       // the whole bill frame instead.
       if(!serviceRequests.getBillImage().equalsIgnoreCase("") && !serviceRequests.getBillImage().equalsIgnoreCase(NA)){
            Glide.with(context)
                    .load(serviceRequests.getBillImage())
                    .placeholder(R.drawable.icon_image_placeholder)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ivBill);
       }else{
           flBill.setVisibility(View.GONE);
       }
        // The warranty image follows the same rule as the bill image: an uncached load when a URL
        // is present, otherwise the warranty frame is hidden.
        if(!serviceRequests.getWarrantyImage().equalsIgnoreCase("") && !serviceRequests.getWarrantyImage().equalsIgnoreCase(NA)){
            Glide.with(context)
                    .load(serviceRequests.getWarrantyImage())
                    .placeholder(R.drawable.icon_image_placeholder)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ivWarranty);
        }else{
          flWarranty.setVisibility(View.GONE);
        }

        // Only the first entry of each shipment list is shown. An empty list leaves the block
        // untouched. The partner shipment block below works the same way.
        if(serviceRequests.getShipToMfrs().size()>0){
            lytShipToMfr.setVisibility(View.VISIBLE);
            tvMfrPath.setText(serviceRequests.getShipToMfrs().get(0).getPath());
            tvMfrCourierInfo.setText(serviceRequests.getShipToMfrs().get(0).getCourierInfo());
            tvMfrTrackingCode.setText(serviceRequests.getShipToMfrs().get(0).getTrackingCode());
            tvMfrAdditionalInfo.setText(serviceRequests.getShipToMfrs().get(0).getAdditionalInfo());
            tvMfrDate.setText(Tools.getddMMyyyy(serviceRequests.getShipToMfrs().get(0).getCreatedDate()));
            tvMfrPickUp.setText(serviceRequests.getShipToMfrs().get(0).getPickupAddress());
            tvMfrDrop.setText(serviceRequests.getShipToMfrs().get(0).getDropAddress());
        }
        if(serviceRequests.getShipToPtrs().size()>0){
            lytShipToPtr.setVisibility(View.VISIBLE);
            tvPtrPath.setText(serviceRequests.getShipToPtrs().get(0).getPath());
            tvPtrCourierInfo.setText(serviceRequests.getShipToPtrs().get(0).getCourierInfo());
            tvPtrTrackingCode.setText(serviceRequests.getShipToPtrs().get(0).getTrackingCode());
            tvPtrAdditionalInfo.setText(serviceRequests.getShipToPtrs().get(0).getAdditionalInfo());
            tvPtrDate.setText(Tools.getddMMyyyy(serviceRequests.getShipToPtrs().get(0).getCreatedDate()));
            tvPtrPickUp.setText(serviceRequests.getShipToPtrs().get(0).getPickupAddress());
            tvPtrDrop.setText(serviceRequests.getShipToPtrs().get(0).getDropAddress());
        }
        // Only the first bill summary is shown. Values are joined as text without formatting: for
        // a percentage p and a charge c the convenience line reads p, the percentage string, a
        // space, an opening bracket, the rupee string, a space, c and a closing bracket. The GST
        // line follows the same shape.
        if(serviceRequests.getBillSummaries().size()>0){
            lytBillSummary.setVisibility(View.VISIBLE);
            tvActualBill.setText(getResources().getString(R.string.rupee)+" "+serviceRequests.getBillSummaries().get(0).getActualBill());
            tvConveniencePercentage.setText(serviceRequests.getBillSummaries().get(0).getConveniencePercentage() + getResources().getString(R.string.percentage)+ " ("+getResources().getString(R.string.rupee)+" "+serviceRequests.getBillSummaries().get(0).getConvenienceCharges()+")");
            tvGst.setText(serviceRequests.getBillSummaries().get(0).getGstPercentage()+getResources().getString(R.string.percentage)+" ("+getResources().getString(R.string.rupee)+" "+serviceRequests.getBillSummaries().get(0).getGstAmount()+")");
            tvPayableBill.setText(getResources().getString(R.string.rupee)+" "+serviceRequests.getBillSummaries().get(0).getPayableBill());
            tvLastUpdated.setText(Tools.getddMMyyyy(serviceRequests.getBillSummaries().get(0).getLastUpdated()));
        }

        // At status id 9 the request invoice value picks the button mode. "Y" shows the button
        // with its layout text, and a click only shows a please wait toast. "N" relabels the
        // button as download invoice, and a click opens the first invoice URL. Any other status or
        // value hides the button.
        if(serviceRequests.getStatusId()==9 && serviceRequests.getRequestInvoice().equalsIgnoreCase("Y")){
            btnGenerateInvoice.setVisibility(View.VISIBLE);
        }else  if(serviceRequests.getStatusId()==9 && serviceRequests.getRequestInvoice().equalsIgnoreCase("N")){
            btnGenerateInvoice.setVisibility(View.VISIBLE);
            btnGenerateInvoice.setText(getResources().getString(R.string.download_invoice));
        }else{
            btnGenerateInvoice.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Every case reads serviceRequests, so the handlers rely on a model
        // having been loaded by setData's caller.
        switch (v.getId()) {
            case R.id.btnCallTechnician:
                // The technician number is used when it is neither NA nor empty and has at most 10
                // characters. Otherwise the partner number is used if it has at least 10
                // characters. For example, a 12-character technician number together with a
                // 9-character partner number shows the not assigned toast.
                if (!serviceRequests.getTechnicianNumber().equalsIgnoreCase(NA) && !serviceRequests.getTechnicianNumber().equalsIgnoreCase("") && serviceRequests.getTechnicianNumber().length()<=10) {
                    String technicianNumber=serviceRequests.getTechnicianNumber();
                    Log.e(TAG, "onClick: 2 "+technicianNumber );
                    callConfirm(technicianNumber);
                } else {
                    if(serviceRequests.getPartnerNumber().length()<10){
                        Tools.longToast(context,getString(R.string.technician_not_assigned));
                    }else{
                        String partnerNumber=serviceRequests.getPartnerNumber();
                        Log.e(TAG, "onClick: 1 "+partnerNumber);
                        callConfirm(partnerNumber);
                    }
                }
                break;
            case R.id.btnTrackTechnician:
                try {
                    // Each navigation passes the whole model as the serializable data extra, plus
                    // a flag that names this screen as the source. Exceptions from starting the
                    // activity are printed and ignored.
                    Intent intent = new Intent(context, TrackTechnicianActivity1.class);
                    intent.putExtra("data", serviceRequests);
                    intent.putExtra(INTENT_KEY_MESSAGE, SERVICE_DETAILS_TO_TRACK_TECHNICIAN);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnCancelRequest:
                // Cancelling goes through a yes/no confirmation first. Only yes reaches
                // cancelRequest.
                confirmDialog();
                break;
            case R.id.btnRate:
                // The server is asked whether a rating already exists, and only its reply opens
                // the rating dialog.
                checkRating();
                break;
            case R.id.btnTrackRequest:
                try {
                    // Installation tracking uses a different target activity and source flag from
                    // technician tracking, but passes the same data extra.
                    Intent intent = new Intent(context, TrackInstallationRequestActivity.class);
                    intent.putExtra("data", serviceRequests);
                    intent.putExtra(INTENT_KEY_MESSAGE, SERVICE_DETAILS_TO_TRACK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnViewLog:
                try {
                    Intent intent = new Intent(context, PaymentsLogActivity.class);
                    intent.putExtra("data", serviceRequests);
                    intent.putExtra(INTENT_KEY_MESSAGE, SERVICE_DETAILS_TO_LOG);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnPartReceived:
                // Part receipt is confirmed in a dialog before partReceived posts it.
                confirmPartReceivedDialog();
                break;
            case R.id.btnReassign:
                try{
                    // The reassign screen receives the full model and a flag marking this screen
                    // as the source.
                    Intent intent=new Intent(context,ServiceProvidersActivity.class);
                    intent.putExtra(INTENT_KEY_MESSAGE,SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS);
                    intent.putExtra("data",serviceRequests);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.ivBill:
                // The bill and warranty thumbnails open the same full image viewer, each with its
                // own URL.
                viewImage(serviceRequests.getBillImage());
                break;
            case R.id.ivWarranty:
                viewImage(serviceRequests.getWarrantyImage());
                break;
            case R.id.btnGenerateInvoice:
              try{
                // This repeats the status and request invoice test from setData, so each click
                // acts according to the mode the button is currently in.
                if(serviceRequests.getStatusId()==9 && serviceRequests.getRequestInvoice().equalsIgnoreCase("Y")){
                    Tools.toast(context,getResources().getString(R.string.bill_not_generated_please_wait));
                }else  if(serviceRequests.getStatusId()==9 && serviceRequests.getRequestInvoice().equalsIgnoreCase("N")){
                    try {
                        // Only the first invoice is used. An empty invoice list makes get(0) throw
                        // IndexOutOfBoundsException, which the inner catch prints, so nothing
                        // opens.
                        String url = serviceRequests.getInvoiceList().get(0).getInvoiceUrl();
                        // The URL is handed to whichever app handles ACTION_VIEW for it.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                }catch (Exception e){
                  e.printStackTrace();
              }
                break;
        }
    }

    /**
     * Opens ImageViewActivity with the raw image URL as the data extra. Any exception from
     * starting it is printed and ignored.
     */
    private void viewImage(String url){
        try{
            Intent intent=new Intent(context,ImageViewActivity.class);
            intent.putExtra("data",url);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Confirmation before the masked call request. The dialog is not cancelable by back or an
     * outside tap, so the user must pick OK or Cancel, and only OK reaches makeCall with the
     * chosen number.
     */
    private void callConfirm(final String phone) {
        setSpan(getResources().getString(R.string.confirm_dialog));
        Log.e(TAG, "callConfirm: "+phone );
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        makeCall(phone);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Asks the server to connect the user's registered mobile to the given number. No dial intent
     * is started here; the outcome only returns as a message shown by setCallResponse. Unlike the
     * other requests on this screen, it authenticates with the fixed Auth-Key header instead of
     * the user's Auth-Token.
     */
    private void makeCall(final String phone) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        // All requests on this screen go through the single shared queue from MySingleton, built
        // on the application context.
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.userCallMasking;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setCallResponse(response);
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
                headers.put("Auth-Key", tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the user id and
                // mobile are read from preferences at send time rather than when makeCall is
                // invoked.
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("from_number",new PrefManager(context).getUserMobile());
                params.put("to_number", phone);
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Zero retries: the connection request is sent once and never re-sent, even when the reply
        // is slow.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, (float) 1));
        requestQueue.add(stringRequest);
    }
    /**
     * The body holds a response field whose value is parsed again as a JSON object, and status and
     * message are read from that inner object. Both success and fail show the server message in a
     * dialog. Unauthorized and parameters_missing show it as a long toast. Any other status does
     * nothing. A missing key throws JSONException, which is only printed.
     */
    private void setCallResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                confirmCallResponse(message);
            } else if (status.equalsIgnoreCase("success")) {
                confirmCallResponse(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a server message in a dialog with a single OK button. It is not cancelable by back or
     * an outside tap.
     */
    private void confirmCallResponse(String message) {
        setSpan(message);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Unlike callConfirm, this dialog stays cancelable, so back or an outside tap dismisses it
     * without sending a request.
     */
    private void confirmPartReceivedDialog() {
        setSpan(getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        partReceived();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Posts the receipt of a part for this request, identified by the model id, together with the
     * user id and the app language, and authenticated with the user's token.
     */
    private void partReceived() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.partReceivedAtCustomerAddress;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                partResponse(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(serviceRequests.getId()));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Three seconds, one retry, multiplier 1. Volley's DefaultRetryPolicy adds the current
        // timeout times the multiplier on each retry, so the first try waits 3000 ms and the retry
        // waits 6000 ms.
        int socketTimeout = 3000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, (float) 1);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
    /**
     * On success the message is toasted, the shared modified flag is set and this screen closes.
     * Fail, parameters_missing and unauthorized only show the message and keep the screen open for
     * another try. Any other status is ignored.
     */
    private void partResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
                // The flag is set before finish so that it is already stored by the time this
                // screen closes.
                new PrefManager(context).saveIsModified(true);
                finish();
            }else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.toast(context, message);
            }  else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.toast(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelable yes/no confirmation in which only yes starts cancelRequest. Its message text
     * comes from the same confirm string used by the other confirmations.
     */
    private void confirmDialog() {
        setSpan(getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelRequest();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Posts the cancellation of this request by model id, together with the user id and language,
     * authenticated with the user's token.
     */
    private void cancelRequest() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.cancelServiceRequest;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                cancelResponse(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(serviceRequests.getId()));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Zero retries, so the cancellation is posted only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, (float) 1));
        requestQueue.add(stringRequest);

    }

    /**
     * Same envelope and status handling as partResponse. Success toasts, marks the shared data as
     * modified and closes the screen, so it is never shown again with its old status.
     */
    private void cancelResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
                new PrefManager(context).saveIsModified(true);
                finish();
            }else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.toast(context, message);
            }  else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.toast(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether the customer already rated this request, so that the rating dialog can open
     * either to add a new rating or to show the stored one. Uses the same 3000 ms timeout with one
     * retry as getDetails.
     */
    private void checkRating() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.checkReviewRating;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                checkRatingResponse(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id",String.valueOf(serviceRequests.getId()));
                params.put("provider_id", String.valueOf(serviceRequests.getProviderId()));
                // The request_type is fixed at "2", the same literal that addRating sends as type.
                params.put("request_type","2");
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        int socketTimeout = 3000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, (float) 1);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
    /**
     * unauthorized and parameters_missing show a toast. not_exists opens an empty dialog in add
     * mode. exists parses the stored ratings and opens dialogs in update mode. Any other status
     * does nothing, and a JSON error is printed.
     */
    private void checkRatingResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("not_exists")) {
                Rating ratingInfo=new Rating();
                ratingInfo.setRatingStatus(Constants.addRatingFlag);
                showRatingDialog(ratingInfo);
            } else if (status.equalsIgnoreCase("exists")) {
                // The data field is itself a JSON string that is parsed again to reach the user
                // array.
                String data = jsonObject1.getString("data");
                JSONObject jsonObject2 = new JSONObject(data);
                JSONArray jsonArray = jsonObject2.getJSONArray("user");

                // These values are declared once outside the loop. An element missing a key
                // therefore inherits the value from the element before it. This local requestId
                // shadows the field of the same name, and the field is left unchanged.
                int id = 0;
                int requestId = 0;
                float rating = 0;
                String review = NA;
                if (jsonArray != null) {
                    try {
                        if (jsonArray.length() > 0) {
                            // One Rating and one dialog are created for each array element, so an
                            // array with two entries opens two dialogs, one above the other.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                if (jsonObject3.has("id") && !jsonObject3.isNull("id")) {
                                    id = Integer.parseInt(jsonObject3.getString("id"));
                                }
                                if (jsonObject3.has("request_id") && !jsonObject3.isNull("request_id")) {
                                    requestId = Integer.parseInt(jsonObject3.getString("request_id"));
                                }
                                if (jsonObject3.has("rating") && !jsonObject3.isNull("rating")) {
                                    // The rating arrives as text and is parsed into a float for
                                    // the rating bar. A value such as "4.5" becomes 4.5.
                                    rating = Float.parseFloat(jsonObject3.getString("rating"));
                                }
                                if (jsonObject3.has("review") && !jsonObject3.isNull("review")) {
                                    review = jsonObject3.getString("review");
                                }
                                Rating ratingInfo=new Rating();
                                ratingInfo.setId(id);
                                ratingInfo.setRequestId(requestId);
                                ratingInfo.setRating(rating);
                                ratingInfo.setReview(review);
                                ratingInfo.setRatingStatus(Constants.updateRatingFlag);
                                showRatingDialog(ratingInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a fresh dialog view, so each call starts from blank inputs. Update mode fills the
     * dialog with the stored rating as read-only. Add mode shows the submit label and leaves the
     * inputs blank. The chosen mode is copied to the ratingFlag field so that the submit listener
     * sends the matching request.
     */
    private void showRatingDialog(final Rating ratingInfo) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_add_review, null);
        dialogBuilder.setCancelable(true);
        ivImage = dialogView.findViewById(R.id.ivImage);
        tvDialogName = dialogView.findViewById(R.id.tvDialogName);
        tvDialogSubName = dialogView.findViewById(R.id.tvDialogSubName);
        rbDialogAvgRating = dialogView.findViewById(R.id.rbDialogAvgRating);
        etDialogReview = dialogView.findViewById(R.id.etDialogReview);
        btnDialogCancel = dialogView.findViewById(R.id.btnDialogCancel);
        btnDialogSubmit = dialogView.findViewById(R.id.btnDialogSubmit);
        if(ratingInfo.getRatingStatus().equalsIgnoreCase(Constants.updateRatingFlag)){
            Log.e(TAG, "showRatingDialog: 1" );
            ratingFlag=Constants.updateRatingFlag;
               try {
                   btnDialogSubmit.setText(getResources().getString(R.string.update));
                   // Submit is hidden and disabled and both inputs are disabled, so a rating that
                   // already exists is only displayed.
                   btnDialogSubmit.setEnabled(false);
                   btnDialogSubmit.setVisibility(View.GONE);
                   etDialogReview.setEnabled(false);
                   rbDialogAvgRating.setEnabled(false);
                   Glide.with(context)
                           .load(ratingInfo.getProfileImage())
                           .placeholder(R.drawable.icon_user)
                           .skipMemoryCache(true)
                           .diskCacheStrategy(DiskCacheStrategy.NONE)
                           .into(ivImage);
                   // Both names come from the screen's model, not from the rating, so they reflect
                   // the request currently on screen.
                   tvDialogName.setText(getString(R.string.manager) + " : " + serviceRequests.getPartnerName());
                   tvDialogSubName.setText(getString(R.string.technician) + " : " +serviceRequests.getTechnicianName());
                   etDialogReview.setText(ratingInfo.getReview());
                   rbDialogAvgRating.setRating(ratingInfo.getRating());
               } catch (Exception e) {
                   e.printStackTrace();
               }
        }else if(ratingInfo.getRatingStatus().equalsIgnoreCase(Constants.addRatingFlag)){
            Log.e(TAG, "showRatingDialog: 2" );
            ratingFlag=Constants.addRatingFlag;
            btnDialogSubmit.setText(getResources().getString(R.string.submit));
            tvDialogName.setText(getString(R.string.manager) + " : " + serviceRequests.getPartnerName());
            tvDialogSubName.setText(getString(R.string.technician) + " : " +serviceRequests.getTechnicianName());
        }

        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        // The listeners are attached after show. They capture this dialog so that Cancel and
        // Submit dismiss the right one.
        dialog.show();

        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. The review is trimmed and the
                // rating bar value is passed on unchanged.
                dialog.dismiss();
                String review = etDialogReview.getText().toString().trim();
                float rate = rbDialogAvgRating.getRating();
                addRating(review, rate,ratingFlag,ratingInfo);
            }
        });
    }
    /**
     * Picks the add or update endpoint from ratingFlag and posts the rating and review for this
     * request and provider. Only update mode adds rating_id, taken from the Rating that
     * checkRatingResponse parsed.
     */
    private void addRating(final String review, final float rate,final String ratingFlag,final Rating ratingInfo) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url="";
        if(ratingFlag.equalsIgnoreCase(Constants.addRatingFlag)){
            url = Constants.MAIN_URL + Constants.addRatingAndReview;
        }else if(ratingFlag.equalsIgnoreCase(Constants.updateRatingFlag)){
            url = Constants.MAIN_URL + Constants.updateRatingAndReview;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                addRatingResponse(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                // Uses the model's request id text, which setDetailResponse fills from the same id
                // key as the numeric id.
                params.put("request_id",String.valueOf(serviceRequests.getRequestId()));
                params.put("provider_id", String.valueOf(serviceRequests.getProviderId()));
                // String.valueOf on a float: a rating of four and a half stars sends "4.5", and
                // four stars send "4.0".
                params.put("rating", String.valueOf(rate));
                params.put("review", review);
                params.put("type","2");
                if(ratingFlag.equalsIgnoreCase(Constants.updateRatingFlag)){
                    params.put("rating_id",String.valueOf(ratingInfo.getId()));
                }
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Zero retries, so a rating is posted once and never re-sent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, (float) 1));
        requestQueue.add(stringRequest);
    }

    /**
     * Only reports the server message. The screen is not reloaded and the modified flag is not
     * set, so nothing on screen changes after a rating.
     */
    private void addRatingResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");
            if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.toast(context, message);
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.toast(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the full details of one request by id and renders them through setDetailResponse. It
     * is the only loading path for the notification flags, and it is also used by the onResume
     * reload and by the snackbar retry.
     */
    private void getDetails(final String requestId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getMyServiceRequestsDetails;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setDetailResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
                // On error the failure is reported twice: Tools.volleyError shows its own report,
                // and a retry snackbar carries the message from Tools.error.
                String message = Tools.error(error, context);
                showSnack(message);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                // The id passed in is sent as given. Callers pass the field requestId, which holds
                // the model id or a booking_id from the intent.
                params.put("request_id", requestId);
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        int socketTimeout = 3000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, (float) 1);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the nested response envelope and rebuilds serviceRequests from the user array, then
     * shows it through setData. An empty array, a fail status or a parse error hides the detail
     * block and offers a retry snackbar. unauthorized and parameter_missing only toast. Any other
     * status leaves the screen as it was.
     */
    private void setDetailResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");
            if (status.equalsIgnoreCase("success")) {
                // The data field is a JSON string that is parsed again to reach the user array.
                String data=jsonObject1.getString("data");
                JSONObject jsonObject2=new JSONObject(data);
                JSONArray jsonArray = jsonObject2.getJSONArray("user");
                int id = 0;
                // Every text defaults to NA and every number to zero. A key that is absent or JSON
                // null keeps its default, which setData then treats as an empty value wherever it
                // tests for NA.
                String status_name = NA, request_id = NA, cust_contact = NA, cust_address = NA, google_address = NA, service_date = NA, service_time = NA, request_type = NA, service_type = NA, cust_name = NA, cust_mobile = NA, created_date = NA, product_name = NA, problem = NA, amount = NA, warranty_type = NA, issue_note = NA, warrantyImage = NA, billImage = NA, requestNo=NA,partner_name=NA,technician_name=NA,custom_service=NA,isExpired=NA;
                String payment_status = NA, part_change_remark = NA, approval_date = NA, reason = NA,technician_number=NA,partner_number=NA,requestInvoice=NA,gstNumber=NA,businessDetails=NA;
                double remaining_amount = 0;
                int status_id = 0, provider_id = 0,tsrStateId=0,tspProductId=0,tspCityId=0;

                String ship_courier_info = NA,ship_tracking_code = NA,ship_additional_info = NA, ship_created_date = NA,ship_path = NA, ship_pickup_address = NA,ship_drop_address = NA;
                String ptr_courier_info = NA,ptr_tracking_code = NA,ptr_additional_info = NA, ptr_created_date = NA,ptr_path = NA, ptr_pickup_address = NA,ptr_drop_address = NA;
                double actual_bill=0,payable_bill=0,conv_percent=0,conv_charge=0,gst_amount=0,gst_percentage=0;
                String updated_date=NA;
                String invoiceUrl=NA;
                int billId=0;

                // The accumulators live outside the loop, and serviceRequests is rebuilt for each
                // element. The last element therefore wins, and it can inherit values from earlier
                // elements for keys it lacks.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                        if (jsonObject3.has("id") && !jsonObject3.isNull("id")) {
                            // Integer.parseInt throws NumberFormatException on text that is not a
                            // whole number, such as "12.5". The catch at the end turns that into
                            // the parsing error snackbar.
                            id = Integer.parseInt(jsonObject3.getString("id"));
                        }
                        if (jsonObject3.has("tp_product_name") && !jsonObject3.isNull("tp_product_name")) {
                            product_name = jsonObject3.getString("tp_product_name");
                        }
                        if (jsonObject3.has("status_name") && !jsonObject3.isNull("status_name")) {
                            status_name = jsonObject3.getString("status_name");
                        }
                        if (jsonObject3.has("id") && !jsonObject3.isNull("id")) {
                            // The same id key is also stored as text in request_id, which
                            // addRating later sends.
                            request_id = jsonObject3.getString("id");
                        }
                        if (jsonObject3.has("tsr_customer_contact") && !jsonObject3.isNull("tsr_customer_contact")) {
                            cust_contact = jsonObject3.getString("tsr_customer_contact");
                        }
                        if (jsonObject3.has("tsr_full_address") && !jsonObject3.isNull("tsr_full_address")) {
                            cust_address = jsonObject3.getString("tsr_full_address");
                        }
                        if (jsonObject3.has("google_address") && !jsonObject3.isNull("google_address")) {
                            google_address = jsonObject3.getString("google_address");
                        }
                        if (jsonObject3.has("tsr_service_date") && !jsonObject3.isNull("tsr_service_date")) {
                            service_date = jsonObject3.getString("tsr_service_date");
                        }
                        if (jsonObject3.has("tsr_service_time") &&
                                !jsonObject3.isNull("tsr_service_time")) {
                            service_time = jsonObject3.getString("tsr_service_time");
                        }
                        if (jsonObject3.has("tsr_request_type") && !jsonObject3.isNull("tsr_request_type")) {
                            request_type = jsonObject3.getString("tsr_request_type");
                        }
                        if (jsonObject3.has("tsr_service_type") && !jsonObject3.isNull("tsr_service_type")) {
                            service_type = jsonObject3.getString("tsr_service_type");
                        }
                        if (jsonObject3.has("tsr_customer_name") && !jsonObject3.isNull("tsr_customer_name")) {
                            cust_name = jsonObject3.getString("tsr_customer_name");
                        }
                        if (jsonObject3.has("tsr_customer_contact") && !jsonObject3.isNull("tsr_customer_contact")) {
                            // The one customer contact key fills both the contact field and the
                            // mobile field of the model.
                            cust_mobile = jsonObject3.getString("tsr_customer_contact");
                        }
                        if (jsonObject3.has("tsr_created_date") && !jsonObject3.isNull("tsr_created_date")) {
                            created_date = jsonObject3.getString("tsr_created_date");
                        }
                        if (jsonObject3.has("tp_product_name") && !jsonObject3.isNull("tp_product_name")) {
                            product_name = jsonObject3.getString("tp_product_name");
                        }
                        if (jsonObject3.has("tpp_problem") && !jsonObject3.isNull("tpp_problem")) {
                            problem = jsonObject3.getString("tpp_problem");
                        }
                        if (jsonObject3.has("tsr_amount") && !jsonObject3.isNull("tsr_amount")) {
                            amount = jsonObject3.getString("tsr_amount");
                        }
                        if (jsonObject3.has("twt_warranty_type") && !jsonObject3.isNull("twt_warranty_type")) {
                            warranty_type = jsonObject3.getString("twt_warranty_type");
                        }
                        if (jsonObject3.has("tsr_issue_note") && !jsonObject3.isNull("tsr_issue_note")) {
                            issue_note = jsonObject3.getString("tsr_issue_note");
                        }
                        if (jsonObject3.has("tsr_warranty_image") && !jsonObject3.isNull("tsr_warranty_image")) {
                            warrantyImage = jsonObject3.getString("tsr_warranty_image");
                        }
                        if (jsonObject3.has("tsr_bill_image") && !jsonObject3.isNull("tsr_bill_image")) {
                            billImage = jsonObject3.getString("tsr_bill_image");
                        }
                        if (jsonObject3.has("request_number") && !jsonObject3.isNull("request_number")) {
                            requestNo = jsonObject3.getString("request_number");
                        }
                        if (jsonObject3.has("tsr_status_id") && !jsonObject3.isNull("tsr_status_id")) {
                            // This status id drives most button visibility in setData, with
                            // special handling for ids 3, 9 and 11.
                            status_id = Integer.parseInt(jsonObject3.getString("tsr_status_id"));
                        }
                        if (jsonObject3.has("tsr_provider_id") && !jsonObject3.isNull("tsr_provider_id")) {
                            provider_id = Integer.parseInt(jsonObject3.getString("tsr_provider_id"));
                        }
                        if (jsonObject3.has("tsp_fname") && !jsonObject3.isNull("tsp_fname")) {
                            partner_name = jsonObject3.getString("tsp_fname");
                        }
                        if (jsonObject3.has("tech_name") && !jsonObject3.isNull("tech_name")) {
                            technician_name = jsonObject3.getString("tech_name");
                        }
                        if (jsonObject3.has("custom_service") && !jsonObject3.isNull("custom_service")) {
                            custom_service = jsonObject3.getString("custom_service");
                        }
                        if (jsonObject3.has("tsr_is_expired") && !jsonObject3.isNull("tsr_is_expired")) {
                            isExpired = jsonObject3.getString("tsr_is_expired");
                        }
                        if (jsonObject3.has("remaining_amount") && !jsonObject3.isNull("remaining_amount")) {
                            // Double.parseDouble accepts decimal text such as "250.75".
                            // Non-numeric text throws NumberFormatException, which ends in the
                            // parsing error path.
                            remaining_amount = Double.parseDouble(jsonObject3.getString("remaining_amount"));
                        }
                        if (jsonObject3.has("tsr_state_id") && !jsonObject3.isNull("tsr_state_id")) {
                            // This value is stored as the model's part status, the value setData
                            // compares with 5 for the part received button.
                            tsrStateId = Integer.parseInt(jsonObject3.getString("tsr_state_id"));
                        }
                        if (jsonObject3.has("tsr_product_id") && !jsonObject3.isNull("tsr_product_id")) {
                            tspProductId = Integer.parseInt(jsonObject3.getString("tsr_product_id"));
                        }
                        if (jsonObject3.has("tsr_city_id") && !jsonObject3.isNull("tsr_city_id")) {
                            tspCityId = Integer.parseInt(jsonObject3.getString("tsr_city_id"));
                        }
                        if (jsonObject3.has("payment_status") && !jsonObject3.isNull("payment_status")) {
                            payment_status = jsonObject3.getString("payment_status");
                        }

                        if (jsonObject3.has("part_change_remark") && !jsonObject3.isNull("part_change_remark")) {
                            part_change_remark = jsonObject3.getString("part_change_remark");
                        }
                        if (jsonObject3.has("approval_datetime") && !jsonObject3.isNull("approval_datetime")) {
                            approval_date = jsonObject3.getString("approval_datetime");
                        }
                        if (jsonObject3.has("part_change_reason") && !jsonObject3.isNull("part_change_reason")) {
                            reason = jsonObject3.getString("part_change_reason");
                        }
                        if (jsonObject3.has("tsp_contact_number") && !jsonObject3.isNull("tsp_contact_number")) {
                            partner_number = jsonObject3.getString("tsp_contact_number");
                        }
                        if (jsonObject3.has("tech_contact") && !jsonObject3.isNull("tech_contact")) {
                            technician_number = jsonObject3.getString("tech_contact");
                        }
                        if (jsonObject3.has("request_invoice") && !jsonObject3.isNull("request_invoice")) {
                            requestInvoice = jsonObject3.getString("request_invoice");
                        }
                        if (jsonObject3.has("customer_gst_number") && !jsonObject3.isNull("customer_gst_number")) {
                            gstNumber = jsonObject3.getString("customer_gst_number");
                        }
                        if (jsonObject3.has("business_details") && !jsonObject3.isNull("business_details")) {
                            businessDetails = jsonObject3.getString("business_details");
                        }


                        // getJSONArray throws JSONException when the key is missing or does not
                        // hold an array. Each of the four nested arrays must therefore be present,
                        // or the whole parse ends in the parsing error path.
                        JSONArray jsonArray1=jsonObject3.getJSONArray("shipping_to_manufacturer");
                        List<ShipToMfr> shipToMfrsList = new ArrayList<>();
                        ShipToMfr shipToMfr = null;
                        if (jsonArray1 != null) {
                            if (jsonArray1.length() > 0) {
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObj1 = jsonArray1.getJSONObject(j);
                                    // The shipment strings are declared outside both loops, so a
                                    // later shipment without, for example, tracking_code repeats
                                    // the earlier shipment's code.
                                    if (jsonObj1.has("courier_info") && !jsonObj1.isNull("courier_info")) {
                                        ship_courier_info = jsonObj1.getString("courier_info");
                                    }
                                    if (jsonObj1.has("tracking_code") && !jsonObj1.isNull("tracking_code")) {
                                        ship_tracking_code = jsonObj1.getString("tracking_code");
                                    }
                                    if (jsonObj1.has("additional_info") && !jsonObj1.isNull("additional_info")) {
                                        ship_additional_info = jsonObj1.getString("additional_info");
                                    }
                                    if (jsonObj1.has("created_date") && !jsonObj1.isNull("created_date")) {
                                        ship_created_date = jsonObj1.getString("created_date");
                                    }
                                    if (jsonObj1.has("path") && !jsonObj1.isNull("path")) {
                                        ship_path = jsonObj1.getString("path");
                                    }
                                    if (jsonObj1.has("pickup_address") && !jsonObj1.isNull("pickup_address")) {
                                        ship_pickup_address = jsonObj1.getString("pickup_address");
                                    }
                                    if (jsonObj1.has("drop_address") && !jsonObj1.isNull("drop_address")) {
                                        ship_drop_address = jsonObj1.getString("drop_address");
                                    }
                                    shipToMfr=new ShipToMfr();
                                    shipToMfr.setCourierInfo(ship_courier_info);
                                    shipToMfr.setTrackingCode(ship_tracking_code);
                                    shipToMfr.setAdditionalInfo(ship_additional_info);
                                    shipToMfr.setCreatedDate(ship_created_date);
                                    shipToMfr.setPath(ship_path);
                                    shipToMfr.setPickupAddress(ship_pickup_address);
                                    shipToMfr.setDropAddress(ship_drop_address);
                                    // The list receives a separate instance built with the
                                    // seven-argument constructor from the same values.
                                    shipToMfrsList.add(new ShipToMfr(ship_courier_info, ship_tracking_code, ship_additional_info,ship_created_date, ship_path, ship_pickup_address,ship_drop_address));
                                }
                            }
                        }

                        JSONArray jsonArray4=jsonObject3.getJSONArray("shipping_to_partner");
                        List<ShipToPtr> shipToPtrsList = new ArrayList<>();
                        ShipToPtr shipToPtr = null;
                        if (jsonArray4 != null) {
                            if (jsonArray4.length() > 0) {
                                for (int j = 0; j < jsonArray4.length(); j++) {
                                    JSONObject jsonObj4 = jsonArray4.getJSONObject(j);
                                    if (jsonObj4.has("courier_info") && !jsonObj4.isNull("courier_info")) {
                                        // Partner shipments are parsed exactly like the
                                        // manufacturer shipments, into their own set of
                                        // carried-over strings.
                                        ptr_courier_info = jsonObj4.getString("courier_info");
                                    }
                                    if (jsonObj4.has("tracking_code") && !jsonObj4.isNull("tracking_code")) {
                                        ptr_tracking_code = jsonObj4.getString("tracking_code");
                                    }
                                    if (jsonObj4.has("additional_info") && !jsonObj4.isNull("additional_info")) {
                                        ptr_additional_info = jsonObj4.getString("additional_info");
                                    }
                                    if (jsonObj4.has("created_date") && !jsonObj4.isNull("created_date")) {
                                        ptr_created_date = jsonObj4.getString("created_date");
                                    }
                                    if (jsonObj4.has("path") && !jsonObj4.isNull("path")) {
                                        ptr_path = jsonObj4.getString("path");
                                    }
                                    if (jsonObj4.has("pickup_address") && !jsonObj4.isNull("pickup_address")) {
                                        ptr_pickup_address = jsonObj4.getString("pickup_address");
                                    }
                                    if (jsonObj4.has("drop_address") && !jsonObj4.isNull("drop_address")) {
                                        ptr_drop_address = jsonObj4.getString("drop_address");
                                    }
                                    shipToPtr=new ShipToPtr();
                                    shipToPtr.setCourierInfo(ptr_courier_info);
                                    shipToPtr.setTrackingCode(ptr_tracking_code);
                                    shipToPtr.setAdditionalInfo(ptr_additional_info);
                                    shipToPtr.setCreatedDate(ptr_created_date);
                                    shipToPtr.setPath(ptr_path);
                                    shipToPtr.setPickupAddress(ptr_pickup_address);
                                    shipToPtr.setDropAddress(ptr_drop_address);
                                    shipToPtrsList.add(new ShipToPtr(ptr_courier_info, ptr_tracking_code, ptr_additional_info,ptr_created_date, ptr_path, ptr_pickup_address,ptr_drop_address));
                                }
                            }
                        }
                        JSONArray jsonArray5=jsonObject3.getJSONArray("bill_summary");
                        List<BillSummary> billSummarysList = new ArrayList<>();
                        BillSummary billSummary = null;
                        if (jsonArray5 != null) {
                            if (jsonArray5.length() > 0) {
                                for (int j = 0; j < jsonArray5.length(); j++) {
                                    JSONObject jsonObj5 = jsonArray5.getJSONObject(j);
                                    if (jsonObj5.has("id") && !jsonObj5.isNull("id")) {
                                        // The bill fields are also declared outside the loops and
                                        // carry over between summaries. A non-numeric amount
                                        // throws NumberFormatException and aborts the parse.
                                        billId = Integer.parseInt(jsonObj5.getString("id"));
                                    }
                                    if (jsonObj5.has("actual_bill") && !jsonObj5.isNull("actual_bill")) {
                                        actual_bill = Double.parseDouble(jsonObj5.getString("actual_bill"));
                                    }
                                    if (jsonObj5.has("payable_bill") && !jsonObj5.isNull("payable_bill")) {
                                        payable_bill = Double.parseDouble(jsonObj5.getString("payable_bill"));
                                    }
                                    // The keys are read exactly as convinience_percentage and
                                    // convinience_charges; a differently spelled key would leave
                                    // the defaults in place.
                                    if (jsonObj5.has("convinience_percentage") && !jsonObj5.isNull("convinience_percentage")) {
                                        conv_percent = Double.parseDouble(jsonObj5.getString("convinience_percentage"));
                                    }
                                    if (jsonObj5.has("convinience_charges") && !jsonObj5.isNull("convinience_charges")) {
                                        conv_charge = Double.parseDouble(jsonObj5.getString("convinience_charges"));
                                    }
                                    if (jsonObj5.has("gst_amount") && !jsonObj5.isNull("gst_amount")) {
                                        gst_amount = Double.parseDouble(jsonObj5.getString("gst_amount"));
                                    }
                                    if (jsonObj5.has("gst_percentage") && !jsonObj5.isNull("gst_percentage")) {
                                        gst_percentage = Double.parseDouble(jsonObj5.getString("gst_percentage"));
                                    }
                                    if (jsonObj5.has("updated_date") && !jsonObj5.isNull("updated_date")) {
                                        updated_date = jsonObj5.getString("updated_date");
                                    }
                                    billSummary=new BillSummary();
                                    billSummary.setId(billId);
                                    billSummary.setActualBill(actual_bill);
                                    billSummary.setPayableBill(payable_bill);
                                    billSummary.setConveniencePercentage(conv_percent);
                                    billSummary.setConvenienceCharges(conv_charge);
                                    billSummary.setGstAmount(gst_amount);
                                    billSummary.setGstPercentage(gst_percentage);
                                    billSummary.setLastUpdated(updated_date);
                                    // The list receives the eight-argument constructor instance.
                                    // setData shows only the first summary.
                                    billSummarysList.add(new BillSummary(billId, actual_bill, payable_bill,conv_percent,conv_charge, gst_amount, gst_percentage,updated_date));
                                }
                            }
                        }

                        JSONArray jsonArray6=jsonObject3.getJSONArray("invoice_data");
                        List<Invoice> invoicesList = new ArrayList<>();
                        Invoice invoice = null;
                        if (jsonArray6 != null) {
                            if (jsonArray6.length() > 0) {
                                for (int j = 0; j < jsonArray6.length(); j++) {
                                    JSONObject jsonObj6 = jsonArray6.getJSONObject(j);
                                    if (jsonObj6.has("invoice_url") && !jsonObj6.isNull("invoice_url")) {
                                        // A missing invoice_url keeps the previous value, which
                                        // starts as NA. onClick opens the first URL in the list.
                                        invoiceUrl = jsonObj6.getString("invoice_url");
                                    }
                                    invoice = new Invoice();
                                    invoice.setInvoiceUrl(invoiceUrl);
                                    invoicesList.add(new Invoice(invoiceUrl));
                                }
                            }
                        }

                        // A new model replaces the previous one, so no value from an earlier fetch
                        // or from the intent survives a refetch.
                        serviceRequests = new ServiceRequests();
                        serviceRequests.setId(id);
                        serviceRequests.setProductName(product_name);
                        serviceRequests.setStatus(status_name);
                        serviceRequests.setRequestId(request_id);
                        serviceRequests.setCustContact(cust_contact);
                        serviceRequests.setCustAddress(cust_address);
                        serviceRequests.setAddress(google_address);
                        serviceRequests.setServiceDate(service_date);
                        serviceRequests.setServiceTime(service_time);
                        serviceRequests.setRequestType(request_type);
                        serviceRequests.setServiceType(service_type);
                        serviceRequests.setCustName(cust_name);
                        serviceRequests.setCustMobile(cust_mobile);
                        serviceRequests.setCreatedDate(created_date);
                        // The product name also fills the model field.
                        serviceRequests.setModel(product_name);
                        serviceRequests.setProblem(problem);
                        serviceRequests.setAmount(amount);
                        serviceRequests.setWarrantyType(warranty_type);
                        serviceRequests.setRemark(issue_note);
                        serviceRequests.setWarrantyImage(warrantyImage);
                        serviceRequests.setBillImage(billImage);
                        serviceRequests.setRequestNumber(requestNo);
                        serviceRequests.setStatusId(status_id);
                        serviceRequests.setProviderId(provider_id);
                        serviceRequests.setPartnerName(partner_name);
                        serviceRequests.setTechnicianName(technician_name);
                        serviceRequests.setCustomService(custom_service);
                        serviceRequests.setRemainingAmount(remaining_amount);
                        // The part status comes from tsr_state_id, and the model and city ids come
                        // from tsr_product_id and tsr_city_id.
                        serviceRequests.setPartStatus(tsrStateId);
                        serviceRequests.setIsExpired(isExpired);
                        serviceRequests.setModelId(tspProductId);
                        serviceRequests.setCityId(tspCityId);
                        serviceRequests.setPaymentStatus(payment_status);
                        serviceRequests.setPartChangeRemark(part_change_remark);
                        serviceRequests.setApprovalDate(approval_date);
                        serviceRequests.setReason(reason);
                        serviceRequests.setPartnerNumber(partner_number);
                        serviceRequests.setTechnicianNumber(technician_number);
                        serviceRequests.setRequestInvoice(requestInvoice);
                        serviceRequests.setGstNumber(gstNumber);
                        serviceRequests.setBusinessDetails(businessDetails);
                        serviceRequests.setShipToMfrs(shipToMfrsList);
                        serviceRequests.setShipToPtrs(shipToPtrsList);
                        serviceRequests.setBillSummaries(billSummarysList);
                        serviceRequests.setInvoiceList(invoicesList);
                    }
                } else {
                    // An empty or missing user array hides the detail block and offers a retry.
                    // Returning here skips setData, so only a real fetched model is ever rendered.
                    lytData.setVisibility(View.GONE);
                    showSnack(getResources().getString(R.string.no_data_available));
                    return;
                }
                // Reached only after a non-empty array has rebuilt serviceRequests. The block is
                // shown before setData fills it.
                lytData.setVisibility(View.VISIBLE);
                setData();
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                // A fail status both toasts the server message and replaces the detail block with
                // a retry snackbar.
                Tools.longToast(context, message);
                lytData.setVisibility(View.GONE);
                showSnack(getResources().getString(R.string.no_data_available));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            lytData.setVisibility(View.GONE);
            showSnack(getResources().getString(R.string.parsing_error));
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the bar on screen until the user acts on it or it is dismissed.
     * Retry calls getDetails with the requestId value current at the time of the tap.
     */
    private void showSnack(String message) {
        Snackbar.make(parent_view, message, Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetails(requestId);
            }
        }).show();
    }

    /**
     * Spans the whole message with the screen font. The new SpannableString replaces the shared
     * field, which the next dialog reads.
     */
    private void setSpan(String message) {
        spannableString = new SpannableString(message);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled, so the user cannot dismiss it. Every
     * request therefore dismisses it in both its success and its error listener.
     */
    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        // The dialog kept in the field is the one returned by ProgressDialog.show, so later
        // dismiss calls reach the dialog that is on screen.
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed first, so its window
        // does not outlive the activity.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {
        // Any call to isFinishing also dismisses a showing progress dialog as a side effect,
        // before the superclass answer is returned.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return super.isFinishing();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity first. For the notification flag,
        // MainActivity1 is then started in a cleared new task, making it the only screen left.
        // Every other flag takes the plain finish branch.
        super.onBackPressed();
        if (flag.equalsIgnoreCase(FROM_NOTIFICATION)) {
            Intent intent = new Intent(ServiceRequestDetailsActivity.this, MainActivity1.class);
            // NEW_TASK together with CLEAR_TASK removes every activity of the task before
            // MainActivity1 starts, so back from there leaves the app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as the back key, so the notification flag
            // leads to MainActivity1 from both.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
