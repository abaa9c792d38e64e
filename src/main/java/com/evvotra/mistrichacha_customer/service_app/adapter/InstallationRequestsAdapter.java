/*
 * Lists installation requests, one row each, showing the product, request number, status, contact
 * number, address, a formatted date and time, and a label for the installation type. Text labels
 * come from string resources joined to item values with " : ". Tapping anywhere on a row opens
 * RequestDetailsActivity with that request and a marker extra. The list is held by reference, so
 * the caller must notify the adapter after changing it.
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
import com.evvotra.mistrichacha_customer.service_app.activities.RequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.InstallationRequests;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.List;

public class InstallationRequestsAdapter extends RecyclerView.Adapter<InstallationRequestsAdapter.MyViewHolder> {
    public static String TAG = "InstallationRequestsAdapter";
    /**
     * The caller's list, not a copy; getItemCount reads its current size.
     */
    public List<InstallationRequests> installationRequestsList;
    Context context;

    /**
     * myViewHolder class initializes all the fields present in a Single item view
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private TextView tvProductName, tvStatus, tvRequestNo, tvCustContact, tvCustAddress,
                tvInstallationDate, tvInstallationType;
        private ImageView ivProviderImage;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            ivProviderImage = view.findViewById(R.id.ivProviderImage);
            tvProductName = view.findViewById(R.id.tvProductName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvRequestNo = view.findViewById(R.id.tvRequestNo);
            tvCustContact = view.findViewById(R.id.tvCustContact);
            tvCustAddress = view.findViewById(R.id.tvCustAddress);
            tvInstallationDate = view.findViewById(R.id.tvInstallationDate);
            tvInstallationType = view.findViewById(R.id.tvInstallationType);
        }

    }

    /**
     * InstallationRequestsAdapter constructor is used to initialize InstallationRequestsAdapter class object.
     *
     * @param installationRequestsList list of InstallationRequests object
     */
    public InstallationRequestsAdapter(Context context, List<InstallationRequests> installationRequestsList) {
        // No copy is taken and no null check is made; a null list fails on the first getItemCount
        // call.
        this.installationRequestsList = installationRequestsList;
        this.context = context;
    }

    /**
     * onCreateViewHolder method is used for inflating the item layout in recycler view
     *
     * @param parent   ViewGroup parent
     * @param viewType int viewType
     * @return MyViewHolder
     */
    @Override
    public InstallationRequestsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installation_requests, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * onBindViewHolder method is used for initializing the widgets present in a single item view
     *
     * @param holder   MyViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Fetched outside the try and made final so the click listener can capture the same
        // request.
        final InstallationRequests installationRequests = installationRequestsList.get(position);

        // A failure in any call inside this try skips the later setters for this row, but the
        // click listener below is still wired.
        try {
            holder.tvProductName.setText(installationRequests.getProductName());
            // The label and value are joined with " : ", so a request number of 42 reads as the
            // request_number string, then " : 42".
            holder.tvRequestNo.setText(context.getResources().getString(R.string.request_number) + " : " + installationRequests.getRequestNumber());
            holder.tvStatus.setText(installationRequests.getRequesStatus());
            holder.tvCustContact.setText(context.getResources().getString(R.string.contact) + " : " + installationRequests.getCustMobile());
            holder.tvCustAddress.setText(installationRequests.getAddress());
            // The date and time are joined with one space into a single string before
            // Tools.getddMMyyyy formats it, so both parts must be present for that call to see a
            // full value.
            holder.tvInstallationDate.setText(Tools.getddMMyyyy(installationRequests.getInstallationDate() + " " + installationRequests.getInstallationTime()));
            // Type "1" shows the dedicated label and "2" the open label; any other value leaves
            // whatever text the view already had.
            if (installationRequests.getInstallationType().equalsIgnoreCase("1")) {
                holder.tvInstallationType.setText(context.getResources().getString(R.string.dedicated));
            } else if (installationRequests.getInstallationType().equalsIgnoreCase("2")) {
                holder.tvInstallationType.setText(context.getResources().getString(R.string.open));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The listener is on itemView, so the whole row is tappable, not just lyt_parent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, RequestDetailsActivity.class);
                    // putExtra accepts the InstallationRequests object only because it is
                    // Parcelable or Serializable.
                    intent.putExtra("data", installationRequests);
                    // The marker value differs from the one InboxAdapter puts under the same key.
                    intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.INSTALLATION_REQUESTS_TO_REQUEST_DETAILS);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's size at each call.
        return installationRequestsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position and carries no identity of the request itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused at the same position.
        return position;
    }
}
