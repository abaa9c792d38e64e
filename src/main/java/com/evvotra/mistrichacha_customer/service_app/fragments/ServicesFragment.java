/*
 * Shows the signed-in user's service requests in a swipe-to-refresh list, loaded by a POST sent
 * through the shared Volley queue. onAttach keeps the context, onCreateView builds the views in
 * init and starts the first load, and onResume reloads only when a saved preference marks the data
 * as modified. getData picks the loading indicator from the refresh flag and the current list
 * size, sends the request, and passes the reply to setResponse or the failure to volleyError.
 * setResponse turns each returned item, with its shipping, bill and invoice sub-arrays, into model
 * objects kept in serviceRequestsList and shown through a new adapter. Empty replies and errors
 * swap the list for one shared error layout.
 */
package com.evvotra.mistrichacha_customer.service_app.fragments;

import static com.evvotra.mistrichacha_customer.service_app.util.Constants.NA;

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

import androidx.annotation.NonNull;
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
import com.evvotra.mistrichacha_customer.service_app.adapter.ServiceRequestsAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.BillSummary;
import com.evvotra.mistrichacha_customer.service_app.model.Invoice;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.model.ShipToMfr;
import com.evvotra.mistrichacha_customer.service_app.model.ShipToPtr;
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
 * The views and the parsed list are held in fields, so these methods must run on the main thread
 * after init. Volley delivers both listeners on the main thread, which keeps the callbacks in step
 * with the views.
 */
public class ServicesFragment extends Fragment {

    private static final String TAG = "ServiceRequests";

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Holds the parsed items in reply order. It is created empty in init and cleared only when a
     * successful reply has at least one item. Its size decides whether a swipe reload also shows
     * the shimmer.
     */
    private List<ServiceRequests> serviceRequestsList;
    /**
     * A new adapter instance replaces this one on every successful load; it is not updated in
     * place.
     */
    private ServiceRequestsAdapter serviceRequestsAdapter;

    /**
     * Holds either the normal or the swipe value from IntentFlags. Once a pull or a resume reload
     * sets the swipe value, nothing here sets it back, so every later load uses the swipe
     * indicators.
     */
    private String refreshFlag;
    /**
     * Title and image of the error layout. Only volleyError sets them, so an empty reply shown
     * after a network error keeps the network title and image.
     */
    private TextView tvErrorConnTitle;
    private ImageView ivErrorImage;
    private Context context;
    private SpannableString spannableString;
    private Typeface typeface;
    Activity activity = getActivity();
    private ProgressDialog progressDialog;
    private String font;
    /**
     * One layout shared by empty replies, the fail status, parse errors and network errors.
     * Wherever it is shown the code hides recyclerView, and the reverse.
     */
    private LinearLayout lyt_no_connection;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Placeholder animation shown while a load has no items on screen to keep visible.
     */
    private ShimmerFrameLayout shimmerView;

    /**
     * Starts with the normal flag, so the first load from onCreateView shows only the shimmer and
     * not the swipe spinner.
     */
    public ServicesFragment() {
        refreshFlag = IntentFlags.normalRefreshFlag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_services, container, false);

        // init must run first: it creates serviceRequestsList and finds shimmerView and
        // swipeRefreshLayout, all of which getData uses straight away.
        init(view);

        // Clearing the modified flag before the first load keeps onResume, which runs after
        // onCreateView, from sending a second request for the same data.
        PrefManager prefManager = new PrefManager(context);
        prefManager.saveIsModified(false);
        getData(refreshFlag);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefManager prefManager = new PrefManager(context);
        // A true modified preference asks for a reload. The swipe flag is used so that items
        // already listed stay visible under the spinner rather than being covered by the shimmer.
        // Nothing here clears the preference, so each resume reloads while it stays true.
        if (prefManager.getIsModified()) {
            refreshFlag = IntentFlags.swipeRefreshFlag;
            getData(refreshFlag);
        }
    }

    /**
     * Reads fonts through context, so onAttach must already have run; it also creates
     * serviceRequestsList, whose size getData reads.
     */
    private void init(View view) {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        serviceRequestsList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recyclerView);
        tvErrorConnTitle = view.findViewById(R.id.tvErrorConnTitle);
        ivErrorImage = view.findViewById(R.id.ivErrorImage);
        lyt_no_connection = view.findViewById(R.id.lyt_no_connection);
        shimmerView = view.findViewById(R.id.shimmerView);

        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize lets RecyclerView skip a full relayout of itself when adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads with the swipe flag, and the field keeps that value for
                // later loads too.
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);
            }
        });
    }

    /**
     * Sends one POST for the user's requests and manages the indicators around it. With the swipe
     * flag and items already listed, only the spinner shows so the old rows stay visible. With the
     * swipe flag and no items, the shimmer shows as well. Any other flag shows only the shimmer.
     * Both listeners undo the same state by testing the same flag and list size, which has not
     * changed since the request was sent.
     */
    private void getData(String flag) {
        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (serviceRequestsList.size() > 0) {
                shimmerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);
            } else {
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            // A normal load shows the shimmer even if items are already listed.
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }

        // The queue comes from the app-wide singleton, so this request shares its worker threads
        // with other screens.
        RequestQueue queue = MySingleton.getInstance(context).getRequestQueue();

        String url = Constants.MAIN_URL + Constants.getMyServiceRequests;

        // Both listeners capture flag, which is effectively final, so they undo exactly the
        // indicator state chosen above.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Indicators are reset before parsing, so they stop even when the reply
                        // cannot be parsed and the error layout is shown.
                        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                            if (serviceRequestsList.size() > 0) {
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                            if (serviceRequestsList.size() > 0) {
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

                        // getResources inside volleyError throws when the fragment is detached; a
                        // failure that arrives after the fragment has left its activity only
                        // resets the indicators.
                        if (getActivity() != null) {
                            volleyError(error);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());

                // Only the header names are logged here.
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("mobile", new PrefManager(context).getUserMobile());
                params.put("language", new PrefManager(context).getLanguage());

                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Each attempt first waits 3000 ms. With the library defaults of one retry and a backoff
        // multiplier of 1, the retry waits 3000 + 3000 × 1 = 6000 ms before onErrorResponse
        // receives a TimeoutError.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs off the main thread; getData returns at once and the listeners run
        // later on the main thread.
        queue.add(postRequest);
    }

    /**
     * Parses the reply into serviceRequestsList and switches between the list and the empty
     * layout. The status values success, unauthorized, parameter_missing and fail are handled. Any
     * other status changes nothing on screen. A JSONException from any required key, or a number
     * field that is not a number, ends parsing at that point and shows the empty layout.
     */
    private void setResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // The reply nests a second object under "response". On Android, getString returns it
            // as text whether it arrives as a nested object or as an encoded string, and both
            // parse again here. Example: {"response":{"status":"fail","message":"..."}} reaches
            // the fail branch.
            JSONObject jsonObject = new JSONObject(obj.getString("response"));

            String status = jsonObject.getString("status");
            // message is required even on success; a reply without it jumps to the catch and shows
            // the error layout.
            String message = jsonObject.getString("message");

            if (status.equalsIgnoreCase("success")) {
                // data is read as text and parsed again, the same way as response.
                String dataObject = jsonObject.getString("data");
                JSONObject data = new JSONObject(dataObject);

                // getJSONArray throws when user is missing, null or not an array, which ends in
                // the catch. An empty array reaches the else branch below and shows the error
                // layout.
                JSONArray userArray = data.getJSONArray("user");
                // A text field that is absent or JSON null keeps NA, and a number field keeps 0 or
                // 0.0. These are declared once for the whole reply and reset for each item.
                String products = NA, statusName = NA, id = NA, czContact = NA, czAddress = NA, googleAddress = NA,
                        serviceDate = NA, serviceTime = NA, requestType = NA, serviceType = NA,
                        customerName = NA, customerMobile = NA, createdDate = NA, problem = NA, amount = NA,
                        warranty = NA, remark = NA, warrantyImg = NA, billImg = NA, requestNumber = NA, partnerName = NA,
                        technicianName = NA, customService = NA, isExpired = NA, paymentStatus = NA, partChangeRemark = NA,
                        approvalDate = NA, reason = NA, partnerNumber = NA, technicianNumber = NA, requestInvoice = NA,
                        gstNumber = NA, businessDetails = NA, courierInfo = NA, trackingCode = NA, addInfo = NA, crDate = NA,
                        path = NA, fromAddress = NA, toAddress = NA, ptrCourierInfo = NA, ptrTrackingCode = NA, ptrAddInfo = NA,
                        ptrCrDate = NA, ptrPath = NA, ptrFromAddress = NA, ptrToAddress = NA, lastUpdatedDate = NA,
                        invoiceUrl = NA;
                // Number fields are read as text and parsed with Integer.parseInt or
                // Double.parseDouble, so "5" gives 5, but "5.0" or "" in an int field throws
                // NumberFormatException and the whole reply falls to the catch.
                int requestId = 0, productId = 0, stateId = 0, cityId = 0, billSummaryId = 0, statusId = 0, providerId = 0;
                double remainingAmount = 0.0, actualBill = 0.0, payableBill = 0.0, conveniencePercen = 0.0, convenienceCharges = 0.0,
                        gstAmount = 0.0, gstPerce = 0.0;

                if (userArray != null && userArray.length() > 0) {

                    // Old items are dropped only once the new reply has at least one item; an
                    // empty reply keeps them in the list while the list view is hidden.
                    if (serviceRequestsList.size() > 0) {
                        serviceRequestsList.clear();
                    }

                    for (int i = 0; i < userArray.length(); i++) {
                        // getJSONObject throws when an element is not an object, which ends
                        // parsing for the whole reply.
                        JSONObject userDetails = userArray.getJSONObject(i);
                        // The shipping, bill and invoice locals are left out of this reset; each
                        // is reset per element inside its own loop below.
                        products = statusName = id = czContact = czAddress = googleAddress = serviceDate = serviceTime = requestType = NA;
                        serviceType = customerName = customerMobile = createdDate = problem = amount = warranty = remark = NA;
                        warrantyImg = billImg = requestNumber = partnerName = technicianName = customService = isExpired = NA;
                        paymentStatus = partChangeRemark = approvalDate = reason = partnerNumber = technicianNumber = NA;
                        requestInvoice = gstNumber = businessDetails = NA;
                        requestId = productId = stateId = cityId = statusId = providerId = 0;
                        remainingAmount = 0.0;

                        // The same id is kept twice: parsed to an int for setId and as raw text
                        // for setRequestId. A non-integer id such as "A12" throws and ends parsing
                        // for the whole reply.
                        if (userDetails.has("id") && !userDetails.isNull("id")) {
                            requestId = Integer.parseInt(userDetails.getString("id"));
                        }
                        if (userDetails.has("tp_product_name") && !userDetails.isNull("tp_product_name")) {
                            products = userDetails.getString("tp_product_name");
                        }
                        if (userDetails.has("status_name") && !userDetails.isNull("status_name")) {
                            statusName = userDetails.getString("status_name");
                        }

                        if (userDetails.has("id") && !userDetails.isNull("id")) {
                            id = userDetails.getString("id");
                        }
                        if (userDetails.has("tsr_customer_contact") && !userDetails.isNull("tsr_customer_contact")) {
                            czContact = userDetails.getString("tsr_customer_contact");
                        }
                        if (userDetails.has("tsr_full_address") && !userDetails.isNull("tsr_full_address")) {
                            czAddress = userDetails.getString("tsr_full_address");
                        }
                        if (userDetails.has("google_address") && !userDetails.isNull("google_address")) {
                            googleAddress = userDetails.getString("google_address");
                        }
                        if (userDetails.has("tsr_service_date") && !userDetails.isNull("tsr_service_date")) {
                            serviceDate = userDetails.getString("tsr_service_date");
                        }
                        if (userDetails.has("tsr_service_time") && !userDetails.isNull("tsr_service_time")) {
                            serviceTime = userDetails.getString("tsr_service_time");
                        }
                        if (userDetails.has("tsr_request_type") && !userDetails.isNull("tsr_request_type")) {
                            requestType = userDetails.getString("tsr_request_type");
                        }
                        if (userDetails.has("tsr_service_type") && !userDetails.isNull("tsr_service_type")) {
                            serviceType = userDetails.getString("tsr_service_type");
                        }
                        if (userDetails.has("tsr_customer_name") && !userDetails.isNull("tsr_customer_name")) {
                            customerName = userDetails.getString("tsr_customer_name");
                        }
                        // tsr_customer_contact feeds both the contact and the mobile value.
                        if (userDetails.has("tsr_customer_contact") && !userDetails.isNull("tsr_customer_contact")) {
                            customerMobile = userDetails.getString("tsr_customer_contact");
                        }
                        if (userDetails.has("tsr_created_date") && !userDetails.isNull("tsr_created_date")) {
                            createdDate = userDetails.getString("tsr_created_date");
                        }
                        if (userDetails.has("tpp_problem") && !userDetails.isNull("tpp_problem")) {
                            problem = userDetails.getString("tpp_problem");
                        }
                        if (userDetails.has("tsr_amount") && !userDetails.isNull("tsr_amount")) {
                            amount = userDetails.getString("tsr_amount");
                        }
                        if (userDetails.has("twt_warranty_type") && !userDetails.isNull("twt_warranty_type")) {
                            warranty = userDetails.getString("twt_warranty_type");
                        }
                        if (userDetails.has("tsr_issue_note") && !userDetails.isNull("tsr_issue_note")) {
                            remark = userDetails.getString("tsr_issue_note");
                        }
                        if (userDetails.has("tsr_warranty_image") && !userDetails.isNull("tsr_warranty_image")) {
                            warrantyImg = userDetails.getString("tsr_warranty_image");
                        }
                        if (userDetails.has("tsr_bill_image") && !userDetails.isNull("tsr_bill_image")) {
                            billImg = userDetails.getString("tsr_bill_image");
                        }
                        if (userDetails.has("request_number") && !userDetails.isNull("request_number")) {
                            requestNumber = userDetails.getString("request_number");
                        }
                        // The status, provider, state, product and city ids must hold whole
                        // numbers, given as text or JSON numbers; "3" gives 3.
                        if (userDetails.has("tsr_status_id") && !userDetails.isNull("tsr_status_id")) {
                            statusId = Integer.parseInt(userDetails.getString("tsr_status_id"));
                        }
                        if (userDetails.has("tsr_provider_id") && !userDetails.isNull("tsr_provider_id")) {
                            providerId = Integer.parseInt(userDetails.getString("tsr_provider_id"));
                        }
                        if (userDetails.has("tsp_fname") && !userDetails.isNull("tsp_fname")) {
                            partnerName = userDetails.getString("tsp_fname");
                        }
                        if (userDetails.has("tech_name") && !userDetails.isNull("tech_name")) {
                            technicianName = userDetails.getString("tech_name");
                        }
                        if (userDetails.has("custom_service") && !userDetails.isNull("custom_service")) {
                            customService = userDetails.getString("custom_service");
                        }
                        if (userDetails.has("tsr_is_expired") && !userDetails.isNull("tsr_is_expired")) {
                            isExpired = userDetails.getString("tsr_is_expired");
                        }
                        if (userDetails.has("remaining_amount") && !userDetails.isNull("remaining_amount")) {
                            // A decimal amount as text parses directly, for example "250.50" gives
                            // 250.5.
                            remainingAmount = Double.parseDouble(userDetails.getString("remaining_amount"));
                        }
                        if (userDetails.has("tsr_state_id") && !userDetails.isNull("tsr_state_id")) {
                            stateId = Integer.parseInt(userDetails.getString("tsr_state_id"));
                        }
                        if (userDetails.has("tsr_product_id") && !userDetails.isNull("tsr_product_id")) {
                            productId = Integer.parseInt(userDetails.getString("tsr_product_id"));
                        }
                        if (userDetails.has("tsr_city_id") && !userDetails.isNull("tsr_city_id")) {
                            cityId = Integer.parseInt(userDetails.getString("tsr_city_id"));
                        }
                        if (userDetails.has("payment_status") && !userDetails.isNull("payment_status")) {
                            paymentStatus = userDetails.getString("payment_status");
                        }
                        if (userDetails.has("part_change_remark") && !userDetails.isNull("part_change_remark")) {
                            partChangeRemark = userDetails.getString("part_change_remark");
                        }
                        if (userDetails.has("approval_datetime") && !userDetails.isNull("approval_datetime")) {
                            approvalDate = userDetails.getString("approval_datetime");
                        }
                        if (userDetails.has("part_change_reason") && !userDetails.isNull("part_change_reason")) {
                            reason = userDetails.getString("part_change_reason");
                        }
                        if (userDetails.has("tsp_contact_number") && !userDetails.isNull("tsp_contact_number")) {
                            partnerNumber = userDetails.getString("tsp_contact_number");
                        }
                        if (userDetails.has("tech_contact") && !userDetails.isNull("tech_contact")) {
                            technicianNumber = userDetails.getString("tech_contact");
                        }
                        if (userDetails.has("request_invoice") && !userDetails.isNull("request_invoice")) {
                            requestInvoice = userDetails.getString("request_invoice");
                        }
                        if (userDetails.has("customer_gst_number") && !userDetails.isNull("customer_gst_number")) {
                            gstNumber = userDetails.getString("customer_gst_number");
                        }
                        if (userDetails.has("business_details") && !userDetails.isNull("business_details")) {
                            businessDetails = userDetails.getString("business_details");
                        }

                        // All four sub-arrays are required: a missing or JSON null key makes
                        // getJSONArray throw and the whole reply ends in the catch, not just this
                        // item. An empty array gives an empty list.
                        JSONArray shipToMfrArray = userDetails.getJSONArray("shipping_to_manufacturer");
                        List<ShipToMfr> shipToMfrList = new ArrayList<>();
                        if (shipToMfrArray != null && shipToMfrArray.length() > 0) {
                            for (int j = 0; j < shipToMfrArray.length(); j++) {
                                JSONObject shipToMfr = shipToMfrArray.getJSONObject(j);
                                // Reset for each shipment, so a key missing from the second
                                // shipment gives NA instead of the first shipment's value.
                                courierInfo = trackingCode = addInfo = crDate = path = fromAddress = toAddress = NA;
                                if (shipToMfr.has("courier_info") && !shipToMfr.isNull("courier_info")) {
                                    courierInfo = shipToMfr.getString("courier_info");
                                }
                                if (shipToMfr.has("tracking_code") && !shipToMfr.isNull("tracking_code")) {
                                    trackingCode = shipToMfr.getString("tracking_code");
                                }
                                if (shipToMfr.has("additional_info") && !shipToMfr.isNull("additional_info")) {
                                    addInfo = shipToMfr.getString("additional_info");
                                }
                                if (shipToMfr.has("created_date") && !shipToMfr.isNull("created_date")) {
                                    crDate = shipToMfr.getString("created_date");
                                }
                                if (shipToMfr.has("path") && !shipToMfr.isNull("path")) {
                                    path = shipToMfr.getString("path");
                                }
                                if (shipToMfr.has("pickup_address") && !shipToMfr.isNull("pickup_address")) {
                                    fromAddress = shipToMfr.getString("pickup_address");
                                }
                                if (shipToMfr.has("drop_address") && !shipToMfr.isNull("drop_address")) {
                                    toAddress = shipToMfr.getString("drop_address");
                                }

                                ShipToMfr setShipToMfrs = new ShipToMfr();
                                setShipToMfrs.setCourierInfo(courierInfo);
                                setShipToMfrs.setTrackingCode(trackingCode);
                                setShipToMfrs.setAdditionalInfo(addInfo);
                                setShipToMfrs.setCreatedDate(crDate);
                                setShipToMfrs.setPath(path);
                                setShipToMfrs.setPickupAddress(fromAddress);
                                setShipToMfrs.setDropAddress(toAddress);

                                // Each shipment becomes one ShipToMfr from the seven values in
                                // constructor order: courier, tracking, extra info, created date,
                                // path, pickup, drop.
                                shipToMfrList.add(new ShipToMfr(courierInfo, trackingCode, addInfo, crDate, path, fromAddress, toAddress));
                            }
                        }

                        // The partner leg uses the same seven keys as the manufacturer leg but its
                        // own ptr locals.
                        JSONArray shipToPtrArray = userDetails.getJSONArray("shipping_to_partner");
                        List<ShipToPtr> shipToPtrList = new ArrayList<>();
                        if (shipToPtrArray != null && shipToPtrArray.length() > 0) {
                            for (int k = 0; k < shipToPtrArray.length(); k++) {
                                JSONObject shipToPtr = shipToPtrArray.getJSONObject(k);
                                ptrCourierInfo = ptrTrackingCode = ptrAddInfo = ptrCrDate = ptrPath = ptrFromAddress = ptrToAddress = NA;
                                if (shipToPtr.has("courier_info") && !shipToPtr.isNull("courier_info")) {
                                    ptrCourierInfo = shipToPtr.getString("courier_info");
                                }
                                if (shipToPtr.has("tracking_code") && !shipToPtr.isNull("tracking_code")) {
                                    ptrTrackingCode = shipToPtr.getString("tracking_code");
                                }
                                if (shipToPtr.has("additional_info") && !shipToPtr.isNull("additional_info")) {
                                    ptrAddInfo = shipToPtr.getString("additional_info");
                                }
                                if (shipToPtr.has("created_date") && !shipToPtr.isNull("created_date")) {
                                    ptrCrDate = shipToPtr.getString("created_date");
                                }
                                if (shipToPtr.has("path") && !shipToPtr.isNull("path")) {
                                    ptrPath = shipToPtr.getString("path");
                                }
                                if (shipToPtr.has("pickup_address") && !shipToPtr.isNull("pickup_address")) {
                                    ptrFromAddress = shipToPtr.getString("pickup_address");
                                }
                                if (shipToPtr.has("drop_address") && !shipToPtr.isNull("drop_address")) {
                                    ptrToAddress = shipToPtr.getString("drop_address");
                                }

                                ShipToPtr setShipToPtrs = new ShipToPtr();
                                setShipToPtrs.setCourierInfo(ptrCourierInfo);
                                setShipToPtrs.setTrackingCode(ptrTrackingCode);
                                setShipToPtrs.setAdditionalInfo(ptrAddInfo);
                                setShipToPtrs.setCreatedDate(ptrCrDate);
                                setShipToPtrs.setPath(ptrPath);
                                setShipToPtrs.setPickupAddress(ptrFromAddress);
                                setShipToPtrs.setDropAddress(ptrToAddress);

                                shipToPtrList.add(new ShipToPtr(ptrCourierInfo, ptrTrackingCode, ptrAddInfo, ptrCrDate, ptrPath, ptrFromAddress, ptrToAddress));
                            }
                        }

                        JSONArray billSummaryArray = userDetails.getJSONArray("bill_summary");
                        List<BillSummary> billSummaryList = new ArrayList<>();
                        if (billSummaryArray != null && billSummaryArray.length() > 0) {
                            for (int l = 0; l < billSummaryArray.length(); l++) {
                                JSONObject billSummary = billSummaryArray.getJSONObject(l);
                                // Each bill entry starts from id 0, every amount 0.0 and the date
                                // NA, so missing keys never inherit the previous entry.
                                billSummaryId = 0;
                                actualBill = payableBill = conveniencePercen = convenienceCharges = gstAmount = gstPerce = 0.0;
                                lastUpdatedDate = NA;
                                if (billSummary.has("id") && !billSummary.isNull("id")) {
                                    billSummaryId = Integer.parseInt(billSummary.getString("id"));
                                }
                                if (billSummary.has("actual_bill") && !billSummary.isNull("actual_bill")) {
                                    // Amounts are parsed from text; for example "1180" gives
                                    // 1180.0, and a non-numeric value throws and ends parsing.
                                    actualBill = Double.parseDouble(billSummary.getString("actual_bill"));
                                }
                                if (billSummary.has("payable_bill") && !billSummary.isNull("payable_bill")) {
                                    payableBill = Double.parseDouble(billSummary.getString("payable_bill"));
                                }
                                if (billSummary.has("convinience_percentage") && !billSummary.isNull("convinience_percentage")) {
                                    conveniencePercen = Double.parseDouble(billSummary.getString("convinience_percentage"));
                                }
                                if (billSummary.has("convinience_charges") && !billSummary.isNull("convinience_charges")) {
                                    convenienceCharges = Double.parseDouble(billSummary.getString("convinience_charges"));
                                }
                                if (billSummary.has("gst_amount") && !billSummary.isNull("gst_amount")) {
                                    gstAmount = Double.parseDouble(billSummary.getString("gst_amount"));
                                }
                                if (billSummary.has("gst_percentage") && !billSummary.isNull("gst_percentage")) {
                                    gstPerce = Double.parseDouble(billSummary.getString("gst_percentage"));
                                }
                                if (billSummary.has("updated_date") && !billSummary.isNull("updated_date")) {
                                    lastUpdatedDate = billSummary.getString("updated_date");
                                }

                                BillSummary setBillSummary = new BillSummary();
                                setBillSummary.setId(billSummaryId);
                                setBillSummary.setActualBill(actualBill);
                                setBillSummary.setPayableBill(payableBill);
                                setBillSummary.setConveniencePercentage(conveniencePercen);
                                setBillSummary.setConvenienceCharges(convenienceCharges);
                                setBillSummary.setGstAmount(gstAmount);
                                setBillSummary.setGstPercentage(gstPerce);
                                setBillSummary.setLastUpdated(lastUpdatedDate);

                                // The constructor takes id, actual bill, payable bill, convenience
                                // percentage, convenience charges, GST amount, GST percentage and
                                // updated date in that order; two swapped doubles would still
                                // compile and silently mix up amounts.
                                billSummaryList.add(new BillSummary(billSummaryId, actualBill, payableBill, conveniencePercen,
                                        convenienceCharges, gstAmount, gstPerce, lastUpdatedDate));
                            }
                        }


                        JSONArray invoiceArray = userDetails.getJSONArray("invoice_data");
                        List<Invoice> invoiceDataList = new ArrayList<>();
                        if (invoiceArray != null && invoiceArray.length() > 0) {
                            for (int m = 0; m < invoiceArray.length(); m++) {
                                JSONObject invoiceData = invoiceArray.getJSONObject(m);
                                // Only invoice_url is read from each invoice element; a missing or
                                // null URL gives NA.
                                invoiceUrl = NA;
                                if (invoiceData.has("invoice_url") && !invoiceData.isNull("invoice_url")) {
                                    invoiceUrl = invoiceData.getString("invoice_url");
                                }

                                Invoice setInvoiceData = new Invoice();
                                setInvoiceData.setInvoiceUrl(invoiceUrl);

                                invoiceDataList.add(new Invoice(invoiceUrl));
                            }
                        }

                        // products feeds both setProductName and setModel; the int requestId goes
                        // to setId and the text id to setRequestId.
                        ServiceRequests serviceRequests = new ServiceRequests();
                        serviceRequests.setId(requestId);
                        serviceRequests.setProductName(products);
                        serviceRequests.setStatus(statusName);
                        serviceRequests.setRequestId(id);
                        serviceRequests.setCustContact(czContact);
                        serviceRequests.setCustAddress(czAddress);
                        serviceRequests.setAddress(googleAddress);
                        serviceRequests.setServiceDate(serviceDate);
                        serviceRequests.setServiceTime(serviceTime);
                        serviceRequests.setRequestType(requestType);
                        serviceRequests.setServiceType(serviceType);
                        serviceRequests.setCustName(customerName);
                        serviceRequests.setCustMobile(customerMobile);
                        serviceRequests.setCreatedDate(createdDate);
                        serviceRequests.setModel(products);
                        serviceRequests.setProblem(problem);
                        serviceRequests.setAmount(amount);
                        serviceRequests.setWarrantyType(warranty);
                        serviceRequests.setRemark(remark);
                        serviceRequests.setWarrantyImage(warrantyImg);
                        serviceRequests.setBillImage(billImg);
                        serviceRequests.setRequestNumber(requestNumber);
                        serviceRequests.setStatusId(statusId);
                        serviceRequests.setProviderId(providerId);
                        serviceRequests.setPartnerName(partnerName);
                        serviceRequests.setTechnicianName(technicianName);
                        serviceRequests.setCustomService(customService);
                        serviceRequests.setRemainingAmount(remainingAmount);
                        serviceRequests.setPartStatus(stateId);
                        serviceRequests.setIsExpired(isExpired);
                        serviceRequests.setModelId(productId);
                        serviceRequests.setCityId(cityId);
                        serviceRequests.setPaymentStatus(paymentStatus);
                        serviceRequests.setPartChangeRemark(partChangeRemark);
                        serviceRequests.setApprovalDate(approvalDate);
                        serviceRequests.setReason(reason);
                        serviceRequests.setPartnerNumber(partnerNumber);
                        serviceRequests.setTechnicianNumber(technicianNumber);
                        serviceRequests.setRequestInvoice(requestInvoice);
                        serviceRequests.setGstNumber(gstNumber);
                        serviceRequests.setBusinessDetails(businessDetails);
                        serviceRequests.setShipToMfrs(shipToMfrList);
                        serviceRequests.setShipToPtrs(shipToPtrList);
                        serviceRequests.setBillSummaries(billSummaryList);
                        serviceRequests.setInvoiceList(invoiceDataList);

                        // Items are appended in reply order, so rows appear in the order the
                        // server sent them.
                        serviceRequestsList.add(serviceRequests);
                    }
                    // The list view is shown and the error layout hidden only after every item has
                    // parsed.
                    lyt_no_connection.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter over the same list object is set after each successful load,
                    // which redraws all rows.
                    serviceRequestsAdapter = new ServiceRequestsAdapter(context, serviceRequestsList);
                    recyclerView.setAdapter(serviceRequestsAdapter);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    lyt_no_connection.setVisibility(View.VISIBLE);
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                // unauthorized and parameter_missing only show the message; the views keep
                // whatever they showed before, such as the previous list.
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                // fail shows the message and the error layout but leaves serviceRequestsList as it
                // was, so a later pull still counts those items when choosing indicators.
                Tools.longToast(context, message);
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }


        } catch (JSONException | NumberFormatException e) {
            // Parsing stops at the first bad key or number. Items already added before the failure
            // stay in serviceRequestsList, and its size steers the indicators on the next load.
            e.printStackTrace();
            lyt_no_connection.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error layout for every failure, then sets its image, title and a short toast from
     * the first matching Volley error class. An error that matches none of the listed classes
     * keeps the image and title from before, with no toast.
     */
    private void volleyError(VolleyError error) {
        lyt_no_connection.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (error instanceof NetworkError) {
            //Custom UI for no internet connection error
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            //Custom UI for server busy error
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.server_busy));
            Toast.makeText(context, getResources().getString(R.string.server_busy_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            //Custom UI for auth failure error
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.auth_failure_error));
            Toast.makeText(context, getResources().getString(R.string.auth_failure_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            //Custom UI for parsing error
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.parsing_error));
            Toast.makeText(context, getResources().getString(R.string.parsing_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof NoConnectionError) {
            //Custom UI for no connection error
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            //Custom UI for timeout error
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.timeout_error));
            Toast.makeText(context, getResources().getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(this.context);
        // Every later method reads this field for fonts, PrefManager, the request queue, toasts
        // and the adapter; the fragment lifecycle calls onAttach before onCreateView, so it is set
        // before init runs.
        this.context = context;
    }
}
