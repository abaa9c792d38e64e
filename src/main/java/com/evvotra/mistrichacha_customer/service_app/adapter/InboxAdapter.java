/*
 * Shows one row per conversation summary, with a profile picture, a business name, a formatted
 * date and the last message. Tapping a row opens ChatActivity with the tapped item. The list is
 * held by reference, so the caller must notify the adapter after changing it.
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

import com.bumptech.glide.Glide;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.ChatActivity;
import com.evvotra.mistrichacha_customer.service_app.model.Inbox;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MyViewHolder> {

    public static String TAG = "InboxAdapter";
    /**
     * The caller's list, not a copy; getItemCount reads its current size.
     */
    public List<Inbox> inboxList;
    Context context;

    /**
     * myViewHolder class initializes all the fields present in a Single item view
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout lyt_parent;
        private ImageView ivBusinessProfile;
        private TextView tvBusinessName, tvLastMessage, tvDate;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            ivBusinessProfile = view.findViewById(R.id.ivBusinessProfile);
            tvBusinessName = view.findViewById(R.id.tvBusinessName);
            tvDate = view.findViewById(R.id.tvDate);
            tvLastMessage = view.findViewById(R.id.tvLastMessage);
        }

    }

    /**
     * InboxAdapter constructor is used to initialize InboxAdapter class object.
     *
     * @param inboxList list of Inbox object
     */
    public InboxAdapter(Context context, List<Inbox> inboxList) {
        // No copy is taken and no null check is made; a null list fails on the first getItemCount
        // call.
        this.inboxList = inboxList;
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
    public InboxAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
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

        // Fetched outside the try and made final so the click listener can capture the same item.
        final Inbox inbox = inboxList.get(position);
        // A failure in any call inside this try skips the later setters for this row, but the
        // click listener below is still wired.
        try {

            // Glide shows icon_user while the profile image loads, then crops the image to fill
            // the view.
            Glide.with(context).load(inbox.getBusinessProfile()).centerCrop().placeholder(R.drawable.icon_user).into(holder.ivBusinessProfile);
            holder.tvBusinessName.setText(inbox.getBusinessName());
            holder.tvDate.setText(Tools.getddMMyyyy(inbox.getDate()));
            holder.tvLastMessage.setText(inbox.getLastMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tap target is lyt_parent, not the whole item view.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ChatActivity.class);
                    // putExtra accepts the Inbox object only because it is Parcelable or
                    // Serializable.
                    intent.putExtra("data", inbox);
                    // A second extra, IntentFlags.INBOX_TO_CHAT under
                    // IntentFlags.INTENT_KEY_MESSAGE, goes with the item;
                    // InstallationRequestsAdapter puts a different value under the same key.
                    intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.INBOX_TO_CHAT);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return inboxList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused at the same position.
        return position;
    }
}
