/*
 * Runs a chat between the signed-in customer and one service provider, and turns a provider's
 * price offer into a paid or cash booking. The thread is fetched with Volley POSTs and shown
 * through ChatAdapter. It is reloaded on swipe, after each successful send, and by a Handler poll
 * every ten seconds until onDestroy. Text, or a camera or gallery picture Base64-encoded into
 * strProfileImg, goes to the send-message endpoint. When the adapter reports an offer through
 * setValues, fees are added and the user pays online (createPaymentOrder, then the Checkout sheet,
 * then onPaymentSuccess) or picks cash. The booking is then sent from BookingPreferences values
 * saved by getIntentData, and a success posts an offer-accepted message and reloads the thread.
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.ChatAdapter;
import com.evvotra.mistrichacha_customer.service_app.listener.paymentInterface;
import com.evvotra.mistrichacha_customer.service_app.model.ChatDetails;
import com.evvotra.mistrichacha_customer.service_app.model.Inbox;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceProviders;
import com.evvotra.mistrichacha_customer.service_app.util.BookingPreferences;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
 * Serves as the paymentInterface target that ChatAdapter calls with setValues when an offer is
 * accepted or rejected. It is also the PaymentResultListener for the Checkout sheet opened in
 * makePayment, so payment results come back to this activity's onPaymentSuccess and
 * onPaymentError.
 */
public class ChatActivity extends AppCompatActivity implements paymentInterface, PaymentResultListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Holds this activity itself; toasts, dialogs, adapters and the PrefManager and
     * BookingPreferences instances are all built on it.
     */
    private Context context;

    /**
     * typeface and font are handed to CustomTypefaceSpan in setSpan, so every dialog message built
     * there uses the same medium font.
     */
    private Typeface typeface;
    private String font;
    /**
     * Holds the last text built by setSpan. startDialog and the alert dialogs read this field
     * rather than a parameter, so setSpan must run just before each of them or an older message is
     * shown.
     */
    private SpannableString spannableString;
    /**
     * Assigned by startDialog and dismissed in each request's response and error listeners.
     * onDestroy and isFinishing also dismiss it if it is still showing.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;

    private View bottom_sheet;
    /**
     * The behavior of the layout's bottom_sheet view; showBottomSheetDialog collapses it when
     * expanded before opening the picker dialog.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Holds the attach picker dialog only while it is open; its dismiss listener resets it to
     * null, so each tap on ivAttach builds a new one.
     */
    private BottomSheetDialog mBottomSheetDialog;

    private SwipeRefreshLayout swipeToRefresh;

    private RecyclerView recyclerView;
    private ChatAdapter chatAdapter;
    private LinearLayoutManager linearLayoutManager;

    private EditText etMessage;
    private ImageView btnSend;
    private ImageView ivAttach;

    /**
     * Never reassigned in this class, so every getData call gets IntentFlags.swipeRefreshFlag and
     * turns the swipe spinner on until the reply or error arrives.
     */
    private String refreshFlag=IntentFlags.swipeRefreshFlag;

    /**
     * Rows of the last full load, rebuilt in setResponse and handed to a newly created ChatAdapter
     * each time.
     */
    private List<ChatDetails> chatDetailsList;
    /**
     * Scratch list for the ten-second poll: cleared and refilled by setBackgroundResponse, then
     * passed to the adapter's addData.
     */
    private List<ChatDetails> chatDetailsListFull;

    private ServiceProviders serviceProviders;
    private Inbox inbox;

    private String flag="";
    private String dynamicHash = "";

    /**
     * Row count recorded after each full load in setResponse.
     */
    int arraySize=0;

    /**
     * Booking details copied from the extras when the screen is opened from provider details. Most
     * are also saved into BookingPreferences. bookService reads brandId, categoryId and problemId
     * straight from these fields, and bookCustomService reads brandId, so they keep their initial
     * value when the screen was opened any other way.
     */
    private String name="";
    private String address="";
    private String contact="";
    private String stateId="";
    private String cityId="";
    private String brandId="";
    private String categoryId="";
    private String modelId="";
    private String problemId="";
    private String issue="";
    private String serviceDate="";
    private String serviceTime="";
    private String warrantyId="";
    private String requestType="";
    private String strBill="";
    private String strWarrantyCard="";
    private String serviceType="";
    private String manufacturerId="";
    private String modelManufacturerId="";
    private String isBill="";
    private  String requirement="";
    private String customServiceId="";
    /**
     * Saved as the booking flag; cashConfirmDialog and onPaymentSuccess compare the stored flag
     * against IntentFlags to choose bookService or bookCustomService.
     */
    private String intentFlag="";
    private String requestId="";
    /**
     * finalAmount and originalAmount are set in setValues from the accepted offer. paymentMode is
     * set to "Online" or "Cash" by the checkout dialogs and sent with the booking. All three are
     * reused in the confirmation text and the booking parameters.
     */
    private String finalAmount="";
    private String originalAmount="";
    private String paymentMode="";
    private String billUrl="";

    private String gstNumber = "";
    private String businessDetails = "";

    /**
     * The chat partner id, sent as to_user in every message and thread request. It stays 0 until
     * getIntentData finds it in the extras.
     */
    private int providerId=0;

    /**
     * The percentages are overwritten by every loaded row that carries customer_gst or
     * convenience_percent, so the last such row in a response wins; the two charge fields are
     * derived from them in setValues.
     */
    double gstPercentage = 0.0;
    double conveniencePercentage = 0.0;
    double convenienceCharges=0.0;
    double gstCharges=0.0;

    //camera
    public static final int RESULT_CAMERA = 2;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: 1 for the gallery
     * chooser, 2 for the camera.
     */
    public static final int RESULT_GALLERY = 1;
    /**
     * Filled from Tools.getPath1 on a gallery result; the bitmap is only decoded when it is
     * non-null.
     */
    private String pictureImagePath = "";
    /**
     * Base64 text of the picture waiting to be sent. addMessage sends it as chat_image, and
     * setMessageResponse clears it after a successful send. Closing the preview leaves it set, so
     * it goes out with the next typed message.
     */
    private String strProfileImg = "";

    /**
     * The two permission request codes let onRequestPermissionsResult and
     * showCameraPermissionDialog tell a camera request from a gallery request.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    private Bitmap bitmap;

    /**
     * Set by createImageFile before the camera app opens; onActivityResult decodes the captured
     * photo from this path.
     */
    String currentPhotoPath = "";
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 1992;
    /**
     * The handler runs the polling task on the main thread. delay is 1000 * 10 = 10 000 ms, used
     * both for the first run and for every repost.
     */
    final Handler handler = new Handler();
    final int delay = 1000 * 10; //milliseconds

    /**
     * Keeps a fixed start-up order that the later calls depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        context = this;
        // Preloads the Checkout payment library with the application context before any payment
        // sheet is opened.
        Checkout.preload(getApplicationContext());
        // init must run first because getData uses swipeToRefresh and chatDetailsList. setToolBar
        // installs the action bar with a generic title, which getIntentData may then replace with
        // the business name. getData needs the providerId that getIntentData sets, so it comes
        // last.
        init();
        setToolBar();
        getIntentData();
        getData(refreshFlag);
    }

    /**
     * Binds the views, wires the attach, send and swipe actions, prepares the empty lists and
     * starts the background poll.
     */
    private void init() {
        // The same medium font is loaded twice: once as the Typeface, once turned into a String
        // for the span's family argument.
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        bottom_sheet =  findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        ivAttach = findViewById(R.id.ivAttach);

        ivAttach = findViewById(R.id.ivAttach);
        // Tapping the paper-clip opens the gallery or camera picker sheet.
        ivAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetDialog();
            }
        });
        // Typed messages go out only when validate passes. The image preview's send button calls
        // addMessage directly, so a picture can be sent with an empty text field.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    addMessage();
                }
            }
        });

        // Both lists start empty here so getData and the poll can check sizes and clear them
        // before any reply arrives.
        chatDetailsList = new ArrayList<>();
        chatDetailsListFull = new ArrayList<>();

        recyclerView= findViewById(R.id.recyclerView);

        swipeToRefresh=findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull reloads the whole thread through the same path as the first load.
                getData(refreshFlag);
            }
        });

        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // chatAdapter is still null at this point; setResponse or setBackgroundResponse creates
        // the adapter that actually fills the list.
        recyclerView.setAdapter(chatAdapter);

        //poll for new messages in the background at a fixed interval
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs a silent reload of the thread 10 s after init and then every 10 s, because
                // the task reposts itself. Polling stops only when onDestroy removes the handler's
                // callbacks.
                getDataInBackground("");
                handler.postDelayed(this, delay);
            }
        }, delay);

    }

    /**
     * Reads how the screen was opened from the INTENT_KEY_MESSAGE extra and sets providerId and
     * the toolbar title from the matching source.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null){
            flag=bundle.getString(IntentFlags.INTENT_KEY_MESSAGE);
        }

        //get intent from providers details
        if (flag.equalsIgnoreCase(IntentFlags.PROVIDER_DETAILS_TO_CHAT)){
            // From the provider details screen: a ServiceProviders object under "data" plus all
            // booking fields as string extras. Any exception in this block, including a failed
            // cast, is printed and leaves the remaining fields at their previous values.
            try {
                serviceProviders = (ServiceProviders) getIntent().getSerializableExtra("data");
                if (serviceProviders != null) {
                    providerId=serviceProviders.getId();
                    // Replaces the generic title set by setToolBar, so setToolBar must have run
                    // first.
                    getSupportActionBar().setTitle(serviceProviders.getBusinessName());

                    intentFlag=bundle.getString("flag");
                    name=bundle.getString("name");
                    address=bundle.getString("address");
                    contact=bundle.getString("mobile");
                    stateId=bundle.getString("state_id");
                    cityId=bundle.getString("city_id");
                    brandId=bundle.getString("brand_id");
                    categoryId=bundle.getString("category_id");
                    modelId=bundle.getString("model_id");
                    problemId=bundle.getString("problem_id");
                    issue=bundle.getString("issue");
                    serviceDate=bundle.getString("date");
                    serviceTime=bundle.getString("time");
                    warrantyId=bundle.getString("warranty_id");
                    requestType=bundle.getString("request_type");
                    strBill=bundle.getString("str_bill");
                    strWarrantyCard=bundle.getString("str_warranty_card");
                    serviceType=bundle.getString("service_type");
                    manufacturerId=bundle.getString("manufacturer_id");
                    modelManufacturerId=bundle.getString("model_manufacturer_id");
                    isBill=bundle.getString("is_bill");
                    billUrl=bundle.getString("bill_url");
                    gstNumber=bundle.getString("customer_gst_number");
                    businessDetails=bundle.getString("business_details");

                    requirement=bundle.getString("requirement");
                    customServiceId=bundle.getString("service_id");
                    requestId=bundle.getString("request_id");



                    // Persisting these lets the booking calls made after payment (bookService,
                    // bookCustomService) and the sender check in setValues read the same values as
                    // the extras. Each line builds a new BookingPreferences on the same context.
                    new BookingPreferences(context).saveBookingFlag(intentFlag);
                    new BookingPreferences(context).saveBookingState(stateId);
                    new BookingPreferences(context).saveBookingCity(cityId);
                    new BookingPreferences(context).saveModel(modelId);
                    new BookingPreferences(context).saveRequestType(requestType);
                    new BookingPreferences(context).saveIssue(issue);
                    new BookingPreferences(context).saveBookingDate(serviceDate);
                    new BookingPreferences(context).saveBookingTime(serviceTime);
                    new BookingPreferences(context).saveWarrantyType(warrantyId);
                    new BookingPreferences(context).saveIsBill(isBill);
                    new BookingPreferences(context).saveBillImage(strBill);
                    new BookingPreferences(context).saveBillUrl(billUrl);
                    new BookingPreferences(context).saveWarrantyImage(strWarrantyCard);
                    new BookingPreferences(context).saveServiceType(serviceType);
                    // Stored as a string because setValues compares it, ignoring case, with the
                    // sender id text of the offer row.
                    new BookingPreferences(context).saveProviderId(String.valueOf(providerId));

                    new BookingPreferences(context).saveRequirement(requirement);
                    new BookingPreferences(context).saveCustomServiceId(customServiceId);

                    new BookingPreferences(context).saveGstNumber(gstNumber);
                    new BookingPreferences(context).saveBusinessDetails(businessDetails);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //get intent from inbox
        else if (flag.equalsIgnoreCase(IntentFlags.INBOX_TO_CHAT)){
            // From the inbox: only the provider id and title come from the Inbox object. Nothing
            // is saved to BookingPreferences, so later booking calls read whatever values were
            // stored earlier.
            try {
                inbox = (Inbox) getIntent().getSerializableExtra("data");
                if (inbox != null) {
                    providerId=inbox.getProviderId();
                    getSupportActionBar().setTitle(inbox.getBusinessName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //get intent from notification
        else if (flag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION)){
            // From a notification: the "booking_id" extra is parsed with Integer.parseInt into
            // providerId. A null or non-numeric value throws NumberFormatException, which is not
            // caught in this method.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                providerId = Integer.parseInt(b.getString("booking_id"));
            }
        }
        //get intent from notification list page
        else if (flag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION_LIST)){
            // Same parsing as the notification branch, for the notification list screen.
            Bundle b = getIntent().getExtras();
            if (b != null) {
                providerId = Integer.parseInt(b.getString("booking_id"));
            }
        }
    }

    /**
     * Installs the toolbar as the action bar with white background, black title, the default chat
     * title and an up arrow that onOptionsItemSelected routes to onBackPressed.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_chat));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

//==================SEND MESSAGE===============================================================================

    private boolean validate() {
        // Returns false and shows a short toast when the message field is empty as judged by
        // Tools.isEmpty; otherwise true.
        boolean valid = true;

        if (Tools.isEmpty(etMessage)) {
            Toast.makeText(context, getResources().getString(R.string.error_please_type_a_message), Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Shows a blocking progress dialog and posts the typed text and any pending picture to the
     * send-message endpoint. The reply goes to setMessageResponse and an error to
     * Tools.volleyError; both dismiss the dialog first.
     */
    private void addMessage(){
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        // Uses the app-wide Volley queue held by MySingleton, built on the application context.
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        String url=Constants.MAIN_URL+Constants.sendCustomerMessage;

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setMessageResponse(response);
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
                // Every request in this class sends the same two headers: a fixed Client-Service
                // value and the user's stored Auth-Token.
                headers.put("Client-Service","frontend-client");
                headers.put("Auth-Token",new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                params.put("user_id", new PrefManager(context).getUserId());
                params.put("to_user", String.valueOf(providerId));
                // Volley calls getParams when it builds the request body, so the text and
                // strProfileImg are read at send time, not when the request object is created.
                params.put("message",etMessage.getText().toString().trim());
                params.put("language",new PrefManager(context).getLanguage());
                // Empty text when no picture is pending.
                params.put("chat_image",strProfileImg);
                // "NA" marks an ordinary message; addOfferAcceptedMessage sends "Y" or "N" on the
                // same endpoint instead.
                params.put("offer_accepted","NA");

                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above gives one 10-second attempt and zero retries, so a slow
        // send is not posted a second time by Volley.
        requestQueue.add(strReq);
    }

    /**
     * The body is expected as {"response": {...}}. getString("response") returns the nested JSON
     * text whether the server sends an object or a string, and it is then parsed again. Unknown
     * status values are ignored, and malformed JSON is only printed.
     */
    private void setMessageResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1  = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context,message);
            }else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context,message);
            }else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context,message);
            }else if (status.equalsIgnoreCase("success")){
                // On success the field and the pending picture are cleared so neither is sent
                // again, then the thread is reloaded to show the new message.
                etMessage.setText("");
                strProfileImg = "";
                getData(refreshFlag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

//=========SET DATA===========================

    private void getData(String refreshFlag) {
        // Both branches turn the spinner on; with the field's constant it is always shown during a
        // full load.
        if (refreshFlag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
            if (chatDetailsList.size() > 0){
                swipeToRefresh.setRefreshing(true);
            }
            swipeToRefresh.setRefreshing(true);
        }

        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        // The full load and the background poll post the same parameters to the same endpoint and
        // differ only in how the reply is applied.
        String url=Constants.MAIN_URL+Constants.getCustomerSingleMessageList;

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Both branches stop the spinner, whatever the list size.
                if (refreshFlag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
                    if (chatDetailsList.size() > 0){
                        swipeToRefresh.setRefreshing(false);
                    }else {
                        swipeToRefresh.setRefreshing(false);
                    }
                }
                Log.e(TAG, "onResponse: " + response);
                // Parsing happens on the main thread in Volley's response callback, so setResponse
                // can touch the views directly.
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed full load only stops the spinner; unlike the send calls, it shows no
                // error message.
                if (refreshFlag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
                    if (chatDetailsList.size() > 0){
                        swipeToRefresh.setRefreshing(false);
                    }else {
                        swipeToRefresh.setRefreshing(false);
                    }
                }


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
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());
                // The thread is selected by the signed-in user and providerId, so a load made
                // while providerId is still 0 asks for user 0.
                params.put("to_user", String.valueOf(providerId));
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above is 10 s with one retry; with DEFAULT_BACKOFF_MULT of 1 the second
        // attempt's timeout becomes 10 000 + 10 000 × 1 = 20 000 ms.
        requestQueue.add(strReq);
    }

    /**
     * Rebuilds chatDetailsList from data.user and installs a new ChatAdapter on it. Non-success
     * statuses show the server message as a long toast.
     */
    private void setResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("success")) {
                String data=jsonObject1.getString("data");
                JSONObject jsonObject2 = new JSONObject(data);
                JSONArray jsonArray = jsonObject2.getJSONArray("user");

                if (jsonArray != null) {
                    try {
                        // An empty user array leaves the current rows and adapter as they are, so
                        // the screen keeps its last content.
                        if (jsonArray.length() > 0) {
                            // The list is cleared, not replaced, because the same object is handed
                            // to the new adapter below.
                            if (chatDetailsList.size()>0){
                                chatDetailsList.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                // Any field that is missing or JSON null keeps Constants.NA, and
                                // the offer amount keeps 0.00.
                                String type= Constants.NA;
                                String date= Constants.NA;
                                String chatmessage= Constants.NA;
                                String name= Constants.NA;
                                String image= Constants.NA;
                                String isOfferSent= Constants.NA;
                                String chatImage= Constants.NA;
                                String fromUserBy= Constants.NA;
                                String toUserType= Constants.NA;
                                String toUser= Constants.NA;
                                String offerAccepted= Constants.NA;
                                double offerAmount= 0.00;

                                if (jsonObject3.has("from_usertype") && !jsonObject3.isNull("from_usertype")) {
                                    type = jsonObject3.getString("from_usertype");
                                }
                                if (jsonObject3.has("message") && !jsonObject3.isNull("message")) {
                                    chatmessage = jsonObject3.getString("message");
                                }
                                if (jsonObject3.has("created_date") && !jsonObject3.isNull("created_date")) {
                                    date = jsonObject3.getString("created_date");
                                }
                                if (jsonObject3.has("tsp_business_name") && !jsonObject3.isNull("tsp_business_name")) {
                                    name = jsonObject3.getString("tsp_business_name");
                                }
                                if (jsonObject3.has("tsp_profile_image") && !jsonObject3.isNull("tsp_profile_image")) {
                                    image = jsonObject3.getString("tsp_profile_image");
                                }
                                if (jsonObject3.has("is_offer_sent") && !jsonObject3.isNull("is_offer_sent")) {
                                    isOfferSent = jsonObject3.getString("is_offer_sent");
                                }
                                if (jsonObject3.has("offer_amount") && !jsonObject3.isNull("offer_amount")) {
                                    // A non-numeric offer_amount raises NumberFormatException,
                                    // which neither JSONException handler here catches.
                                    offerAmount = Double.parseDouble(jsonObject3.getString("offer_amount"));
                                }
                                if (jsonObject3.has("chat_image") && !jsonObject3.isNull("chat_image")) {
                                    chatImage = jsonObject3.getString("chat_image");
                                }
                                if (jsonObject3.has("from_userby") && !jsonObject3.isNull("from_userby")) {
                                    fromUserBy = jsonObject3.getString("from_userby");
                                }
                                if (jsonObject3.has("to_usertype") && !jsonObject3.isNull("to_usertype")) {
                                    toUserType = jsonObject3.getString("to_usertype");
                                }
                                if (jsonObject3.has("to_user") && !jsonObject3.isNull("to_user")) {
                                    toUser = jsonObject3.getString("to_user");
                                }
                                if (jsonObject3.has("offer_accepted") && !jsonObject3.isNull("offer_accepted")) {
                                    offerAccepted = jsonObject3.getString("offer_accepted");
                                }

                                if (jsonObject3.has("customer_gst") && !jsonObject3.isNull("customer_gst")) {
                                    // Parsed as float and widened to double. If rows carry 18 then
                                    // 12, the field ends at 12 because every row overwrites it.
                                    gstPercentage = Float.parseFloat(jsonObject3.getString("customer_gst"));
                                }
                                if (jsonObject3.has("convenience_percent") && !jsonObject3.isNull("convenience_percent")) {
                                    conveniencePercentage = Float.parseFloat(jsonObject3.getString("convenience_percent"));
                                }


                                ChatDetails chatDetails=new ChatDetails();
                                chatDetails.setType(type);
                                chatDetails.setDate(date);
                                chatDetails.setMessage(chatmessage);
                                chatDetails.setFromName(name);
                                chatDetails.setFromImage(image);
                                chatDetails.setIsOfferSent(isOfferSent);
                                chatDetails.setOfferAmount(offerAmount);
                                chatDetails.setImage(chatImage);
                                chatDetails.setFromUserBy(fromUserBy);
                                chatDetails.setToUsertype(toUserType);
                                chatDetails.setToUser(toUser);
                                chatDetails.setOfferAccepted(offerAccepted);

                                chatDetailsList.add(chatDetails);
                            }
                            // A new adapter is created on every full load and replaces whatever
                            // the poll attached earlier.
                            chatAdapter = new ChatAdapter(context, chatDetailsList,ChatActivity.this);
                            recyclerView.setAdapter(chatAdapter);
                            // Scrolls toward the newest row, using the item count of the adapter
                            // just set.
                            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                            arraySize=chatDetailsList.size();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context,message);
            }else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context,message);
            }else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context,message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Silent variant of getData used by the poll: no spinner, no progress dialog, errors ignored.
     * It rebuilds the thread into chatDetailsListFull and feeds it to the current adapter. The
     * requestType argument is not read inside.
     */
    private void getDataInBackground(String requestType) {

        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        String url=Constants.MAIN_URL+Constants.getCustomerSingleMessageList;

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                setBackgroundResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());
                params.put("to_user", String.valueOf(providerId));
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Zero retries with a 10-second timeout, matching the poll interval.
        requestQueue.add(strReq);

    }

    /**
     * Parses the poll reply exactly like setResponse, including the GST and convenience
     * overwrites. It fills chatDetailsListFull instead of chatDetailsList and keeps the existing
     * adapter.
     */
    private void setBackgroundResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("success")) {
                String data=jsonObject1.getString("data");
                JSONObject jsonObject2 = new JSONObject(data);
                JSONArray jsonArray = jsonObject2.getJSONArray("user");

                if (jsonArray != null) {
                    try {
                        // An empty thread in the poll reply changes nothing on screen.
                        if (jsonArray.length() > 0) {
                            if (chatDetailsListFull.size()>0){
                                chatDetailsListFull.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                String type= Constants.NA;
                                String date= Constants.NA;
                                String chatmessage= Constants.NA;
                                String name= Constants.NA;
                                String image= Constants.NA;
                                String isOfferSent= Constants.NA;
                                String chatImage= Constants.NA;
                                String fromUserBy= Constants.NA;
                                String toUserType= Constants.NA;
                                String toUser= Constants.NA;
                                String offerAccepted= Constants.NA;
                                double offerAmount= 0.00;

                                if (jsonObject3.has("from_usertype") && !jsonObject3.isNull("from_usertype")) {
                                    type = jsonObject3.getString("from_usertype");
                                }
                                if (jsonObject3.has("message") && !jsonObject3.isNull("message")) {
                                    chatmessage = jsonObject3.getString("message");
                                }
                                if (jsonObject3.has("created_date") && !jsonObject3.isNull("created_date")) {
                                    date = jsonObject3.getString("created_date");
                                }
                                if (jsonObject3.has("tsp_business_name") && !jsonObject3.isNull("tsp_business_name")) {
                                    name = jsonObject3.getString("tsp_business_name");
                                }
                                if (jsonObject3.has("tsp_profile_image") && !jsonObject3.isNull("tsp_profile_image")) {
                                    image = jsonObject3.getString("tsp_profile_image");
                                }
                                if (jsonObject3.has("is_offer_sent") && !jsonObject3.isNull("is_offer_sent")) {
                                    isOfferSent = jsonObject3.getString("is_offer_sent");
                                }
                                if (jsonObject3.has("offer_amount") && !jsonObject3.isNull("offer_amount")) {
                                    offerAmount = Double.parseDouble(jsonObject3.getString("offer_amount"));
                                }
                                if (jsonObject3.has("chat_image") && !jsonObject3.isNull("chat_image")) {
                                    chatImage = jsonObject3.getString("chat_image");
                                }
                                if (jsonObject3.has("from_userby") && !jsonObject3.isNull("from_userby")) {
                                    fromUserBy = jsonObject3.getString("from_userby");
                                }
                                if (jsonObject3.has("to_usertype") && !jsonObject3.isNull("to_usertype")) {
                                    toUserType = jsonObject3.getString("to_usertype");
                                }
                                if (jsonObject3.has("to_user") && !jsonObject3.isNull("to_user")) {
                                    toUser = jsonObject3.getString("to_user");
                                }
                                if (jsonObject3.has("offer_accepted") && !jsonObject3.isNull("offer_accepted")) {
                                    offerAccepted = jsonObject3.getString("offer_accepted");
                                }

                                if (jsonObject3.has("customer_gst") && !jsonObject3.isNull("customer_gst")) {
                                    gstPercentage = Float.parseFloat(jsonObject3.getString("customer_gst"));
                                }
                                if (jsonObject3.has("convenience_percent") && !jsonObject3.isNull("convenience_percent")) {
                                    conveniencePercentage = Float.parseFloat(jsonObject3.getString("convenience_percent"));
                                }



                                ChatDetails chatDetails=new ChatDetails();
                                chatDetails.setType(type);
                                chatDetails.setDate(date);
                                chatDetails.setMessage(chatmessage);
                                chatDetails.setFromName(name);
                                chatDetails.setFromImage(image);
                                chatDetails.setIsOfferSent(isOfferSent);
                                chatDetails.setOfferAmount(offerAmount);
                                chatDetails.setImage(chatImage);
                                chatDetails.setFromUserBy(fromUserBy);
                                chatDetails.setToUsertype(toUserType);
                                chatDetails.setToUser(toUser);
                                chatDetails.setOfferAccepted(offerAccepted);

                                chatDetailsListFull.add(chatDetails);

                            }

                            // Needed when the poll finishes before any full load has created an
                            // adapter: one is built around chatDetailsList, possibly empty, so
                            // addData has a target.
                            if (chatAdapter == null) {
                                chatAdapter = new ChatAdapter(context, chatDetailsList, ChatActivity.this);
                                recyclerView.setAdapter(chatAdapter);
                            }
                            // Passes the freshly parsed thread to ChatAdapter.addData and scrolls
                            // toward the end.
                            chatAdapter.addData(chatDetailsListFull);
                            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if (status.equalsIgnoreCase("unauthorized")) {
            }else if (status.equalsIgnoreCase("parameters_missing")){
            }else if (status.equalsIgnoreCase("fail")){
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

//====================================================================================================
    private void showBottomSheetDialog() {

        // Collapses the layout's own bottom sheet before the picker dialog opens over it.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Inflated without a parent because the BottomSheetDialog below becomes its container.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_basic, null);

        //gallery
        view.findViewById(R.id.fabGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker closes first. Both buttons check permissions with
                // Tools.checkCameraPermissions: when it returns true the picker opens straight
                // away, otherwise permissions are requested and onRequestPermissionsResult
                // continues the flow.
                mBottomSheetDialog.dismiss();

                if (Tools.checkCameraPermissions(context)){
                    chooseImage();
                }else {
                    requestGalleryPermission();
                }
            }
        });

        //camera
        view.findViewById(R.id.fabCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern for the camera: capture at once if Tools.checkCameraPermissions
                // passes, otherwise ask and let onRequestPermissionsResult call captureImage.
                mBottomSheetDialog.dismiss();

                if (Tools.checkCameraPermissions(context)){
                    captureImage();
                }else {
                    requestCameraPermission();
                }
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);

        // On API 21 and later the dialog window gets a translucent status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resetting on dismiss means a later tap builds a new dialog rather than reusing a
                // closed one.
                mBottomSheetDialog = null;
            }
        });
    }

    //-----------------------------------------------------

    private void chooseImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), RESULT_GALLERY);
    }

    /**
     * Starts the camera app writing straight into a new file in the app's pictures folder. If no
     * app can handle ACTION_IMAGE_CAPTURE, nothing happens.
     */
    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also records currentPhotoPath, which onActivityResult needs to
                // find the photo.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Tools.longToast(context, getResources().getString(R.string.error_please_try_later));
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(ChatActivity.this,
                        "com.evvotra.mistrichacha_customer.provider",
                        photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full photo to that file, and
                // onActivityResult reads it back by path rather than from the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, RESULT_CAMERA);
            }
        }
    }

    private void requestCameraPermission() {
        // Asks for camera and both storage permissions together; the answer arrives in
        // onRequestPermissionsResult with code 200.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                CAMERA_PERMISSION_REQUEST_CODE);
    }
    private void requestGalleryPermission() {
        // Asks for both storage permissions; the answer arrives with code 1992.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                GALLERY_PERMISSION_REQUEST_CODE);
    }
    /**
     * Only the first grant result decides the outcome: CAMERA for the camera request,
     * READ_EXTERNAL_STORAGE for the gallery request. An empty result array, as on a cancelled
     * request, does nothing. A denial opens an explanation dialog whose OK asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            }else {
                showCameraPermissionDialog(getResources().getString(R.string.camera_permission), requestCode);
            }
        }
        else if (requestCode == GALLERY_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseImage();
            }else {
                showCameraPermissionDialog(getResources().getString(R.string.gallery_permission), requestCode);
            }
        }


    }

    /**
     * Turns a camera or gallery result into a Base64 string in strProfileImg and shows it in the
     * preview dialog. Cancelled results are ignored, and any exception is printed and leaves
     * strProfileImg unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CAMERA && resultCode ==
                RESULT_OK) {
            try {

                // Uses the path saved by createImageFile; if no file exists there, nothing is
                // shown.
                File imgFile = new File(currentPhotoPath);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    // Both branches pass the decoded bitmap to Tools.getResizedBitmap with 1000,
                    // then encode the result with Tools.resizedBitmapEncodeToBase64.
                    Bitmap resized = Tools.getResizedBitmap(myBitmap, 1000);
                    strProfileImg = Tools.resizedBitmapEncodeToBase64(resized);
                    showCustomDialog(strProfileImg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_GALLERY && resultCode == RESULT_OK) {
            try {
                // data can be null for some pickers; the resulting exception lands in the outer
                // catch.
                Uri selectedImageUri = data.getData();
                // The resolved path is used only as a null check. The bitmap itself is loaded from
                // the content URI through the content resolver.
                pictureImagePath = Tools.getPath1(context, selectedImageUri);

                if (pictureImagePath != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        Bitmap resized = Tools.getResizedBitmap(bitmap, 1000);
                        strProfileImg = Tools.resizedBitmapEncodeToBase64(resized);
                        showCustomDialog(strProfileImg);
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
     * Decodes Base64 text back into a Bitmap. Base64.decode throws IllegalArgumentException on bad
     * input, and decodeByteArray returns null when the bytes are not an image.
     */
    public static Bitmap getBitmap(String encodedImage) {
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Explains a denied permission. OK repeats the gallery request for code 1992 and the camera
     * request for any other code; Cancel just closes.
     */
    private void showCameraPermissionDialog(String message, final int requestCode) {

        setSpan(message);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
                            requestGalleryPermission();
                        } else {
                            requestCameraPermission();
                        }
                    }
                })

                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Full-width preview of the encoded picture that cannot be dismissed by back or an outside
     * tap. Close leaves strProfileImg set, and Send calls addMessage, which sends whatever text is
     * in the field along with the picture.
     */
    private void showCustomDialog(String bitmapString) {

        final Dialog dialog = new Dialog(ChatActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_view);
        dialog.setCancelable(false);
        // The window attributes are copied here but applied after show() at the end, so the full
        // width takes effect on the shown window.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView ivImage = dialog.findViewById(R.id.ivImage);
        // StringToBitMap returns null on undecodable input, which leaves the image view empty.
        ivImage.setImageBitmap(StringToBitMap(bitmapString));

        ImageButton btClose = dialog.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnSend = dialog.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                addMessage();

            }
        });


        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Encodes a bitmap as JPEG at quality 100 and returns it as Base64 with the DEFAULT flag,
     * which wraps lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Returns null instead of throwing when the text is not valid Base64 or not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile
        // adds its own unique part before ".jpg", so two photos taken within the same second still
        // get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures folder, which needs no storage permission from API 19 on;
        // getExternalFilesDir can return null when shared storage is unavailable.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Saved for onActivityResult, which reads the captured photo from this path.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
//===============================================================================

    private void setSpan(String text) {
        // Spans the whole text with the app font; the result goes into the spannableString field
        // that startDialog and the dialogs read.
        spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startDialog() {
        // Shows an indeterminate progress dialog that the user cannot cancel, with the text from
        // the last setSpan. Each call replaces the field, so each request must dismiss its own
        // dialog in both listeners.
        progressDialog = new ProgressDialog(context);
        progressDialog = ProgressDialog.show(context, null, spannableString,
                true, false);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Stops the ten-second poll; without this the task would keep reposting itself after the
        // screen is gone.
        if (handler != null) {
            //remove all the callbacks and messages
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Every query of isFinishing also closes a showing progress dialog before returning the normal
     * answer.
     */
    @Override
    public boolean isFinishing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.isFinishing();
    }

    /**
     * super.onBackPressed finishes this activity first. When the chat was opened from a
     * notification, the main screen is then started in a fresh task that clears the old one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (flag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION)){
            Intent intent=new Intent(ChatActivity.this,MainActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            finish();
        }
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Called by ChatAdapter when an offer row is accepted or rejected. The provider id is taken
     * from from_userby when the row's type is "4", otherwise from to_user when to_usertype is "4".
     * Either way it must equal the provider saved in BookingPreferences; a mismatch only shows a
     * toast.
     */
    @Override
    public void setValues(List<ChatDetails> chatDetails, int position, boolean accepted) {
        String fromUserBy="";
        if (chatDetails.get(position).getType().equalsIgnoreCase("4")) {
            fromUserBy=chatDetails.get(position).getFromUserBy();
        }else if (chatDetails.get(position).getToUsertype().equalsIgnoreCase("4")){
            fromUserBy=chatDetails.get(position).getToUser();
        }

        if (accepted) {

            // Worked example: an offer of 500 with convenience 2 and GST 18 gives
            // convenienceCharges 500 × 2 / 100 = 10 and gstCharges 500 × 18 / 100 = 90.
            // finalAmount is then "600.0", passed through Tools.round with 0 as its second
            // argument.
            originalAmount = String.valueOf(chatDetails.get(position).getOfferAmount());
            double orginalAmount=chatDetails.get(position).getOfferAmount();
            convenienceCharges=(orginalAmount*conveniencePercentage)/100;
            gstCharges=(orginalAmount*gstPercentage)/100;
            finalAmount=String.valueOf(orginalAmount+convenienceCharges+gstCharges);
            // The total passes through float here, so very large or fractional amounts can lose
            // precision before rounding.
            finalAmount=String.valueOf(Tools.round(Float.parseFloat(finalAmount),0));

            // Acceptance continues to the checkout dialog only for the provider this booking was
            // opened with.
            if (fromUserBy.equalsIgnoreCase(new BookingPreferences(context).getProviderId())) {
                showConfirmationDialog();
            } else {
                Tools.toast(context, getString(R.string.error_already_initiated_chat));
            }
        }
        else {
            // A rejection needs no payment; it just posts the rejected text with offer_accepted
            // "N".
            if (fromUserBy.equalsIgnoreCase(new BookingPreferences(context).getProviderId())) {
                addOfferAcceptedMessage(getString(R.string.offer_rejected), false);
            } else {
                Tools.toast(context, getString(R.string.error_already_initiated_chat));
            }
        }
    }

    /**
     * Shows the fee breakdown from setValues and lets the user pay online, choose cash, or cancel.
     */
    private void showConfirmationDialog() {
        String message=getResources().getString(R.string.warning_cash_payment);

        setSpan(message);
        // The title and message are plain strings joined with the breakdown figures; the amounts
        // print as Java renders the doubles, for example 10.0.
        new AlertDialog.Builder(context)
                .setTitle(R.string.checkout)
                .setMessage(spannableString+ "\n\n"
                        + getString(R.string.gross_total) + " : " + getResources().getString(R.string.rupee) + " " + originalAmount + "\n"
                        + getString(R.string.convenience_percentage)+ ": (" + conveniencePercentage + "%) " + getResources().getString(R.string.rupee) + " " + convenienceCharges + "\n"
                        + getString(R.string.gst) + ": (" + gstPercentage + "%) " + getResources().getString(R.string.rupee) + " " + gstCharges + "\n"
                        + "= = = = = = = = = = = = = =" + "\n"
                        + getString(R.string.net_total) + " : " + getResources().getString(R.string.rupee) + " " + finalAmount)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.online), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        paymentMode="Online";
                        // Online payment first creates a server order and only books the service
                        // after onPaymentSuccess.
                        createPaymentOrder();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cash), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cash asks for a second confirmation before booking without a payment id.
                        cashConfirmDialog();
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel changes nothing, so the computed amounts stay in the fields until the
                    // next offer is handled.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    /**
     * After the user confirms, books by the stored booking flag with an empty payment id and mode
     * "Cash". If the flag matches neither booking type, nothing is sent.
     */
    private void cashConfirmDialog() {
        String message=getResources().getString(R.string.confirm_dialog);
        setSpan(message);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (new BookingPreferences(context).getBookingFlag().equalsIgnoreCase(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS)) {
                            paymentMode="Cash";
                            bookService("");
                        }else  if (new BookingPreferences(context).getBookingFlag().equalsIgnoreCase(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS)) {
                            paymentMode="Cash";
                            bookCustomService("");
                        }
                    }
                })

                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Creates a payment order on the server for the rounded total and passes the reply to
     * setOrderResponse, which opens the Checkout sheet.
     */
    private void createPaymentOrder() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        String url = Constants.MAIN_URL + Constants.createPaymentOrder;

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                // The total is parsed, cast to int, rounded by Tools.round, cast again and
                // multiplied by 100. For "600.0": 600 becomes 60000, the amount in the currency's
                // smallest unit.
                params.put("amount", String.valueOf((int) Tools.round((int)Double.parseDouble(finalAmount),0)*100));
                // The stored booking time is sent unconverted here, unlike the 24-hour conversion
                // used in the booking calls.
                params.put("service_time", new BookingPreferences(context).getBookingTime());
                params.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * On success, reads id, receipt, status and amount from each data.user row and opens the
     * payment sheet with them. The other statuses show the server message, and an unparsable body
     * is only printed.
     */
    private void setOrderResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            }
            else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            }
            else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            }
            else if (status.equalsIgnoreCase("success")) {
                String data=jsonObject1.getString("data");
                JSONObject jsonObject2 = new JSONObject(data);
                JSONArray jsonArray = jsonObject2.getJSONArray("user");
                if (jsonArray != null) {
                    try {
                        if (jsonArray.length() > 0) {
                            // Every row in the array opens a payment sheet, so the server is
                            // expected to return one order per call.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);

                                String id= Constants.NA;
                                String receipt  = Constants.NA;
                                int amount = 0;
                                String status1= Constants.NA;

                                if (jsonObject3.has("id") && !jsonObject3.isNull("id")) {
                                    id = jsonObject3.getString("id");
                                }
                                if (jsonObject3.has("receipt") && !jsonObject3.isNull("receipt")) {
                                    receipt = jsonObject3.getString("receipt");
                                }
                                if (jsonObject3.has("status") && !jsonObject3.isNull("status")) {
                                    status1 = jsonObject3.getString("status");
                                }
                                if (jsonObject3.has("amount") && !jsonObject3.isNull("amount")) {
                                    // amount must be an integer string; a decimal or non-numeric
                                    // value throws NumberFormatException, which the JSONException
                                    // handlers do not catch.
                                    amount = Integer.parseInt(jsonObject3.getString("amount"));
                                }

                                makePayment(id,
                                        String.valueOf(amount),
                                        Constants.razorPayCurrency,
                                        receipt,
                                        status1);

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
     * Builds the Checkout options from the server order and the user's stored name, email and
     * mobile, then opens the payment sheet. Any failure while building or opening shows a
     * retry-later toast.
     */
    private void makePayment(String id, String amount, String razorPayCurrency, String receipt, String status) {

        final Checkout co = new Checkout();
        JSONObject options;
        try {
            options = new JSONObject();
            options.put("name", Constants.merchantName);
            options.put("description",receipt);
            // The order id ties this payment to the order created by createPaymentOrder.
            options.put("order_id", id);
            options.put("currency", razorPayCurrency);
            // Passed through as the server returned it, already in the smallest currency unit.
            options.put("amount", amount);
            options.put("prefill.name", new PrefManager(context).getUserName());
            options.put("prefill.email", new PrefManager(context).getUserEmail());
            options.put("prefill.contact", new PrefManager(context).getUserMobile());
            Log.e(TAG, "makePayment: params");
            // The sheet reports back through this activity's PaymentResultListener methods.
            co.open(ChatActivity.this, options);
        } catch (Exception e) {
            Log.e(TAG, "startRazorPay: " + e);
            Tools.longToast(context, getResources().getString(R.string.error_please_try_later));
        }
    }

    /**
     * Books the service with the payment id, choosing the endpoint by the booking flag saved in
     * getIntentData. With an unmatched flag, the payment succeeds but no booking request is sent.
     */
    @Override
    public void onPaymentSuccess(String paymentId) {
        Log.e(TAG, "onPaymentSuccess: "+paymentId);
        Log.e(TAG, "onPaymentSuccess: flag "+new BookingPreferences(context).getBookingFlag());

        if (new BookingPreferences(context).getBookingFlag().equalsIgnoreCase(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS)) {
            bookService(paymentId);
        }else if (new BookingPreferences(context).getBookingFlag().equalsIgnoreCase(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS)) {
            bookCustomService(paymentId);
        }
    }

    /**
     * Shows the payment library's response text as a long toast and leaves the booking unsent.
     */
    @Override
    public void onPaymentError(int code, String response) {
        Tools.longToast(context,response);
    }



    /**
     * Posts a standard service booking with the offer amounts and payment details. The reply goes
     * to setBookResponse together with the current paymentMode.
     */
    private void bookService(String paymentId) {

        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        String url=Constants.MAIN_URL+Constants.addServiceRequests;

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setBookResponse(response,paymentMode);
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
                headers.put("Client-Service","frontend-client");
                headers.put("Auth-Token",new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                // Name, mobile and address come from the user's stored profile in PrefManager, not
                // from the name, address and contact extras read in getIntentData.
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("name", new PrefManager(context).getUserName());
                params.put("mobile", new PrefManager(context).getUserMobile());
                params.put("address", new PrefManager(context).getUserAddress());
                params.put("state_id",new BookingPreferences(context).getBookingState());
                params.put("city_id", new BookingPreferences(context).getBookingCity());
                params.put("brand_id",brandId);
                params.put("category_id",categoryId);
                params.put("product_id", new BookingPreferences(context).getModel());
                params.put("problem_id",problemId);
                params.put("note",new BookingPreferences(context).getIssue());
                // Date and time are converted from their stored display forms with
                // Tools.getyyyyMMdd and Tools.get12hrto24hr before sending.
                params.put("service_date",Tools.getyyyyMMdd(new BookingPreferences(context).getBookingDate()));
                params.put("service_time",Tools.get12hrto24hr(new BookingPreferences(context).getBookingTime()));
                params.put("remark",new BookingPreferences(context).getIssue());
                params.put("warranty_type",new BookingPreferences(context).getWarrantyType());
                params.put("service_provider_id",new BookingPreferences(context).getProviderId());
                // amount is the rounded total with fees; actual_bill is the plain offer amount.
                params.put("amount",finalAmount);
                params.put("is_bill",new BookingPreferences(context).getIsBill());
                params.put("img_warranty",new BookingPreferences(context).getWarrantyImage());

                // Exactly one bill source is sent: the stored URL when no bill image was saved,
                // otherwise the image. The other key goes as an empty string.
                if (new BookingPreferences(context).getBillImage().equals("")){
                    params.put("bill_url",new BookingPreferences(context).getBillUrl());
                    params.put("img_bill","");
                }else {
                    params.put("img_bill",new BookingPreferences(context).getBillImage());
                    params.put("bill_url","");
                }

                //for openservice = 2
                //for dedicated = 1
                if (new BookingPreferences(context).getServiceType().equalsIgnoreCase("open")) {
                    // Matching ignores case; a stored service type that is neither word leaves
                    // service_type out of the request.
                    params.put("service_type", "2");
                }else if (new BookingPreferences(context).getServiceType().equalsIgnoreCase("dedicated")) {
                    params.put("service_type", "1");
                }
                //for request_type 2 = service
                //for request_type 3 = uninstall
                if (new BookingPreferences(context).getRequestType().equalsIgnoreCase("service")) {
                    // The same rule applies here: any other request type leaves request_type out.
                    params.put("request_type", "2");
                }else if (new BookingPreferences(context).getRequestType().equalsIgnoreCase("uninstall")) {
                    params.put("request_type", "3" );
                }

                params.put("language",new PrefManager(context).getLanguage());
                // Empty for cash bookings, otherwise the id reported by onPaymentSuccess.
                params.put("payment_id",paymentId);
                params.put("google_address",new PrefManager(context).getCustomerAddress());
                params.put("latitude",new PrefManager(context).getCustomerLat());
                params.put("longitude",new PrefManager(context).getCustomerLon());
                params.put("convinience_percentage",String.valueOf(conveniencePercentage));
                params.put("convinience_charges",String.valueOf(convenienceCharges));
                params.put("gst_charges",String.valueOf(gstCharges));
                params.put("gst_percentage",String.valueOf(gstPercentage));
                params.put("actual_bill",originalAmount);
                params.put("payment_mode",paymentMode);

                params.put("customer_gst_number",new BookingPreferences(context).getGstNumber());
                params.put("business_details",new BookingPreferences(context).getBusinessDetails());


                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * On success, shows the server message and posts an offer-accepted chat message naming the
     * payment mode. A paymentMode other than "Online" or "Cash" posts an empty message.
     */
    private void setBookResponse(String response, String paymentMode) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1  = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("success")){

                Tools.longToast(context,message);

                String offerMessage="";
                if (paymentMode.equalsIgnoreCase("Online")) {
                    offerMessage = getString(R.string.offer_accepted) + ", " + getString(R.string.paying_online);
                }else if (paymentMode.equalsIgnoreCase("Cash")) {
                    offerMessage = getString(R.string.offer_accepted) + ", " + getString(R.string.cash_mode_requested);
                }
                // true makes addOfferAcceptedMessage send offer_accepted "Y", and its success
                // reloads the thread.
                addOfferAcceptedMessage(offerMessage,true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a custom-service booking. Compared with bookService it adds service_id and requirement
     * and leaves out category, product, problem, bill, warranty and request type; the fee and
     * payment fields match.
     */
    private void bookCustomService(String paymentId) {

        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        String url=Constants.MAIN_URL+Constants.addCustomServiceRequests;

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setBookCustomResponse(response,paymentMode);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", new PrefManager(context).getLanguage());
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("name", new PrefManager(context).getUserName());
                params.put("mobile", new PrefManager(context).getUserMobile());
                params.put("address", new PrefManager(context).getUserAddress());
                params.put("state_id", new BookingPreferences(context).getBookingState());
                params.put("city_id", new BookingPreferences(context).getBookingCity());
                params.put("brand_id", String.valueOf(brandId));
                params.put("service_id", new BookingPreferences(context).getCustomServiceId());
                params.put("requirement", new BookingPreferences(context).getRequirement());
                params.put("service_date", Tools.getyyyyMMdd(new BookingPreferences(context).getBookingDate()));
                params.put("service_time", Tools.get12hrto24hr(new BookingPreferences(context).getBookingTime()));
                params.put("service_provider_id", new BookingPreferences(context).getProviderId());
                params.put("amount",finalAmount);

                //for openservice = 2
                //for dedicated = 1
                if (new BookingPreferences(context).getServiceType().equalsIgnoreCase("open")) {
                    // The service_type mapping matches bookService, and any other value is
                    // omitted.
                    params.put("service_type", "2");
                }else if (new BookingPreferences(context).getServiceType().equalsIgnoreCase("dedicated")) {
                    params.put("service_type", "1");
                }
                params.put("google_address", new PrefManager(context).getCustomerAddress());
                params.put("latitude", new PrefManager(context).getCustomerLat());
                params.put("longitude", new PrefManager(context).getCustomerLon());
                params.put("payment_id", paymentId);

                params.put("convinience_percentage",String.valueOf(conveniencePercentage));
                params.put("convinience_charges",String.valueOf(convenienceCharges));
                params.put("gst_charges",String.valueOf(gstCharges));
                params.put("gst_percentage",String.valueOf(gstPercentage));
                params.put("actual_bill",originalAmount);
                params.put("payment_mode",paymentMode);

                params.put("customer_gst_number",new BookingPreferences(context).getGstNumber());
                params.put("business_details",new BookingPreferences(context).getBusinessDetails());

                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Handles the reply exactly as setBookResponse does: statuses mapped to toasts, and on success
     * an offer-accepted message naming the payment mode.
     */
    private void setBookCustomResponse(String response, String paymentMode) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1  = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("success")){
                Tools.longToast(context,message);

                String offerMessage="";
                if (paymentMode.equalsIgnoreCase("Online")) {
                    offerMessage = getString(R.string.offer_accepted) + ", " + getString(R.string.paying_online);
                }else if (paymentMode.equalsIgnoreCase("Cash")) {
                    offerMessage = getString(R.string.offer_accepted) + ", " + getString(R.string.cash_mode_requested);
                }
                addOfferAcceptedMessage(offerMessage,true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an offer answer to the same send-message endpoint as addMessage, without a picture,
     * under its own progress dialog. A success reloads the thread through
     * setOfferAcceptedResponse.
     */
    private void addOfferAcceptedMessage(String message, boolean status) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        String url=Constants.MAIN_URL+Constants.sendCustomerMessage;

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setOfferAcceptedResponse(response);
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
                headers.put("Client-Service","frontend-client");
                headers.put("Auth-Token",new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", new PrefManager(context).getUserId());
                params.put("to_user", String.valueOf(providerId));
                params.put("message",message);
                params.put("language",new PrefManager(context).getLanguage());

                // The boolean becomes "Y" for an accepted offer and "N" for a rejected one,
                // instead of the "NA" that ordinary messages carry.
                if (status) {
                    params.put("offer_accepted", "Y");
                }else if (!status) {
                    params.put("offer_accepted", "N");
                }

                Log.e(TAG, "getParams acc rej: " + params);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Reloads the full thread on success so the offer answer appears. Other statuses show the
     * server message, and an unparsable body is only printed.
     */
    private void setOfferAcceptedResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1  = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context,message);
            }
            else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context,message);
            }

            else if (status.equalsIgnoreCase("success")){
                getData(refreshFlag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
