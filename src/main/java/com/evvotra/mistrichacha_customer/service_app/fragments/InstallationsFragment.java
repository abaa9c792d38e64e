/*
 * Fetches the installation requests for the user whose id, mobile number and token PrefManager
 * holds, through a Volley POST, parses the JSON reply into InstallationRequests objects, and shows
 * them in a RecyclerView. onAttach stores the context, onCreateView builds the views through init
 * and starts the first load, and a swipe gesture or a resume with the saved modified flag set
 * loads again. Each load goes through getData, whose listeners hand the reply text to setResponse
 * or the failure to volleyError. The shared installationRequestsList is read by getData to choose
 * a loading indicator, then cleared and refilled by setResponse and given to a new adapter after
 * each parse with at least one row.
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.InstallationRequestsAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.BillDetails;
import com.evvotra.mistrichacha_customer.service_app.model.BillHistory;
import com.evvotra.mistrichacha_customer.service_app.model.InstallationRequests;
import com.evvotra.mistrichacha_customer.service_app.model.Invoice;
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
 * Relies on the Fragment lifecycle order: onAttach runs before onCreateView, so context is already
 * set when init, PrefManager and getData use it.
 */
public class InstallationsFragment extends Fragment
{
    /**
     * Assigned in onAttach and used for every PrefManager, font lookup, toast and the adapter, so
     * it must not be read before the fragment is attached.
     */
    private Context context;
    private Activity activity = getActivity();
    private Typeface typeface;
    /**
     * refreshFlag starts as the normal flag and is switched to the swipe flag by a swipe or by a
     * resume after a modification; nothing sets it back, so every later getData call from this
     * instance runs in swipe mode.
     */
    private String font, refreshFlag = IntentFlags.normalRefreshFlag;
    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerView;
    private ProgressDialog progressDialog;
    private LinearLayoutManager linearLayoutManager;
    private InstallationRequestsAdapter installationRequestsAdapter;
    /**
     * Shared state: getData checks its size to pick the loading UI, setResponse clears and refills
     * it, and the adapter is built on this same list object.
     */
    private List<InstallationRequests> installationRequestsList;
    /**
     * Error layout shown for an empty user array, a "fail" status and every Volley error;
     * volleyError sets its image and title.
     */
    private LinearLayout lyt_no_connection;
    private TextView tvErrorConnTitle;
    private ImageView ivErrorImage;
    private SpannableString spannableString;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Log tag for the raw response, the header keys and the request parameters.
     */
    private static final String TAG = "InstallationRequests";

    /**
     * Runs after onAttach, so context is ready; it builds the views, clears the modified flag and
     * starts the first load before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installations, container, false);

        // Must come before getData, which uses shimmerView, swipeRefreshLayout and
        // installationRequestsList, all assigned in init.
        init(view);

        /* Reset the modification flag before loading the data */

        new PrefManager(context).saveIsModified(false);

        // On a fresh instance refreshFlag still holds the normal flag here, so the first load
        // shows the shimmer placeholder without the swipe spinner.
        getData(refreshFlag);

        return view;
    }

    /**
     * Reloads only when some other screen has stored the modified flag as true; on the first
     * resume after onCreateView the flag was just cleared, so there is no second fetch.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The flag is cleared only in onCreateView, so while it stays true each resume starts
        // another fetch.
        boolean isModified = new PrefManager(context).getIsModified();

        if (isModified)
        {
            // Switching to the swipe flag makes the reload show the refresh spinner, and the
            // shimmer only if the list is still empty.
            refreshFlag = IntentFlags.swipeRefreshFlag;

            getData(refreshFlag);
        }
    }

    /**
     * Looks up the views in the inflated layout, creates the empty list and wires the swipe
     * gesture; it uses context, so it must run after onAttach.
     */
    private void init(View view)
    {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);

        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        // Created before any getData call so the size checks in getData and its listeners never
        // see a null list.
        installationRequestsList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recyclerView);

        tvErrorConnTitle = view.findViewById(R.id.tvErrorConnTitle);

        ivErrorImage = view.findViewById(R.id.ivErrorImage);

        lyt_no_connection = view.findViewById(R.id.lyt_no_connection);

        shimmerView = view.findViewById(R.id.shimmerView);

        linearLayoutManager = new LinearLayoutManager(context);

        recyclerView = view.findViewById(R.id.recyclerView);

        // A vertical LinearLayoutManager gives one request per row, top to bottom.
        recyclerView.setLayoutManager(linearLayoutManager);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relaying out itself when items change.
        recyclerView.setHasFixedSize(true);

        // Stops the list from passing nested scroll events on to its scrolling parents.
        recyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);

        // A user pull-down both starts the spinner and calls this listener; from then on
        // refreshFlag stays in swipe mode.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshFlag = IntentFlags.swipeRefreshFlag;

                getData(refreshFlag);
            }
        });
    }

    /**
     * Stores the context passed in by the framework before any view is created, so init and
     * PrefManager calls in onCreateView have one.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(this.context);

        this.context = context;
    }

    /**
     * Shows the loading UI that fits flag and the current list, then queues a POST whose success
     * path goes to setResponse and whose failure path goes to volleyError. Example: swipe flag
     * with 5 rows already loaded shows only the spinner; swipe flag with 0 rows shows shimmer and
     * spinner; normal flag shows only the shimmer.
     */
    private void getData(final String flag)
    {
        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag))
        {
            // With rows on screen the shimmer placeholder is hidden so the existing list stays
            // visible under the spinner.
            if (installationRequestsList.size() > 0)
            {
                /* If list is filled */

                shimmerView.setVisibility(View.GONE);
                // Setting refreshing by code is what shows the spinner when the load comes from
                // onResume, where no gesture started it.
                swipeRefreshLayout.setRefreshing(true);
            }
            else
            {
                /* If list is empty  */

                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        else
        {
            /* This is for normal refresh ie.. without swipe to refresh*/

            shimmerView.setVisibility(View.VISIBLE);
            // Normal loads leave the swipe spinner off; the shimmer alone marks the wait.
            shimmerView.startShimmer();
        }

        // The queue comes from MySingleton, so requests from this fragment share it instead of
        // creating a new queue per load.
        RequestQueue requestQueue = MySingleton.getInstance(context).getRequestQueue();

        // The endpoint is the base URL constant joined with the installation-requests path
        // constant.
        String url = Constants.MAIN_URL + Constants.getCustomerInstallationRequests;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Undoes what getData showed for the same flag and list state before parsing, so
                // the indicators stop even if setResponse throws or returns early.
                if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag))
                {
                    // The list size here is still the size from before this reply, because
                    // setResponse only runs after this block.
                    if (installationRequestsList.size() > 0)
                    {
                        /* If list is filled */

                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    else
                    {
                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else
                {
                    // Normal mode only started the shimmer, so only the shimmer is stopped.
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }

                Log.e(TAG, "onResponse: " + response);

                // Parsing and all list and view updates for a reply happen in setResponse on the
                // main thread, where Volley delivers responses.
                setResponse(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Same indicator reset as the success path, so a failed load never leaves the
                // spinner or the shimmer running.
                if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag))
                {
                    if (installationRequestsList.size() > 0)
                    {
                        /* If list is filled */

                        shimmerView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    else
                    {

                        shimmerView.setVisibility(View.GONE);
                        shimmerView.stopShimmer();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else
                {
                    shimmerView.setVisibility(View.GONE);
                    shimmerView.stopShimmer();
                }

                // volleyError reads resources through the fragment, which fails once it is
                // detached, so the error UI is skipped when the reply arrives after detachment.
                if (getActivity() != null)
                {
                    volleyError(error);
                }
            }
        })
        {
            // Headers are built on each send, so a token saved in PrefManager after the request
            // was queued is still picked up.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> hashMap = new HashMap<>();

                // Fixed client identifier sent with every request alongside the user token.
                hashMap.put("Client-Service", "frontend-client");

                hashMap.put("Auth-Token", new PrefManager(context).getUserToken());

                // Only the header names are logged, not the token value.
                Log.e(TAG, "getHeaders: " + hashMap.keySet());

                return hashMap;
            }

            // Volley posts these as form-encoded body fields; all three values are read from
            // PrefManager at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> hashMap = new HashMap<>();

                hashMap.put("user_id", new PrefManager(context).getUserId());

                hashMap.put("mobile", new PrefManager(context).getUserMobile());

                hashMap.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + hashMap);

                return hashMap;
            }
        };

        // Initial timeout in milliseconds for one attempt.
        int socketTimeout = 10000;

        // One retry with a backoff multiplier of 1.0: the first try waits 10000 ms, and Volley
        // adds 10000 × 1.0 to the timeout, so the retry waits 20000 ms before the error listener
        // is called.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        stringRequest.setRetryPolicy(policy);

        // Adding to the queue starts the request asynchronously; getData returns at once and the
        // listeners run later.
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an outer object whose "response" member holds status, message and data, with data
     * holding a "user" array; it rebuilds the list from that array and picks the visible layout
     * from the status. Any JSONException stops the parse in the catch, leaving the views as they
     * were.
     */
    private void setResponse(String response)
    {
        try
        {
            JSONObject object = new JSONObject(response);

            // getString returns a nested object as its JSON text, so this works whether "response"
            // comes as an object or as a JSON-encoded string.
            JSONObject jsonObject = new JSONObject(object.getString("response"));

            // status and message are required; a reply missing either throws here and nothing on
            // screen changes.
            String status = jsonObject.getString("status");

            String message = jsonObject.getString("message");

            // Only "success", "unauthorized", "parameter_missing" and "fail" are handled; any
            // other status leaves the list and layouts as they were.
            if (status.equalsIgnoreCase("success"))
            {
                // data is read as text and parsed again, so it may also arrive as an object or as
                // an encoded string.
                String data = jsonObject.getString("data");

                JSONObject jo = new JSONObject(data);

                // getJSONArray throws when "user" is absent or is not an array, which ends the
                // parse in the catch.
                JSONArray userArray = jo.getJSONArray("user");

                // Integer ids and statuses default to 0 when their key is missing or null.
                int id = 0, statusId = 0, providerId = 0, requestPaymentStatus = 0;

                int billId = 0;

                int billRequestId = 0;

                int billPaymentStatus = 0;

                // NA is the placeholder for any field that is absent or JSON null. Each row and
                // each bill, history and invoice entry starts again from NA or 0, and a field is
                // overwritten only when its key is present and non-null.
                String custName = Constants.NA, custMobile = Constants.NA,
                        custAddress = Constants.NA, address = Constants.NA,
                        dealerName = Constants.NA, providerName = Constants.NA,
                        technicianName = Constants.NA, installationDate = Constants.NA,
                        installationTime = Constants.NA, productName = Constants.NA,
                        purchaseDate = Constants.NA, quantity = Constants.NA,
                        totalPrice = Constants.NA, requestStatus = Constants.NA,
                        remark = Constants.NA, createdDate = Constants.NA,
                        requestNumber = Constants.NA, billImage = Constants.NA;

                // Partner, technician, service and GST fields of the request row, reset with the
                // others at the start of each row.
                String businessName = Constants.NA, partnerNumber = Constants.NA,
                        technicianContactNumber = Constants.NA, serviceType = Constants.NA,
                        requestInvoice = Constants.NA, gstNumber = Constants.NA,
                        businessDetails = Constants.NA;

                // Fields of one bill history entry; paidAmount stays as text here, unlike the
                // numeric amounts of bill details.
                String historyStatus = Constants.NA, historyTxnId = Constants.NA, paidAmount = Constants.NA,
                        historyMode = Constants.NA, historyDate = Constants.NA, transactionMode = Constants.NA,
                        payuId = Constants.NA, pgType = Constants.NA, bankRefNum = Constants.NA,
                        errorCode = Constants.NA, errorDescription = Constants.NA;

                // The only field of an invoice entry.
                String invoiceUrl = Constants.NA;

                // Bill amounts, charges and percentages are doubles that default to 0 when their
                // key is missing or null.
                double billAmount = 0;

                String txnId = Constants.NA;

                double originalCharges = 0;

                String paymentMode = Constants.NA;

                double receivedPayment = 0;

                String isPaid = Constants.NA;

                String billCreatedDate = Constants.NA;

                double conviniencePercentage = 0;

                double convinienceCharges = 0;

                double gstCharges = 0;

                double gstPercentage = 0;

                double withoutGst = 0;

                // An empty user array goes to the else branch, which only swaps the layouts; the
                // list then keeps its previous contents behind the hidden RecyclerView.
                if (userArray != null && userArray.length() > 0)
                {
                    if (installationRequestsList.size() > 0)
                    {
                        // Clearing before the loop keeps rows from doubling on each reload, since
                        // the same list object is refilled every time.
                        installationRequestsList.clear();
                    }

                    // Rows are added in the order the server sends them, and the adapter shows
                    // them in that order.
                    for (int i = 0; i < userArray.length(); i++)
                    {
                        JSONObject userObject = userArray.getJSONObject(i);
                        id = statusId = providerId = requestPaymentStatus = 0;
                        custName = custMobile = custAddress = address = dealerName = providerName = technicianName = Constants.NA;
                        installationDate = installationTime = productName = purchaseDate = quantity = totalPrice = Constants.NA;
                        requestStatus = remark = createdDate = requestNumber = billImage = businessName = partnerNumber = Constants.NA;
                        technicianContactNumber = serviceType = requestInvoice = gstNumber = businessDetails = Constants.NA;

                        if (userObject.has("id") && !userObject.isNull("id"))
                        {
                            // The id is read as text and parsed, so both "42" and 42 in the JSON
                            // give 42; a value that is not an integer throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            id = Integer.parseInt(userObject.getString("id"));
                        }

                        if (userObject.has("tir_customer_name") && !userObject.isNull("tir_customer_name"))
                        {
                            custName = userObject.getString("tir_customer_name");
                        }

                        if (userObject.has("tir_customer_mobile") && !userObject.isNull("tir_customer_mobile"))
                        {
                            custMobile = userObject.getString("tir_customer_mobile");
                        }

                        if (userObject.has("tir_full_address") && !userObject.isNull("tir_full_address"))
                        {
                            custAddress = userObject.getString("tir_full_address");
                        }

                        if (userObject.has("google_address") && !userObject.isNull("google_address"))
                        {
                            address = userObject.getString("google_address");
                        }

                        if (userObject.has("td_fname") && !userObject.isNull("td_fname"))
                        {
                            dealerName = userObject.getString("td_fname");
                        }

                        // Provider name needs both parts: first name X and last name Y give "X Y",
                        // while if either is missing or null the name stays NA.
                        if (userObject.has("tsp_fname") &&
                                userObject.has("tsp_lname") && !userObject.isNull("tsp_fname")
                                    && !userObject.isNull("tsp_lname"))
                        {
                            providerName = userObject.getString("tsp_fname") +
                                    " " + userObject.getString("tsp_lname");
                        }

                        if (userObject.has("technician_name") && !userObject.isNull("technician_name"))
                        {
                            technicianName = userObject.getString("technician_name");
                        }

                        if (userObject.has("tir_installation_date") && !userObject.isNull("tir_installation_date"))
                        {
                            installationDate = userObject.getString("tir_installation_date");
                        }

                        if (userObject.has("tir_installation_time") && !userObject.isNull("tir_installation_time"))
                        {
                            installationTime = userObject.getString("tir_installation_time");
                        }

                        if (userObject.has("tp_product_name") && !userObject.isNull("tp_product_name"))
                        {
                            productName = userObject.getString("tp_product_name");
                        }

                        if (userObject.has("tir_date_of_purchase") && !userObject.isNull("tir_date_of_purchase"))
                        {
                            purchaseDate = userObject.getString("tir_date_of_purchase");
                        }

                        if (userObject.has("tir_quantity") && !userObject.isNull("tir_quantity"))
                        {
                            quantity = userObject.getString("tir_quantity");
                        }

                        if (userObject.has("installation_charges") && !userObject.isNull("installation_charges"))
                        {
                            totalPrice = userObject.getString("installation_charges");
                        }

                        if (userObject.has("tis_status") && !userObject.isNull("tis_status"))
                        {
                            requestStatus = userObject.getString("tis_status");
                        }

                        if (userObject.has("tir_remark") && !userObject.isNull("tir_remark"))
                        {
                            remark = userObject.getString("tir_remark");
                        }

                        if (userObject.has("tir_created_date") && !userObject.isNull("tir_created_date"))
                        {
                            createdDate = userObject.getString("tir_created_date");
                        }

                        if (userObject.has("request_number") && !userObject.isNull("request_number"))
                        {
                            requestNumber = userObject.getString("request_number");
                        }

                        if (userObject.has("bill_image") && !userObject.isNull("bill_image"))
                        {
                            billImage = userObject.getString("bill_image");
                        }

                        if (userObject.has("payment_status") && !userObject.isNull("payment_status"))
                        {
                            // The request-level payment status is parsed the same way as the id;
                            // for example "1" gives 1 and a missing key gives 0.
                            requestPaymentStatus = Integer.parseInt(userObject.getString("payment_status"));
                        }

                        if (userObject.has("tir_status") && !userObject.isNull("tir_status"))
                        {
                            // statusId is the numeric request status from "tir_status", kept apart
                            // from the text status read from "tis_status".
                            statusId = Integer.parseInt(userObject.getString("tir_status"));
                        }

                        if (userObject.has("tir_service_provider") && !userObject.isNull("tir_service_provider"))
                        {
                            // providerId stays 0 when no service provider is set on the row.
                            providerId = Integer.parseInt(userObject.getString("tir_service_provider"));
                        }

                        if (userObject.has("tsp_business_name") && !userObject.isNull("tsp_business_name"))
                        {
                            businessName = userObject.getString("tsp_business_name");
                        }

                        if (userObject.has("tsp_contact_number") && !userObject.isNull("tsp_contact_number"))
                        {
                            partnerNumber = userObject.getString("tsp_contact_number");
                        }

                        if (userObject.has("technician_contact_number") && !userObject.isNull("technician_contact_number"))
                        {
                            technicianContactNumber = userObject.getString("technician_contact_number");
                        }

                        if (userObject.has("service_type") && !userObject.isNull("service_type"))
                        {
                            serviceType = userObject.getString("service_type");
                        }

                        if (userObject.has("request_invoice") && !userObject.isNull("request_invoice"))
                        {
                            requestInvoice = userObject.getString("request_invoice");
                        }

                        if (userObject.has("customer_gst_number") && !userObject.isNull("customer_gst_number"))
                        {
                            gstNumber = userObject.getString("customer_gst_number");
                        }

                        if (userObject.has("business_details") && !userObject.isNull("business_details"))
                        {
                            businessDetails = userObject.getString("business_details");
                        }

                        /* getting bill details array */

                        JSONArray billDetailsArray = userObject.getJSONArray("bill_details");

                        List<BillDetails> billDetailsList = new ArrayList<>();

                        // Each row gets its own new list, so an empty "bill_details" array leaves
                        // this row with an empty list rather than the previous row's bills.
                        if (billDetailsArray != null && billDetailsArray.length() > 0)
                        {
                            for (int b = 0; b<billDetailsArray.length(); b++)
                            {
                                JSONObject bdObject = billDetailsArray.getJSONObject(b);
                                billId = billRequestId = billPaymentStatus = 0;
                                txnId = paymentMode = isPaid = billCreatedDate = Constants.NA;
                                billAmount = originalCharges = receivedPayment = conviniencePercentage = convinienceCharges = 0;
                                gstCharges = gstPercentage = withoutGst = 0;

                                if (bdObject.has("id") && !bdObject.isNull("id"))
                                {
                                    billId = Integer.parseInt(bdObject.getString("id"));
                                }

                                if (bdObject.has("request_id") && !bdObject.isNull("request_id"))
                                {
                                    billRequestId = Integer.parseInt(bdObject.getString("request_id"));
                                }

                                if (bdObject.has("txn_id") && !bdObject.isNull("txn_id"))
                                {
                                    txnId = bdObject.getString("txn_id");
                                }

                                if (bdObject.has("bill_amount") && !bdObject.isNull("bill_amount"))
                                {
                                    // Amounts are parsed from their text form: "499.00" becomes
                                    // 499.0, and a missing or null key leaves 0.
                                    billAmount = Double.parseDouble(bdObject.getString("bill_amount"));
                                }

                                if (bdObject.has("original_charges") && !bdObject.isNull("original_charges"))
                                {
                                    originalCharges = Double.parseDouble(bdObject.getString("original_charges"));
                                }

                                if (bdObject.has("payment_mode") && !bdObject.isNull("payment_mode"))
                                {
                                    paymentMode = bdObject.getString("payment_mode");
                                }

                                if (bdObject.has("received_payment") && !bdObject.isNull("received_payment"))
                                {
                                    receivedPayment = Double.parseDouble(bdObject.getString("received_payment"));
                                }

                                if (bdObject.has("is_paid") && !bdObject.isNull("is_paid"))
                                {
                                    isPaid = bdObject.getString("is_paid");
                                }

                                if (bdObject.has("created_date") && !bdObject.isNull("created_date"))
                                {
                                    billCreatedDate = bdObject.getString("created_date");
                                }

                                if (bdObject.has("payment_status") && !bdObject.isNull("payment_status"))
                                {
                                    // This is the bill's own payment status, separate from the
                                    // request-level payment status read from the row.
                                    billPaymentStatus = Integer.parseInt(bdObject.getString("payment_status"));
                                }

                                if (bdObject.has("convinience_percentage") && !bdObject.isNull("convinience_percentage"))
                                {
                                    conviniencePercentage = Double.parseDouble(bdObject.getString("convinience_percentage"));
                                }

                                if (bdObject.has("convinience_charges") && !bdObject.isNull("convinience_charges"))
                                {
                                    convinienceCharges = Double.parseDouble(bdObject.getString("convinience_charges"));
                                }

                                if (bdObject.has("gst_charges") && !bdObject.isNull("gst_charges"))
                                {
                                    gstCharges = Double.parseDouble(bdObject.getString("gst_charges"));
                                }

                                if (bdObject.has("gst_percentage") && !bdObject.isNull("gst_percentage"))
                                {
                                    gstPercentage = Double.parseDouble(bdObject.getString("gst_percentage"));
                                }

                                if (bdObject.has("without_gst") && !bdObject.isNull("without_gst"))
                                {
                                    withoutGst = Double.parseDouble(bdObject.getString("without_gst"));
                                }

                                BillDetails billDetails = new BillDetails();

                                billDetails.setId(billId);

                                billDetails.setRequestId(billRequestId);

                                billDetails.setTxnId(txnId);

                                billDetails.setBillAmount(billAmount);

                                billDetails.setOriginalCharges(originalCharges);

                                billDetails.setPaymentMode(paymentMode);

                                billDetails.setReceivedPayment(receivedPayment);

                                billDetails.setIsPaid(isPaid);

                                billDetails.setCreatedDate(billCreatedDate);

                                billDetails.setPaymentStatus(billPaymentStatus);

                                billDetails.setConviniencePercentage(conviniencePercentage);

                                billDetails.setConvinienceCharges(convinienceCharges);

                                billDetails.setGstCharges(gstCharges);

                                billDetails.setGstPercentage(gstPercentage);

                                billDetails.setWithoutGst(withoutGst);

                                // The list entry comes from the all-arguments constructor, so the
                                // argument order here must match its parameters: the three ints,
                                // then the eight doubles, then the four strings.
                                billDetailsList.add(new BillDetails
                                (
                                    billId, billRequestId, billPaymentStatus, conviniencePercentage,
                                    gstPercentage, billAmount, originalCharges, receivedPayment,
                                    convinienceCharges, gstCharges, withoutGst, txnId, paymentMode,
                                    isPaid, billCreatedDate
                                ));
                            }
                        }

                        /* getting bill history */

                        JSONArray billHistoryArray = userObject.getJSONArray("bill_history");

                        // Built per row like the bill details list; history entries keep their
                        // server order.
                        List<BillHistory> billHistoryList = new ArrayList<>();

                        if (billHistoryArray != null && billHistoryArray.length() > 0)
                        {
                            for (int h = 0; h<billHistoryArray.length(); h++)
                            {
                                JSONObject billHistoryObject = billHistoryArray.getJSONObject(h);
                                historyStatus = historyTxnId = paidAmount = historyMode = historyDate = transactionMode = Constants.NA;
                                payuId = pgType = bankRefNum = errorCode = errorDescription = Constants.NA;

                                if (billHistoryObject.has("payment_status") && !billHistoryObject.isNull("payment_status"))
                                {
                                    historyStatus = billHistoryObject.getString("payment_status");
                                }

                                if (billHistoryObject.has("txn_id") && !billHistoryObject.isNull("txn_id"))
                                {
                                    historyTxnId = billHistoryObject.getString("txn_id");
                                }

                                if (billHistoryObject.has("received_payment") && !billHistoryObject.isNull("received_payment"))
                                {
                                    // received_payment is kept as text in history entries, so
                                    // "250.00" stays "250.00" with no numeric parsing.
                                    paidAmount = billHistoryObject.getString("received_payment");
                                }

                                if (billHistoryObject.has("payment_mode") && !billHistoryObject.isNull("payment_mode"))
                                {
                                    historyMode = billHistoryObject.getString("payment_mode");
                                }

                                if (billHistoryObject.has("created_date") && !billHistoryObject.isNull("created_date"))
                                {
                                    historyDate = billHistoryObject.getString("created_date");
                                }

                                if (billHistoryObject.has("method") && !billHistoryObject.isNull("method"))
                                {
                                    transactionMode = billHistoryObject.getString("method");
                                }

                                if (billHistoryObject.has("payu_id") && !billHistoryObject.isNull("payu_id"))
                                {
                                    payuId = billHistoryObject.getString("payu_id");
                                }

                                if (billHistoryObject.has("pg_type") && !billHistoryObject.isNull("pg_type"))
                                {
                                    pgType = billHistoryObject.getString("pg_type");
                                }

                                if (billHistoryObject.has("bank_ref_num") && !billHistoryObject.isNull("bank_ref_num"))
                                {
                                    bankRefNum = billHistoryObject.getString("bank_ref_num");
                                }

                                if (billHistoryObject.has("error_code") && !billHistoryObject.isNull("error_code"))
                                {
                                    errorCode = billHistoryObject.getString("error_code");
                                }

                                if (billHistoryObject.has("error_description") && !billHistoryObject.isNull("error_description"))
                                {
                                    errorDescription = billHistoryObject.getString("error_description");
                                }

                                BillHistory billHistory = new BillHistory();

                                billHistory.setStatus(historyStatus);

                                billHistory.setTxnId(historyTxnId);

                                billHistory.setPaidAmount(paidAmount);

                                billHistory.setMode(historyMode);

                                billHistory.setDate(historyDate);

                                billHistory.setTransactionMode(transactionMode);

                                billHistory.setPayuid(payuId);

                                billHistory.setPgType(pgType);

                                billHistory.setBankRefNum(bankRefNum);

                                billHistory.setErrorCode(errorCode);

                                billHistory.setErrorDescription(errorDescription);

                                // The list gets a new BillHistory built from the same eleven
                                // values, in the constructor's parameter order.
                                billHistoryList.add(new BillHistory
                                (
                                    historyStatus, historyTxnId, paidAmount, historyMode, historyDate,
                                    transactionMode, payuId, pgType, bankRefNum, errorCode, errorDescription
                                ));
                            }
                        }

                        // Like "bill_details" and "bill_history", "invoice_data" must be present
                        // as an array or the whole parse stops in the catch.
                        JSONArray invoiceArray = userObject.getJSONArray("invoice_data");

                        List<Invoice> invoiceList = new ArrayList<>();

                        if (invoiceArray != null && invoiceArray.length() > 0)
                        {
                            for (int ih = 0; ih<invoiceArray.length(); ih++)
                            {
                                JSONObject invoiceObject = invoiceArray.getJSONObject(ih);
                                // Reset for each entry, so an entry without a URL records NA
                                // instead of the previous entry's URL.
                                invoiceUrl = Constants.NA;

                                if (invoiceObject.has("invoice_url") && !invoiceObject.isNull("invoice_url"))
                                {
                                    invoiceUrl = invoiceObject.getString("invoice_url");
                                }

                                Invoice invoice = new Invoice();

                                invoice.setInvoiceUrl(invoiceUrl);

                                // One Invoice per array entry, so a row with two entries ends with
                                // two invoices, even if one of them only holds NA.
                                invoiceList.add(new Invoice(invoiceUrl));
                            }
                        }

                        // Every field set below comes from this row's values, which were reset at
                        // the start of the row, so nothing leaks from an earlier row.
                        InstallationRequests installationRequests = new InstallationRequests();

                        installationRequests.setId(id);
                        installationRequests.setCustName(custName);
                        installationRequests.setCustMobile(custMobile);
                        installationRequests.setCustAddress(custAddress);
                        installationRequests.setAddress(address);
                        installationRequests.setDealerName(dealerName);
                        installationRequests.setProviderName(providerName);
                        installationRequests.setTechnicianName(technicianName);
                        installationRequests.setInstallationDate(installationDate);
                        installationRequests.setInstallationTime(installationTime);
                        installationRequests.setProductName(productName);
                        installationRequests.setPurchasedDate(purchaseDate);
                        installationRequests.setQuantity(quantity);
                        installationRequests.setTotalPrice(totalPrice);
                        installationRequests.setRequesStatus(requestStatus);
                        installationRequests.setRemark(remark);
                        // This reply carries no technician coordinates, so both are set to 0.0.
                        installationRequests.setTechnicianLat(0.0);
                        installationRequests.setTechnicianLon(0.0);
                        installationRequests.setCreatedDate(createdDate);
                        installationRequests.setRequestNumber(requestNumber);
                        installationRequests.setStatusId(statusId);
                        installationRequests.setProviderId(providerId);
                        installationRequests.setBillImage(billImage);
                        installationRequests.setRequestPaymentStatus(requestPaymentStatus);
                        installationRequests.setBusinessName(businessName);
                        installationRequests.setPartnerNumber(partnerNumber);
                        installationRequests.setTechnicianNumber(technicianContactNumber);
                        installationRequests.setInstallationType(serviceType);
                        installationRequests.setRequestInvoice(requestInvoice);
                        installationRequests.setGstNumber(gstNumber);
                        installationRequests.setBusinessDetails(businessDetails);
                        // The three nested lists are attached to the row so the adapter can show
                        // bills, payment history and invoices for each request.
                        installationRequests.setBillDetails(billDetailsList);
                        installationRequests.setBillHistoryList(billHistoryList);
                        installationRequests.setInvoiceList(invoiceList);

                        // A row is added only after all three nested arrays parsed; an exception
                        // part way through a row leaves that row out.
                        installationRequestsList.add(installationRequests);
                    }

                    // Hides the error layout in case an earlier failed load left it visible.
                    lyt_no_connection.setVisibility(View.GONE);

                    recyclerView.setVisibility(View.VISIBLE);

                    // A new adapter is created for each successful parse instead of notifying the
                    // old one; it wraps the same list object.
                    installationRequestsAdapter =
                            new InstallationRequestsAdapter(context, installationRequestsList);

                    recyclerView.setAdapter(installationRequestsAdapter);
                }
                else
                {
                    // Empty result: the error layout doubles as the empty-state view, with
                    // whatever image and title it last showed.
                    recyclerView.setVisibility(View.GONE);
                    lyt_no_connection.setVisibility(View.VISIBLE);
                }
            }
            else if (status.equalsIgnoreCase("unauthorized"))
            {
                // Unauthorized and parameter_missing only show the server message; the list and
                // layouts stay as they were.
                Tools.longToast(context, message);
            }
            else if (status.equalsIgnoreCase("parameter_missing"))
            {
                Tools.longToast(context, message);
            }
            else if (status.equalsIgnoreCase("fail"))
            {
                // On "fail" the server message is shown and the error layout replaces the list.
                Tools.longToast(context, message);

                lyt_no_connection.setVisibility(View.VISIBLE);

                recyclerView.setVisibility(View.GONE);
            }
        }
        catch (JSONException e)
        {
            // Parse errors are only printed; the indicators were already stopped by the listener,
            // so the screen keeps its earlier state.
            e.printStackTrace();
        }
    }

    /**
     * Shows the error layout and picks an icon, title and toast from the Volley error subtype; an
     * error of any other type gets the layout with the image and title it last had and no toast.
     */
    private void volleyError(VolleyError error)
    {
        // The layout swap happens before the type checks, so every error hides the list, even when
        // no branch below matches.
        lyt_no_connection.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);

        // Branches are tested in order and the first matching instanceof wins, so a subclass is
        // handled by the first branch that names it or one of its parents.
        if (error instanceof NetworkError)
        {
            // Connectivity errors use the wifi-off icon; server, auth, parse and timeout errors
            // use the cloud-off icon.
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));

            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));

            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        }
        else if (error instanceof ServerError)
        {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));

            tvErrorConnTitle.setText(getResources().getString(R.string.server_busy));

            Toast.makeText(context, getResources().getString(R.string.server_busy_message), Toast.LENGTH_SHORT).show();
        }
        else if (error instanceof AuthFailureError)
        {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));

            tvErrorConnTitle.setText(getResources().getString(R.string.auth_failure_error));

            Toast.makeText(context, getResources().getString(R.string.auth_failure_error_message), Toast.LENGTH_SHORT).show();
        }
        else if (error instanceof ParseError)
        {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));

            tvErrorConnTitle.setText(getResources().getString(R.string.parsing_error));

            Toast.makeText(context, getResources().getString(R.string.parsing_error_message), Toast.LENGTH_SHORT).show();
        }
        else if (error instanceof NoConnectionError)
        {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));

            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));

            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        }
        else if (error instanceof TimeoutError)
        {
            // Timeouts reach here only after the retry from the retry policy has also timed out.
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));

            tvErrorConnTitle.setText(getResources().getString(R.string.timeout_error));

            Toast.makeText(context, getResources().getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
        }
    }
}
