/*
 * Binds a list of ViewQueries to rows that show the subject, the query text and the creation date,
 * and makes each row open QueryDetailsActivity. The tapped item is sent in the extra data, with
 * IntentFlags.QUERIES_TO_DETAILS under IntentFlags.INTENT_KEY_MESSAGE. Item ids and view types are
 * both the row position.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.QueryDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.ViewQueries;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.List;

public class ViewQueriesAdapter extends RecyclerView.Adapter<ViewQueriesAdapter.MyViewHolder> {

    public static String TAG = "ViewQueriesAdapter";

    Context context;
    /**
     * Public and held by reference, so a caller that changes this list must notify the adapter
     * itself.
     */
    public List<ViewQueries> viewQueriesList;

    /**
     * Caches the row's text views so that binding does not search the layout each time.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout lyt_parent;
        private TextView tvSubject, tvQuery, tvQueryDate;
        private ImageView ivProviderImage;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            tvSubject = view.findViewById(R.id.tvSubject);
            tvQuery = view.findViewById(R.id.tvQuery);
            tvQueryDate = view.findViewById(R.id.tvQueryDate);
        }
    }

    public ViewQueriesAdapter(Context context, List<ViewQueries> viewQueriesList) {
        this.viewQueriesList = viewQueriesList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewQueriesAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against the parent to get its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_queries, parent, false);
        return new ViewQueriesAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewQueriesAdapter.MyViewHolder holder, final int position) {

        final ViewQueries viewQueries = this.viewQueriesList.get(position);

        // The three setters run in order inside one try. If the date formatting throws, the
        // subject and query are already shown, and the date keeps whatever the reused holder
        // showed before.
        try {
            holder.tvSubject.setText(viewQueries.getSubject());
            holder.tvQuery.setText(viewQueries.getQuery());
            holder.tvQueryDate.setText(Tools.getddMMyyyy(viewQueries.getCreatedDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set again on every bind and captures this position's item, so a recycled
        // row opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(context, QueryDetailsActivity.class);
                    intent.putExtra("data",viewQueries);
                    intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE,IntentFlags.QUERIES_TO_DETAILS);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return viewQueriesList.size();
    }

}
