/*
 * Binds each message of a query thread to one of two bubbles in the same row. Messages typed Admin
 * go to the receiver bubble and messages typed User go to the sender bubble, and the other bubble
 * is hidden.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.QueryDetails;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.List;

public class QueryDetailsAdapter extends RecyclerView.Adapter<QueryDetailsAdapter.MyViewHolder> {
    public static String TAG = QueryDetailsAdapter.class.getSimpleName();
    Context context;

    public List<QueryDetails> queryDetailsList;

    //    ------------------------Construct for recycler view------------------------
    public QueryDetailsAdapter(Context ctx, List<QueryDetails> list) {
        this.queryDetailsList = list;
        this.context = ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_query_details, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only one of the two bubbles is visible per row, so each branch sets both visibilities.
        final QueryDetails queryDetails = queryDetailsList.get(position);
        try {

            // Admin messages get a fixed admin name from resources. The match ignores case, so
            // "admin" also matches. Other types change nothing, and the row keeps the layout's
            // default state.
            if(queryDetails.getType().equalsIgnoreCase("Admin")){
                holder.llReceiver.setVisibility(View.VISIBLE);
                holder.llSender.setVisibility(View.GONE);
                holder.tvReceiverName.setText(R.string.admin);
                holder.tvReceiverMessage.setText(queryDetails.getMessage());
                holder.tvReceiverTime.setText(Tools.getddMMyyyy(queryDetails.getDate()));
            }else if(queryDetails.getType().equalsIgnoreCase("User")){
                holder.llReceiver.setVisibility(View.GONE);
                holder.llSender.setVisibility(View.VISIBLE);
                holder.tvSenderMessage.setText(queryDetails.getMessage());
                holder.tvSenderTime.setText(Tools.getddMMyyyy(queryDetails.getDate()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return queryDetailsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position as view type gives each message its own holder.
        return position;
    }

    /**
     * Holds both bubble containers and their text views; the receiver side has a name view and the
     * sender side does not.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llSender;
        private LinearLayout llReceiver;
        private TextView tvReceiverName;
        private TextView tvReceiverMessage;
        private TextView tvReceiverTime;
        private TextView tvSenderTime;
        private TextView tvSenderMessage;

        public MyViewHolder(View v) {
            super(v);
            llReceiver = v.findViewById(R.id.llReceiver);
            llSender = v.findViewById(R.id.llSender);

            tvReceiverName = v.findViewById(R.id.tvReceiverName);
            tvReceiverMessage = v.findViewById(R.id.tvReceiverMessage);
            tvReceiverTime = v.findViewById(R.id.tvReceiverTime);

            tvSenderMessage = v.findViewById(R.id.tvSenderMessage);
            tvSenderTime = v.findViewById(R.id.tvSenderTime);
        }
    }
}
