/*
 * Shows the service centers for one brand. The brand arrives as a serializable intent extra, and
 * getData posts its id, with the user's id, language and token, to the server through the Volley
 * queue from MySingleton. The reply goes to setResponse, which unwraps nested JSON strings, fills
 * serviceCentersList with ServiceCenters objects and gives that list to a new
 * ServiceCentersAdapter, or shows lyt_no_connection when no centers come back. Request failures go
 * to volleyError, which fills that same layout with an icon and title chosen by error type.
 * Pull-to-refresh reruns getData with the swipe flag, and the list's current size decides whether
 * the shimmer placeholder or only the refresh spinner is shown.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.evvotra.mistrichacha_customer.service_app.adapter.ServiceCentersAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.Brands;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceCenters;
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

public class ServiceCentersActivity extends AppCompatActivity {

    private static final String TAG = "ServiceCenters";

    /**
     * Set to this activity at the start of onCreate; init needs it for loading the font and
     * building the layout manager.
     */
    private Context context;
    private Toolbar toolbar;
    private Typeface typeface;
    private SpannableString spannableString;
    /**
     * Starts as the normal flag. The first pull-to-refresh switches it to the swipe flag, and
     * nothing switches it back.
     */
    private String font, refreshFlag = IntentFlags.normalRefreshFlag;
    private ProgressDialog progressDialog;
    /**
     * Created once in init and never replaced. The adapter is built over this same list, and
     * getData reads its size to decide whether rows are already on screen during a refresh.
     */
    private List<ServiceCenters> serviceCentersList;
    /**
     * A new adapter is created after each successful non-empty load.
     */
    private ServiceCentersAdapter serviceCentersAdapter;
    /**
     * Stays null when the activity is started without extras; getParams reads its id when the
     * request is sent.
     */
    private Brands brands;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Serves both as the empty-result view and, through volleyError, as the error view.
     */
    private LinearLayout lyt_no_connection;
    private TextView tvErrorConnTitle;
    private ImageView ivErrorImage;
    private ShimmerFrameLayout shimmerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_centers);

        context = ServiceCentersActivity.this;
        setToolBar();
        // init must run before getData, because getData touches serviceCentersList, the shimmer
        // and the refresh layout that init creates or looks up.
        init();
        // Loads brands before the first request is queued, since getParams needs its id.
        getIntentData();
        getData(refreshFlag);

    }

    //set tool bar
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_service_centers));
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //initializaton of views
    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        serviceCentersList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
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
        // A pull sets the swipe flag and refetches; the spinner is stopped in the response or
        // error callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);
            }
        });
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            // The cast assumes the "data" extra holds a Brands object.
            brands = (Brands) getIntent().getSerializableExtra("data");
        }
    }

    /**
     * Shows a loading indicator that depends on the flag and current data, then queues a POST for
     * the brand's centers. The response and error callbacks both reverse the same indicator state
     * before passing control to setResponse or volleyError.
     */
    private void getData(String _flag) {

        // Example: a pull while 5 centers are listed hides the shimmer and shows only the spinner,
        // so the rows stay visible. A pull with 0 centers shows both the shimmer and the spinner.
        // A normal load always uses the shimmer.
        if (_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (serviceCentersList.size() > 0) {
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

        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getServiceCenterByBrand;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Undoes the indicators using the same flag and list-size test as the start of
                // getData. The list has not been changed yet at this point, so the same branch is
                // taken.
                if (_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (serviceCentersList.size() > 0) {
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
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Resets the indicators the same way as onResponse before the error view is filled
                // in.
                if (_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (serviceCentersList.size() > 0) {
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
                // The token and the user values below are read from PrefManager each time Volley
                // builds the request, not when the activity starts.
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                // only header names are logged so the auth token stays out of the log
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("brand_id", String.valueOf(brands.getId()));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Uses an initial timeout of 3000 ms with Volley's default retry count and backoff
        // multiplier. With the defaults (one retry, multiplier 1), the retry waits up to 6000 ms,
        // so an unanswered request fails after about 9 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * Parses the server reply in layers. The outer object's "response" field is a JSON string that
     * is parsed again; its "data" field is a further string holding the "user" array. A missing
     * key or malformed layer throws, and the outer catch only prints it, so the views keep their
     * previous visibility.
     */
    private void setResponse(String response) {

        try {
            JSONObject jsonObject1 = new JSONObject(response);
            String responses = jsonObject1.getString("response");

            JSONObject jsonObject = new JSONObject(responses);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            // Status is compared without regard to case; a status other than the four handled here
            // changes nothing on screen.
            if (status.equalsIgnoreCase("success")) {
                String data = jsonObject.getString("data");

                JSONObject jsonObject2 = new JSONObject(data);
                JSONArray jsonArray = jsonObject2.getJSONArray("user");
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {

                        // The old rows are dropped only when the new array is non-empty. An empty
                        // reply leaves the previous entries in the list while the list view is
                        // hidden.
                        if (serviceCentersList.size() > 0) {
                            serviceCentersList.clear();
                        }

                        // A JSONException partway through the loop leaves the entries added so far
                        // in the list. The adapter is not replaced, and the visibility of the
                        // views is not changed.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            // Defaults used for missing or null fields: 0 for numbers and
                            // Constants.NA for text, so the adapter never gets a null string from
                            // this parser.
                            int id = 0;
                            String centerName = Constants.NA, contact = Constants.NA;
                            String companyName = Constants.NA, brandName = Constants.NA, authority = Constants.NA;
                            String address = Constants.NA, state = Constants.NA, city = Constants.NA, pincode = Constants.NA;
                            double latitude = 0, longitude = 0;

                            // Each field is read only when the key is present and not JSON null;
                            // otherwise it keeps its default.
                            if (jsonObject3.has("center_id") && !jsonObject3.isNull("center_id")) {
                                // center_id arrives as a string and is parsed to an int; an empty
                                // or non-numeric one gives 0.
                                id = jsonObject3.optInt("center_id", 0);
                            }

                            if (jsonObject3.has("center_name") && !jsonObject3.isNull("center_name")) {
                                centerName = jsonObject3.getString("center_name");
                            }

                            if (jsonObject3.has("phone_number") && !jsonObject3.isNull("phone_number")) {
                                contact = jsonObject3.getString("phone_number");
                            }

                            if (jsonObject3.has("tm_company_name") && !jsonObject3.isNull("tm_company_name")) {
                                companyName = jsonObject3.getString("tm_company_name");
                            }

                            if (jsonObject3.has("tbm_brand_name") && !jsonObject3.isNull("tbm_brand_name")) {
                                brandName = jsonObject3.getString("tbm_brand_name");
                            }

                            if (jsonObject3.has("partner_authority_name") && !jsonObject3.isNull("partner_authority_name")) {
                                authority = jsonObject3.getString("partner_authority_name");
                            }

                            if (jsonObject3.has("full_address") && !jsonObject3.isNull("full_address")) {
                                address = jsonObject3.getString("full_address");
                            }

                            if (jsonObject3.has("state_name") && !jsonObject3.isNull("state_name")) {
                                state = jsonObject3.getString("state_name");
                            }

                            if (jsonObject3.has("city_name") && !jsonObject3.isNull("city_name")) {
                                city = jsonObject3.getString("city_name");
                            }

                            if (jsonObject3.has("pincode") && !jsonObject3.isNull("pincode")) {
                                pincode = jsonObject3.getString("pincode");
                            }

                            // The key is spelled "lattitude" in the reply and must match it
                            // exactly to be read.
                            if (jsonObject3.has("lattitude") && !jsonObject3.isNull("lattitude")) {
                                // Coordinates arrive as strings and are parsed to double; an empty
                                // or non-numeric one gives 0.
                                latitude = jsonObject3.optDouble("lattitude", 0);
                            }

                            if (jsonObject3.has("longitude") && !jsonObject3.isNull("longitude")) {
                                longitude = jsonObject3.optDouble("longitude", 0);
                            }

                            ServiceCenters serviceCenters = new ServiceCenters();
                            serviceCenters.setId(id);
                            serviceCenters.setCenterName(centerName);
                            serviceCenters.setContact(contact);
                            serviceCenters.setCompanyName(companyName);
                            serviceCenters.setBrandName(brandName);
                            serviceCenters.setAuthority(authority);
                            serviceCenters.setAddress(address);
                            serviceCenters.setState(state);
                            serviceCenters.setCity(city);
                            serviceCenters.setPincode(pincode);
                            serviceCenters.setLatitude(latitude);
                            serviceCenters.setLongitude(longitude);

                            serviceCentersList.add(serviceCenters);
                        }
                        // Shows the list and hides the empty/error view, which an earlier failure
                        // may have left visible.
                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter over the same list replaces the old one, instead of
                        // notifying the existing adapter of the change.
                        serviceCentersAdapter = new ServiceCentersAdapter(context, serviceCentersList);
                        recyclerView.setAdapter(serviceCentersAdapter);
                    } else {
                        // An empty "user" array reuses the error layout as the empty state, with
                        // whatever icon and title it last had.
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                // These two statuses only show the server's message and leave the list or error
                // view as it was.
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                // Besides the message, a fail status hides the list and shows the empty/error
                // view.
                Tools.longToast(context, message);
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shows the error view and hides the list first. The checks then run in order, and the
     * first matching error type sets the icon, the title and a short toast. A VolleyError of
     * another type shows the view with its previous icon and title and no toast.
     */
    private void volleyError(VolleyError error) {
        lyt_no_connection.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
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

    //options item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handles the toolbar's up arrow the same way as the system back action; other items go to
        // the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
