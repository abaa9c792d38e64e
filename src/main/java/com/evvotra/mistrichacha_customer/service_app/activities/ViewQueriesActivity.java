/*
 * Shows the signed-in user's support queries in a list, loaded by a form POST at start, on a
 * swipe, and on resume once a saved modified flag is set. onCreate wires the toolbar and widgets,
 * then starts the first load. getData sends the request with token headers and user parameters.
 * Its callbacks stop the loading indicators, then pass the body to setResponse or the failure to
 * volleyError. setResponse rebuilds the shared list and adapter or swaps in the error layout, and
 * volleyError picks an icon, title and toast by failure type.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.ViewQueriesAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.ViewQueries;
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
 * Keeps one list, viewQueriesList, that both the indicator choice in getData and the parsing in
 * setResponse read, so the result of one fetch decides how the next load looks.
 */
public class ViewQueriesActivity extends AppCompatActivity {

    private static final String TAG = "ViewQueriesActivity";
    /**
     * Starts as the normal flag for the first load and is switched to the swipe flag by a swipe or
     * a resume reload; this class never sets it back, so later loads all use the swipe-style
     * indicators.
     */
    private String refreshFlag = IntentFlags.normalRefreshFlag;

    private Context context;
    private Typeface typeface;
    private String font;
    private ProgressDialog progressDialog;
    private SpannableString spannableString;


    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Filled only by setResponse; its size decides between shimmer and the refresh spinner on
     * swipe loads.
     */
    private List<ViewQueries> viewQueriesList;
    private ViewQueriesAdapter viewQueriesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout lyt_no_connection;
    private ImageView ivErrorImage;
    private TextView tvErrorConnTitle;
    private ShimmerFrameLayout shimmerView;
    private Toolbar toolbar;

    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_queries);
        // Set before init and getData because both build PrefManager and look up widgets with it.
        context = ViewQueriesActivity.this;
        setToolBar();
        init();
        // Must run after init, because getData touches the list, shimmer and refresh layout that
        // init creates.
        getData(refreshFlag);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PrefManager prefManager = new PrefManager(context);
        // init clears this flag during onCreate, so the onResume that follows creation sees false
        // and does not load a second time. This class clears the flag only in init.
        if(prefManager.getIsModified()){
            // A resume reload uses the swipe flag, so a list already on screen stays visible under
            // the spinner instead of being covered by shimmer.
            refreshFlag = IntentFlags.swipeRefreshFlag;
            getData(refreshFlag);
        }
    }

    /**
     * Method to set tool bar
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_view_queries));
        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Method to initialise UI Widgets
     */
    private void init() {

        PrefManager prefManager = new PrefManager(context);
        // Resets the modified flag so the first onResume after onCreate skips a duplicate fetch.
        prefManager.saveIsModified(false);

        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        viewQueriesList = new ArrayList<>();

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

        // refresh view on swipe down
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Once swiped, the field keeps the swipe flag for all later loads, including
                // resume reloads.
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);
            }
        });


        /* === set FAB click listener === */
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On return here the list reloads only if the saved modified flag is set when
                // onResume runs.
                startActivity(new Intent(context, AskQueryActivity.class));
            }
        });

    }

    /**
     * method to get the user's queries from the server
     */
    private void getData(final String _flag) {

        // Three indicator cases. A swipe with items shown hides shimmer and shows only the
        // spinner. A swipe with an empty list shows shimmer and spinner together. A normal load
        // shows shimmer only. Both callbacks below undo the same case.
        if(_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
            if (viewQueriesList.size() > 0) {
                shimmerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);
            } else {
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        else{
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }


        // Takes the queue from MySingleton, passing the application context rather than the
        // activity.
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();

        String url = Constants.MAIN_URL + Constants.getMyQueries;
        // POST request: Volley sends the map from getParams as a form body and the map from
        // getHeaders as request headers.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {

                        // Mirrors the check made before sending, so the indicator started there is
                        // the one stopped here; the list size is unchanged in between because only
                        // setResponse, called after this, fills it.
                        if(_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
                            if (viewQueriesList.size() > 0){
                                shimmerView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                            } else{
                                shimmerView.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                        else{
                            shimmerView.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }

                        Log.e(TAG, "onResponse: " + response);
                        // Parsing runs after the indicators are cleared, so a parse failure in
                        // setResponse cannot leave shimmer or the spinner running.
                        setResponse(response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                            if (viewQueriesList.size() > 0) {
                                shimmerView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                shimmerView.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else{
                            shimmerView.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }

                        // Indicators are stopped before volleyError shows the error layout, in the
                        // same order as the success path.
                        volleyError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Client-Service", "frontend-client");
                // Volley calls this when the request is sent, so the token is read from
                // PrefManager at that moment rather than when getData ran.
                header.put("Auth-Token", new PrefManager(context).getUserToken());
                // only header names are logged, the token stays out of the log
                Log.e(TAG, "getHeaders: " + header.keySet());
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> parameters = new HashMap<>();
                // Both values are read from saved preferences each time Volley builds the body.
                parameters.put("user_id", new PrefManager(context).getUserId());
                parameters.put("language", new PrefManager(context).getLanguage());


                Log.e(TAG, "getParams: " + parameters);
                return parameters;
            }
        };


        // Each attempt waits 3000 ms. With Volley's defaults of one retry and a backoff multiplier
        // of 1, the retry gets 3000 + 3000 × 1 = 6000 ms, so an unreachable server is reported
        // after about 9 seconds.
        int socketTimeout = 3000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * method to parse the queries data from json response
     *
     * @param _response json response
     */
    private void setResponse(String _response) {

        try {
            // Expected shape: an outer object whose "response" value holds status, message and, on
            // success, a "data" object carrying a "user" array.
            JSONObject jsonResponse = new JSONObject(_response);

            // getString returns an object's JSON text as well as a plain string, so this parses
            // whether "response" arrives as a nested object or as an encoded string; "data" below
            // is read the same way.
            JSONObject jsonObject = new JSONObject(jsonResponse.getString("response"));

            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("message");

            // Status comparisons ignore case; a status matching none of the four branches changes
            // nothing on screen.
            if (status.equalsIgnoreCase("success")) {

                JSONObject jsonDataObject = new JSONObject(jsonObject.getString("data"));

                // getJSONArray throws when "user" is missing or not an array. The outer catch then
                // handles it and swaps the list for the error layout.
                JSONArray usersArrayList = jsonDataObject.getJSONArray("user");



                try {

                    // An empty array shows the error layout but leaves the old list in memory, so
                    // a later swipe still takes the spinner-only path.
                    if (usersArrayList != null && usersArrayList.length() > 0) {

                        // Cleared only when new items arrived, so a reload replaces entries
                        // instead of appending them after the old ones.
                        if (viewQueriesList.size() > 0) {
                            viewQueriesList.clear();
                        }


                        for (int i = 0; i < usersArrayList.length(); i++) {
                            JSONObject usersObject = usersArrayList.getJSONObject(i);
                            // These defaults are declared for each entry, so a field that is
                            // absent or null in it gets Constants.NA (or 0 for the id).
                            int id = 0;
                            String subject = Constants.NA;
                            String query = Constants.NA;
                            String reply = Constants.NA;
                            String createdDate = Constants.NA;

                            if (usersObject.has("id") && !usersObject.isNull("id")) {
                                // getString yields text for a number or a string, so both 12 and
                                // "12" give id 12.
                                id = Integer.parseInt(usersObject.getString("id"));
                            }

                            if (usersObject.has("subject") && !usersObject.isNull("subject")) {
                                subject = usersObject.getString("subject");
                            }

                            if (usersObject.has("query") && !usersObject.isNull("query")) {
                                query = usersObject.getString("query");
                            }

                            if (usersObject.has("reply") && !usersObject.isNull("reply")) {
                                reply = usersObject.getString("reply");
                            }

                            if (usersObject.has("created_date") && !usersObject.isNull("created_date")) {
                                createdDate = usersObject.getString("created_date");
                            }

                            ViewQueries viewQueries = new ViewQueries();

                            viewQueries.setId(id);
                            viewQueries.setSubject(subject);
                            viewQueries.setQuery(query);
                            viewQueries.setReply(reply);
                            viewQueries.setCreatedDate(createdDate);

                            viewQueriesList.add(viewQueries);
                        }

                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A new adapter is built over the same list on every successful load
                        // rather than notifying the previous one.
                        viewQueriesAdapter = new ViewQueriesAdapter(context, viewQueriesList);
                        recyclerView.setAdapter(viewQueriesAdapter);

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                // unauthorized and parameter_missing only show the server message; the list and
                // error layout keep their current state.
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {

                // fail shows the server message and also replaces the list with the error layout.
                Tools.longToast(context, msg);
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            // Reached when the body is not JSON or a required key such as response, status,
            // message, data or user is missing; the list is hidden behind the error layout with no
            // toast.
            e.printStackTrace();
            lyt_no_connection.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * method to show appropriate error message to user
     *
     * @param _error error when getting or posting data to server
     */
    private void volleyError(VolleyError _error) {
        // The error layout is shown for every failure before the branches below pick its icon and
        // text; an error type not listed keeps whatever icon and title the layout last had.
        lyt_no_connection.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Connection failures get the wifi-off icon; server, auth, parse and timeout failures
        // share the cloud-off icon and differ only in title and toast text.
        if (_error instanceof NetworkError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message),
                    Toast.LENGTH_SHORT).show();
        } else if (_error instanceof ServerError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.server_busy));
            Toast.makeText(context, getResources().getString(R.string.server_busy_message),
                    Toast.LENGTH_SHORT).show();
        } else if (_error instanceof AuthFailureError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.auth_failure_error));
            Toast.makeText(context, getResources().getString(R.string.auth_failure_error_message),
                    Toast.LENGTH_SHORT).show();
        } else if (_error instanceof ParseError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.parsing_error));
            Toast.makeText(context, getResources().getString(R.string.parsing_error_message),
                    Toast.LENGTH_SHORT).show();
        } else if (_error instanceof NoConnectionError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message),
                    Toast.LENGTH_SHORT).show();
        } else if (_error instanceof TimeoutError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.timeout_error));
            Toast.makeText(context, getResources().getString(R.string.timeout_error_message),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * method to go to previous activity when back button is clicked from toolbar
     *
     * @param item menuItem
     * @return super.onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, acting like the system back button; other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
