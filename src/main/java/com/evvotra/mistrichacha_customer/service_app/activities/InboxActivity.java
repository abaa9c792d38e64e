/*
 * Shows the customer's chat conversations in a list that a swipe can refresh. getData picks a
 * loading indicator from the refresh flag and the current list size, and POSTs the stored user id
 * and language. On reply it undoes that same indicator, then hands the body to setResponse or the
 * error to volleyError. setResponse turns the nested "data" → "user" array into Inbox items,
 * filling placeholder defaults, and binds a new adapter. Failures and empty results swap the list
 * for one error layout, whose image and title volleyError sets by error type.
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
import com.evvotra.mistrichacha_customer.service_app.adapter.InboxAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.Inbox;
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

@SuppressWarnings("ALL")
public class InboxActivity extends AppCompatActivity {

    private static final String TAG = InboxActivity.class.getSimpleName();
    private Context context;

    private Typeface typeface;
    private String font;

    private SpannableString spannableString;
    private ProgressDialog progressDialog;

    private Toolbar toolbar;

    /**
     * A single layout reused for network errors, parse failures, a "fail" status and empty
     * results. It is shown whenever the recycler view is hidden.
     */
    private LinearLayout lyt_no_connection;
    private TextView tvErrorConnTitle;
    private ImageView ivErrorImage;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Created in init, which therefore must run before getData. The same list object is handed to
     * each adapter, and its size decides which loading indicator getData shows.
     */
    private List<Inbox> inboxList;
    private InboxAdapter inboxAdapter;

    /**
     * Starts as the normal flag for the first load. The first swipe sets it to the swipe flag, and
     * nothing sets it back.
     */
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    private SwipeRefreshLayout swipeRefreshLayout;

    // loading
    private ShimmerFrameLayout shimmerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        this.context = this;

        // toolbar
        setToolBar();

        // init
        init();

        // data
        getData(refreshFlag);
    }

    // toolbar
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_inbox));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // init
    private void init() {
        this.typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        this.font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        this.inboxList = new ArrayList<>();

        this.recyclerView = findViewById(R.id.recyclerView);

        this.tvErrorConnTitle = findViewById(R.id.tvErrorConnTitle);
        this.ivErrorImage = findViewById(R.id.ivErrorImage);
        this.lyt_no_connection = findViewById(R.id.lyt_no_connection);

        // loading
        this.shimmerView = findViewById(R.id.shimmerView);

        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size means adapter changes don't resize the recycler itself. Nested scrolling is
        // turned off for it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        // A swipe switches the flag, so getData keeps any existing rows visible and relies on the
        // pull spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);
            }
        });

    }

    // data
    private void getData(final String _flag) {

        // Three cases. A swipe with rows already shown uses only the pull spinner, so the rows
        // stay visible. A swipe on an empty list adds the shimmer placeholder under the spinner. A
        // normal load shows only the shimmer. Both callbacks undo exactly the case chosen here by
        // re-checking the same list size, which hasn't changed yet because setResponse runs after
        // the undo.
        if (_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (inboxList.size() > 0) {
                shimmerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);
            } else {
                // loading
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            // loading
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }

        // Uses the app-wide queue from MySingleton. Volley delivers both listeners on the main
        // thread, which lets them change views directly.
        RequestQueue requestQueue = MySingleton.getInstance(context).getRequestQueue();
        String URL = Constants.MAIN_URL+Constants.getAllCustomerMessages;
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (inboxList.size() > 0) {
                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // loading
                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // loading
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }
                Log.e(TAG, "onResponse: " + response);
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (_flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (inboxList.size() > 0) {
                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // loading
                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // loading
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }
                volleyError(error);
            }
        }) {
            // The token is read from PrefManager each time Volley asks for headers, alongside a
            // fixed client-service value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                PrefManager pref = new PrefManager(context);
                headers.put("Auth-Token", pref.getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                PrefManager pref = new PrefManager(context);
                params.put("user_id", pref.getUserId());
                params.put("language", pref.getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // 10-second initial timeout, one retry, backoff multiplier 1.0. Volley raises the timeout
        // by timeout × multiplier, so the retry waits 10000 + 10000 × 1.0 = 20000 ms, about 30
        // seconds in all before the error handler runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestQueue.add(request);
    }

    // set response
    private void setResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The "response" value is parsed again as its own JSON object, so it can arrive either
            // nested or as a string holding JSON. A missing status or message falls to the outer
            // catch.
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            if (status.equalsIgnoreCase("success")) {
                // Only "success" reads the payload. "data" is parsed once more to reach the "user"
                // array, and a missing array throws to the outer catch, which hides the list.
                String data = jsonObject1.getString("data");
                JSONObject jsonObject2 = new JSONObject(data);
                JSONArray jsonArray = jsonObject2.getJSONArray("user");

                try {
                    // getJSONArray throws rather than returning null, so in practice only the
                    // length decides. An empty array shows the error layout; the old rows are
                    // hidden but not cleared.
                    if (jsonArray != null && jsonArray.length() > 0) {

                        if (inboxList.size() > 0) {
                            // Clearing before the loop makes a refresh replace rows rather than
                            // append them. It happens only once a non-empty array has arrived.
                            inboxList.clear();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            // Declared for each item and reassigned only when the field is present
                            // and non-null, so a missing field keeps its default.
                            int id = 0;
                            String businessName = Constants.NA;
                            String profile = Constants.NA;
                            String date = Constants.NA;
                            String lastMessage = Constants.NA;
                            int providerId = 0;

                            // The ids go through getString and then parseInt, so a JSON number 42
                            // and a string "42" both become 42.
                            if (jsonObject3.has("chat_id") && !jsonObject3.isNull("chat_id")) {
                                id = Integer.parseInt(jsonObject3.getString("chat_id"));
                            }

                            if (jsonObject3.has("tsp_business_name") && !jsonObject3.isNull("tsp_business_name")) {
                                businessName = jsonObject3.getString("tsp_business_name");
                            }

                            if (jsonObject3.has("tsp_profile_image") && !jsonObject3.isNull("tsp_profile_image")) {
                                profile = jsonObject3.getString("tsp_profile_image");
                            }

                            if (jsonObject3.has("created_date") && !jsonObject3.isNull("created_date")) {
                                date = jsonObject3.getString("created_date");
                            }

                            if (jsonObject3.has("message") && !jsonObject3.isNull("message")) {
                                lastMessage = jsonObject3.getString("message");
                            }

                            if (jsonObject3.has("to_user") && !jsonObject3.isNull("to_user")) {
                                providerId = Integer.parseInt(jsonObject3.getString("to_user"));
                            }

                            Inbox inbox = new Inbox();
                            inbox.setId(id);
                            inbox.setBusinessName(businessName);
                            inbox.setBusinessProfile(profile);
                            inbox.setDate(date);
                            inbox.setLastMessage(lastMessage);
                            inbox.setProviderId(providerId);

                            inboxList.add(inbox);
                        }

                        // A successful load swaps the error layout back out for the list, undoing
                        // any earlier error state.
                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // Each successful load sets a new adapter over the same list rather than
                        // notifying the old one.
                        inboxAdapter = new InboxAdapter(context, inboxList);
                        recyclerView.setAdapter(inboxAdapter);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                // "unauthorized" and "parameters_missing" only toast and leave the current view as
                // it is. "fail" also hides the list. Any other status is ignored.
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
                recyclerView.setVisibility(View.GONE);
                lyt_no_connection.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed body or a missing "user" array hides the list in favour of the error
            // layout, which keeps whatever image and title it last had.
            e.printStackTrace();
            recyclerView.setVisibility(View.GONE);
            lyt_no_connection.setVisibility(View.VISIBLE);
        }
    }

    // volley error
    private void volleyError(VolleyError error) {
        // The error layout is shown for every error type. The first matching check below picks the
        // icon, title and toast. A type that none of the checks match keeps the layout's previous
        // image and title and shows no toast.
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

    // onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in setToolBar, acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
