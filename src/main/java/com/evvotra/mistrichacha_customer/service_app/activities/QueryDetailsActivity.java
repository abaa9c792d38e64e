/*
 * Shows the message thread of one support query and lets the user post a reply to it. onCreate
 * binds the views, reads queryId from the launching intent, sets up the toolbar and then loads the
 * thread, so queryId is in place before any request is built. A reply goes addSubQuery then
 * setSubResponse, which on success clears the input and reloads through getData and setResponse;
 * the list on screen is changed only by setResponse, from the server's copy, and is not appended
 * to locally. The progress dialog, spannableString and queryDetailsList are shared across these
 * calls, and the intent flag also decides where back navigation goes.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.QueryDetailsAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.QueryDetails;
import com.evvotra.mistrichacha_customer.service_app.model.ViewQueries;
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

public class QueryDetailsActivity extends AppCompatActivity {

    private static final String TAG = "QueryDetailsActivity";

    private Context context;
    private Toolbar toolbar;
    private EditText etMessage;
    private ImageView btnSend;
    private List<QueryDetails> queryDetailsList;
    private RecyclerView recyclerView;
    private QueryDetailsAdapter queryDetailsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeToRefresh;
    /**
     * Assigned only here, so every getData call in this class passes the swipe flag and shows the
     * pull-to-refresh spinner.
     */
    private String refreshFlag = IntentFlags.swipeRefreshFlag;
    private ProgressDialog progressDialog;
    private Typeface typeface;
    private String font;
    /**
     * Styled text for the progress dialog; setSpan must fill it before startDialog passes it to
     * ProgressDialog.show.
     */
    private SpannableString spannableString;
    /**
     * Starts empty so that, when the intent carries no extras, none of the flag comparisons in
     * getIntentData or onBackPressed match.
     */
    private String intentFlag = "";
    /**
     * Sent as query_id by both requests; stays empty if no launch route in getIntentData matches.
     */
    private String queryId = "";
    ViewQueries viewQueries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_query_details);

        context = this;

        init();

        getIntentData();

        setToolBar();

        // getIntentData has already run, so queryId is set when Volley calls getParams for this
        // first load.
        getData(refreshFlag);

    }

    private void init() {

        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        // The text form of the same Typeface object, handed to CustomTypefaceSpan together with
        // the Typeface itself in setSpan.
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only when validate passes; an empty field produces a toast and no request.
                if (validate())
                    addSubQuery();
            }
        });

        queryDetailsList = new ArrayList<>();

        recyclerView = findViewById(R.id.recyclerView);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh reloads the whole thread with the same flag.
                getData(refreshFlag);

            }
        });

        linearLayoutManager=new LinearLayoutManager(context);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(queryDetailsAdapter);

    }

    private void getIntentData() {

        try
        {

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intentFlag = extras.getString(IntentFlags.INTENT_KEY_MESSAGE);
            }

            // Three launch routes: from the queries list, the id is taken from the serialized
            // ViewQueries under "data"; from a notification or from the notification list, it is
            // read from the string extra "booking_id". Any exception is caught and printed,
            // leaving queryId unchanged.
            if (intentFlag.equalsIgnoreCase(IntentFlags.QUERIES_TO_DETAILS)){
                viewQueries = (ViewQueries) getIntent().getSerializableExtra("data");
                queryId = String.valueOf(viewQueries.getId());
            }

            else if (intentFlag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION)){
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    queryId=extra.getString("booking_id");
                }
            }
            else if (intentFlag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION_LIST)){
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    queryId=extra.getString("booking_id");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setToolBar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_query_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Returns false and shows a toast when Tools.isEmpty reports the message field empty;
     * otherwise true.
     */
    private boolean validate() {

        if (Tools.isEmpty(etMessage)) {
            Toast.makeText(context, getResources().getString(R.string.error_please_type_a_message), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Posts the typed text as a new message in this query's thread. The dialog opened first is not
     * cancelable and both listeners dismiss it, so the user cannot tap send again until the server
     * answers or the request times out.
     */
    private void addSubQuery() {

        setSpan(context.getResources().getString(R.string.please_wait));

        startDialog();

        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.addSubQuery;
        StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before the body is parsed, so the dialog closes even if parsing
                // throws.
                progressDialog.dismiss();

                Log.e(TAG, "onResponse: " + response);

                setSubResponse(response);

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();

                // Tools.volleyError reports the failure; the typed text stays in etMessage because
                // only a success status clears it.
                Tools.volleyError(error,context);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                // The token is read from PrefManager each time Volley builds the headers, so a
                // token saved after the activity opened is still used.
                headers.put("Auth-Token", new PrefManager(context).getUserToken());

                // The token itself is kept out of the log
                Log.e(TAG, "getHeaders: " + headers.keySet());

                return headers;
            }

            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                // Surrounding whitespace is trimmed from the message before it is sent.
                params.put("queries", etMessage.getText().toString().trim());
                params.put("query_id", queryId);
                params.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + params);

                return params;
            }
        };

        // A 10 s timeout and 0 retries: Volley never resends this POST, so one tap cannot post the
        // same reply twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }

    /**
     * The "response" value is read as a string and parsed again, which works whether the server
     * sends it as a nested object or as a JSON-encoded string. The three failure statuses show the
     * server's message; success clears the input and reloads the thread; any other status does
     * nothing, and malformed JSON is only printed.
     */
    private void setSubResponse(String response) {

        try {

            JSONObject obj = new JSONObject(response);
            JSONObject resObj = new JSONObject(obj.getString("response"));
            String status = resObj.getString("status");
            String message = resObj.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {

                // Cleared only on success, so after a failed send the text is still there to
                // retry.
                etMessage.setText("");

                getData(refreshFlag);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches every message of queryId from the server. When flag is the swipe flag the spinner is
     * started here and stopped in both the success and error listeners, so it does not stay on
     * after a failure.
     */
    private void getData(String flag) {

        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (queryDetailsList.size() > 0) {
                swipeToRefresh.setRefreshing(true);
            }
            swipeToRefresh.setRefreshing(true);
        }

        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.getSubQueries;
        StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The spinner is stopped before the body is parsed.
                if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (queryDetailsList.size() > 0) {
                        swipeToRefresh.setRefreshing(false);
                    } else {
                        swipeToRefresh.setRefreshing(false);
                    }
                }

                Log.e(TAG, "onResponse: " + response);

                setResponse(response);

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On error only the spinner is stopped: no message is shown and the list on screen
                // is kept.
                if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                    if (queryDetailsList.size() > 0) {
                        swipeToRefresh.setRefreshing(false);
                    } else {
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

                // The token itself is kept out of the log
                Log.e(TAG, "getHeaders: " + headers.keySet());

                return headers;
            }

            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("query_id", queryId);
                params.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + params);

                return params;
            }
        };

        // A 3000 ms first timeout with Volley's default retry count; each retry's timeout is
        // widened by the default backoff multiplier. This read can be repeated without side
        // effects, unlike the send.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }

    /**
     * On a success status, data.user must be an array of messages; a missing "user" key makes
     * getJSONArray throw, which the outer catch prints. An empty array leaves the list and adapter
     * as they were, so the previous thread stays visible. Otherwise the list is cleared and
     * refilled in the order the server returns.
     */
    private void setResponse(String response) {

        try {

            JSONObject obj = new JSONObject(response);
            JSONObject resObj = new JSONObject(obj.getString("response"));
            String status = resObj.getString("status");
            String message = resObj.getString("message");

            if (status.equalsIgnoreCase("success")) {
                JSONObject dataObj = new JSONObject(resObj.getString("data"));

                JSONArray jsonArray = dataObj.getJSONArray("user");

                if (jsonArray != null) {
                    try {

                        if (jsonArray.length() > 0) {

                            if (queryDetailsList.size() > 0)
                                queryDetailsList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // These are set for each item, so an item lacking a field falls
                                // back to NA.
                                String replyOn = Constants.NA;
                                String queries = Constants.NA;
                                String adminReply = Constants.NA;
                                String type = Constants.NA;

                                if (jsonObject.has("reply_on"))
                                    if (!jsonObject.isNull("reply_on"))
                                        replyOn = jsonObject.getString("reply_on");

                                if (jsonObject.has("queries"))
                                    if (!jsonObject.isNull("queries"))
                                        queries = jsonObject.getString("queries");

                                if (jsonObject.has("type"))
                                    if (!jsonObject.isNull("type"))
                                        type = jsonObject.getString("type");

                                // reply_on becomes the date and queries the message text; type is
                                // passed to QueryDetails unchanged.
                                QueryDetails details = new QueryDetails();

                                details.setType(type);
                                details.setDate(replyOn);
                                details.setMessage(queries);

                                queryDetailsList.add(details);

                            }

                            // A new adapter is built over the same list on each non-empty load and
                            // replaces the one set on the RecyclerView in init.
                            queryDetailsAdapter = new QueryDetailsAdapter(context, queryDetailsList);
                            recyclerView.setAdapter(queryDetailsAdapter);

                            // Scrolls toward the end of the list, where the last item of the
                            // server's array sits.
                            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Covers the whole string, from index 0 to its length with exclusive ends, with the Montserrat
     * span, and keeps the result in spannableString for startDialog.
     */
    private void setSpan(String string) {

        spannableString = new SpannableString(string);
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(font, typeface);
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    private void startDialog() {

        progressDialog = new ProgressDialog(QueryDetailsActivity.this);
        // ProgressDialog.show creates and shows a new dialog, replacing the instance made just
        // above; it is indeterminate, has no title and cannot be cancelled by the user.
        progressDialog = ProgressDialog.show(QueryDetailsActivity.this, null, spannableString, true, false);

    }

    @Override
    protected void onDestroy() {

        // Closes a dialog still on screen when the activity is destroyed, for example while a send
        // is pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {

        // Every call to isFinishing also dismisses a showing dialog as a side effect before
        // returning the default result.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        return super.isFinishing();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, the launch route decides: from the queries list or the
        // notification list the activity finishes; from a notification MainActivity1 is started
        // with NEW_TASK and CLEAR_TASK, so the current task is cleared and back lands on the main
        // screen in a new task.
        if (intentFlag.equalsIgnoreCase(IntentFlags.QUERIES_TO_DETAILS)) {
            finish();
        }

        else if (intentFlag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION_LIST)) {
            finish();
        }

        else if (intentFlag.equalsIgnoreCase(IntentFlags.FROM_NOTIFICATION)) {
            Intent intent = new Intent(QueryDetailsActivity.this, MainActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same route logic as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
