/*
 * Fetches the signed-in customer's chat threads from the server and shows them in a RecyclerView,
 * with a shimmer placeholder while loading, pull-to-refresh, and one shared layout for empty and
 * error states. onAttach keeps the context, and onCreateView calls init to bind the views and the
 * refresh listener, then starts getData. getData posts a Volley request. Its success path hides
 * the loading indicators and hands the body to setResponse, which rebuilds inboxList and sets a
 * new InboxAdapter. Its error path hides them and lets volleyError pick an icon and message. The
 * size of inboxList decides which loading indicators a refresh shows.
 */
package com.evvotra.mistrichacha_customer.service_app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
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

public class InboxFragment extends Fragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so init, getData and
     * the request callbacks can rely on it.
     */
    private Context context;
    private static final String TAG = "InboxFragment";
    private RecyclerView recyclerView;
    private InboxAdapter inboxAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SpannableString spannableString;
    private Typeface typeface;
    private String font;
    /**
     * Rebuilt by setResponse on a successful load with entries. Its size tells getData and both
     * request callbacks whether a refresh already has rows on screen.
     */
    private List<Inbox> inboxList;
    private TextView tvErrorConnTitle;
    private ShimmerFrameLayout shimmerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the normal flag and switches to the swipe flag on the first pull-to-refresh.
     * Nothing resets it, so a later onCreateView on this same instance also loads in swipe mode.
     */
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    private ImageView ivErrorImage;
    /**
     * Shared by an empty result, a fail status, a parse failure and each network error.
     * volleyError sets its image and title, while setResponse only toggles its visibility.
     */
    private LinearLayout lyt_no_connection;
    private ProgressDialog progressDialog;
    Activity activity = getActivity();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        init(view);

        // The first load starts as soon as the view exists, using the current refreshFlag.
        getData(refreshFlag);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void init(View view) {

        typeface = ResourcesCompat.getFont(context,R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        inboxList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recyclerView);
        tvErrorConnTitle = view.findViewById(R.id.tvErrorConnTitle);
        ivErrorImage = view.findViewById(R.id.ivErrorImage);
        lyt_no_connection = view.findViewById(R.id.lyt_no_connection);
        shimmerView = view.findViewById(R.id.shimmerView);

        linearLayoutManager = new LinearLayoutManager(context);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        // A pull switches the fragment to swipe mode and reloads. The swipe spinner is switched
        // off again by whichever request callback runs.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        refreshFlag = IntentFlags.swipeRefreshFlag;
                        getData(refreshFlag);
                    }
                }
        );

    }

    /**
     * Shows a loading state chosen by flag and by the rows already held, then queues a POST whose
     * callbacks undo that state. For example, a pull with 5 rows on screen keeps them visible and
     * shows only the swipe spinner. A pull on an empty list adds the shimmer as well, and the
     * first load shows only the shimmer.
     */
    private void getData(final String flag) {
        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
            if (inboxList.size() > 0){
                shimmerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);
            }else {
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        }else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }

        // The request is only queued here. getData returns before any response or error arrives.
        RequestQueue requestQueue = MySingleton.getInstance(context).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getAllCustomerMessages;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Mirrors the branches above, so each indicator that was started is turned off
                // before the body is parsed.
                if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
                    if (inboxList.size() > 0){
                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }else {
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }

                Log.e(TAG, "onResponse: "+response );
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
                    if (inboxList.size() > 0){
                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }else {
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }

                // Fragment.getResources throws IllegalStateException once the fragment is
                // detached. A late error after leaving the screen therefore only clears the
                // indicators.
                if (getActivity() != null){
                    volleyError(error);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: "+headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: "+params );
                return params;
            }
        };
        // With Volley's DefaultRetryPolicy defaults of one retry and a backoff multiplier of 1,
        // the first try waits 3000 ms. The retry then waits 6000 ms (3000 + 3000 × 1) before
        // onErrorResponse runs.
        int socketTimeout = 3000;//3 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        requestQueue.add(stringRequest);
    }

    /**
     * The expected shape is {"response": {...}}, where response holds status, message and, on
     * success, data.user as an array. A parse failure at this level is logged and swaps the list
     * for the empty layout.
     */
    private void setResponse(String responses)  {
        try {
            JSONObject jsonObject = new JSONObject(responses);
            // The value under response is read as text and parsed again, which works whether the
            // server sends a nested object or a JSON string.
            JSONObject response = new JSONObject(jsonObject.getString("response"));

            String status = response.getString("status");
            String message = response.getString("message");

            // Status is compared case-insensitively. A status other than the four handled here
            // changes nothing on screen.
            if (status.equalsIgnoreCase("success")){
                String data = response.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                JSONArray jsonArray = jsonObject1.getJSONArray("user");

                try {
                    // Old rows are dropped only when the new array has entries, so the rebuilt
                    // list never mixes entries from two responses.
                    if (jsonArray != null && jsonArray.length() > 0){

                        if (inboxList.size() > 0){
                            inboxList.clear();
                        }

                        for (int i = 0 ; i < jsonArray.length() ; i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            int id = 0;
                            String serviceCenterName, serviceCenterImageUrl, date, lastMessage;
                            // These are declared for each entry, so an entry that lacks a key
                            // falls back to NA or 0.
                            serviceCenterName = serviceCenterImageUrl = date = lastMessage = Constants.NA;
                            int receiver_user_id = 0;

                            // The has and isNull checks skip both a missing key and an explicit
                            // null. getString returns the text form of a number, so chat_id sent
                            // as 42 or as "42" both become 42.
                            if (object.has("chat_id") && !object.isNull("chat_id")){
                                id = Integer.parseInt(object.getString("chat_id"));
                            }
                            if (object.has("tsp_business_name") && !object.isNull("tsp_business_name")){
                                serviceCenterName = object.getString("tsp_business_name");
                            }
                            if (object.has("tsp_profile_image") && !object.isNull("tsp_profile_image")){
                                serviceCenterImageUrl = object.getString("tsp_profile_image");
                            }
                            if (object.has("created_date") && !object.isNull("created_date")){
                                date = object.getString("created_date");
                            }
                            if (object.has("message") && !object.isNull("message")){
                                lastMessage = object.getString("message");
                            }
                            if (object.has("to_user") && !object.isNull("to_user")){
                                // The to_user value is stored as the provider id. When it is
                                // absent or null, the id stays 0.
                                receiver_user_id = Integer.parseInt(object.getString("to_user"));
                            }

                            Inbox inbox = new Inbox();
                            inbox.setId(id);
                            inbox.setBusinessName(serviceCenterName);
                            inbox.setBusinessProfile(serviceCenterImageUrl);
                            inbox.setDate(date);
                            inbox.setLastMessage(lastMessage);
                            inbox.setProviderId(receiver_user_id);
                            inboxList.add(inbox);
                        }

                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A fresh adapter is set on each successful load instead of notifying the
                        // previous one, and it wraps the same inboxList object just filled.
                        inboxAdapter = new InboxAdapter(context, inboxList);
                        recyclerView.setAdapter(inboxAdapter);
                    }else {
                        // An empty user array reuses the no-connection layout as the empty state.
                        // The icon and title keep whatever values they last had.
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else if (status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context, message);
            }else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context, message);
            }else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context, message);
                recyclerView.setVisibility(View.GONE);
                lyt_no_connection.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            recyclerView.setVisibility(View.GONE);
            lyt_no_connection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the error layout first, then picks the icon, title and toast by error type. The checks
     * run in order and the first match wins. Network and no-connection errors share the Wi-Fi-off
     * icon and texts, and the others use the cloud-off icon. Any other VolleyError type shows the
     * layout with the icon and title as last set.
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



}
