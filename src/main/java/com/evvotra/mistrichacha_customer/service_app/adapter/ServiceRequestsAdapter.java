/*
 * Shows the customer's service requests in a RecyclerView and opens the details screen for a
 * tapped request. Each row shows either the custom service name or the product name, depending on
 * request type. It also shows the request number, status, contact, address, scheduled date and
 * time, and a dedicated or open label. A click sends the tapped ServiceRequests entry under
 * "data", plus a fixed IntentFlags value, to ServiceRequestDetailsActivity.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceRequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.List;

public class ServiceRequestsAdapter extends RecyclerView.Adapter<ServiceRequestsAdapter.MyViewHolder> {

    public static String TAG = ServiceRequestsAdapter.class.getSimpleName();
    /**
     * Held by reference: the adapter reads the caller's list object on every bind and count.
     */
    public List<ServiceRequests> serviceRequestsList;
    Context context;

    public ServiceRequestsAdapter(Context context, List<ServiceRequests> serviceRequestsList) {
        this.serviceRequestsList = serviceRequestsList;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_service_requests, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final ServiceRequests serviceRequests = serviceRequestsList.get(position);
        try {
            // request type "4" is a custom service request
            if (serviceRequests.getRequestType().equalsIgnoreCase("4")) {
                holder.tvProductName.setText(serviceRequests.getCustomService());
            } else {
                holder.tvProductName.setText(serviceRequests.getProductName());
            }
            // The request number and contact are prefixed with localized labels and a " : "
            // separator, so the row reads label, colon, value.
            holder.tvRequestNo.setText(context.getResources().getString(R.string.request_number) + " : " + serviceRequests.getRequestNumber());
            holder.tvStatus.setText(serviceRequests.getStatus());
            holder.tvCustContact.setText(context.getResources().getString(R.string.contact) + " : " + serviceRequests.getCustContact());
            holder.tvCustAddress.setText(serviceRequests.getAddress());
            // Date and time are joined with a single space, so Tools.getddMMyyyy receives one
            // combined date-time string rather than two parts.
            holder.tvServiceDate.setText(Tools.getddMMyyyy(serviceRequests.getServiceDate() + " " + serviceRequests.getServiceTime()));

            // Service type "1" shows the dedicated label and "2" the open label. Any other value
            // leaves tvServiceType with whatever text it already had.
            if (serviceRequests.getServiceType().equalsIgnoreCase("1")){
                holder.tvServiceType.setText(context.getResources().getString(R.string.dedicated));
            }else if (serviceRequests.getServiceType().equalsIgnoreCase("2")){
                holder.tvServiceType.setText(context.getResources().getString(R.string.open));
            }

        } catch (Exception e) {
            // A failure at any step stops the remaining setters for this row only; the click
            // handler below is still attached.
            e.printStackTrace();
        }

        // Each bind replaces the listener, so a tap opens the request most recently bound to this
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ServiceRequestDetailsActivity.class);
                    intent.putExtra("data", serviceRequests);
                    // The value under IntentFlags.INTENT_KEY_MESSAGE is the same for every row,
                    // unlike "data", which changes per tap.
                    intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.SERVICE_REQUESTS_TO_REQUEST_DETAILS);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return serviceRequestsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is recycled only
        // for the same position. The same layout is inflated regardless.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot, not the request in it.
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private ImageView ivProviderImage;
        private TextView tvProductName, tvRequestNo, tvStatus, tvCustContact, tvCustAddress, tvServiceDate, tvServiceType;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            ivProviderImage = view.findViewById(R.id.ivProviderImage);
            tvProductName = view.findViewById(R.id.tvProductName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvRequestNo = view.findViewById(R.id.tvRequestNo);
            tvCustContact = view.findViewById(R.id.tvCustContact);
            tvCustAddress = view.findViewById(R.id.tvCustAddress);
            tvServiceDate = view.findViewById(R.id.tvServiceDate);
            tvServiceType = view.findViewById(R.id.tvServiceType);
        }
    }
}
