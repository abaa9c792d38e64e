/*
 * Fetches the payment log of one service request with a Volley POST and shows it as a list, or a
 * message panel instead. onCreate sets up the toolbar and views, reads the request from the
 * intent, then getData queues the call. On success setResponse parses the reply into
 * paymentsLogList and either attaches a PaymentLogsAdapter or calls showEmpty. The error listener
 * and showEmpty share lyt_no_connection and change only its icon and text, so the one panel stands
 * for both a network error and an empty log.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.PaymentLogsAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.PaymentsLog;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the payments and payment requests of one service request ("data", a ServiceRequests).
 */
public class PaymentsLogActivity extends AppCompatActivity {

    private static final String TAG = "PaymentsLog";

    private Context context;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout lyt_no_connection;
    private ImageView ivErrorImage;
    private TextView tvErrorConnTitle;

    /**
     * Set once in onCreate; getParams reads its id when Volley sends the request.
     */
    private ServiceRequests serviceRequests;
    /**
     * Reused between replies and cleared before each refill, so entries are never duplicated.
     */
    private List<PaymentsLog> paymentsLogList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments_log);

        context = this;
        setToolBar();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        progressBar = findViewById(R.id.progressBar);
        lyt_no_connection = findViewById(R.id.lyt_no_connection);
        ivErrorImage = findViewById(R.id.ivErrorImage);
        tvErrorConnTitle = findViewById(R.id.tvErrorConnTitle);

        // The "data" extra must hold a ServiceRequests, because getParams calls getId on it.
        serviceRequests = (ServiceRequests) getIntent().getSerializableExtra("data");
        getData();
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_payments_log));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Call API for the payment log of the request
     */
    private void getData() {
        // The bar stays visible until one of the two listeners runs.
        progressBar.setVisibility(View.VISIBLE);
        // The queue comes from MySingleton and is created with the application context, so it is
        // not tied to this activity.
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getPaymentLogs;

        // The reply is read as plain text and parsed by hand in setResponse, not by a converter.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onResponse: " + response);
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                lyt_no_connection.setVisibility(View.VISIBLE);
                // The wifi-off icon marks a network or server error; showEmpty uses a cloud-off
                // icon for the no-data case.
                ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
                tvErrorConnTitle.setText(Tools.error(error, context));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(serviceRequests.getId()));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Expects {"response":{"status","message","data":{"user":[...]}}}, one entry per payment
     * ("type" "1") or payment request ("type" "2"). An empty list shows the empty panel.
     */
    private void setResponse(String response) {
        try {
            // A missing "response", "status" or "message" key throws, and the exception is handled
            // in the catch below.
            JSONObject jObject = new JSONObject(response).getJSONObject("response");
            String status = jObject.getString("status");
            String msg = jObject.getString("message");
            // The status is compared without regard to case, so "Success" and "SUCCESS" are
            // accepted too.
            if (status.equalsIgnoreCase("success")) {
                JSONArray user_jsonArray = jObject.getJSONObject("data").getJSONArray("user");
                paymentsLogList.clear();
                // Each array entry becomes one PaymentsLog in reply order; "type" tells whether it
                // is a payment or a payment request.
                for (int j = 0; j < user_jsonArray.length(); j++) {
                    JSONObject j1 = user_jsonArray.getJSONObject(j);
                    PaymentsLog paymentsLog = new PaymentsLog();
                    // Every field goes through value, so {"type":"1","paid_amount":null} gives
                    // type "1" and a paid amount of NA.
                    paymentsLog.setType(value(j1, "type"));
                    paymentsLog.setPaymentStatus(value(j1, "payment_status"));
                    paymentsLog.setBillAmount(value(j1, "bill_amount"));
                    paymentsLog.setPaidAmount(value(j1, "paid_amount"));
                    paymentsLog.setRemainingPayment(value(j1, "remaining_payment"));
                    paymentsLog.setRequestedBy(value(j1, "requested_by"));
                    paymentsLog.setTransactionId(value(j1, "transaction_id"));
                    paymentsLog.setPaymentMode(value(j1, "payment_mode"));
                    paymentsLog.setMethod(value(j1, "method"));
                    paymentsLog.setPaymentDate(value(j1, "payment_date"));
                    paymentsLog.setPayuid(value(j1, "payuid"));
                    paymentsLog.setPgType(value(j1, "pg_type"));
                    paymentsLog.setBankRefNum(value(j1, "bank_ref_num"));
                    paymentsLog.setErrorCode(value(j1, "error_code"));
                    paymentsLog.setErrorDescription(value(j1, "error_description"));
                    paymentsLog.setRequestedAmount(value(j1, "requested_amount"));
                    paymentsLog.setTechnicianRemark(value(j1, "technician_remark"));
                    paymentsLog.setRequestedOn(value(j1, "requested_on"));
                    paymentsLogList.add(paymentsLog);
                }
                if (paymentsLogList.size() > 0) {
                    lyt_no_connection.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is attached on each successful reply, over the freshly filled
                    // list.
                    recyclerView.setAdapter(new PaymentLogsAdapter(context, paymentsLogList));
                } else {
                    showEmpty();
                }
            } else {
                // "fail", "unauthorized" or "parameter_missing"
                Tools.longToast(context, msg);
                showEmpty();
            }
        } catch (JSONException e) {
            // On malformed JSON only the stack trace is printed; the progress bar is already
            // hidden, and the other views keep their current state.
            e.printStackTrace();
        }
    }

    /**
     * A missing or null field reads as NA.
     */
    private String value(JSONObject object, String key) throws JSONException {
        // has is true even for an explicit JSON null, so isNull is also checked; otherwise
        // getString would return the text "null" instead of NA.
        if (object.has(key) && !object.isNull(key)) {
            // getString also turns numbers into text, for example 250 becomes "250".
            return object.getString(key);
        }
        return Constants.NA;
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        lyt_no_connection.setVisibility(View.VISIBLE);
        ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
        // The message says there is no payment log, as opposed to the error text set by the error
        // listener.
        tvErrorConnTitle.setText(getResources().getString(R.string.no_payment_log));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
