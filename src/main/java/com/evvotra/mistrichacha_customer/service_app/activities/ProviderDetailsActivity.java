/*
 * Shows one service provider's profile, location and visiting charge, and lets the customer call
 * the provider, open a chat, or book the provider with cash, with online payment or, for warranty
 * requests, at no charge. Booking context arrives as intent extras in getIntentData and is kept in
 * fields that the click handlers, dialogs and Volley request bodies read later. An online booking
 * runs from the payment button through showConfirmationDialog, createPaymentOrder,
 * setOrderResponse and makePayment. The Checkout result returns through onPaymentSuccess, which
 * picks bookService, bookCustomService or reassignService by the flag extra. Cash bookings reach
 * the same three senders through cashConfirmDialog with an empty payment id. setSpan must run
 * before startDialog or any dialog, because they all show the shared spannableString.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceProviders;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so init can pass this activity to getMapAsync. Implements
 * PaymentResultListener so that Checkout.open, started from makePayment with this activity,
 * reports the payment outcome back through onPaymentSuccess and onPaymentError.
 */
public class ProviderDetailsActivity extends AppCompatActivity implements OnMapReadyCallback, PaymentResultListener {

    private static final String TAG = "ProviderDetails";
    /**
     * Set to this activity in onCreate before init runs. Every dialog, toast, Glide load and
     * PrefManager here uses it, and AlertDialog needs an activity context to attach its window.
     */
    private Context context;
    /**
     * Medium Montserrat typeface loaded in init; setSpan applies it, together with font, to every
     * dialog and progress message.
     */
    private Typeface typeface;
    /**
     * String form of the same Typeface, passed to CustomTypefaceSpan as its first argument next to
     * typeface.
     */
    private String font;
    private Toolbar toolbar;
    /**
     * A single span reused by all dialogs. Each dialog or progress message calls setSpan first to
     * rebuild it, so the text shown is whatever setSpan last received.
     */
    private SpannableString spannableString;
    /**
     * Only one progress dialog is tracked. startDialog replaces the reference for each request,
     * and each response or error listener dismisses whatever it points to at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Provider chosen on the previous screen, read from the "data" extra; stays null when the
     * intent carries no extras.
     */
    private ServiceProviders serviceProviders;
    /**
     * Booking context from the intent extras, covering customer name, address, contact, location
     * and product ids, issue, date and time. Each is forwarded to ChatActivity and into the
     * booking request bodies. Bundle.getString returns null for an absent key, so a missing extra
     * replaces the empty default with null.
     */
    private String name = "";
    private String address = "";
    private String contact = "";
    private String stateId = "";
    private String cityId = "";
    private String brandId = "";
    private String categoryId = "";
    private String modelId = "";
    private String problemId = "";
    private String issue = "";
    private String serviceDate = "";
    private String serviceTime = "";
    /**
     * The value "1" switches the screen to free warranty booking in getIntentData; bookService
     * sends it as warranty_type.
     */
    private String warrantyId = "";
    /**
     * bookService maps "service" to 2 and "uninstall" to 3; any other value leaves request_type
     * out of the body.
     */
    private String requestType = "";
    /**
     * When non-empty it is sent as img_bill and bill_url is blanked; when empty, billUrl is sent
     * instead. At most one bill source is non-empty in a request.
     */
    private String strBill = "";
    private String strWarrantyCard = "";
    /**
     * "open" is sent as service_type 2 and "dedicated" as 1; any other value omits service_type.
     */
    private String serviceType = "";
    /**
     * The "0" default only holds when there are no extras, because getIntentData overwrites it
     * whenever extras exist.
     */
    private String manufacturerId = "0";
    private String modelManufacturerId = "";
    private String isBill = "";
    private String requirement = "";
    private String customServiceId = "";
    /**
     * Names the screen that opened this activity. cashConfirmDialog and onPaymentSuccess compare
     * it with three IntentFlags values to choose bookService, bookCustomService or
     * reassignService.
     */
    private String flag = "";
    /**
     * Identifies an existing request; only reassignService sends it.
     */
    private String requestId = "";
    /**
     * Visiting charge text captured when the payment button is pressed. It is shown as the gross
     * total and sent as actual_bill.
     */
    private String originalAmount = "";
    /**
     * Net total as text: the visiting charge plus convenience and GST charges, rounded in the
     * payment click handler, or "0" for warranty bookings. createPaymentOrder turns it into the
     * order amount, and bookService and bookCustomService send it as amount.
     */
    private String finalAmount = "";
    /**
     * "Online" or "Cash", set by the dialog that starts the booking. Only bookService and
     * bookCustomService send it.
     */
    private String paymentMode = "";
    /**
     * Map instance delivered to onMapReady and used only there.
     */
    GoogleMap mMap;
    private String billUrl = "";
    private String gstNumber = "";
    private String businessDetails = "";
    SupportMapFragment mapFragment;
    private ImageView ivProviderImage;
    private TextView tvAuthority;
    private TextView tvBusinessName;
    private TextView tvContact;
    private TextView tvAddress;
    private TextView tvVisitingCharges;
    private AppCompatRatingBar rbAvgRating;
    private AppCompatButton btnNegotiate;
    private AppCompatButton btnPayment;
    private AppCompatButton btnBook;
    private LinearLayout lytVerified;
    private LinearLayout lytMap;
    private LinearLayout lytVisitingCharges;
    private String dynamicHash = "";
    /**
     * Charges derived from the whole-number visiting charge and the percentages. They stay 0.0
     * until the payment button is pressed.
     */
    private double convenienceCharges = 0.00d;
    private double gstCharges = 0.00d;
    /**
     * Copied from serviceProviders in getIntentData; for example, 2.0 means two percent of the
     * visiting charge.
     */
    private double conveniencePercentage = 0.00d;
    private double gstPercentage = 0.00d;

    /**
     * The order matters here. setToolBar and init bind views and register listeners, then
     * getIntentData fills the fields and views they use. The listeners read serviceProviders only
     * when clicked, so they can be registered before it is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_details);
        context = ProviderDetailsActivity.this;
        // Prepares Checkout with the application context ahead of any makePayment call.
        Checkout.preload(getApplicationContext());
        setToolBar();
        init();
        getIntentData();
    }

    /**
     * Uses the layout's Toolbar as the action bar with a white background, a black title and an up
     * arrow. onOptionsItemSelected maps the up arrow to back navigation.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_provider_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds views and registers click handlers. Each handler reads provider data at click time,
     * not here.
     */
    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        ivProviderImage = findViewById(R.id.ivProviderImage);
        tvAuthority = findViewById(R.id.tvAuthority);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        tvContact = findViewById(R.id.tvContact);
        tvAddress = findViewById(R.id.tvAddress);
        tvVisitingCharges = findViewById(R.id.tvVisitingCharges);
        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A contact shorter than 10 characters is rejected with a toast. Anything of 10 or
                // more characters goes to callConfirm, which asks before the call request is sent.
                if (serviceProviders.getContact().length() < 10) {
                    Tools.toast(context, getResources().getString(R.string.invalid_contact));
                } else {
                    callConfirm(serviceProviders.getContact());
                }
            }
        });
        rbAvgRating = findViewById(R.id.rbAvgRating);
        btnNegotiate = findViewById(R.id.btnNegotiate);
        btnPayment = findViewById(R.id.btnPayment);
        btnBook = findViewById(R.id.btnBook);
        lytVerified = findViewById(R.id.lytVerified);
        lytVisitingCharges = findViewById(R.id.lytVisitingCharges);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady reads serviceProviders and lytMap. Both are assigned after this call: lytMap
        // further down in init and serviceProviders in getIntentData. The map callback therefore
        // has to arrive after onCreate returns.
        mapFragment.getMapAsync(this);

        btnNegotiate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the booking context, including the provider object, to ChatActivity under
                // the same extra keys this activity reads. It adds a message flag identifying this
                // screen as the origin. Any exception while building or starting the intent is
                // only printed.
                try {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("data", serviceProviders);
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("mobile", contact);
                    intent.putExtra("state_id", stateId);
                    intent.putExtra("city_id", cityId);
                    intent.putExtra("brand_id", brandId);
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("model_id", modelId);
                    intent.putExtra("problem_id", problemId);
                    intent.putExtra("issue", issue);
                    intent.putExtra("date", serviceDate);
                    intent.putExtra("time", serviceTime);
                    intent.putExtra("warranty_id", warrantyId);
                    intent.putExtra("request_type", requestType);
                    intent.putExtra("str_bill", strBill);
                    intent.putExtra("str_warranty_card", strWarrantyCard);
                    intent.putExtra("service_type", serviceType);
                    intent.putExtra("model_manufacturer_id", modelManufacturerId);
                    intent.putExtra("is_bill", isBill);
                    intent.putExtra("flag", flag);
                    intent.putExtra("requirement", requirement);
                    intent.putExtra("service_id", customServiceId);
                    intent.putExtra("request_id", requestId);
                    intent.putExtra("bill_url", billUrl);
                    intent.putExtra("customer_gst_number", gstNumber);
                    intent.putExtra("business_details", businessDetails);
                    intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.PROVIDER_DETAILS_TO_CHAT);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: " + flag);
                // Worked example: a visiting charge of "500" with 2.0 percent convenience and 18.0
                // percent GST gives 500*2.0/100 = 10.0 and 500*18.0/100 = 90.0. finalAmount is
                // first "600.0", then the text of Tools.round applied to 600.0f with 0. The
                // int-times-double products are computed in double, so small percentages are not
                // truncated by integer division.
                originalAmount = serviceProviders.getVisitingCharges();
                // The visiting charge must be a whole-number string. A value such as "250.50", or
                // an empty string, makes Integer.parseInt throw NumberFormatException, which this
                // handler does not catch.
                int charges = Integer.parseInt(serviceProviders.getVisitingCharges());
                convenienceCharges = (charges * conveniencePercentage) / 100;
                gstCharges = (charges * gstPercentage) / 100;
                finalAmount = String.valueOf((double) charges + convenienceCharges + gstCharges);
                // The sum passes through float before Tools.round. The resulting string is what
                // createPaymentOrder later parses back with Double.parseDouble.
                finalAmount = String.valueOf(Tools.round(Float.parseFloat(finalAmount), 0));
                // All amounts are set before the dialog is built, because showConfirmationDialog
                // only formats these fields.
                showConfirmationDialog();
            }
        });
        lytMap = findViewById(R.id.lytMap);
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getIntentData makes btnBook visible when warrantyId is "1", and this path books
                // without any payment.
                bookingInWarrantyConfirmation();
            }
        });
    }

    /**
     * Shows the provider's location on the map, or hides the map when no coordinates are known.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Either coordinate being the empty string hides the map section. Otherwise both are
        // parsed with Double.parseDouble, which throws on non-numeric text.
        if (serviceProviders.getLat().equalsIgnoreCase("") || serviceProviders.getLon().equalsIgnoreCase("")) {
            lytMap.setVisibility(View.GONE);
        } else {
            lytMap.setVisibility(View.VISIBLE);
            LatLng providerLocation = new LatLng(Double.parseDouble(serviceProviders.getLat()), Double.parseDouble(serviceProviders.getLon()));
            MarkerOptions marker = new MarkerOptions().position(new LatLng(Double.parseDouble(serviceProviders.getLat()), Double.parseDouble(serviceProviders.getLon()))).title(serviceProviders.getAutoAddress());
            // The camera is centred on the provider at zoom 12, and then a marker titled with the
            // provider's auto address is added at the same point.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(providerLocation, 12f));
            mMap.addMarker(marker);
        }
    }

    /**
     * Without extras nothing is read, so every field keeps its initial value and serviceProviders
     * stays null.
     */
    private void getIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            serviceProviders = (ServiceProviders) getIntent().getSerializableExtra("data");
            // The percentages are copied into fields because the payment click handler and the
            // request bodies read the fields, not serviceProviders.
            conveniencePercentage = serviceProviders.getConveniencePercentage();
            gstPercentage = serviceProviders.getGstPercentage();
            name = extras.getString("name");
            address = extras.getString("address");
            contact = extras.getString("mobile");
            stateId = extras.getString("state_id");
            cityId = extras.getString("city_id");
            brandId = extras.getString("brand_id");
            categoryId = extras.getString("category_id");
            modelId = extras.getString("model_id");
            problemId = extras.getString("problem_id");
            issue = extras.getString("issue");
            serviceDate = extras.getString("date");
            serviceTime = extras.getString("time");
            warrantyId = extras.getString("warranty_id");
            requestType = extras.getString("request_type");
            strBill = extras.getString("str_bill");
            strWarrantyCard = extras.getString("str_warranty_card");
            serviceType = extras.getString("service_type");
            manufacturerId = extras.getString("manufacturer_id");
            modelManufacturerId = extras.getString("model_manufacturer_id");
            isBill = extras.getString("is_bill");
            billUrl = extras.getString("bill_url");
            flag = extras.getString("flag");
            requirement = extras.getString("requirement");
            customServiceId = extras.getString("service_id");
            requestId = extras.getString("request_id");
            gstNumber = extras.getString("customer_gst_number");
            businessDetails = extras.getString("business_details");
            Log.e(TAG, "getIntentData: " + "stateId " + stateId + " cityId " + cityId);
            // All view binding runs inside one try. An exception at any step stops the remaining
            // steps and is only printed, leaving the later views in their layout state.
            try {
                // Both the memory and disk caches are disabled, so each visit fetches the profile
                // image again.
                Glide.with(context).load(serviceProviders.getProfileImage())
                        .placeholder(R.drawable.icon_image_placeholder)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(ivProviderImage);
                // Authority 1 shows the authorized label; any other value hides it.
                if (serviceProviders.getAuthority() == 1) {
                    tvAuthority.setText(getResources().getString(R.string.authorized));
                } else {
                    tvAuthority.setVisibility(View.GONE);
                }
                tvBusinessName.setText(serviceProviders.getBusinessName());
                tvContact.setText(getResources().getString(R.string.call_now));
                tvAddress.setText(serviceProviders.getAddress());
                rbAvgRating.setRating(serviceProviders.getAvgRating());
                // Prefixes the raw visiting charge text with the rupee string resource and a
                // space.
                tvVisitingCharges.setText(getResources().getString(R.string.rupee) + " " + serviceProviders.getVisitingCharges());
                // Only "Y", in any case, shows the verified badge.
                if (serviceProviders.getIsVerified().equalsIgnoreCase("Y")) {
                    lytVerified.setVisibility(View.VISIBLE);
                } else {
                    lytVerified.setVisibility(View.GONE);
                }
                // Warranty requests hide negotiation, payment and the visiting charge, and show
                // btnBook instead. Any other value leaves the buttons as the layout sets them.
                if (warrantyId.equalsIgnoreCase("1")) {
                    btnNegotiate.setVisibility(View.GONE);
                    btnPayment.setVisibility(View.GONE);
                    btnBook.setVisibility(View.VISIBLE);
                    lytVisitingCharges.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On yes, books through bookService with mode "Online", amount "0" and an empty payment id.
     * The charges and originalAmount keep whatever they hold, which are their initial values
     * unless the payment handler has run.
     */
    private void bookingInWarrantyConfirmation() {
        setSpan(getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        paymentMode = "Online";
                        finalAmount = "0";
                        bookService("");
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
     * Shows the price breakdown computed by the payment click handler and offers online payment,
     * cash or cancel. The dialog is not cancelable, so back or an outside touch cannot dismiss it
     * and one of the three buttons must be pressed.
     */
    private void showConfirmationDialog() {
        setSpan(getResources().getString(R.string.warning_cash_payment));
        // Concatenating spannableString with text turns it into a plain String, so this message
        // shows without the span's typeface. With the earlier example it lists gross 500,
        // convenience (2.0%) 10.0, GST (18.0%) 90.0 and the net total finalAmount.
        new AlertDialog.Builder(context)
                .setTitle(R.string.checkout)
                .setMessage(spannableString + "\n\n" + getString(R.string.gross_total) + " : " + getResources().getString(R.string.rupee) + " " + originalAmount + "\n" +
                        getString(R.string.convenience_percentage) + ": " + "(" + conveniencePercentage + "%) " + getResources().getString(R.string.rupee) + " " + convenienceCharges + "\n" +
                        getString(R.string.gst) + ": " + "(" + gstPercentage + "%) " + getResources().getString(R.string.rupee) + " " + gstCharges + "\n" +
                        "= = = = = = = = = = = = = =" + "\n" +
                        getString(R.string.net_total) + " : " + getResources().getString(R.string.rupee) + " " + finalAmount)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.online), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        paymentMode = "Online";
                        // The online path creates an order and opens Checkout; the booking itself
                        // is sent only later, from onPaymentSuccess.
                        createPaymentOrder();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cash), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cash asks for a second confirmation before any request is sent.
                        cashConfirmDialog();
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void cashConfirmDialog() {
        setSpan(getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // flag picks the endpoint. The reassign path leaves paymentMode untouched
                        // because reassignService sends no payment mode. If flag matches none of
                        // the three values, yes only closes the dialog.
                        if (flag.equalsIgnoreCase(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS)) {
                            paymentMode = "Cash";
                            // An empty payment id marks a booking made without online payment.
                            bookService("");
                        } else if (flag.equalsIgnoreCase(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS)) {
                            paymentMode = "Cash";
                            bookCustomService("");
                        } else if (flag.equalsIgnoreCase(IntentFlags.SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS)) {
                            reassignService("");
                        }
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

    /*
     * Calling payment Order
     * */

    private void createPaymentOrder() {
        // setSpan runs before startDialog so the spinner shows the please-wait text.
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.createPaymentOrder;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both listeners dismiss the spinner first, so it never outlives the request.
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
                // Requests here authenticate with the stored user token, except makeCall.
                // getHeaders runs when Volley sends the request, so the token current at that
                // moment is used.
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                // The amount is sent in hundredths of the currency unit. For example, "600.0" is
                // cut to 600 by the int cast, passed through Tools.round and multiplied by 100,
                // which gives 60000 when the rounding keeps 600. Any fraction in finalAmount is
                // dropped by the cast rather than rounded.
                params.put("amount", String.valueOf(((int) Tools.round((int) Double.parseDouble(finalAmount), 0) * 100)));
                params.put("service_time", serviceTime);
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // A zero initial timeout and zero retries mean Volley never resends this POST, so a slow
        // reply cannot trigger a second order. With an HttpURLConnection-based stack, a 0 timeout
        // means waiting without limit.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Reads the envelope {"response": ...}. getString followed by new JSONObject accepts the inner
     * value either as a nested object or as a JSON-encoded string, because org.json turns a nested
     * object into its JSON text. Only "success" continues; the three error statuses show the
     * server message, and any other status does nothing.
     */
    private void setOrderResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject res_obj = new JSONObject(jsonObject.getString("response"));
            String status = res_obj.getString("status");
            String message = res_obj.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                // data is parsed the same way and must hold a "user" array. A missing array makes
                // getJSONArray throw JSONException, which the outer catch prints.
                String data = res_obj.getString("data");
                JSONObject jsonObject_data = new JSONObject(data);
                JSONArray jsonArray = jsonObject_data.getJSONArray("user");
                if (jsonArray != null) {
                    try {
                        if (jsonArray.length() > 0) {
                            // makePayment runs once per array element, so two elements would open
                            // Checkout twice and an empty array opens nothing.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject_userData = jsonArray.getJSONObject(i);
                                // Absent or null order fields fall back to Constants.NA, and a
                                // missing amount falls back to "0".
                                String id = Constants.NA;
                                String description = Constants.NA;
                                String status_order = Constants.NA;
                                if (jsonObject_userData.has("id") && !jsonObject_userData.isNull("id")) {
                                    id = jsonObject_userData.getString("id");
                                }
                                if (jsonObject_userData.has("receipt") && !jsonObject_userData.isNull("receipt")) {
                                    description = jsonObject_userData.getString("receipt");
                                }
                                if (jsonObject_userData.has("status") && !jsonObject_userData.isNull("status")) {
                                    status_order = jsonObject_userData.getString("status");
                                }
                                String amount = "0";
                                if (jsonObject_userData.has("amount") && !jsonObject_userData.isNull("amount")) {
                                    // Integer.parseInt rejects a fractional or non-numeric amount
                                    // with NumberFormatException, which neither JSONException
                                    // catch handles.
                                    amount = String.valueOf(Integer.parseInt(jsonObject_userData.getString("amount")));
                                }
                                makePayment(id, amount, Constants.razorPayCurrency, description, status_order);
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
     * Builds the Checkout options from the order (id, currency, amount as returned, receipt as
     * description) and the stored user's name, email and mobile. It then opens Checkout over this
     * activity, and the outcome returns through onPaymentSuccess or onPaymentError. Any exception
     * while building or opening is only logged, and no booking is sent.
     */
    private void makePayment(String id, String totalAmount, String currency, String description, String status) {
        final Checkout checkout = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", Constants.merchantName);
            options.put("description", description);
            options.put("order_id", id);
            options.put("currency", currency);
            options.put("amount", totalAmount);
            // The prefill keys are flat names containing dots, put directly on the options object.
            options.put("prefill.name", new PrefManager(context).getUserName());
            options.put("prefill.email", new PrefManager(context).getUserEmail());
            options.put("prefill.contact", new PrefManager(context).getUserMobile());
            Log.e(TAG, "makePayment: params");
            checkout.open(ProviderDetailsActivity.this, options);
        } catch (Exception e) {
            Log.e(TAG, "startRazorPay: " + e);
        }
    }

    /**
     * Receives the payment id and books through the sender that matches flag, so the payment id
     * travels with the request. paymentMode is still "Online" from showConfirmationDialog. When
     * flag matches none of the three values, nothing is sent.
     */
    @Override
    public void onPaymentSuccess(String razorPaymentID) {
        if (flag.equalsIgnoreCase(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS)) {
            bookService(razorPaymentID);
        } else if (flag.equalsIgnoreCase(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS)) {
            bookCustomService(razorPaymentID);
        } else if (flag.equalsIgnoreCase(IntentFlags.SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS)) {
            reassignService(razorPaymentID);
        }
    }

    @Override
    public void onPaymentError(int errorCode, String response) {
        Tools.longToast(context, response);
    }

    /**
     * Posts a product service request with the full booking context, the provider id, the amounts
     * from the payment handler and the payment id, which is empty for cash and warranty bookings.
     * The warranty path reaches it regardless of flag.
     */
    private void bookService(final String paymentId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.addServiceRequests;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("name", name);
                params.put("mobile", contact);
                params.put("address", address);
                params.put("state_id", stateId);
                params.put("city_id", cityId);
                params.put("brand_id", brandId);
                params.put("category_id", categoryId);
                params.put("product_id", modelId);
                params.put("problem_id", problemId);
                // The issue text is sent twice, as note and as remark.
                params.put("note", issue);
                // Date and time are converted by the Tools helpers before sending.
                // createPaymentOrder, by contrast, sends serviceTime unconverted.
                params.put("service_date", Tools.getyyyyMMdd(serviceDate));
                params.put("service_time", Tools.get12hrto24hr(serviceTime));
                params.put("remark", issue);
                params.put("warranty_type", warrantyId);
                // The provider id is turned into text because the body is a string map.
                params.put("service_provider_id", String.valueOf(serviceProviders.getId()));
                params.put("amount", finalAmount);
                params.put("is_bill", isBill);
                params.put("img_warranty", strWarrantyCard);
                // An uploaded bill string takes precedence over the url; the unused source is sent
                // as an empty string.
                if (strBill.equals("")) {
                    params.put("bill_url", billUrl);
                    params.put("img_bill", "");
                } else {
                    params.put("img_bill", strBill);
                    params.put("bill_url", "");
                }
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
                params.put("manufacturer_id", manufacturerId);
                params.put("model_manufacturer_id", modelManufacturerId);
                params.put("language", new PrefManager(context).getLanguage());
                params.put("payment_id", paymentId);
                // Location comes from the stored preferences, not from the provider or the extras.
                params.put("google_address", new PrefManager(context).getCustomerAddress());
                params.put("latitude", new PrefManager(context).getCustomerLat());
                params.put("longitude", new PrefManager(context).getCustomerLon());
                // The keys are sent as spelled here, and the values are double text, such as "2.0"
                // and "10.0".
                params.put("convinience_percentage", String.valueOf(conveniencePercentage));
                params.put("convinience_charges", String.valueOf(convenienceCharges));
                params.put("gst_charges", String.valueOf(gstCharges));
                params.put("gst_percentage", String.valueOf(gstPercentage));
                params.put("actual_bill", originalAmount);
                params.put("payment_mode", paymentMode);
                params.put("customer_gst_number", gstNumber);
                params.put("business_details", businessDetails);
                Log.e(TAG, "getParams: payment booking" + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Uses the same envelope as setOrderResponse. On success it shows the message and starts
     * MainActivity1 with NEW_TASK and CLEAR_TASK, which removes this activity and everything
     * beneath it, so back cannot return to a finished booking. Other statuses only show the
     * message and leave the screen open.
     */
    private void setResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject res_obj = new JSONObject(jsonObject.getString("response"));
            String status = res_obj.getString("status");
            String message = res_obj.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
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
     * Posts a custom service request with the same contact, location, schedule, provider, amount
     * and charge fields as bookService, but with service_id and requirement instead of the
     * product, problem, warranty and bill fields. The ids are already strings, so String.valueOf
     * leaves them unchanged, and a null one becomes "null".
     */
    private void bookCustomService(String paymentId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.addCustomServiceRequests;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setBookCustomResponse(response);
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
                params.put("name", name);
                params.put("mobile", contact);
                params.put("address", address);
                params.put("state_id", String.valueOf(stateId));
                params.put("city_id", String.valueOf(cityId));
                params.put("brand_id", String.valueOf(brandId));
                params.put("service_id", String.valueOf(customServiceId));
                params.put("requirement", requirement);
                params.put("service_date", Tools.getyyyyMMdd(serviceDate));
                params.put("service_time", Tools.get12hrto24hr(serviceTime));
                params.put("service_provider_id", String.valueOf(serviceProviders.getId()));
                params.put("amount", finalAmount);
                if (serviceType.equalsIgnoreCase("open")) {
                    params.put("service_type", "2");
                } else if (serviceType.equalsIgnoreCase("dedicated")) {
                    params.put("service_type", "1");
                }
                params.put("google_address", new PrefManager(context).getCustomerAddress());
                params.put("latitude", new PrefManager(context).getCustomerLat());
                params.put("longitude", new PrefManager(context).getCustomerLon());
                params.put("payment_id", paymentId);
                params.put("convinience_percentage", String.valueOf(conveniencePercentage));
                params.put("convinience_charges", String.valueOf(convenienceCharges));
                params.put("gst_charges", String.valueOf(gstCharges));
                params.put("gst_percentage", String.valueOf(gstPercentage));
                params.put("actual_bill", originalAmount);
                params.put("payment_mode", paymentMode);
                params.put("customer_gst_number", gstNumber);
                params.put("business_details", businessDetails);
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Handles the custom booking reply in the same way as setResponse.
     */
    private void setBookCustomResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject res_obj = new JSONObject(jsonObject.getString("response"));
            String status = res_obj.getString("status");
            String message = res_obj.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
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
     * Moves the existing request named by requestId to this provider. Only the payment id is sent
     * about payment; it is empty on the cash path.
     */
    private void reassignService(String paymentId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.reassignServiceRequest;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setReassignResponse(response);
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
                params.put("request_id", requestId);
                params.put("provider_id", String.valueOf(serviceProviders.getId()));
                params.put("payment_id", paymentId);
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Handles the reassignment reply in the same way as setResponse.
     */
    private void setReassignResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject res_obj = new JSONObject(jsonObject.getString("response"));
            String status = res_obj.getString("status");
            String message = res_obj.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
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
     * The dialog must be answered. OK starts the call request with the provider's number; cancel
     * sends nothing.
     */
    private void callConfirm(final String _to) {
        setSpan(getResources().getString(R.string.confirm_dialog));
        Log.e(TAG, "callConfirm: " + _to);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        makeCall(_to);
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
     * Asks the server to connect the stored customer mobile with the given number. Unlike the
     * booking requests, it authenticates with a constant Auth-Key header instead of the user
     * token.
     */
    private void makeCall(String _to) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.userCallMasking;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
                headers.put("Auth-Key", Constants.tempAuthKey);
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("from_number", new PrefManager(context).getUserMobile());
                params.put("to_number", _to);
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // No retries, matching the other requests, so one confirmation produces one call request.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * fail and success both show the server message in a dialog the customer must acknowledge.
     * unauthorized and parameters_missing only show it as a toast.
     */
    private void setCallResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject res_obj = new JSONObject(jsonObject.getString("response"));
            String status = res_obj.getString("status");
            String message = res_obj.getString("message");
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
     * The server message goes through setSpan, so this dialog shows it in the shared typeface.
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
     * Replaces the shared spannableString with the given text, with one typeface span covering
     * every character from 0 to its length.
     */
    private void setSpan(String string) {
        spannableString = new SpannableString(string);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows an indeterminate, non-cancelable spinner with the current spannableString, so setSpan
     * must run first. The ProgressDialog built on the first line is replaced at once by the one
     * ProgressDialog.show returns.
     */
    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a spinner that is still showing before the window goes away; otherwise Android
        // reports a leaked window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {
        // Each call to isFinishing, from this code or from the framework, dismisses a showing
        // spinner as a side effect before returning the normal result.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.isFinishing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in setToolBar behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
