/*
 * Loads a list of brands from the server with a Volley POST request and shows them in a
 * RecyclerView, with a shimmer placeholder, pull-to-refresh and an error layout. onCreate sets up
 * the toolbar and views, then calls getData. getData shows loading indicators and sends the
 * request; its callbacks hide the indicators and pass the result to setResponse on success or to
 * volleyError on failure. brandsList is shared state: getData and both callbacks read its size to
 * choose which indicators to toggle, and setResponse refills it and hands it to a new
 * BrandsAdapter. Views are looked up in init, so init must run before any call to getData.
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
import com.evvotra.mistrichacha_customer.service_app.adapter.BrandsAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.Brands;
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

public class ServiceCenterLocatorActivity extends AppCompatActivity {

    private static final String TAG = "Brands";
    private Context context;
    private Toolbar toolbar;
    private SpannableString spannableString;
    private Typeface typeface;
    private String font;
    private List<Brands> brandsList;
    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerView;
    private LinearLayout lyt_no_connection;
    private ImageView ivErrorImage;
    private TextView tvErrorConnTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the normal flag, so the first load from onCreate uses only the shimmer. The swipe
     * listener switches it to the swipe flag and it is never reset. getData works from its own
     * parameter, which shadows this field.
     */
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    private LinearLayoutManager linearLayoutManager;
    private BrandsAdapter brandsAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center_locator);

        context = ServiceCenterLocatorActivity.this;
        // setToolBar and init must run before getData, because getData and its callbacks use
        // shimmerView, swipeRefreshLayout and brandsList, which are only assigned in init.
        setToolBar();
        init();
        getData(refreshFlag);
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is registered as the action bar first, so the getSupportActionBar calls
        // below act on it.
        this.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_service_center_locator));
        // The up arrow this enables reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        // Starts empty; this same list object is refilled by setResponse and passed to every
        // adapter it creates.
        brandsList = new ArrayList<>();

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
        // A pull gesture reloads through the same getData path, but with the swipe flag, so the
        // spinner is used in place of, or alongside, the shimmer.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);
            }
        });
    }

    /**
     * The final parameter is captured by the callbacks, so each response is handled with the flag
     * that was current when its request was sent.
     */
    private void getData(final String refreshFlag) {
        // Three cases: a swipe with brands already shown hides the shimmer and shows only the
        // spinner; a swipe with an empty list shows both; a normal load shows only the shimmer.
        if (refreshFlag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (brandsList.size() > 0) {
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
        String URL = Constants.MAIN_URL + Constants.getAllBrands;
        // Volley delivers both callbacks on the main thread, so they can change views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The size read here is the list before setResponse updates it, so it reflects
                // what the previous load left on screen. This mirrors the branch choice made
                // before the request.
                if (refreshFlag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (brandsList.size() > 0) {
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

                if (refreshFlag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (brandsList.size() > 0) {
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

                // The indicators are always cleared before the error layout is shown.
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // These two headers are sent with every request to the brands endpoint.
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", Constants.tempAuthKey);
                // Log only the header names so the auth key stays out of the log
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these values as the form-encoded POST body. The language is read
                // from preferences when the body is built, so a language change takes effect on
                // the next load or refresh.
                Map<String, String> params = new HashMap<String, String>();
                PrefManager prefManager = new PrefManager(context);
                params.put("language", prefManager.getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Worked timing: the first attempt waits 3000 ms; with one retry and a backoff multiplier
        // of 1.0 the timeout grows by 3000 ms, to 6000 ms. A dead server therefore reaches the
        // error listener after about 9 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * The body is nested: an outer object whose "response" field holds a JSON string, which in
     * turn carries status, message and, on success, a "data" string wrapping a "user" array of
     * brands.
     */
    private void setResponse(final String response) {
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            // The "response" value is parsed a second time as its own JSON object. A missing key
            // or malformed text throws JSONException, which is caught at the end of this method,
            // leaving the views as they were.
            JSONObject jsonObjectResp = new JSONObject(jsonObjectResponse.getString("response"));

            String status = jsonObjectResp.getString("status");
            String message = jsonObjectResp.getString("message");

            if (status.equalsIgnoreCase("success")) {
                // "data" is also a string, parsed again to reach the "user" array. getJSONArray
                // throws if that key is absent, which goes to the outer catch.
                String data = jsonObjectResp.getString("data");
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("user");
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Entries from the previous load are dropped before the new ones are
                        // added, so a refresh replaces the list rather than appending to it.
                        if (brandsList.size() > 0) {
                            brandsList.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // An entry without "id" or "tbm_brand_name" falls back to 0 and
                            // Constants.NA.
                            int id = 0;
                            String name = Constants.NA;

                            if (jsonObject1.has("id") && !jsonObject1.isNull("id")) {
                                // The id is read as a string and parsed to an int, so both "7" and
                                // 7 from the server give 7.
                                id = Integer.parseInt(jsonObject1.getString("id"));
                            }
                            if (jsonObject1.has("tbm_brand_name") && !jsonObject1.isNull("tbm_brand_name")) {
                                name = jsonObject1.getString("tbm_brand_name");
                            }

                            Brands brands = new Brands();
                            brands.setId(id);
                            brands.setName(name);
                            brandsList.add(brands);
                        }

                        // Show the list when data is available
                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // Set the brands adapter
                        brandsAdapter = new BrandsAdapter(context, brandsList);
                        // A new adapter is created on every successful load instead of notifying
                        // the old one.
                        recyclerView.setAdapter(brandsAdapter);
                    } else {
                        // Show the empty view when no data is available
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                // For "unauthorized" and "parameter_missing" only a toast is shown, and the list
                // or error layout stays as it was. A status matching none of the four branches
                // changes nothing on screen.
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
                // A "fail" status shows the same layout used for network errors, with whatever
                // icon and title it last held.
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every error shows the error layout and hides the list, then the first matching instanceof
     * branch picks the icon, title and toast. An error type matching none of the branches keeps
     * the error layout's previous icon and title and shows no toast.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled here, as a back press; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
