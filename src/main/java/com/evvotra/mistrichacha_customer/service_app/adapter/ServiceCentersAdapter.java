/*
 * Shows a list of service centers in a RecyclerView, one row per ServiceCenters entry, with name,
 * company, address, contact and authority text taken from the model. onCreateViewHolder inflates
 * the row layout, and MyViewHolder looks up its views once. onBindViewHolder copies the model's
 * values into those views and attaches a click handler that opens ServiceCenterDetailsActivity
 * with the tapped entry. The list is held by reference and read on every bind and count, so
 * changes to it appear only after the adapter is notified.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceCenterDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceCenters;

import java.util.List;

public class ServiceCentersAdapter extends RecyclerView.Adapter<ServiceCentersAdapter.MyViewHolder> {

    public static String TAG = ServiceCentersAdapter.class.getSimpleName();
    /**
     * Public and kept by reference: the caller's list object is the one read by getItemCount and
     * onBindViewHolder.
     */
    public List<ServiceCenters> serviceCentersList;
    Context context;

    public ServiceCentersAdapter(Context context, List<ServiceCenters> serviceCentersList) {
        this.serviceCentersList = serviceCentersList;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_service_centers, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // The setters run inside one try, so a failure in one field stops the fields after it for
        // this row but does not crash the list.
        final ServiceCenters serviceCenters = serviceCentersList.get(position);
        try {
            holder.tvCenterName.setText(serviceCenters.getCenterName());
            holder.tvCompanyName.setText(serviceCenters.getCompanyName());
            holder.tvAddress.setText(serviceCenters.getAddress());
            holder.tvPhone.setText(serviceCenters.getContact());
            holder.tvAuthority.setText(serviceCenters.getAuthority());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each bind replaces the listener, so a tap opens the entry most recently bound to this
        // holder.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ServiceCenterDetailsActivity.class);
                    // The entry travels under the "data" key, which putExtra accepts only because
                    // the model is Parcelable or Serializable.
                    intent.putExtra("data", serviceCenters);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }

    @Override
    public int getItemCount() {
        return serviceCentersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is recycled only
        // for the same position. onCreateViewHolder ignores viewType and inflates the same layout
        // for all of them.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the service center in it.
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private CircularImageView ivTechnicianProfile;
        private TextView tvCenterName, tvCompanyName, tvAddress, tvPhone, tvAuthority;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            tvCenterName = view.findViewById(R.id.tvCenterName);
            tvCompanyName = view.findViewById(R.id.tvCompanyName);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvPhone = view.findViewById(R.id.tvPhone);
            tvAuthority = view.findViewById(R.id.tvAuthority);

        }
    }
}
