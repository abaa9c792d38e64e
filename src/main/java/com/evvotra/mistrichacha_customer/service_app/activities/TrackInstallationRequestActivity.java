/*
 * Shows the tracking history of one installation or service request. The launch intent decides
 * which request is tracked and which title is shown. The screen posts the user id, request id,
 * request type and language to the tracking endpoint, then turns the reply into TrackInstallation
 * entries shown in a RecyclerView, or shows an error panel. Swipe-to-refresh repeats the same call
 * with the request and type saved from the intent. trackInstallationList is shared between parsing
 * and loading, and whether it is empty decides if a refresh shows the shimmer placeholder.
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.TrackInstallationAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.InstallationRequests;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.model.TrackInstallation;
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

public class TrackInstallationRequestActivity extends AppCompatActivity {

    private static final String TAG = "TrackInstallation";

    private Toolbar toolbar;
    private Context context;
    private SpannableString spannableString;
    private Typeface typeface;
    private String font;

    /**
     * Holds the intent's message value, which picks the installation or the service branch. It
     * stays empty until getIntentData runs, and any other value means no request is ever made.
     */
    private String flag = "";
    private InstallationRequests installationRequests;
    private ServiceRequests serviceRequests;
    /**
     * Holds "1" for installation or "2" for service. It is set once from the intent and reused by
     * every swipe refresh.
     */
    private String requestType = "";

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private LinearLayout lyt_no_connection;
    private ImageView ivErrorImage;
    private TextView tvErrorConnTitle;
    private ShimmerFrameLayout shimmerView;


    /**
     * Filled by setResponse and read by getData and both callbacks. Its size decides whether a
     * swipe refresh keeps the old rows visible or shows the shimmer.
     */
    private List<TrackInstallation> trackInstallationList;
    private TrackInstallationAdapter trackInstallationAdapter;

    /**
     * Starts as the normal-load value and is switched to the swipe value on the first swipe. It
     * stays at the swipe value for every later swipe.
     */
    private String refreshFlag = IntentFlags.normalRefreshFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_installation_request);

        context = this;
        setToolBar();

        // init must run before getIntentData, because getData uses the list, the shimmer and the
        // refresh layout that init creates.
        init();
        getIntentData();
    }

    /**
     * Set Toolbar
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_track_installation_request));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Initialization
     */
    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        trackInstallationList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);

        tvErrorConnTitle = findViewById(R.id.tvErrorConnTitle);
        ivErrorImage = findViewById(R.id.ivErrorImage);
        lyt_no_connection = findViewById(R.id.lyt_no_connection);
        shimmerView = findViewById(R.id.shimmerView);

        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The RecyclerView's own size does not depend on adapter contents, so it can skip
        // re-measuring when items change.
        recyclerView.setHasFixedSize(true);

        recyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes the same request that the intent selected. If the intent matched
                // neither flag, nothing is fetched.
                refreshFlag = IntentFlags.swipeRefreshFlag;
                if (flag.equalsIgnoreCase(IntentFlags.INSTALLATION_DETAILS_TO_TRACK)) {
                    getData(refreshFlag, installationRequests.getId(), requestType);
                } else if (flag.equalsIgnoreCase(IntentFlags.SERVICE_DETAILS_TO_TRACK)) {
                    getData(refreshFlag, serviceRequests.getId(), requestType);
                }
            }
        });
    }

    /**
     * Get Intent Data
     */
    private void getIntentData() {
        // Any exception while reading extras or casting the "data" extra is printed and swallowed,
        // which leaves the screen without a request.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // get intent flag from intent
                flag = bundle.getString(IntentFlags.INTENT_KEY_MESSAGE);
            }
            // The serializable "data" extra is read as InstallationRequests or ServiceRequests to
            // match the flag. If it is null, no title change and no request happen.
            if (flag.equalsIgnoreCase(IntentFlags.INSTALLATION_DETAILS_TO_TRACK)) {
                installationRequests = (InstallationRequests) getIntent().getSerializableExtra("data");
                if (installationRequests != null) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_track_installation_request));

                    // 1 : installation
                    // 2 : service
                    requestType = "1";
                    getData(refreshFlag, installationRequests.getId(), requestType);
                }
            } else if (flag.equalsIgnoreCase(IntentFlags.SERVICE_DETAILS_TO_TRACK)) {
                serviceRequests = (ServiceRequests) getIntent().getSerializableExtra("data");
                if (serviceRequests != null) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_track_service_request));

                    // 1 : installation
                    // 2 : service
                    requestType = "2";
                    getData(refreshFlag, serviceRequests.getId(), requestType);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call API for get Track Installation Details
     */
    private void getData(String refreshFlag, int request_id, String request_type) {
        // The flag is copied into a final local so that the anonymous listeners below can read it.
        // The listeners must undo exactly the indicators started here.
        final String refresh = refreshFlag;

        // Three cases. A swipe with, say, 5 rows already listed shows only the spinner over the
        // old rows. A swipe with 0 rows shows the shimmer and the spinner. A normal first load
        // shows only the shimmer.
        if (refresh.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (trackInstallationList.size() > 0) {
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
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getRequestTrackForCustomer;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Mirrors the start branches, so each indicator started for this call is stopped
                // before the body is parsed.
                if (refresh.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (trackInstallationList.size() > 0) {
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
                // The same indicator cleanup runs on failure before the error panel is set up.
                if (refresh.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (trackInstallationList.size() > 0) {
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
                // Replaces the list with the error panel, whatever was shown before.
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                // The token is read from preferences when Volley builds the request, so each call
                // and refresh sends whatever is stored at that moment.
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                // header values hold the auth token, so only the keys are logged
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these values as a form-encoded POST body. request_id comes from the
                // int passed in, and request_type is "1" or "2".
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(request_id));
                params.put("request_type", request_type);
                params.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + params);
                return params;
            }

        };
        // set retry policy
        int socketTimeout = 3000; // 3 seconds
        // The first attempt waits 3000 ms. With the library defaults of one retry and a multiplier
        // of 1, a retry waits 3000 + 3000 × 1 = 6000 ms before the error listener fires.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // The request runs asynchronously. Volley delivers both callbacks on the main thread, so
        // they can touch views directly.
        requestQueue.add(stringRequest);
    }

    /**
     * Api Response
     */
    private void setResponse(String response) {
        try {
            // The "response" value is read as a string and parsed again. getString returns the
            // JSON text of a nested object, so this works whether the server nests the object or
            // sends it encoded as a string.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jObject = new JSONObject(jsonObject.getString("response"));
            String status = jObject.getString("status");
            String msg = jObject.getString("message");
            // Only "success" fills the list. "unauthorized" and "parameter_missing" only show the
            // message and leave the views as they are. "fail" also shows the error panel, and any
            // other status does nothing.
            if (status.equalsIgnoreCase("success")) {
                String data = jObject.getString("data");
                JSONObject jobj = new JSONObject(data);
                // A missing "user" array throws JSONException here, outside the inner try. The
                // outer catch then shows the error panel.
                JSONArray user_jsonArray = jobj.getJSONArray("user");
                // These are declared outside the loop and reset for each entry, so an entry that
                // lacks a field or has it null falls back to 0 or NA.
                int id = 0;
                int request_id = 0;
                String description = Constants.NA;
                String created_date = Constants.NA;
                String modified_date = Constants.NA;

                try {

                    // An empty array shows the panel but does not clear the list. The old entries
                    // stay counted for the next refresh's shimmer decision.
                    if (user_jsonArray != null && user_jsonArray.length() > 0) {
                        if (trackInstallationList.size() > 0) {
                            // Clearing before refilling makes a refresh replace the rows instead
                            // of appending duplicates.
                            trackInstallationList.clear();
                        }
                        for (int j = 0; j < user_jsonArray.length(); j++) {

                            JSONObject j1 = user_jsonArray.getJSONObject(j);
                            // Reset per entry so values from the previous entry never leak into
                            // the next one.
                            id = request_id = 0;
                            description = created_date = modified_date = Constants.NA;
                            if (j1.has("id")) {
                                if (!(j1.isNull("id"))) {
                                    // Numbers arrive as JSON text and are parsed. For example
                                    // {"id":"12","tit_request_id":null} yields id 12 and
                                    // request_id 0.
                                    id = Integer.parseInt(j1.getString("id"));
                                }
                            }

                            if (j1.has("tit_request_id")) {
                                if (!(j1.isNull("tit_request_id"))) {
                                    request_id = Integer.parseInt(j1.getString("tit_request_id"));
                                }
                            }

                            if (j1.has("tit_description")) {
                                if (!(j1.isNull("tit_description"))) {
                                    description = j1.getString("tit_description");
                                }
                            }

                            if (j1.has("tit_created_date")) {
                                if (!(j1.isNull("tit_created_date"))) {
                                    created_date = j1.getString("tit_created_date");
                                }
                            }

                            if (j1.has("titi_modified_date")) {
                                if (!(j1.isNull("titi_modified_date"))) {
                                    modified_date = j1.getString("titi_modified_date");
                                }
                            }

                            // Each entry becomes one row, in the same order as the server array.
                            TrackInstallation trackInstallation = new TrackInstallation();
                            trackInstallation.setId(id);
                            trackInstallation.setRequestId(request_id);
                            trackInstallation.setDescription(description);
                            trackInstallation.setCreatedDate(created_date);
                            trackInstallation.setModifiedDate(modified_date);
                            trackInstallationList.add(trackInstallation);
                        }
                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A new adapter is built over the shared list on every successful load, so
                        // there is no separate notify call.
                        trackInstallationAdapter = new TrackInstallationAdapter(context, trackInstallationList);
                        recyclerView.setAdapter(trackInstallationAdapter);

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A JSONException inside the loop ends parsing. Entries added so far stay in
                    // the list, and the views keep their previous state.
                    e.printStackTrace();
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
                // A failed lookup hides the list so that stale rows from an earlier load are not
                // shown.
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON, or one lacking "response", "status", "message" or
            // "data", ends here and shows the error panel.
            e.printStackTrace();
            lyt_no_connection.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Api Error Response
     */
    private void volleyError(VolleyError error) {
        // The panel is shown first for every error type. The branches below only choose its icon,
        // title and toast, so an unlisted type keeps the panel's current icon and text.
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

    /**
     * For back press
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in setToolBar. Routing it to onBackPressed makes
        // it behave like the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
