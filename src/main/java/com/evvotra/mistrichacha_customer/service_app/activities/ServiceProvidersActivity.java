/*
 * Shows the service providers the server returns for a new booking, a custom-service booking or an
 * existing service request, and lets the user narrow them with radio buttons, a filter dialog and
 * a search box. onCreate sets up the toolbar and views, copies the booking details from the
 * launching intent into string fields, and then calls getData. getData posts a Volley request, and
 * setResponse turns the reply into ServiceProviders rows shown through a new adapter that also
 * receives every booking field. Swipe-to-refresh, the radio buttons and the dialog all call
 * getData again with the shared refreshFlag and filterFlag; network failures go to volleyError,
 * which swaps the list for an error layout. init has to run before getData, because getData uses
 * the list, shimmer and swipe layout that init creates.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.ServiceProvidersAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceProviders;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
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

/**
 * The activity handles its own radio button clicks in onClick, which is why it implements
 * View.OnClickListener.
 */
public class ServiceProvidersActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AllServiceProviders";
    private Context context;
    /**
     * Index of the checked item in the filter dialog. As an int field it starts at 0, so the first
     * label is pre-checked the first time the dialog opens.
     */
    int selectedElement;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private String singleChoiceSelected;
    private Typeface typeface;
    private String font;
    private SpannableString spannableString;
    /**
     * Starts as the normal flag. The swipe listener sets it to the swipe flag and nothing sets it
     * back, so after one swipe every later getData call from a radio button or the dialog also
     * takes the swipe branch.
     */
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    private RecyclerView recyclerView;
    private LinearLayout lyt_no_connection;
    private ImageView ivErrorImage;
    private TextView tvErrorConnTitle;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout lytRadio;
    private RadioButton rbAll, rbVerified, rbAuthorized;
    /**
     * Booking details default to empty strings, so getParams and the adapter receive whatever the
     * launching flag does not fill. getIntentData overwrites only the keys that belong to the
     * matching flag.
     */
    private String name = "", address = "", contact = "", stateId = "", cityId = "", brandId = "", categoryId = "",
            modelId = "", problemId = " ", issue = "", serviceDate = "", serviceTime = "",
            warrantyId = "", requestType = "", strBill = "", strWarrantyCard = "", serviceType = "", manufacturerId = "", modelManufacturerId = "",
            isBill = "", flag = "", customServiceId = "", requirement = "", requestId = "", billUrl = "", gstNumber = "",
            businessDetails = "", newNotification = "false";

    private ShimmerFrameLayout shimmerView;
    private ServiceProvidersAdapter serviceProvidersAdapter;
    private List<ServiceProviders> serviceProvidersList;
    /**
     * Labels for the filter dialog, filled in init from string resources; selectedElement indexes
     * into this array.
     */
    private String[] FILTER = {};
    /**
     * Sent to the server as the "rating" parameter. The empty string means no filter. The radio
     * buttons and the dialog set it before they reload.
     */
    private String filterFlag = "";
    SearchView svSearchGroup;
    /**
     * Set only when the screen is opened from a service request's details.
     */
    private ServiceRequests serviceRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_providers);
        context = this;

        // The order matters. getIntentData fills cityId, modelId, serviceTime and flag, and
        // getParams reads all of them when the request is sent. init must create the list and
        // loading views before getData touches them.
        setToolBar();
        init();
        getIntentData();
        getData(refreshFlag, filterFlag);

    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_service_providers));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        // Created once and kept for the activity's life. setResponse clears and refills this same
        // list, so the adapter and the search listener always read the latest reply.
        serviceProvidersList = new ArrayList<>();

        // The dialog maps the picked item back to a filter code by comparing label text, not by
        // position.
        FILTER = new String[]{getString(R.string.rating_low_to_high), getString(R.string.rating_high_to_low),
                getString(R.string.price_low_to_high), getString(R.string.price_high_to_low),};

        recyclerView = findViewById(R.id.recyclerView);
        svSearchGroup = findViewById(R.id.svSearchGroup);
        tvErrorConnTitle = findViewById(R.id.tvErrorConnTitle);
        ivErrorImage = findViewById(R.id.ivErrorImage);
        lyt_no_connection = findViewById(R.id.lyt_no_connection);

        shimmerView = findViewById(R.id.shimmerView);
        linearLayoutManager = new LinearLayoutManager(context);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        // Marking the refresh as a swipe lets getData keep existing rows on screen and show only
        // the swipe spinner when rows are already loaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag, filterFlag);
            }
        });

        rbAll = findViewById(R.id.rbAll);
        rbVerified = findViewById(R.id.rbVerified);
        rbAuthorized = findViewById(R.id.rbAuthorized);
        rbAll.setOnClickListener(this);
        rbVerified.setOnClickListener(this);
        rbAuthorized.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each branch first empties the search box and drops its focus, so a reloaded list is not
        // left under an old query. It then sets the filter code and reloads. "AUTHORIZED" and
        // "VERIFIED" reach the server in the rating parameter.
        switch (v.getId()) {
            case R.id.rbAll:
                svSearchGroup.setQuery("", false);
                svSearchGroup.clearFocus();
                filterFlag = "";
                getData(refreshFlag, filterFlag);
                break;
            case R.id.rbAuthorized:
                svSearchGroup.setQuery("", false);
                svSearchGroup.clearFocus();

                filterFlag = "AUTHORIZED";
                getData(refreshFlag, filterFlag);
                break;
            case R.id.rbVerified:
                svSearchGroup.setQuery("", false);
                svSearchGroup.clearFocus();

                filterFlag = "VERIFIED";
                getData(refreshFlag, filterFlag);
                break;
        }
    }

    private void getIntentData() {
        // With no extras, every booking field keeps its empty default and flag stays "", so
        // getParams sends no request_type or service_id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // flag decides which request_type getParams sends and is also handed to the adapter.
            flag = extras.getString(IntentFlags.INTENT_KEY_MESSAGE);
            // For a standard booking, every detail gathered on the booking screens is copied so
            // the adapter can pass it on.
            if (flag.equalsIgnoreCase(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS)) {
                Log.e(TAG, "getIntentData: book-to-providres");
                name = extras.getString("name");
                address = extras.getString("address");
                contact = extras.getString("mobile");
                stateId = extras.getString("state_id");
                cityId = extras.getString("city_id");

                brandId = extras.getString("brand_id");
                categoryId = extras.getString("category_id");
                modelId = extras.getString("model_id");
                manufacturerId = extras.getString("manufacturer_id");
                modelManufacturerId = extras.getString("model_manufacturer_id");
                problemId = extras.getString("problem_id");
                issue = extras.getString("issue");
                serviceDate = extras.getString("date");
                serviceTime = extras.getString("time");
                warrantyId = extras.getString("warranty_id");
                strBill = extras.getString("bill");
                strWarrantyCard = extras.getString("warranty_card");
                serviceType = extras.getString("service_type");
                requestType = extras.getString("request_type");
                isBill = extras.getString("is_bill");
                billUrl = extras.getString("bill_url");
                gstNumber = extras.getString("customer_gst_number");
                businessDetails = extras.getString("business_details");

                Log.e(TAG, "getIntentData: stateId " + stateId + " cityId " + cityId);
            } else if (flag.equalsIgnoreCase(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS)) {
                Log.e(TAG, "getIntentData: custom-to-providres");
                name = extras.getString("name");
                contact = extras.getString("mobile");
                address = extras.getString("address");
                stateId = extras.getString("state_id");
                cityId = extras.getString("city_id");
                brandId = extras.getString("brand_id");
                serviceDate = extras.getString("date");
                serviceTime = extras.getString("time");
                serviceType = extras.getString("service_type");
                gstNumber = extras.getString("customer_gst_number");
                businessDetails = extras.getString("business_details");

                requirement = extras.getString("requirement");
                customServiceId = extras.getString("service_id");
                requestType = "4";
            } else if (flag.equalsIgnoreCase(IntentFlags.SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS)) {
                serviceRequests = (ServiceRequests) getIntent().getSerializableExtra("data");
                requestId = String.valueOf(serviceRequests.getId());
                serviceTime = Tools.get24hrto12hr(serviceRequests.getServiceTime());
                modelId = String.valueOf(serviceRequests.getModelId());
                cityId = String.valueOf(serviceRequests.getCityId());
            }
        }
    }

    private void getData(final String refresh, final String filter) {
        // There are three loading cases. A swipe with rows already loaded keeps them and shows
        // only the spinner. A swipe with no rows shows the shimmer placeholder plus the spinner.
        // Any other call shows only the shimmer.
        if (refresh.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (serviceProvidersList.size() > 0) {
                shimmerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);
            } else {
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }
        // Uses the queue held by MySingleton, built from the application context rather than this
        // activity.
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getAllServiceManagersV1;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Mirrors the start-up branches and stops whichever indicator was shown. In the
                // swipe-with-rows case the shimmer was never started, so it is only hidden.
                if (refresh.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (serviceProvidersList.size() > 0) {
                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }
                Log.e(TAG, "onResponse: " + response);
                // The loading state is reset before parsing, so a reply that fails to parse does
                // not leave a spinner running.
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same reset as the success path runs before volleyError replaces the list
                // with the error layout.
                if (refresh.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (serviceProvidersList.size() > 0) {
                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                // Log only header names so the auth token never reaches the log
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the form body of the POST. Example: a standard booking
                // with warrantyId "1" and no filter sends request_type "2", service_id "",
                // partner_authority "1", rating "", quantity "1". A custom booking sends
                // request_type "4", its service_id, and partner_authority "", because warrantyId
                // keeps its empty default on that path.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("city_id", cityId);
                params.put("product_id", modelId);
                // Converts the 12-hour serviceTime held by this activity into the 24-hour form
                // sent to the server.
                params.put("time", Tools.get12hrto24hr(serviceTime));
                params.put("rating", filter);

                // When flag matches none of the three known values, request_type and service_id
                // are left out of the body.
                if (flag.equalsIgnoreCase(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS)) {
                    params.put("request_type", "4");
                    params.put("service_id", customServiceId);
                } else if (flag.equalsIgnoreCase(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS)) {
                    params.put("request_type", "2");
                    params.put("service_id", "");
                }else if (flag.equalsIgnoreCase(IntentFlags.SERVICE_REQUEST_DETAILS_TO_ALL_SERVICE_PROVIDERS)) {
                    params.put("request_type", "2");
                    params.put("service_id", "");
                }

                params.put("quantity", "1");
                // partner_authority is "1" only when warrantyId equals "1", ignoring case. Any
                // other value, including the empty default, sends "".
                if (warrantyId.equalsIgnoreCase("1")) {
                    params.put("partner_authority", "1");
                } else {
                    params.put("partner_authority", "");
                }

                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // The first attempt times out after 10000 ms and one retry is allowed. With a multiplier
        // of 1.0, Volley adds 10000 × 1.0 to the timeout, so the retry waits up to 20000 ms before
        // the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Expects {"response": {...}} with status and message. On success it also expects data.user as
     * an array of provider objects. A JSONException stops parsing and shows the error layout in
     * place of the list.
     */
    private void setResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString returns the nested "response" value as text, which is then parsed again;
            // "data" is handled the same way below.
            JSONObject jsonObjectResponse = new JSONObject(jsonObject.getString("response"));
            String status = jsonObjectResponse.getString("status");
            String message = jsonObjectResponse.getString("message");
            if (status.equalsIgnoreCase("success")) {
                String data = jsonObjectResponse.getString("data");
                JSONObject jsonDataObject = new JSONObject(data);
                JSONArray jsonArrayUser = jsonDataObject.getJSONArray("user");
                // Only a non-empty array replaces the rows. An empty array shows the error layout
                // and leaves the previous list in memory.
                if (jsonArrayUser != null && jsonArrayUser.length() > 0) {
                    // The list is cleared before it is refilled, so a reload or a filter change
                    // replaces the rows instead of appending to them.
                    if (serviceProvidersList.size() > 0) {
                        serviceProvidersList.clear();
                    }
                    for (int i = 0; i < jsonArrayUser.length(); i++) {
                        JSONObject jsonUserObj = jsonArrayUser.getJSONObject(i);
                        // Each provider starts from the defaults, so a missing or null field
                        // never takes the previous provider's value.
                        int id = 0;
                        String fName = Constants.NA;
                        String lName = Constants.NA;
                        String tspContact = Constants.NA;
                        String businessName = Constants.NA;
                        String tspAddress = Constants.NA;
                        String profileImage = Constants.NA;
                        int authority = 0;
                        float avgRating = 0;
                        String visitingCharges = Constants.NA;
                        String isVerified = Constants.NA;
                        String lat = Constants.NA;
                        String lon = Constants.NA;
                        String tspGoogleAddress = Constants.NA;
                        double conveniencePercentage = 0.0;
                        double gstPercentage = 0.0;
                        if (jsonUserObj.has("id") && !jsonUserObj.isNull("id")) {
                            // getString returns both JSON numbers and strings as text, so an id
                            // sent as 12 or as "12" both parse to 12. The same applies to
                            // authority, rating and the two percentages.
                            id = Integer.parseInt(jsonUserObj.getString("id"));
                        }
                        if (jsonUserObj.has("tsp_fname") && !jsonUserObj.isNull("tsp_fname")) {
                            fName = jsonUserObj.getString("tsp_fname");
                        }
                        if (jsonUserObj.has("tsp_lname") && !jsonUserObj.isNull("tsp_lname")) {
                            lName = jsonUserObj.getString("tsp_lname");
                        }
                        if (jsonUserObj.has("tsp_contact_number") && !jsonUserObj.isNull("tsp_contact_number")) {
                            tspContact = jsonUserObj.getString("tsp_contact_number");
                        }
                        if (jsonUserObj.has("tsp_business_name") && !jsonUserObj.isNull("tsp_business_name")) {
                            businessName = jsonUserObj.getString("tsp_business_name");
                        }
                        if (jsonUserObj.has("tsp_detailed_address") && !jsonUserObj.isNull("tsp_detailed_address")) {
                            tspAddress = jsonUserObj.getString("tsp_detailed_address");
                        }
                        if (jsonUserObj.has("tsp_profile_image") && !jsonUserObj.isNull("tsp_profile_image")) {
                            profileImage = jsonUserObj.getString("tsp_profile_image");
                        }
                        if (jsonUserObj.has("tsp_partner_authority") && !jsonUserObj.isNull("tsp_partner_authority")) {
                            authority = Integer.parseInt(jsonUserObj.getString("tsp_partner_authority"));
                        }
                        if (jsonUserObj.has("tsp_avg_rating") && !jsonUserObj.isNull("tsp_avg_rating")) {
                            avgRating = Float.parseFloat(jsonUserObj.getString("tsp_avg_rating"));
                        }
                        if (jsonUserObj.has("tsp_visiting_charge") && !jsonUserObj.isNull("tsp_visiting_charge")) {
                            visitingCharges = jsonUserObj.getString("tsp_visiting_charge");
                        }
                        if (jsonUserObj.has("is_verified") && !jsonUserObj.isNull("is_verified")) {
                            isVerified = jsonUserObj.getString("is_verified");
                        }
                        if (jsonUserObj.has("tsp_latitude") && !jsonUserObj.isNull("tsp_latitude")) {
                            lat = jsonUserObj.getString("tsp_latitude");
                        }
                        if (jsonUserObj.has("tsp_longitude") && !jsonUserObj.isNull("tsp_longitude")) {
                            lon = jsonUserObj.getString("tsp_longitude");
                        }
                        if (jsonUserObj.has("tsp_google_address") && !jsonUserObj.isNull("tsp_google_address")) {
                            tspGoogleAddress = jsonUserObj.getString("tsp_google_address");
                        }
                        if (jsonUserObj.has("convenience_percent") && !jsonUserObj.isNull("convenience_percent")) {
                            conveniencePercentage = Double.parseDouble(jsonUserObj.getString("convenience_percent"));
                        }
                        if (jsonUserObj.has("customer_gst") && !jsonUserObj.isNull("customer_gst")) {
                            gstPercentage = Double.parseDouble(jsonUserObj.getString("customer_gst"));
                        }

                        ServiceProviders providers = new ServiceProviders();
                        providers.setId(id);
                        providers.setfName(fName);
                        providers.setlName(lName);
                        providers.setContact(tspContact);
                        providers.setBusinessName(businessName);
                        providers.setAddress(tspAddress);
                        providers.setProfileImage(profileImage);
                        providers.setAuthority(authority);
                        providers.setAvgRating(avgRating);
                        providers.setVisitingCharges(visitingCharges);
                        providers.setIsVerified(isVerified);
                        providers.setLat(lat);
                        providers.setLon(lon);
                        providers.setAutoAddress(tspGoogleAddress);
                        providers.setConveniencePercentage(conveniencePercentage);
                        providers.setGstPercentage(gstPercentage);
                        serviceProvidersList.add(providers);
                    }

                    // Hides the error layout in case an earlier failure left it visible.
                    lyt_no_connection.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // A new adapter is built over the refilled list and receives the details read
                    // in getIntentData, together with flag and requestId, so each row has the
                    // booking context.
                    serviceProvidersAdapter = new ServiceProvidersAdapter(context, serviceProvidersList, name,
                            address, contact, stateId, cityId, brandId, categoryId, modelId, problemId, issue, serviceDate,
                            serviceTime, warrantyId, requestType, strBill, strWarrantyCard, serviceType, manufacturerId,
                            modelManufacturerId, isBill, requirement, customServiceId, flag, requestId, billUrl, gstNumber, businessDetails);
                    recyclerView.setAdapter(serviceProvidersAdapter);

                    // The search listener is installed only after a successful non-empty reply, so
                    // typing before then has no effect. Filtering is done by the adapter's Filter,
                    // not here.
                    svSearchGroup.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Returning false on submit leaves submission to SearchView's default
                            // handling.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // With no providers loaded, text changes are ignored but still
                            // reported as handled. Both branches build a fresh adapter over the
                            // full list and then apply the text as the filter; empty text is
                            // passed on as "".
                            if (serviceProvidersList.size() > 0) {
                                if (newText.length() > 0) {
                                    serviceProvidersAdapter = new ServiceProvidersAdapter(context, serviceProvidersList, name,
                                            address, contact, stateId, cityId, brandId, categoryId, modelId, problemId, issue, serviceDate,
                                            serviceTime, warrantyId, requestType, strBill, strWarrantyCard, serviceType, manufacturerId,
                                            modelManufacturerId, isBill, requirement, customServiceId, flag, requestId, billUrl, gstNumber, businessDetails);
                                    recyclerView.setAdapter(serviceProvidersAdapter);
                                    serviceProvidersAdapter.getFilter().filter(newText);
                                } else {
                                    serviceProvidersAdapter = new ServiceProvidersAdapter(context, serviceProvidersList, name,
                                            address, contact, stateId, cityId, brandId, categoryId, modelId, problemId, issue, serviceDate,
                                            serviceTime, warrantyId, requestType, strBill, strWarrantyCard, serviceType, manufacturerId,
                                            modelManufacturerId, isBill, requirement, customServiceId, flag, requestId, billUrl, gstNumber, businessDetails);
                                    recyclerView.setAdapter(serviceProvidersAdapter);
                                    serviceProvidersAdapter.getFilter().filter(newText);
                                }
                            }
                            return true;
                        }
                    });

                } else {
                    recyclerView.setVisibility(View.GONE);
                    lyt_no_connection.setVisibility(View.VISIBLE);
                }

            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply of another shape is shown like a failed one.
            lyt_no_connection.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens with selectedElement pre-checked. A pick stores its index so the same item is checked
     * next time, closes the dialog, then maps the label text to a server code and reloads.
     * Example: tapping the third label, price low to high, sets selectedElement to 2 and
     * filterFlag to "L2HP".
     */
    private void showSingleChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.select));
        builder.setCancelable(true);
        builder.setSingleChoiceItems(FILTER, selectedElement, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedItem) {
                singleChoiceSelected = FILTER[selectedItem];
                selectedElement = selectedItem;
                dialog.dismiss();
                // Each branch compares the picked label with a string resource, ignoring case, and
                // sends the matching code as the rating parameter.
                if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.all))) {
                    filterFlag = "";
                    getData(refreshFlag, filterFlag);
                } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.authorized))) {
                    filterFlag = "AUTHORIZED";
                    getData(refreshFlag, filterFlag);
                } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.verified))) {
                    filterFlag = "VERIFIED";
                    getData(refreshFlag, filterFlag);
                } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.rating_low_to_high))) {
                    filterFlag = "L2HR";
                    getData(refreshFlag, filterFlag);
                } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.rating_high_to_low))) {
                    filterFlag = "H2LR";
                    getData(refreshFlag, filterFlag);
                } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.price_low_to_high))) {
                    filterFlag = "L2HP";
                    getData(refreshFlag, filterFlag);
                } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.price_high_to_low))) {
                    filterFlag = "H2LP";
                    getData(refreshFlag, filterFlag);
                }
            }
        });
        builder.show();
    }

    private void volleyError(VolleyError error) {
        // The error layout replaces the list for every error, including types that no branch
        // matches. In that case the image and title keep whatever they showed before.
        lyt_no_connection.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // NoConnectionError is a subclass of NetworkError in Volley, so a missing connection is
        // handled by this first branch; both branches show the same image and texts.
        if (error instanceof NetworkError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.server_busy));
            Toast.makeText(context, getResources().getString(R.string.server_busy_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.auth_failure_error));
            Toast.makeText(context, getResources().getString(R.string.auth_failure_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.parsing_error));
            Toast.makeText(context, getResources().getString(R.string.parsing_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof NoConnectionError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.timeout_error));
            Toast.makeText(context, getResources().getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_providers, menu);
        // Returning true makes the menu with the filter action appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in setToolBar acts as back, the filter action opens the dialog,
        // and any other item goes to the superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_filter:
                showSingleChoiceDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
