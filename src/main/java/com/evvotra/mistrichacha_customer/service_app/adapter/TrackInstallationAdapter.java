/*
 * Shows the progress steps of an installation as a RecyclerView list, each row giving a step
 * description and a date. The date is the modified date when it holds a real value and the created
 * date otherwise; either one is formatted through Tools.getddMMyyyy. The list is read by reference
 * on every bind and count.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.TrackInstallation;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.List;

public class TrackInstallationAdapter extends RecyclerView.Adapter<TrackInstallationAdapter.MyViewHolder> {

    public static String TAG = TrackInstallationAdapter.class.getSimpleName();
    /**
     * Held by reference; the adapter shows whatever the caller's list object holds at bind time.
     */
    public List<TrackInstallation> trackInstallationList;
    Context context;

    public TrackInstallationAdapter(Context context, List<TrackInstallation> trackInstallationList) {
        this.trackInstallationList = trackInstallationList;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_track_installation, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final TrackInstallation trackInstallation = trackInstallationList.get(position);
        try {
            holder.tvStatus.setText(trackInstallation.getDescription());
            // The modified date is skipped when it equals the zero timestamp or Constants.NA,
            // ignoring case. For example, a step with modified date "0000-00-00 00:00:00" shows
            // its created date instead.
            if (!trackInstallation.getModifiedDate().equalsIgnoreCase("0000-00-00 00:00:00") && !trackInstallation.getModifiedDate().equalsIgnoreCase(Constants.NA)) {
                holder.tvDate.setText(Tools.getddMMyyyy(trackInstallation.getModifiedDate()));
            } else {
                holder.tvDate.setText(Tools.getddMMyyyy(trackInstallation.getCreatedDate()));
            }

        } catch (Exception e) {
            // A failure while reading or formatting is printed and leaves this row's date text as
            // it was.
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public int getItemCount() {
        return trackInstallationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so holders are reused only for
        // the same position. One layout serves all types.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the step in it.
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private TextView tvStatus, tvDate;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
