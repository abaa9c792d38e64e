/*
 * Shows the full record of one installation request and lets the customer act on it: pay the bill
 * online or in cash, rate the service, track the request or technician, open the invoice and place
 * a masked call. The record arrives either as a serialized object in the launching intent or is
 * fetched from the server by request id and parsed into an InstallationRequests model; setData
 * then copies that model into the views and into the paymentStatus and finalAmount fields that the
 * payment flow reads. Every server call is a Volley POST on the shared queue that shows a progress
 * dialog first and dismisses it in both the success and error callbacks. Online payment goes
 * through three steps: create an order on the server, open the Razorpay checkout with it, then
 * report the result back through saveTransaction. Dialog and progress text is always built by
 * setSpan into the shared spannableString field, so setSpan must run before any dialog that reads
 * it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.BillDetails;
import com.evvotra.mistrichacha_customer.service_app.model.BillHistory;
import com.evvotra.mistrichacha_customer.service_app.model.InstallationRequests;
import com.evvotra.mistrichacha_customer.service_app.model.Invoice;
import com.evvotra.mistrichacha_customer.service_app.model.Rating;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultListener so that the Razorpay checkout opened from makePayment reports
 * its outcome to onPaymentSuccess and onPaymentError on this same activity.
 */
public class RequestDetailsActivity extends AppCompatActivity implements PaymentResultListener {

    private static final String TAG = "RequestDetails";
    /**
     * Holds the most recent progress dialog from startDialog. Each response and error callback
     * dismisses whatever this field points to when the callback runs, and onDestroy and
     * isFinishing dismiss it if it is still showing.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private Context context;
    /**
     * The activity's content root, used only as the anchor view for the Snackbar in showSnack.
     */
    private View parent_view;
    /**
     * Montserrat medium font, loaded in init and applied to every dialog message through setSpan.
     */
    private Typeface typeface;
    private LinearLayout lytData, lytPartner, lytBillDetails, lytBillHistory, lytPgDetails, lytTrackTechnician;
    private TextView tvRequestNo, tvRequestStatus, tvCustomerName, tvCustContact, tvProductName, tvQuantity,
            tvTotalPrice, tvCustAddress, tvAddress, tvPurchasedDate, tvInstallationDate,
            tvInstallationTime, tvRemark, tvRequestPaymentStatus, tvRequestPlacedOn, tvPartnerName,
            tvOriginalAmount, tvConveniencePercentage, tvGst, tvTotalBill, tvPaymentStatus, tvBillTxnId, tvPaidAmount, tvPaymentMode, tvPaidOn, tvTxnMode,
            tvPayUId, tvPgType, tvBankRefNo, tvErrorCode, tvErrorDescription;
    private ImageView ivBill;
    private AppCompatButton btnPayBill, btnTrackTechnician, btnRate, btnTrackRequest, btnCallTechnician,
            btnGenerateInvoice;
    /**
     * The request being shown. It comes from the intent extra or is rebuilt by setDetailResponse,
     * and it is read by setData, by every click handler and by the parameters of every server
     * call. Any click before it is set would fail on a null reference.
     */
    private InstallationRequests installationRequests;
    /**
     * Intent message key that says where the activity was opened from; getIntentData uses it to
     * choose where the data comes from, and onBackPressed uses it to choose where to go back to.
     */
    private String flag;
    /**
     * Payment status of the last bill-detail entry, copied in setData. The Pay Bill button only
     * opens the payment choice when this equals 2; any other value shows a "try later" toast.
     */
    private Integer paymentStatus = 0;
    /**
     * Bill amount of the last bill-detail entry, copied in setData. It is sent scaled by 100 when
     * creating the order, and unscaled as the amount in saveTransaction.
     */
    private double finalAmount = 0;
    /**
     * Shared message text for every progress and alert dialog. setSpan overwrites it, and a dialog
     * builder reads it at the moment the dialog is built.
     */
    private SpannableString spannableString;
    /**
     * Id of the request to fetch. It is set from the model or from the "booking_id" extra, and
     * reused by onResume and by the Snackbar retry action.
     */
    private String requestId = "";
    private TextView tvDialogName, tvDialogSubName;
    private EditText etDialogReview;
    private AppCompatRatingBar rbDialogAvgRating;
    private AppCompatButton btnDialogCancel, btnDialogSubmit;
    /**
     * Tells the submit button of the rating dialog whether to call the add or the update endpoint.
     * showRatingDialog sets it before the dialog is shown.
     */
    private String ratingFlag = "";
    private CircularImageView ivImage;

    private TextView tvRequestId, tvGstNumber, tvBusinessDetails;

    /**
     * Either "Online" or "Cash", set by the payment-choice dialogs before saveTransaction reads it
     * as the "mode" parameter.
     */
    private String paymentMode = "";

    private String dynamicHash = "";

    /**
     * Holds String.valueOf of the same Typeface, meaning its toString text. It is passed with the
     * typeface to CustomTypefaceSpan in setSpan.
     */
    private String font;

    /**
     * Sets up the screen in a fixed order. Views must be bound by init before getIntentData,
     * because getIntentData may call setData at once and write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        context = this;
        // Warms up the Razorpay checkout ahead of time, so that opening it later in makePayment
        // takes less time.
        Checkout.preload(getApplicationContext());
        init();
        getIntentData();
        setToolBar();
    }

    /**
     * Fetches the request again when PrefManager says something changed. The flag is only read
     * here and is not reset, so it stays set until other code clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (new PrefManager(context).getIsModified()) {
            getDetails(requestId);
        }
    }

    /**
     * Binds every view and attaches the button listeners. The listeners read installationRequests
     * when they are clicked, not when they are attached, so they always see the latest model
     * written by setData or setDetailResponse.
     */
    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        // android.R.id.content is the root content frame, so a Snackbar anchored here appears at
        // the bottom of the whole screen.
        parent_view = findViewById(android.R.id.content);
        lytData = findViewById(R.id.lytData);
        tvRequestId = findViewById(R.id.tvRequestId);
        tvRequestNo = findViewById(R.id.tvRequestNo);
        tvRequestStatus = findViewById(R.id.tvRequestStatus);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvCustContact = findViewById(R.id.tvCustContact);
        tvProductName = findViewById(R.id.tvProductName);
        tvQuantity = findViewById(R.id.tvQuantity);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tvCustAddress = findViewById(R.id.tvCustAddress);
        tvAddress = findViewById(R.id.tvAddress);
        tvPurchasedDate = findViewById(R.id.tvPurchasedDate);
        tvInstallationDate = findViewById(R.id.tvInstallationDate);
        tvInstallationTime = findViewById(R.id.tvInstallationTime);
        tvRemark = findViewById(R.id.tvRemark);
        tvRequestPaymentStatus = findViewById(R.id.tvRequestPaymentStatus);
        tvRequestPlacedOn = findViewById(R.id.tvRequestPlacedOn);
        tvPartnerName = findViewById(R.id.tvPartnerName);
        lytPartner = findViewById(R.id.lytPartner);
        lytBillDetails = findViewById(R.id.lytBillDetails);
        tvOriginalAmount = findViewById(R.id.tvOriginalAmount);
        tvConveniencePercentage = findViewById(R.id.tvConveniencePercentage);
        tvGst = findViewById(R.id.tvGst);
        tvTotalBill = findViewById(R.id.tvTotalBill);
        lytBillHistory = findViewById(R.id.lytBillHistory);
        lytPgDetails = findViewById(R.id.lytPgDetails);
        tvPaymentStatus = findViewById(R.id.tvPaymentStatus);
        tvBillTxnId = findViewById(R.id.tvBillTxnId);
        tvPaidAmount = findViewById(R.id.tvPaidAmount);
        tvPaymentMode = findViewById(R.id.tvPaymentMode);
        tvPaidOn = findViewById(R.id.tvPaidOn);
        tvTxnMode = findViewById(R.id.tvTxnMode);
        tvPayUId = findViewById(R.id.tvPayUId);
        tvPgType = findViewById(R.id.tvPgType);
        tvBankRefNo = findViewById(R.id.tvBankRefNo);
        tvErrorCode = findViewById(R.id.tvErrorCode);
        tvErrorDescription = findViewById(R.id.tvErrorDescription);
        ivBill = findViewById(R.id.ivBill);
        // Tapping the bill thumbnail opens the full bill image URL in ImageViewActivity.
        ivBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewImage(installationRequests.getBillImage());
            }
        });
        lytTrackTechnician = findViewById(R.id.lytTrackTechnician);
        btnPayBill = findViewById(R.id.btnPayBill);
        btnTrackTechnician = findViewById(R.id.btnTrackTechnician);
        btnRate = findViewById(R.id.btnRate);
        btnTrackRequest = findViewById(R.id.btnTrackRequest);
        btnCallTechnician = findViewById(R.id.btnCallTechnician);
        btnGenerateInvoice = findViewById(R.id.btnGenerateInvoice);

        tvGstNumber = findViewById(R.id.tvGstNumber);
        tvBusinessDetails = findViewById(R.id.tvBusinessDetails);

        // Chooses which number to call, and prefers the technician. For example, if the technician
        // number is "NA" and the partner number has 10 characters, the partner is called. If the
        // partner number is shorter than 10 characters, a "technician not assigned" toast is shown
        // instead.
        btnCallTechnician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The technician number is used only when it is not NA, not empty, and at most 10
                // characters long. Anything longer falls through to the partner branch.
                if (!installationRequests.getTechnicianNumber().equalsIgnoreCase(Constants.NA) && !installationRequests.getTechnicianNumber().equalsIgnoreCase("") && installationRequests.getTechnicianNumber().length() <= 10) {
                    String number = installationRequests.getTechnicianNumber();
                    Log.e(TAG, "onClick: 2 " + number);
                    callConfirm(number);
                } else {
                    // Partner numbers shorter than 10 characters, including "NA" and empty values,
                    // count as no one to call.
                    if (installationRequests.getPartnerNumber().length() < 10) {
                        Tools.longToast(context, getString(R.string.technician_not_assigned));
                    } else {
                        String number = installationRequests.getPartnerNumber();
                        Log.e(TAG, "onClick: 1 " + number);
                        callConfirm(number);
                    }
                }
            }
        });

        // Passes the whole serialized model to the tracking screen. Any failure to start it is
        // caught and only logged, so the tap does nothing.
        btnTrackTechnician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, TrackTechnicianActivity1.class);
                    // InstallationRequests goes into the intent as a Serializable, the same way
                    // getIntentData reads it back under the "data" key.
                    intent.putExtra("data", installationRequests);
                    intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.INSTALLATION_DETAILS_TO_TRACK_TECHNICIAN);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Asks the server first whether a rating already exists. checkRatingResponse then opens
        // the dialog in add or update mode.
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRating();
            }
        });

        // Opens request tracking with the current model and a flag that tells the next screen
        // where it was opened from.
        btnTrackRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TrackInstallationRequestActivity.class);
                intent.putExtra("data", installationRequests);
                intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.INSTALLATION_DETAILS_TO_TRACK);
                startActivity(intent);
            }
        });

        // Payment is offered only when the last bill entry's paymentStatus is 2. This is separate
        // from button visibility, which setData controls from the request payment status.
        btnPayBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paymentStatus == 2) {
                    showConfirmationDialog();
                } else {
                    Tools.toast(context, getString(R.string.error_please_try_later));
                }
            }
        });

        // With status id 5, request invoice "Y" only shows a "please wait" toast, while "N" opens
        // the first invoice URL in whatever app handles ACTION_VIEW. Other combinations do
        // nothing.
        btnGenerateInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (installationRequests.getStatusId() == 5 && installationRequests.getRequestInvoice().equalsIgnoreCase("Y")) {
                        Tools.toast(context, getResources().getString(R.string.bill_not_generated_please_wait));
                    } else if (installationRequests.getStatusId() == 5 && installationRequests.getRequestInvoice().equalsIgnoreCase("N")) {
                        // An empty invoice list makes get(0) throw. The inner catch swallows this,
                        // so the tap simply has no effect.
                        try {
                            Log.e(TAG, "onClick: " + installationRequests.getInvoiceList().get(0).getInvoiceUrl());
                            String invoiceUrl = installationRequests.getInvoiceList().get(0).getInvoiceUrl();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(invoiceUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses the data source from the flag. Opening from the request list uses the serialized
     * model directly; both notification sources fetch by "booking_id". Any other flag value loads
     * nothing. All exceptions, including a missing flag, are caught and printed.
     */
    private void getIntentData() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                flag = extras.getString(IntentFlags.INTENT_KEY_MESSAGE);
            }

            if (flag.equalsIgnoreCase(IntentFlags.INSTALLATION_REQUESTS_TO_REQUEST_DETAILS)) {
                // The list screen already holds the complete model, so no network call is made on
                // this path and the data is shown at once.
                installationRequests = (InstallationRequests) getIntent().getSerializableExtra("data");
                Log.e(TAG, "getIntentData: partner " + installationRequests.getPartnerNumber());
                Log.e(TAG, "getIntentData: tech " + installationRequests.getTechnicianNumber());
                lytData.setVisibility(View.VISIBLE);
                // Keeps requestId in step with the model so that onResume and the Snackbar retry
                // can fetch this same request again.
                requestId = String.valueOf(installationRequests.getId());
                setData();
            } else if (flag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION)) {
                Bundle extras1 = getIntent().getExtras();
                if (extras1 != null) {
                    requestId = extras1.getString("booking_id");
                    getDetails(requestId);
                }
            } else if (flag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION_LIST)) {
                Bundle extras1 = getIntent().getExtras();
                if (extras1 != null) {
                    requestId = extras1.getString("booking_id");
                    getDetails(requestId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies installationRequests into the views and decides which buttons show. It also sets the
     * paymentStatus and finalAmount fields used by the payment flow. It runs both after
     * getIntentData and after each successful fetch.
     */
    private void setData() {
        // The rate button shows only for status id 5, and track technician only for status id 3.
        // Each is explicitly hidden otherwise, so a refresh can switch them either way.
        if (installationRequests != null) {
            if (installationRequests.getStatusId() == 5) {
                btnRate.setVisibility(View.VISIBLE);
            } else {
                btnRate.setVisibility(View.GONE);
            }
            if (installationRequests.getStatusId() == 3) {
                btnTrackTechnician.setVisibility(View.VISIBLE);
            } else {
                btnTrackTechnician.setVisibility(View.GONE);
            }
        }
        // Glide loads the bill image, cropped to fill the view, with a placeholder shown while it
        // loads or if the URL cannot be loaded.
        Glide.with(context)
                .load(installationRequests.getBillImage())
                .centerCrop()
                .placeholder(R.drawable.icon_image_placeholder)
                .into(ivBill);
        tvRequestId.setText(String.valueOf(installationRequests.getId()));
        tvRequestNo.setText(installationRequests.getRequestNumber());
        tvRequestStatus.setText(installationRequests.getRequesStatus());
        tvCustomerName.setText(installationRequests.getCustName());
        tvCustContact.setText(installationRequests.getCustMobile());
        tvProductName.setText(installationRequests.getProductName());
        tvQuantity.setText(installationRequests.getQuantity());
        tvTotalPrice.setText(getResources().getString(R.string.rupee) + " " + installationRequests.getTotalPrice());
        tvCustAddress.setText(installationRequests.getCustAddress());
        tvAddress.setText(installationRequests.getAddress());
        // Dates are converted by Tools helpers, and the time goes from 24-hour to 12-hour format.
        // The exact formats are defined in Tools.
        tvPurchasedDate.setText(Tools.getymdTodmmy(installationRequests.getPurchasedDate()));
        tvInstallationDate.setText(Tools.getymdTodmmy(installationRequests.getInstallationDate()));
        tvInstallationTime.setText(Tools.get24hrto12hr(installationRequests.getInstallationTime()));
        tvRemark.setText(installationRequests.getRemark());

        // Shows the GST number unless it is empty or NA, in which case the "not provided" text is
        // shown. The same rule is applied just below to business details.
        if (!installationRequests.getGstNumber().equalsIgnoreCase("") && !installationRequests.getGstNumber().equalsIgnoreCase(null) && !installationRequests.getGstNumber().equalsIgnoreCase(Constants.NA)) {
            tvGstNumber.setText(installationRequests.getGstNumber());
        } else {
            tvGstNumber.setText(getResources().getString(R.string.not_provided));
        }
        if (!installationRequests.getBusinessDetails().equalsIgnoreCase("") && !installationRequests.getBusinessDetails().equalsIgnoreCase(null) && !installationRequests.getBusinessDetails().equalsIgnoreCase(Constants.NA)) {
            tvBusinessDetails.setText(installationRequests.getBusinessDetails());
        } else {
            tvBusinessDetails.setText(getResources().getString(R.string.not_provided));
        }

        // The partner row is hidden when no provider name is known. setDetailResponse sets the
        // name to NA unless both the first and last name fields are present.
        if (installationRequests.getProviderName().equalsIgnoreCase("") || installationRequests.getProviderName().equalsIgnoreCase(Constants.NA)) {
            lytPartner.setVisibility(View.GONE);
        } else {
            lytPartner.setVisibility(View.VISIBLE);
            tvPartnerName.setText(installationRequests.getProviderName());
        }
        // Request payment status 1 maps to "paid" and 2 to "not paid". Any other value leaves the
        // text as it was.
        if (installationRequests.getRequestPaymentStatus() == 1) {
            tvRequestPaymentStatus.setText(getString(R.string.paid));
        } else if (installationRequests.getRequestPaymentStatus() == 2) {
            tvRequestPaymentStatus.setText(getString(R.string.not_paid));
        }


        tvRequestPlacedOn.setText(Tools.getddMMyyyy(installationRequests.getCreatedDate()));

        // The call button is hidden for status ids 5 and 6. No branch here makes it visible again,
        // so it stays hidden for the rest of the activity's life once hidden.
        if (installationRequests.getStatusId() == 5 || installationRequests.getStatusId() == 6) {
            btnCallTechnician.setVisibility(View.GONE);
        }
        // Every bill entry writes the same views in turn, so with several entries only the last
        // one stays on screen. An empty list hides the section and leaves paymentStatus and
        // finalAmount at their previous values.
        if (installationRequests.getBillDetails().size() > 0) {
            lytBillDetails.setVisibility(View.VISIBLE);
            for (int i = 0; i < installationRequests.getBillDetails().size(); i++) {

                tvOriginalAmount.setText(getResources().getString(R.string.rupee) + " " + installationRequests.getBillDetails().get(i).getOriginalCharges());
                // Builds text such as "18% (₹ 45.0)": the percentage, the percent sign resource,
                // then the charge in rupees. Each double is printed with Java's default
                // double-to-string formatting.
                tvConveniencePercentage.setText(installationRequests.getBillDetails().get(i).getConviniencePercentage() + getResources().getString(R.string.percentage) + " (" + getResources().getString(R.string.rupee) + " " + installationRequests.getBillDetails().get(i).getConvinienceCharges() + ")");
                tvGst.setText(installationRequests.getBillDetails().get(i).getGstPercentage() + getResources().getString(R.string.percentage) + " (" + getResources().getString(R.string.rupee) + " " + installationRequests.getBillDetails().get(i).getGstCharges() + ")");
                tvTotalBill.setText(getResources().getString(R.string.rupee) + " " + installationRequests.getBillDetails().get(i).getBillAmount());

                // The pay button hides once the request as a whole is marked paid (value 1),
                // whatever the payment status of the individual bill.
                if (installationRequests.getRequestPaymentStatus() == 1) {
                    btnPayBill.setVisibility(View.GONE);
                } else {
                    btnPayBill.setVisibility(View.VISIBLE);
                }

                // These fields feed the pay button check and the amounts sent to the server. After
                // the loop they hold the values of the last bill entry.
                paymentStatus = installationRequests.getBillDetails().get(i).getPaymentStatus();
                finalAmount = installationRequests.getBillDetails().get(i).getBillAmount();
            }

        } else {
            lytBillDetails.setVisibility(View.GONE);
        }
        // Like bill details, each history entry overwrites the same views, so the last entry is
        // what the user sees.
        if (installationRequests.getBillHistoryList().size() > 0) {
            lytBillHistory.setVisibility(View.VISIBLE);
            for (int i = 0; i < installationRequests.getBillHistoryList().size(); i++) {
                // History status arrives as a string: "2" shows "not paid", "1" shows "paid", and
                // anything else leaves the previous text.
                if (installationRequests.getBillHistoryList().get(i).getStatus().equalsIgnoreCase("2")) {
                    tvPaymentStatus.setText(R.string.not_paid);
                } else if (installationRequests.getBillHistoryList().get(i).getStatus().equalsIgnoreCase("1")) {
                    tvPaymentStatus.setText(R.string.paid);
                }
                Log.e(TAG, "setData: paid amt" + installationRequests.getBillHistoryList().get(i).getPaidAmount());
                tvBillTxnId.setText(installationRequests.getBillHistoryList().get(i).getTxnId());
                tvPaidAmount.setText(getResources().getString(R.string.rupee) + " " + installationRequests.getBillHistoryList().get(i).getPaidAmount());
                tvPaymentMode.setText(installationRequests.getBillHistoryList().get(i).getMode());
                tvPaidOn.setText(Tools.getddMMyyyy(installationRequests.getBillHistoryList().get(i).getDate()));
                // The server's mode is compared case-insensitively with the app's localized
                // "online" string resource. Gateway fields are filled only on a match, and the
                // cash branch leaves them untouched.
                if (installationRequests.getBillHistoryList().get(i).getMode().equalsIgnoreCase(getResources().getString(R.string.online))) {
                    tvTxnMode.setText(installationRequests.getBillHistoryList().get(i).getTransactionMode());
                    tvPayUId.setText(installationRequests.getBillHistoryList().get(i).getPayuid());
                    tvPgType.setText(installationRequests.getBillHistoryList().get(i).getPgType());
                    tvBankRefNo.setText(installationRequests.getBillHistoryList().get(i).getBankRefNum());
                    tvErrorCode.setText(installationRequests.getBillHistoryList().get(i).getErrorCode());
                    tvErrorDescription.setText(installationRequests.getBillHistoryList().get(i).getErrorDescription());
                } else if (installationRequests.getBillHistoryList().get(i).getMode().equalsIgnoreCase(getResources().getString(R.string.cash))) {

                }
            }
        } else {
            lytBillHistory.setVisibility(View.GONE);
        }

        // For status id 5 the invoice button shows in both cases. With "N" its label changes to
        // the download text, which matches the click handler opening the invoice URL in that case.
        if (installationRequests.getStatusId() == 5 && installationRequests.getRequestInvoice().equalsIgnoreCase("Y")) {
            btnGenerateInvoice.setVisibility(View.VISIBLE);
        } else if (installationRequests.getStatusId() == 5 && installationRequests.getRequestInvoice().equalsIgnoreCase("N")) {
            btnGenerateInvoice.setVisibility(View.VISIBLE);
            btnGenerateInvoice.setText(getResources().getString(R.string.download_invoice));
        } else {
            btnGenerateInvoice.setVisibility(View.GONE);
        }

        Log.e(TAG, "setData: Status id " + installationRequests.getStatusId());
        Log.e(TAG, "setData: req inv " + installationRequests.getRequestInvoice());
    }

    /**
     * Installs the toolbar as the action bar, with a white background, black title and an up
     * arrow. The up arrow is handled in onOptionsItemSelected.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_request_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens ImageViewActivity with the given URL under the "data" key. Any failure to start it is
     * caught and printed.
     */
    private void viewImage(String _url) {
        try {
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("data", _url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user choose how to pay: the positive button goes online, the negative button goes
     * to a cash confirmation, and the neutral button cancels. It cannot be dismissed by tapping
     * outside, so one of these buttons must be pressed.
     */
    private void showConfirmationDialog() {
        setSpan(getResources().getString(R.string.warning_cash_payment));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.online), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The mode must be set here, before the asynchronous order flow.
                        // onPaymentSuccess later calls saveTransaction, which reads it.
                        paymentMode = "Online";
                        createPaymentOrder();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cash), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        cashConfirmDialog();
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    /**
     * A second confirmation before recording a cash payment. It has no payment id, so
     * saveTransaction is called with an empty string.
     */
    private void cashConfirmDialog() {
        setSpan(getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        paymentMode = "Cash";
                        saveTransaction("");
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * First step of online payment: asks the server to create a payment order for the amount due.
     * On success, setOrderResponse opens the checkout with that order.
     */
    private void createPaymentOrder() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.createPaymentOrderForInstallation;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setOrderResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
            }
        }) {
            // Authenticates with the user token saved in PrefManager. Only the header names are
            // logged, not their values.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            // Volley builds these form parameters when the request is sent, so they use the
            // finalAmount and installationRequests values current at that time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                int amount;
                try {
                    // Scales to a whole number with no decimals. For example, 250.75 becomes
                    // 25075.0, which the "#" pattern formats as "25075" and which parses to 25075.
                    // A bill above 21474836.47 goes past the int range and triggers the catch
                    // below.
                    amount = Integer.parseInt(new DecimalFormat("#").format(finalAmount * 100));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // If parsing fails, the amount becomes 0 and is still sent, so the server
                    // decides how to handle it.
                    amount = 0;
                }
                params.put("amount", String.valueOf(amount));
                params.put("request_id", String.valueOf(installationRequests.getId()));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Zero retries and zero added time, so a failed order request is not repeated
        // automatically. The error listener reports the failure instead.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the order result. For each entry in data.user it opens the checkout with the gateway
     * order id, amount, receipt and status. Statuses other than the four handled are ignored
     * without any message.
     */
    private void setOrderResponse(String _response) {
        try {
            JSONObject jsonObject = new JSONObject(_response);
            // "response" is read with getString and parsed again. This works whether the server
            // sends it as a nested object or as a JSON-encoded string, because getString returns
            // the object's JSON text.
            JSONObject response = new JSONObject(jsonObject.getString("response"));
            String status = response.getString("status");
            String message = response.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                // Like "response", "data" is parsed again from its string form. A missing "user"
                // array throws JSONException, which the outer catch prints.
                String data = response.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                JSONArray jsonArray = jsonObject1.getJSONArray("user");

                if (jsonArray != null) {
                    try {
                        if (jsonArray.length() > 0) {
                            // One checkout is opened for each returned order entry. A normal reply
                            // has a single entry.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject orderData = jsonArray.getJSONObject(j);
                                // Fields missing or null in the order fall back to NA, or to an
                                // amount of 0, before they are passed on.
                                String pgOrderId = Constants.NA, receipt = Constants.NA, order_status = Constants.NA;
                                int amt = 0;

                                if (orderData.has("id") && !orderData.isNull("id")) {
                                    pgOrderId = orderData.getString("id");
                                }
                                if (orderData.has("receipt") && !orderData.isNull("receipt")) {
                                    receipt = orderData.getString("receipt");
                                }
                                if (orderData.has("status") && !orderData.isNull("status")) {
                                    order_status = orderData.getString("status");
                                }
                                if (orderData.has("amount") && !orderData.isNull("amount")) {
                                    // The amount is taken from the server's order, not from
                                    // finalAmount, so the checkout charges what the server
                                    // recorded.
                                    amt = Integer.parseInt(orderData.getString("amount"));
                                }
                                makePayment(pgOrderId, String.valueOf(amt), Constants.razorPayCurrency, receipt, order_status);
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
     * Builds the checkout options from the server order and the saved user profile, then opens the
     * Razorpay checkout on this activity. The result arrives later through the
     * PaymentResultListener callbacks. The _status argument is not sent to the checkout.
     */
    private void makePayment(String _order_id, String _amount, String _currency, String _receipt, String _status) {
        final Checkout co = new Checkout();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", Constants.merchantName);
            jsonObject.put("description", _receipt);
            jsonObject.put("order_id", _order_id);
            jsonObject.put("currency", _currency);
            jsonObject.put("amount", _amount);
            // Prefill values come from PrefManager. They are stored as flat keys whose names
            // contain dots.
            jsonObject.put("prefill.name", new PrefManager(context).getUserName());
            jsonObject.put("prefill.email", new PrefManager(context).getUserEmail());
            jsonObject.put("prefill.contact", new PrefManager(context).getUserMobile());
            Log.e(TAG, "makePayment: params");
            co.open(this, jsonObject);
        } catch (Exception e) {
            // If the options cannot be built or the checkout cannot open, this is only logged. The
            // user sees no message and the payment flow stops here.
            Log.e(TAG, "startRazorPay: " + e);
        }
    }

    /**
     * The gateway's payment id is passed on, so the server records the online payment against the
     * mode set earlier.
     */
    @Override
    public void onPaymentSuccess(String s) {
        saveTransaction(s);
    }

    /**
     * Shows the gateway's error text as a toast. Nothing is sent to the server, and the bill stays
     * unpaid.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Tools.longToast(context, s);
    }

    /**
     * Final step for both payment modes: records the payment with the server. On success,
     * setResponse restarts the main screen.
     */
    private void saveTransaction(String _payment_id) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.receivePaymentForInstallationRequest;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(installationRequests.getId()));
                // Unlike the order request, this amount is not scaled. A finalAmount of 250.75 is
                // sent as "250.75".
                params.put("amount", String.valueOf(finalAmount));
                params.put("mode", paymentMode);
                // The gateway payment id for online payments, or an empty string for cash.
                params.put("payment_id", _payment_id);
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Handles the outcome of saving the payment. Every listed status shows the server message.
     * Only "success" goes on to replace the whole task with the main screen, so this screen and
     * the back stack are cleared.
     */
    private void setResponse(String _response) {
        try {
            JSONObject jsonObject = new JSONObject(_response);
            JSONObject response = new JSONObject(jsonObject.getString("response"));
            String status = response.getString("status");
            String message = response.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
                Intent intent = new Intent(context, MainActivity1.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the user has already rated this request. The reply decides whether
     * the rating dialog adds a new rating or edits the existing one.
     */
    private void checkRating() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.checkReviewRating;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(installationRequests.getId()));
                params.put("provider_id", String.valueOf(installationRequests.getProviderId()));
                // Request type "1" is sent as given. addRating sends a matching "type" of "1".
                params.put("request_type", "1");
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * "not_exists" opens an empty add dialog, and "exists" opens an update dialog filled with the
     * stored rating. This handler checks for "parameters_missing", while the order and details
     * handlers check for "parameter_missing".
     */
    private void checkRatingResponse(String _response) {
        try {
            JSONObject jsonObject = new JSONObject(_response);
            JSONObject response = new JSONObject(jsonObject.getString("response"));
            String status = response.getString("status");
            String message = response.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("not_exists")) {
                // A new Rating with only the add flag set. The id, rating and review keep whatever
                // defaults the Rating class has.
                Rating rating = new Rating();
                rating.setRatingStatus(Constants.addRatingFlag);
                showRatingDialog(rating);
            } else if (status.equalsIgnoreCase("exists")) {
                String data = response.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                JSONArray jsonArray = jsonObject1.getJSONArray("user");

                // Declared outside the loop. A field missing from one entry keeps the value from
                // the entry before it, or the defaults of 0 and NA.
                int id = 0, request_id = 0;
                float rating = 0;
                String _review = Constants.NA;

                if (jsonArray != null) {
                    try {
                        if (jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject ratingData = jsonArray.getJSONObject(j);

                                if (ratingData.has("id") && !ratingData.isNull("id")) {
                                    id = Integer.parseInt(ratingData.getString("id"));
                                }
                                if (ratingData.has("request_id") && !ratingData.isNull("request_id")) {
                                    request_id = Integer.parseInt(ratingData.getString("request_id"));
                                }
                                if (ratingData.has("rating") && !ratingData.isNull("rating")) {
                                    rating = Float.parseFloat(ratingData.getString("rating"));
                                }
                                if (ratingData.has("review") && !ratingData.isNull("review")) {
                                    _review = ratingData.getString("review");
                                }

                                Rating rating1 = new Rating();
                                rating1.setId(id);
                                rating1.setRequestId(request_id);
                                rating1.setRating(rating);
                                rating1.setReview(_review);
                                rating1.setRatingStatus(Constants.updateRatingFlag);
                                // One dialog is shown for each entry in the array.
                                showRatingDialog(rating1);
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
     * Builds the review dialog from a custom layout. In update mode it fills in the stored review
     * and rating and keeps submit disabled until the rating bar changes. In add mode submit starts
     * enabled. Cancel only closes the dialog.
     */
    private void showRatingDialog(Rating _rating) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // The view is inflated with a null parent because the AlertDialog becomes its container
        // when setView is called below.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_review, null);
        alertDialogBuilder.setCancelable(true);

        ivImage = dialogView.findViewById(R.id.ivImage);
        tvDialogName = dialogView.findViewById(R.id.tvDialogName);
        tvDialogSubName = dialogView.findViewById(R.id.tvDialogSubName);
        rbDialogAvgRating = dialogView.findViewById(R.id.rbDialogAvgRating);
        etDialogReview = dialogView.findViewById(R.id.etDialogReview);
        btnDialogCancel = dialogView.findViewById(R.id.btnDialogCancel);
        btnDialogSubmit = dialogView.findViewById(R.id.btnDialogSubmit);

        // ratingFlag is stored in the field because the submit listener added later reads it, and
        // not the parameter, to choose the endpoint.
        if (_rating.getRatingStatus().equalsIgnoreCase(Constants.updateRatingFlag)) {
            Log.e(TAG, "showRatingDialog: 1");
            ratingFlag = Constants.updateRatingFlag;
            try {
                btnDialogSubmit.setText(getResources().getString(R.string.update));
                btnDialogSubmit.setEnabled(false);
                // The profile image skips both the memory and disk caches, so it is loaded fresh
                // each time the dialog opens.
                Glide.with(context)
                        .load(_rating.getProfileImage())
                        .placeholder(R.drawable.icon_user)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(ivImage);
                tvDialogName.setText(getString(R.string.business_name) + " : " + installationRequests.getBusinessName());
                tvDialogSubName.setText(getString(R.string.technician) + " : " + installationRequests.getTechnicianName());
                etDialogReview.setText(_rating.getReview());
                rbDialogAvgRating.setRating(_rating.getRating());
                // Any change to the rating bar enables update. Editing only the review text does
                // not enable it.
                rbDialogAvgRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        btnDialogSubmit.setEnabled(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (_rating.getRatingStatus().equalsIgnoreCase(Constants.addRatingFlag)) {
            Log.e(TAG, "showRatingDialog: 2");
            ratingFlag = Constants.addRatingFlag;
            btnDialogSubmit.setText(getResources().getString(R.string.submit));
            tvDialogName.setText(getString(R.string.business_name) + " : " + installationRequests.getBusinessName());
            tvDialogSubName.setText(getString(R.string.technician) + " : " + installationRequests.getTechnicianName());
        }
        // The dialog must be created and shown before the button listeners are attached, because
        // those listeners close over alertDialog.
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts. The values are read from the
                // views, which stay usable after dismiss.
                alertDialog.dismiss();
                String _review = etDialogReview.getText().toString().trim();
                float _rate = rbDialogAvgRating.getRating();
                addRating(_review, _rate, ratingFlag, _rating);
            }
        });
    }

    /**
     * Sends a new or changed rating. The endpoint depends on _flag, and a flag matching neither
     * constant leaves the URL empty. The rating is sent as a float string, for example 4.5 becomes
     * "4.5". The review is trimmed by the caller.
     */
    private void addRating(String _review, float _rate, String _flag, Rating _rating) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = "";
        if (_flag.equalsIgnoreCase(Constants.addRatingFlag)) {
            url = Constants.MAIN_URL + Constants.addRatingAndReview;
        } else if (_flag.equalsIgnoreCase(Constants.updateRatingFlag)) {
            url = Constants.MAIN_URL + Constants.updateRatingAndReview;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(installationRequests.getId()));
                params.put("provider_id", String.valueOf(installationRequests.getProviderId()));
                params.put("rating", String.valueOf(_rate));
                params.put("review", _review);
                params.put("type", "1");
                // Only updates send "rating_id", taken from the Rating that checkRatingResponse
                // built from the server's record.
                if (_flag.equalsIgnoreCase(Constants.updateRatingFlag)) {
                    params.put("rating_id", String.valueOf(_rating.getId()));
                }
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Each outcome only shows the server message: success and fail as long toasts, the other two
     * as short toasts. The screen is not refreshed after a rating is added or updated.
     */
    private void addRatingResponse(String _response) {
        try {
            JSONObject jsonObject = new JSONObject(_response);
            JSONObject response = new JSONObject(jsonObject.getString("response"));
            String status = response.getString("status");
            String message = response.getString("message");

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
     * Fetches the full request record by id. It runs for notification launches, from onResume when
     * PrefManager reports a change, and from the Snackbar retry.
     */
    private void getDetails(String _requestId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.getCustomerInstallationRequestsDetails;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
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
                // On a network error, besides the shared error handling, an indefinite Snackbar
                // with a retry action appears. The text comes from Tools.error.
                showSnack(Tools.error(error, context));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                // The id is sent as given. From a notification it is the "booking_id" extra, which
                // may be null if the extra is missing.
                params.put("request_id", _requestId);
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // This is the only request here with a timeout (10 s) and Volley's default retry count. A
        // detail fetch is repeated automatically, while payment and rating calls are not.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the details reply into a new InstallationRequests, including its bill details, bill
     * history and invoice lists, then shows it through setData. Any absent or null scalar field
     * defaults to NA or 0. An empty "user" array hides the data and offers a retry Snackbar.
     */
    private void setDetailResponse(String _response) {
        try {
            JSONObject jsonObject = new JSONObject(_response);
            JSONObject response = new JSONObject(jsonObject.getString("response"));
            String status = response.getString("status");
            String message = response.getString("message");

            if (status.equalsIgnoreCase("success")) {

                String data = response.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                JSONArray jsonArray = jsonObject1.getJSONArray("user");

                // Text defaults: NA wherever the server leaves a field out. These variables live
                // outside the loops and are reset at the start of each entry.
                String custName = Constants.NA, custMobile = Constants.NA, custAddress = Constants.NA, address = Constants.NA,
                        dealerName = Constants.NA, providerName = Constants.NA, technicianName = Constants.NA, installationDate = Constants.NA,
                        installationTime = Constants.NA, productName = Constants.NA, purchasedDate = Constants.NA, quantity = Constants.NA,
                        totalPrice = Constants.NA, requestStatus = Constants.NA, remark = Constants.NA, createdDate = Constants.NA,
                        requestNumber = Constants.NA, billImage = Constants.NA, businessName = Constants.NA, partnerNumber = Constants.NA,
                        technicianNumber = Constants.NA, requestInvoice = Constants.NA, gstNumber = Constants.NA, businessDetails = Constants.NA,
                        billTxnId = Constants.NA, billPaymentMode = Constants.NA, isPaid = Constants.NA, billCreatedDate = Constants.NA,
                        historyStatus = Constants.NA, historyTxnId = Constants.NA, paidAmount = Constants.NA, invoiceUrl = Constants.NA,
                        historyMode = Constants.NA, historyDate = Constants.NA, transactionMode = Constants.NA, payuId = Constants.NA,
                        pgType = Constants.NA, bankRefNum = Constants.NA, errorCode = Constants.NA, errorDescription = Constants.NA;
                // Bill amounts are parsed as doubles. A missing amount stays 0, which then flows
                // into finalAmount through setData.
                double billAmount = 0, originalCharges = 0, receivedPayment = 0, conviniencePercentage = 0, convinienceCharges = 0, gstCharges = 0, gstPercentage = 0, withoutGst = 0;

                int id = 0, requestPaymentStatus = 0, statusId = 0, providerId = 0, billId = 0, billRequestId = 0, billPaymentStatus = 0;

                List<BillDetails> billDetailses = null;
                List<BillHistory> billHistories = null;
                List<Invoice> invoices = null;

                if (jsonArray != null) {
                    try {
                        if (jsonArray.length() > 0) {
                            // Each entry replaces installationRequests, so with several entries
                            // the last one is shown and paid against.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                                // Resets the request-level fields so one entry's values cannot
                                // leak into the next.
                                custName = custMobile = custAddress = address = dealerName = providerName = technicianName = installationDate = installationTime = productName = purchasedDate = quantity = Constants.NA;
                                totalPrice = requestStatus = remark = createdDate = requestNumber = billImage = businessName = partnerNumber = technicianNumber = requestInvoice = gstNumber = businessDetails = Constants.NA;
                                id = requestPaymentStatus = statusId = providerId = 0;
                                if (jsonObject2.has("id") && !jsonObject2.isNull("id")) {
                                    id = Integer.parseInt(jsonObject2.getString("id"));
                                }
                                custName = jsonObject2.has("tir_customer_name") && !jsonObject2.isNull("tir_customer_name") ? jsonObject2.getString("tir_customer_name") : custName;
                                custMobile = jsonObject2.has("tir_customer_mobile") && !jsonObject2.isNull("tir_customer_mobile") ? jsonObject2.getString("tir_customer_mobile") : custMobile;
                                custAddress = jsonObject2.has("tir_full_address") && !jsonObject2.isNull("tir_full_address") ? jsonObject2.getString("tir_full_address") : custAddress;
                                address = jsonObject2.has("google_address") && !jsonObject2.isNull("google_address") ? jsonObject2.getString("google_address") : address;
                                dealerName = jsonObject2.has("td_fname") && !jsonObject2.isNull("td_fname") ? jsonObject2.getString("td_fname") : dealerName;
                                // The provider name is set only when both the first and last name
                                // are present and non-null, joined by a space. If either is
                                // missing it stays NA, and setData then hides the partner row.
                                providerName = jsonObject2.has("tsp_fname")
                                        && jsonObject2.has("tsp_lname")
                                        && !jsonObject2.isNull("tsp_fname")
                                        && !jsonObject2.isNull("tsp_lname")
                                        ? jsonObject2.getString("tsp_fname") + " " + jsonObject2.getString("tsp_lname") : providerName;
                                technicianName = jsonObject2.has("technician_name") && !jsonObject2.isNull("technician_name") ? jsonObject2.getString("technician_name") : technicianName;
                                installationDate = jsonObject2.has("tir_installation_date") && !jsonObject2.isNull("tir_installation_date") ? jsonObject2.getString("tir_installation_date") : installationDate;
                                installationTime = jsonObject2.has("tir_installation_time") && !jsonObject2.isNull("tir_installation_time") ? jsonObject2.getString("tir_installation_time") : installationTime;
                                productName = jsonObject2.has("tp_product_name") && !jsonObject2.isNull("tp_product_name") ? jsonObject2.getString("tp_product_name") : productName;
                                purchasedDate = jsonObject2.has("tir_date_of_purchase") && !jsonObject2.isNull("tir_date_of_purchase") ? jsonObject2.getString("tir_date_of_purchase") : purchasedDate;
                                quantity = jsonObject2.has("tir_quantity") && !jsonObject2.isNull("tir_quantity") ? jsonObject2.getString("tir_quantity") : quantity;
                                totalPrice = jsonObject2.has("installation_charges") && !jsonObject2.isNull("installation_charges") ? jsonObject2.getString("installation_charges") : totalPrice;
                                requestStatus = jsonObject2.has("tis_status") && !jsonObject2.isNull("tis_status") ? jsonObject2.getString("tis_status") : requestStatus;
                                remark = jsonObject2.has("tir_remark") && !jsonObject2.isNull("tir_remark") ? jsonObject2.getString("tir_remark") : remark;
                                createdDate = jsonObject2.has("tir_created_date") && !jsonObject2.isNull("tir_created_date") ? jsonObject2.getString("tir_created_date") : createdDate;
                                requestNumber = jsonObject2.has("request_number") && !jsonObject2.isNull("request_number") ? jsonObject2.getString("request_number") : requestNumber;
                                billImage = jsonObject2.has("bill_image") && !jsonObject2.isNull("bill_image") ? jsonObject2.getString("bill_image") : billImage;
                                // Numeric fields arrive as strings and are converted with
                                // Integer.parseInt.
                                requestPaymentStatus = jsonObject2.has("payment_status") && !jsonObject2.isNull("payment_status") ? Integer.parseInt(jsonObject2.getString("payment_status")) : requestPaymentStatus;
                                statusId = jsonObject2.has("tir_status") && !jsonObject2.isNull("tir_status") ? Integer.parseInt(jsonObject2.getString("tir_status")) : statusId;
                                providerId = jsonObject2.has("tir_service_provider") && !jsonObject2.isNull("tir_service_provider") ? Integer.parseInt(jsonObject2.getString("tir_service_provider")) : providerId;
                                businessName = jsonObject2.has("tsp_business_name") && !jsonObject2.isNull("tsp_business_name") ? jsonObject2.getString("tsp_business_name") : businessName;
                                partnerNumber = jsonObject2.has("tsp_contact_number") && !jsonObject2.isNull("tsp_contact_number") ? jsonObject2.getString("tsp_contact_number") : partnerNumber;
                                technicianNumber = jsonObject2.has("technician_contact_number") && !jsonObject2.isNull("technician_contact_number") ? jsonObject2.getString("technician_contact_number") : technicianNumber;
                                requestInvoice = jsonObject2.has("request_invoice") && !jsonObject2.isNull("request_invoice") ? jsonObject2.getString("request_invoice") : requestInvoice;

                                gstNumber = jsonObject2.has("customer_gst_number") && !jsonObject2.isNull("customer_gst_number") ? jsonObject2.getString("customer_gst_number") : gstNumber;
                                businessDetails = jsonObject2.has("business_details") && !jsonObject2.isNull("business_details") ? jsonObject2.getString("business_details") : businessDetails;

                                // getJSONArray throws if "bill_details" is missing or not an
                                // array. The inner catch then prints the error and skips setData,
                                // so the previous data stays on screen.
                                JSONArray billDetails = jsonObject2.getJSONArray("bill_details");
                                billDetailses = new ArrayList<>();
                                if (billDetails != null) {
                                    if (billDetails.length() > 0) {
                                        for (int h = 0; h < billDetails.length(); h++) {
                                            JSONObject jsonObject3 = billDetails.getJSONObject(h);
                                            // Clears each bill field before reading an entry, so a
                                            // field absent from one entry shows as NA or 0 instead
                                            // of the previous bill's value.
                                            billTxnId = billPaymentMode = isPaid = billCreatedDate = Constants.NA;
                                            billAmount = originalCharges = receivedPayment = conviniencePercentage = convinienceCharges = gstCharges = gstPercentage = withoutGst = 0;
                                            billId = billRequestId = billPaymentStatus = 0;

                                            billId = jsonObject3.has("id") && !jsonObject3.isNull("id") ? Integer.parseInt(jsonObject3.getString("id")) : billId;
                                            billRequestId = jsonObject3.has("request_id") && !jsonObject3.isNull("request_id") ? Integer.parseInt(jsonObject3.getString("request_id")) : billRequestId;
                                            billTxnId = jsonObject3.has("txn_id") && !jsonObject3.isNull("txn_id") ? jsonObject3.getString("txn_id") : billTxnId;
                                            billAmount = jsonObject3.has("bill_amount") && !jsonObject3.isNull("bill_amount") ? Double.parseDouble(jsonObject3.getString("bill_amount")) : billAmount;
                                            originalCharges = jsonObject3.has("original_charges") && !jsonObject3.isNull("original_charges") ? Double.parseDouble(jsonObject3.getString("original_charges")) : originalCharges;
                                            billPaymentMode = jsonObject3.has("payment_mode") && !jsonObject3.isNull("payment_mode") ? jsonObject3.getString("payment_mode") : billPaymentMode;
                                            receivedPayment = jsonObject3.has("received_payment") && !jsonObject3.isNull("received_payment") ? Double.parseDouble(jsonObject3.getString("received_payment")) : receivedPayment;
                                            isPaid = jsonObject3.has("is_paid") && !jsonObject3.isNull("is_paid") ? jsonObject3.getString("is_paid") : isPaid;
                                            billCreatedDate = jsonObject3.has("created_date") && !jsonObject3.isNull("created_date") ? jsonObject3.getString("created_date") : billCreatedDate;
                                            billPaymentStatus = jsonObject3.has("payment_status") && !jsonObject3.isNull("payment_status") ? Integer.parseInt(jsonObject3.getString("payment_status")) : billPaymentStatus;
                                            conviniencePercentage = jsonObject3.has("convinience_percentage") && !jsonObject3.isNull("convinience_percentage") ? Double.parseDouble(jsonObject3.getString("convinience_percentage")) : conviniencePercentage;
                                            convinienceCharges = jsonObject3.has("convinience_charges") && !jsonObject3.isNull("convinience_charges") ? Double.parseDouble(jsonObject3.getString("convinience_charges")) : convinienceCharges;
                                            gstCharges = jsonObject3.has("gst_charges") && !jsonObject3.isNull("gst_charges") ? Double.parseDouble(jsonObject3.getString("gst_charges")) : gstCharges;
                                            gstPercentage = jsonObject3.has("gst_percentage") && !jsonObject3.isNull("gst_percentage") ? Double.parseDouble(jsonObject3.getString("gst_percentage")) : gstPercentage;
                                            withoutGst = jsonObject3.has("without_gst") && !jsonObject3.isNull("without_gst") ? Double.parseDouble(jsonObject3.getString("without_gst")) : withoutGst;

                                            BillDetails billDetails1 = new BillDetails();
                                            billDetails1.setId(billId);
                                            billDetails1.setRequestId(billRequestId);
                                            billDetails1.setTxnId(billTxnId);
                                            billDetails1.setBillAmount(billAmount);
                                            billDetails1.setOriginalCharges(originalCharges);
                                            billDetails1.setPaymentMode(billPaymentMode);
                                            billDetails1.setReceivedPayment(receivedPayment);
                                            billDetails1.setIsPaid(isPaid);
                                            billDetails1.setCreatedDate(billCreatedDate);
                                            billDetails1.setPaymentStatus(billPaymentStatus);
                                            billDetails1.setConviniencePercentage(conviniencePercentage);
                                            billDetails1.setConvinienceCharges(convinienceCharges);
                                            billDetails1.setGstCharges(gstCharges);
                                            billDetails1.setGstPercentage(gstPercentage);
                                            billDetails1.setWithoutGst(withoutGst);
                                            // The list receives a BillDetails built through the
                                            // constructor from the same parsed values.
                                            billDetailses.add(new BillDetails(billId, billRequestId, billPaymentStatus, conviniencePercentage, gstPercentage, billAmount, originalCharges, receivedPayment, convinienceCharges, gstCharges, withoutGst, billTxnId, billPaymentMode, isPaid, billCreatedDate));

                                        }
                                    }
                                }

                                // Same rules as bill details: the key must be present, and each
                                // entry's fields are reset before reading.
                                JSONArray billHistory = jsonObject2.getJSONArray("bill_history");
                                billHistories = new ArrayList<>();
                                if (billHistory != null) {
                                    if (billHistory.length() > 0) {
                                        for (int n = 0; n < billHistory.length(); n++) {
                                            JSONObject jsonObject5 = billHistory.getJSONObject(n);
                                            historyStatus = historyTxnId = paidAmount = historyMode = historyDate = Constants.NA;
                                            transactionMode = payuId = pgType = bankRefNum = errorCode = errorDescription = Constants.NA;

                                            historyStatus = jsonObject5.has("payment_status") && !jsonObject5.isNull("payment_status") ? jsonObject5.getString("payment_status") : historyStatus;
                                            historyTxnId = jsonObject5.has("txn_id") && !jsonObject5.isNull("txn_id") ? jsonObject5.getString("txn_id") : historyTxnId;
                                            paidAmount = jsonObject5.has("received_payment") && !jsonObject5.isNull("received_payment") ? jsonObject5.getString("received_payment") : paidAmount;
                                            historyMode = jsonObject5.has("payment_mode") && !jsonObject5.isNull("payment_mode") ? jsonObject5.getString("payment_mode") : historyMode;
                                            historyDate = jsonObject5.has("created_date") && !jsonObject5.isNull("created_date") ? jsonObject5.getString("created_date") : historyDate;

                                            transactionMode = jsonObject5.has("method") && !jsonObject5.isNull("method") ? jsonObject5.getString("method") : transactionMode;
                                            payuId = jsonObject5.has("payu_id") && !jsonObject5.isNull("payu_id") ? jsonObject5.getString("payu_id") : payuId;
                                            pgType = jsonObject5.has("pg_type") && !jsonObject5.isNull("pg_type") ? jsonObject5.getString("pg_type") : pgType;
                                            bankRefNum = jsonObject5.has("bank_ref_num") && !jsonObject5.isNull("bank_ref_num") ? jsonObject5.getString("bank_ref_num") : bankRefNum;
                                            errorCode = jsonObject5.has("error_code") && !jsonObject5.isNull("error_code") ? jsonObject5.getString("error_code") : errorCode;
                                            errorDescription = jsonObject5.has("error_description") && !jsonObject5.isNull("error_description") ? jsonObject5.getString("error_description") : errorDescription;

                                            BillHistory billHistory1 = new BillHistory();
                                            billHistory1.setStatus(historyStatus);
                                            billHistory1.setTxnId(historyTxnId);
                                            billHistory1.setPaidAmount(paidAmount);
                                            billHistory1.setMode(historyMode);
                                            billHistory1.setDate(historyDate);

                                            billHistory1.setTransactionMode(transactionMode);
                                            billHistory1.setPayuid(payuId);
                                            billHistory1.setPgType(pgType);
                                            billHistory1.setBankRefNum(bankRefNum);
                                            billHistory1.setErrorCode(errorCode);
                                            billHistory1.setErrorDescription(errorDescription);

                                            // History entries keep the server's order. setData
                                            // shows the last one.
                                            billHistories.add(new BillHistory(historyStatus, historyTxnId, paidAmount, historyMode, historyDate, transactionMode, payuId, pgType, bankRefNum, errorCode, errorDescription));

                                        }
                                    }
                                }

                                // Invoice URLs are kept in server order. The invoice button opens
                                // only the first one.
                                JSONArray invoiceData = jsonObject2.getJSONArray("invoice_data");
                                invoices = new ArrayList<>();
                                if (invoiceData != null) {
                                    if (invoiceData.length() > 0) {
                                        for (int n = 0; n < invoiceData.length(); n++) {
                                            JSONObject jsonObject6 = invoiceData.getJSONObject(n);
                                            invoiceUrl = Constants.NA;

                                            invoiceUrl = jsonObject6.has("invoice_url") && !jsonObject6.isNull("invoice_url") ? jsonObject6.getString("invoice_url") : invoiceUrl;

                                            Invoice invoice = new Invoice();
                                            invoice.setInvoiceUrl(invoiceUrl);
                                            invoices.add(new Invoice(invoiceUrl));
                                        }
                                    }
                                }

                                // A new model replaces the old one, so a reference held from the
                                // intent extra no longer affects what is shown.
                                installationRequests = new InstallationRequests();
                                installationRequests.setId(id);
                                installationRequests.setCustName(custName);
                                installationRequests.setCustMobile(custMobile);
                                installationRequests.setCustAddress(custAddress);
                                installationRequests.setAddress(address);
                                installationRequests.setDealerName(dealerName);
                                installationRequests.setProviderName(providerName);
                                installationRequests.setTechnicianName(technicianName);
                                installationRequests.setInstallationDate(installationDate);
                                installationRequests.setInstallationTime(installationTime);
                                installationRequests.setProductName(productName);
                                installationRequests.setPurchasedDate(purchasedDate);
                                installationRequests.setQuantity(quantity);
                                installationRequests.setTotalPrice(totalPrice);
                                installationRequests.setRequesStatus(requestStatus);
                                installationRequests.setRemark(remark);
                                // Technician coordinates are set to 0, since this reply carries no
                                // location.
                                installationRequests.setTechnicianLat(0);
                                installationRequests.setTechnicianLon(0);
                                installationRequests.setCreatedDate(createdDate);
                                installationRequests.setRequestNumber(requestNumber);
                                installationRequests.setStatusId(statusId);
                                installationRequests.setProviderId(providerId);
                                installationRequests.setBillImage(billImage);
                                installationRequests.setRequestPaymentStatus(requestPaymentStatus);
                                installationRequests.setBusinessName(businessName);
                                installationRequests.setPartnerNumber(partnerNumber);
                                installationRequests.setTechnicianNumber(technicianNumber);
                                installationRequests.setRequestInvoice(requestInvoice);
                                installationRequests.setGstNumber(gstNumber);
                                installationRequests.setBusinessDetails(businessDetails);
                                installationRequests.setBillDetails(billDetailses);
                                installationRequests.setBillHistoryList(billHistories);
                                installationRequests.setInvoiceList(invoices);
                            }
                            // The layout is shown and filled only after the whole array parses
                            // without a JSONException.
                            lytData.setVisibility(View.VISIBLE);
                            setData();
                        } else {
                            // An empty "user" array hides the details and offers a retry.
                            lytData.setVisibility(View.GONE);
                            showSnack(getResources().getString(R.string.no_data_available));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                // A "fail" status shows the message and also hides the data with a retry Snackbar.
                // "unauthorized" and "parameter_missing" only show a toast.
                Tools.longToast(context, message);
                lytData.setVisibility(View.GONE);
                showSnack(getResources().getString(R.string.no_data_available));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm before dialing through the server. It cannot be cancelled by
     * tapping outside; OK calls makeCall and Cancel only closes the dialog.
     */
    private void callConfirm(String _to) {
        setSpan(getResources().getString(R.string.confirm_dialog));
        Log.e(TAG, "callConfirm: " + _to);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        makeCall(_to);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Asks the server to connect the user's own mobile number with _to through the call-masking
     * endpoint. The server's reply text is then shown by confirmCallResponse.
     */
    private void makeCall(String _to) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.userCallMasking;
        Log.e(TAG, "makeCall: url " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                // Unlike the other requests, this one authenticates with a fixed key from
                // Constants and not with the user token.
                headers.put("Auth-Key", Constants.tempAuthKey);
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                // The calling side is the mobile number saved in PrefManager for the signed-in
                // user.
                params.put("from_number", new PrefManager(context).getUserMobile());
                params.put("to_number", _to);
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Both "fail" and "success" show the server message in a dialog that needs an OK. The other
     * two statuses use a toast.
     */
    private void setCallResponse(String _response) {
        try {
            JSONObject jsonObject = new JSONObject(_response);
            JSONObject response = new JSONObject(jsonObject.getString("response"));
            String status = response.getString("status");
            String message = response.getString("message");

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
     * Shows the server message in the app font. The dialog can only be closed with OK.
     */
    private void confirmCallResponse(String _message) {
        setSpan(_message);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * An indefinite Snackbar stays until the user taps retry, which fetches requestId again
     * through getDetails.
     */
    private void showSnack(String message) {
        Snackbar.make(parent_view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDetails(requestId);
                    }
                })
                .show();
    }

    /**
     * Applies the app typeface across the whole text, from 0 to its length.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking on the span.
     */
    private void setSpan(String _value) {
        spannableString = new SpannableString(_value);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The first assignment is replaced right away by the dialog that ProgressDialog.show returns.
     * That dialog is indeterminate, not cancelable, and shows whatever spannableString currently
     * holds.
     */
    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    /**
     * Dismisses a progress dialog still on screen before the window is destroyed. Otherwise a
     * reply that arrives late would leave it attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Each time anyone asks whether the activity is finishing, a showing progress dialog is
     * dismissed as a side effect, before the real answer is returned.
     */
    @Override
    public boolean isFinishing() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return super.isFinishing();
    }

    /**
     * super.onBackPressed already finishes the activity. For a launch from a notification, the
     * main screen is then started in a fresh task so that back does not leave the app. Other
     * sources call finish again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (flag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION)) {
            Intent intent = new Intent(this, MainActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * The toolbar's up arrow is routed through onBackPressed, so it follows the same
     * notification-aware navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
