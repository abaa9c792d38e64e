/*
 * Shows the signed-in customer's notifications in a list and lets the customer delete all of them.
 * onCreate sets up the toolbar and views, then getData posts the stored user id, language and
 * token to the notifications endpoint. setResponse turns the reply into Notifications objects in
 * notificationsList and binds a new NotificationsAdapter, or shows the error layout. The delete
 * menu item opens confirmDialog, whose OK button calls deleteAllNotifications, and
 * setDeleteResponse reloads the list through getData on success. notificationsList, refreshFlag
 * and spannableString are shared across these steps, and volleyError maps a failure from either
 * request to the error layout.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.evvotra.mistrichacha_customer.service_app.adapter.NotificationsAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.Notifications;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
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
 * Views are looked up once in init, which must run before getData because every loading, response
 * and error path touches shimmerView, swipeRefreshLayout, recyclerView and lyt_no_connection.
 */
public class NotificationsActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e calls that print each reply body and the request parameters.
     */
    private static final String TAG = "NotificationsActivity";

    // Views
    private Context context;
    /**
     * Created by startDialog while a delete request runs; dismissed by that request's response or
     * error listener, or by onDestroy or isFinishing if it is still showing.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private TextView tvErrorConnTitle;
    private ImageView ivErrorImage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Placeholder animation shown while a load runs with no rows on screen; getData starts it and
     * its listeners hide and stop it.
     */
    private ShimmerFrameLayout shimmerView;

    // Variables
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    /**
     * font and typeface are both set in init from the montserrat_medium resource and are only used
     * together, in setSpan.
     */
    private String font;
    private Typeface typeface;
    /**
     * Shared by getData, which uses its size to pick spinner or shimmer, by setResponse, which
     * refills it, and by onOptionsItemSelected, which offers delete only when it is not empty.
     * Each adapter is built on this same list object.
     */
    private List<Notifications> notificationsList;
    /**
     * Holds the text last passed to setSpan; confirmDialog and startDialog read it right after
     * setting it, so setSpan must run before each of them.
     */
    private SpannableString spannableString;

    // Adapter
    private NotificationsAdapter notificationsAdapter;

    // Layouts
    private LinearLayout lyt_no_connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // context must be set before init, which uses it for fonts, the layout manager and
        // preferences.
        context = this;
        setToolBar();
        init();
        // The first load uses the normal flag, so only the shimmer shows, not the swipe spinner.
        getData(refreshFlag);
    }

    // Toolbar
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        // getSupportActionBar returns the toolbar-backed bar here because setSupportActionBar was
        // just called with it.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_notifications));
        // The up arrow is handled in onOptionsItemSelected under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void init (){

        // Typeface
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        // List
        notificationsList = new ArrayList<>();

        // XML Views
        recyclerView = findViewById(R.id.recyclerView);
        tvErrorConnTitle = findViewById(R.id.tvErrorConnTitle);
        ivErrorImage = findViewById(R.id.ivErrorImage);
        lyt_no_connection = findViewById(R.id.lyt_no_connection);
        shimmerView = findViewById(R.id.shimmerView);

        // A LinearLayoutManager built from just a context lays rows out vertically.
        linearLayoutManager = new LinearLayoutManager(context);

        // setting the recyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize lets RecyclerView skip remeasuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Swipe Refresh layout
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshFlag stays set to the swipe flag after the first pull, so the reload
                // after a successful delete also takes the swipe branches in getData.
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);

            }
        });

    }

    /**
     * Starts the loading indicator chosen by flag and posts the list request; the listeners stop
     * the same indicator and pass the body to setResponse or the error to volleyError. Example: a
     * pull while 5 rows show hides the shimmer and only spins the refresh circle; a pull with 0
     * rows shows both the shimmer and the circle.
     */
    private void getData(final String flag) {

        // Swipe Refresh
        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
            if (notificationsList.size() > 0){
                shimmerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);
            }else {
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        }else {
            // Normal load: shimmer only; the SwipeRefreshLayout spinner is not touched.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }


        // The queue comes from MySingleton, built from the application context rather than the
        // activity.
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String URL = Constants.MAIN_URL + Constants.getAllCustomerNotifications;
        // POST is used because Volley sends getParams as a form body only for requests that carry
        // a body, such as POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Swipe Refresh
                        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
                            if (notificationsList.size() > 0){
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
                        Log.e(TAG, "onResponse: " + response );
                        // The indicators are stopped before parsing, so they end whatever
                        // setResponse then shows.
                        setResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Swipe Refresh
                if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)){
                    if (notificationsList.size() > 0){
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
                // Indicators are stopped the same way as on success before the error screen is
                // chosen.
                volleyError(volleyError);
            }
        }) {
            // Headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Client-Service is a fixed value; Auth-Token is read from PrefManager when Volley
                // asks for the headers, not when the request is built.
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken() );
                return headers;
            }

            //Pass it through the parameters
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // user_id, language
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + params);
                return params;

            }
        };

        // 3000 ms first timeout; the retry count and backoff multiplier are Volley's defaults, so
        // a TimeoutError reaches volleyError only after those retries are used up.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);

    }

    // Notifications list JSON reading
    private void setResponse(String response) {

        try {
            // The outer "response" value is read with getString and parsed again, so it works
            // whether the server sends a nested object or JSON text inside a string; "data" below
            // is read the same way.
            JSONObject responseObject = new JSONObject(response);
            JSONObject data = new JSONObject(responseObject.getString("response"));
            String status = data.getString("status");
            // A missing "status" or "message" throws here, before any branch runs. The catch then
            // logs and swaps the list for the error layout.
            String message = data.getString("message");

            // Statuses are compared ignoring case; a status other than the four handled here
            // changes nothing on screen.
            if (status.equalsIgnoreCase("success")) {
                // Successfully
                JSONObject dataObject = new JSONObject(data.getString("data"));
                // Items sit under data.user; a missing "data" or "user" throws to the outer catch,
                // which shows the error layout.
                JSONArray jsonArray = dataObject.getJSONArray("user");

                try {
                    // An empty "user" array empties notificationsList and swaps the list for the
                    // empty layout, so the delete menu finds nothing to delete.
                    if (jsonArray != null && jsonArray.length() > 0){
                        // The list is cleared in place only once the array has been read, so a
                        // failed parse before this point keeps the current items.
                        if (notificationsList.size() > 0){
                            notificationsList.clear();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Declared for each item, so a field that is missing or null falls
                            // back to Constants.NA, or 0 for id and notifFlag.
                            int id = 0;
                            int notifFlag = 0;
                            String bookingId = Constants.NA, notifTitle = Constants.NA, notifDesc = Constants.NA, notifDate = Constants.NA, notifImage = Constants.NA;
                            if (jsonObject.has("id") && !jsonObject.isNull("id")){
                                // getString also returns the text of a JSON number, so an id sent
                                // as 12 or as "12" both parse to 12.
                                id = Integer.parseInt(jsonObject.getString("id"));
                            }
                            if (jsonObject.has("booking_id") && !jsonObject.isNull("booking_id")){
                                bookingId = jsonObject.getString("booking_id");
                            }
                            if (jsonObject.has("notification_flag") && !jsonObject.isNull("notification_flag")){
                                notifFlag = Integer.parseInt(jsonObject.getString("notification_flag"));
                            }
                            if (jsonObject.has("notification_title") && !jsonObject.isNull("notification_title")){
                                notifTitle = jsonObject.getString("notification_title");
                            }
                            if (jsonObject.has("notification_description") && !jsonObject.isNull("notification_description")){
                                notifDesc = jsonObject.getString("notification_description");
                            }
                            if (jsonObject.has("received_on") && !jsonObject.isNull("received_on")){
                                notifDate = jsonObject.getString("received_on");
                            }
                            if (jsonObject.has("notification_image") && !jsonObject.isNull("notification_image")){
                                notifImage = jsonObject.getString("notification_image");
                            }

                            // Every item gets all seven fields set, using the defaults above for
                            // any that were missing.
                            Notifications notifications = new Notifications();
                            notifications.setId(id);
                            notifications.setBookingId(bookingId);
                            notifications.setFlag(notifFlag);
                            notifications.setNotifTitle(notifTitle);
                            notifications.setNotifDescription(notifDesc);
                            notifications.setNotifImage(notifImage);
                            notifications.setNotifDate(notifDate);

                            notificationsList.add(notifications);
                        }

                        // The error layout is hidden first because an earlier failure may have
                        // left it visible over the list.
                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built on the same list for each successful load;
                        // setAdapter swaps it in and binds all rows again.
                        notificationsAdapter = new NotificationsAdapter(context, notificationsList);
                        recyclerView.setAdapter(notificationsAdapter);
                    }else {
                        notificationsList.clear();
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Reached when an element of the user array is not a JSON object; the trace is
                    // printed and the views stay as they are, though notificationsList may already
                    // have been cleared above.
                    e.printStackTrace();
                }

            }else if (status.equalsIgnoreCase("unauthorized")){
                // unauthorized and parameters_missing only show the server's message; the list and
                // layouts stay as they were.
                Tools.longToast(context, message );
            }else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context, message );
            }else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context, message );
                // fail clears the list, so the delete menu item then reports that there is nothing
                // to delete.
                notificationsList.clear();
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // Any parse error outside the item loop lands here; the list view is hidden but
            // notificationsList keeps its old items, so delete is still offered.
            e.printStackTrace();
            lyt_no_connection.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    // volley Error
    private void volleyError(VolleyError volleyError) {

        // The error layout is shown before the type checks, so every failure from either request
        // hides the list; an error of none of the listed types keeps the icon and title already in
        // the layout.
        lyt_no_connection.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // The checks run in this order and stop at the first match; network-type errors use the
        // wifi-off icon, the others the cloud-off icon.
        if (volleyError instanceof NetworkError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof ServerError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.server_busy));
            Toast.makeText(context, getResources().getString(R.string.server_busy_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof AuthFailureError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.auth_failure_error));
            Toast.makeText(context, getResources().getString(R.string.auth_failure_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof ParseError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.parsing_error));
            Toast.makeText(context, getResources().getString(R.string.parsing_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof NoConnectionError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof TimeoutError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.timeout_error));
            Toast.makeText(context, getResources().getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    // Confirm Dialog
    private void confirmDialog(){

        // Must run before the builder reads spannableString, so the message is drawn in the span
        // font.
        setSpan(context.getResources().getString(R.string.confirm_dialog));

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setMessage(spannableString);
        builderSingle.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm dialog closes before the request starts; the progress dialog
                        // from startDialog takes its place.
                        dialog.dismiss();
                        deleteAllNotifications();
                    }
                });
        builderSingle.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.show();
    }

    private void deleteAllNotifications() {

        // spannableString is set to the wait text here because startDialog reads it as the
        // progress message.
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        // Same headers, parameters and retry policy as getData, sent to the delete endpoint.
        final String URL = Constants.MAIN_URL + Constants.deleteAllCustomerNotifications;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed first in both listeners, so it closes
                        // whatever the reply holds.
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response );
                        setDeleteResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // A failed delete goes through the same volleyError as a failed load, so the list
                // is hidden and the error layout shown even though the loaded items are unchanged.
                volleyError(volleyError);
            }
        }) {
            // Headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken() );
                return headers;
            }

            //Pass it through the parameters
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // user_id, language
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + params);
                return params;

            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(stringRequest);

    }

    /**
     * Reads the same response, status and message shape as setResponse. Only success reloads the
     * list, through getData with the current refreshFlag; the other statuses only show the message
     * and keep the list. A JSON error is just printed, leaving the screen as it was.
     */
    private void setDeleteResponse(String response){

        try {
            JSONObject responseObject = new JSONObject(response);
            JSONObject data = new JSONObject(responseObject.getString("response"));
            String status = data.getString("status");
            String message = data.getString("message");

            if (status.equalsIgnoreCase("success")) {
                // Successfully
                Tools.longToast(context, message );
                // The reload uses refreshFlag, which is the swipe flag if the user has pulled to
                // refresh before, otherwise the normal flag.
                getData(refreshFlag);
            }else if (status.equalsIgnoreCase("parameters_missing")){
                Tools.longToast(context, message );
            }else if (status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context, message );
            }else if (status.equalsIgnoreCase("fail")){
                Tools.longToast(context, message );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Set Span - Set Custom Fonts
    private void setSpan(String text) {
        // The span covers the whole text, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps it
        // from growing over text inserted at either end.
        spannableString = new SpannableString(text);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // Start Dialog - ProgressDialog
    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        // Shown with no title, indeterminate and not cancelable, so the back key does not close
        // it; the field keeps the dialog that show returns, which the delete listeners dismiss.
        progressDialog = ProgressDialog.show(context, null, spannableString,
                true, false);

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {
        // Dismisses the progress dialog as a side effect each time isFinishing is called, then
        // returns the normal answer.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        return super.isFinishing();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification, menu);

        if (notificationsList != null){
            notificationsList.size();
        }

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id){

            case R.id.action_delete:
                // The confirm dialog opens only while rows are loaded; otherwise a short no-data
                // toast shows and no request is sent.
                if (notificationsList != null && notificationsList.size() > 0){
                    confirmDialog();
                }else {
                    Tools.toast(context, getResources().getString(R.string.no_data_to_delete));
                }
                return true;

            case android.R.id.home:
                // Up goes through onBackPressed, so it behaves like the back key.
                onBackPressed();
                return true;

        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
