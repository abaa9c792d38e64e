/*
 * Renders a chat thread as a RecyclerView list. Each row inflates one layout that holds both a
 * receiver block and a sender block, and the item's type string picks which one shows. Receiver
 * rows show an image, a plain message, or an offer amount whose accepted flag sets the wording and
 * whether accept and reject buttons appear. Tapping either image opens ImageViewActivity with the
 * image value, and the two buttons report the list and the row position to the paymentInterface
 * callback given at construction. addData replaces the shown items and redraws the whole list.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.ImageViewActivity;
import com.evvotra.mistrichacha_customer.service_app.listener.paymentInterface;
import com.evvotra.mistrichacha_customer.service_app.model.ChatDetails;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
    public static String TAG = "ChatAdapter";
    /**
     * Backing list for the rows; it is the caller's own list object, so addData clears and refills
     * that same list.
     */
    public List<ChatDetails> chatDetailsList;
    /**
     * Starts as a separate copy of the constructor's list, so clearing chatDetailsList does not
     * empty it.
     */
    public List<ChatDetails> chatDetailsListFull;
    Context context;
    /**
     * Receives the accept and reject taps from offer rows.
     */
    paymentInterface paymentInterface;

    /**
     * myViewHolder class initializes all the fields present in a Single item view
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llSender, llReceiver, lytButtons;
        private ImageView ivSenderImage, ivReceiverImage;
        private TextView tvReceiverName, tvReceiverMessage, tvReceiverTime, tvSenderMessage, tvSenderTime;
        private AppCompatButton btnAccept, btnReject;

        /**
         * Looks up every child view once per holder, so binding does not search the layout again.
         */
        public MyViewHolder(View view) {
            super(view);
            llReceiver = view.findViewById(R.id.llReceiver);
            llSender = view.findViewById(R.id.llSender);
            ivSenderImage = view.findViewById(R.id.ivSenderImage);
            ivReceiverImage = view.findViewById(R.id.ivReceiverImage);
            tvReceiverName = view.findViewById(R.id.tvReceiverName);
            tvReceiverMessage = view.findViewById(R.id.tvReceiverMessage);
            tvReceiverTime = view.findViewById(R.id.tvReceiverTime);
            tvSenderMessage = view.findViewById(R.id.tvSenderMessage);
            tvSenderTime = view.findViewById(R.id.tvSenderTime);
            lytButtons = view.findViewById(R.id.lytButtons);
            btnAccept = view.findViewById(R.id.btnAccept);
            btnReject = view.findViewById(R.id.btnReject);
        }
    }

    /**
     * ChatAdapter constructor is used to initialize ChatAdapter class object.
     *
     * @param chatDetailsList list of ChatDetails object
     */
    public ChatAdapter(Context context, List<ChatDetails> chatDetailsList, paymentInterface paymentInterface) {
        this.chatDetailsList = chatDetailsList;
        this.context = context;
        this.paymentInterface = paymentInterface;
        // The copy is made once, here; later changes the caller makes to its list outside addData
        // do not reach it.
        chatDetailsListFull = new ArrayList<>(chatDetailsList);
    }

    /**
     * onCreateViewHolder method is used for inflating the item layout in recycler view
     *
     * @param parent   ViewGroup parent
     * @param viewType int viewType
     * @return MyViewHolder
     */
    @Override
    public ChatAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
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

        final ChatDetails chatDetails = chatDetailsList.get(position);

        // One try covers the whole layout setup: a null type, image, message or offer flag throws
        // and skips the rest of this row's setup, but the click listeners below are still
        // attached.
        try {
            // Type "4" rows use the receiver block and type "3" rows use the sender block; any
            // other type changes neither block's visibility.
            if (chatDetails.getType().equalsIgnoreCase("4")) {
                holder.llReceiver.setVisibility(View.VISIBLE);
                holder.llSender.setVisibility(View.GONE);
                holder.tvReceiverName.setText(chatDetails.getFromName());
                holder.tvReceiverTime.setText(Tools.getddMMyyyy(chatDetails.getDate()));
                // For receiver rows a non-empty image wins over the message, so the text and
                // buttons are hidden and only the picture shows.
                if (!chatDetails.getImage().equalsIgnoreCase("")) {
                    //for receiver
                    holder.ivReceiverImage.setVisibility(View.VISIBLE);
                    holder.tvReceiverMessage.setVisibility(View.GONE);
                    holder.lytButtons.setVisibility(View.GONE);
                    Glide.with(context).load(chatDetails.getImage()).centerCrop().placeholder(R.drawable.icon_image_placeholder).into(holder.ivReceiverImage);

                } else {
                    holder.ivReceiverImage.setVisibility(View.GONE);
                    holder.tvReceiverMessage.setVisibility(View.VISIBLE);
                    // An empty message with no image makes the row an offer, and the offer flag
                    // picks its text.
                    if (chatDetails.getMessage().equalsIgnoreCase("")) {

                        Log.e(TAG, "onBindViewHolder: " + chatDetails.getOfferAccepted());
                        // Only "NA" shows the buttons, and it matches neither check below, so its
                        // text stays; any value other than "NA", "Y" or "N" leaves the text and
                        // buttons as they were.
                        if (chatDetails.getOfferAccepted().equalsIgnoreCase("NA")) {
                            holder.tvReceiverMessage.setText(context.getString(R.string.you_have_an_offer) + "\n" + context.getResources().getString(R.string.rupee) + " " + chatDetails.getOfferAmount());
                            holder.lytButtons.setVisibility(View.VISIBLE);
                        }
                        // For "Y" or "N" the offer text gets the accepted or rejected suffix and
                        // the buttons are hidden; for example an amount of 500 with "Y" reads the
                        // offer string, a new line, the rupee string, " 500. " and then the
                        // accepted string.
                        if (chatDetails.getOfferAccepted().equalsIgnoreCase("Y")) {
                            holder.tvReceiverMessage.setText(context.getString(R.string.you_have_an_offer) + "\n" + context.getResources().getString(R.string.rupee) + " " + chatDetails.getOfferAmount() + ". " + context.getString(R.string.and_the_offer_was_accepted));
                            holder.lytButtons.setVisibility(View.GONE);
                        } else if (chatDetails.getOfferAccepted().equalsIgnoreCase("N")) {
                            holder.tvReceiverMessage.setText(context.getString(R.string.you_have_an_offer) + "\n" + context.getResources().getString(R.string.rupee) + " " + chatDetails.getOfferAmount() + ". " + context.getString(R.string.and_the_offer_was_rejected));
                            holder.lytButtons.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tvReceiverMessage.setText(chatDetails.getMessage());
                        holder.lytButtons.setVisibility(View.GONE);
                    }
                }
            } else if (chatDetails.getType().equalsIgnoreCase("3")) {
                holder.llReceiver.setVisibility(View.GONE);
                holder.llSender.setVisibility(View.VISIBLE);
                holder.tvSenderTime.setText(Tools.getddMMyyyy(chatDetails.getDate()));
                // Sender rows check the message first, the opposite order to receiver rows: a
                // non-empty message is shown even if an image is also set, and only an empty
                // message loads the image.
                if (!chatDetails.getMessage().equalsIgnoreCase("")) {
                    holder.ivSenderImage.setVisibility(View.GONE);
                    holder.tvSenderMessage.setVisibility(View.VISIBLE);
                    holder.tvSenderMessage.setText(chatDetails.getMessage());
                } else {
                    holder.ivSenderImage.setVisibility(View.VISIBLE);
                    holder.tvSenderMessage.setVisibility(View.GONE);
                    Glide.with(context).load(chatDetails.getImage()).centerCrop().placeholder(R.drawable.icon_image_placeholder).into(holder.ivSenderImage);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both image listeners are set on every row, even where that image is hidden; a view set
        // to GONE gets no taps, so only the visible image can fire.
        holder.ivSenderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("data", chatDetails.getImage());
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.ivReceiverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("data", chatDetails.getImage());
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets the whole list, this row's bind-time position, and true for
                // accept or false for reject.
                paymentInterface.setValues(chatDetailsList, position, true);
            }
        });
        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentInterface.setValues(chatDetailsList, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatDetailsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position and carries no identity of the item itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // only reuses a holder at the same position.
        return position;
    }

    /**
     * Replaces the shown items with chatDetails and also appends them to chatDetailsListFull.
     * That list is never cleared here, so it keeps every item ever added, including the
     * constructor's.
     */
    public void addData(List<ChatDetails> chatDetails) {
        // This clears the same list the caller passed to the constructor. If chatDetails is
        // that same list, it is emptied before the loop and nothing is added.
        if (chatDetailsList.size() > 0) {
            chatDetailsList.clear();
        }
        // Each item is added to both lists in order; duplicates are kept.
        for (ChatDetails mc : chatDetails) {
            chatDetailsList.add(mc);
            chatDetailsListFull.add(mc);
        }
        // A full refresh is used because the old and new lists are not compared item by item.
        notifyDataSetChanged();
    }
}
