/*
 * Shows a list of notifications in a RecyclerView, each row with an image, title, description and
 * date, and lets the user open or delete an entry. Tapping a row picks a details or chat screen
 * from the notification's numeric flag and passes its booking id. Tapping the delete icon posts a
 * Volley request with the stored user id and token, then drops the row from the shared list at
 * once. The progress dialog text uses the font loaded in onCreateViewHolder, and that method
 * always runs before any row can be tapped. Server replies and network errors end as toasts.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import com.bumptech.glide.Glide;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.ChatActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.QueryDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.RequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceRequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.Notifications;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    public static String TAG = NotificationsAdapter.class.getSimpleName();
    Context context;

    /**
     * Backing list, held by reference because the constructor assigns it directly, so removeAt
     * shrinks the caller's list too.
     */
    public List<Notifications> notificationsList;
    /**
     * String form of the montserrat_medium Typeface, passed together with typeface to
     * CustomTypefaceSpan; both are set in onCreateViewHolder.
     */
    String font;
    private Typeface typeface;
    /**
     * Progress message built by setSpan and read by startDialog, so setSpan must run first.
     */
    SpannableString spannableString;
    /**
     * Dialog shown while a delete is in flight; both Volley listeners dismiss it before doing
     * anything else.
     */
    private ProgressDialog progressDialog;

    //    ------------------------Construct for recycler view------------------------
    public NotificationsAdapter(Context ctx, List<Notifications> list) {
        this.notificationsList = list;
        this.context = ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notifications, parent, false);
        // The font is reloaded on every holder creation and kept in fields that the delete dialog
        // reads later.
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The item is read once here, and the row click listener below reuses this snapshot for
        // the flag and booking id.
        final Notifications notifications = notificationsList.get(position);
        // A failure in image loading, text setting or date formatting is only logged, which leaves
        // the row partly filled.
        try {
            Glide.with(context)
                    .load(notifications.getNotifImage())
                    .fitCenter()
                    .placeholder(R.drawable.icon_image_placeholder)
                    .into(holder.ivNotificationImage);
            holder.tvNotificationTitle.setText(notifications.getNotifTitle());
            holder.tvNotificationDescription.setText(notifications.getNotifDescription());
            holder.tvNotificationDate.setText(Tools.getddMMyyyy(notifications.getNotifDate()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // position is the value captured at bind time; the range change in removeAt rebinds the
        // later rows, so their listeners get the shifted positions.
        holder.ivNotificationDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The request is only queued here, and the next line removes the row without
                    // waiting for the server reply, whatever its outcome.
                    deleteNotification(notificationsList.get(position).getId());
                    removeAt(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags 3, 5, 6 and 7 each open a different screen with the same two extras, the
                // from-notification marker and the booking id; any other flag makes the tap do
                // nothing.
                if (notifications.getFlag() == 3) {
                    Intent i = new Intent(context, RequestDetailsActivity.class);
                    i.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.FROM_NOTIFICATION_LIST);
                    i.putExtra("booking_id", notifications.getBookingId());
                    context.startActivity(i);
                }
                else if(notifications.getFlag() == 5){
                    Intent i = new Intent(context, ServiceRequestDetailsActivity.class);
                    i.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.FROM_NOTIFICATION_LIST);
                    i.putExtra("booking_id", notifications.getBookingId());
                    context.startActivity(i);
                }
                else if(notifications.getFlag() == 6){
                    Intent i = new Intent(context, ChatActivity.class);
                    i.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.FROM_NOTIFICATION_LIST);
                    i.putExtra("booking_id", notifications.getBookingId());
                    context.startActivity(i);
                }
                else if(notifications.getFlag() == 7){
                    Intent i = new Intent(context, QueryDetailsActivity.class);
                    i.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.FROM_NOTIFICATION_LIST);
                    i.putExtra("booking_id", notifications.getBookingId());
                    context.startActivity(i);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when a row above it is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not reused across positions and
        // onCreateViewHolder runs for every new position.
        return position;
    }

    /**
     * Caches the row's views once at creation so that binding does not repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private ImageView ivNotificationImage;
        private ImageView ivNotificationDelete;
        private TextView tvNotificationTitle;
        private TextView tvNotificationDescription;
        private TextView tvNotificationDate;

        public MyViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            ivNotificationImage = v.findViewById(R.id.ivNotificationImage);
            ivNotificationDelete = v.findViewById(R.id.ivNotificationDelete);
            tvNotificationTitle = v.findViewById(R.id.tvNotificationTitle);
            tvNotificationDescription = v.findViewById(R.id.tvNotificationDescription);
            tvNotificationDate = v.findViewById(R.id.tvNotificationDate);
        }
    }

    /**
     * Removes the item and notifies the RecyclerView; the range change rebinds rows from the
     * removed index onward. Example: deleting index 1 of five items shifts items 2 to 4 down to 1
     * to 3, and those rows are rebound with their new positions.
     */
    private void removeAt(int position) {
        notificationsList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, notificationsList.size());
    }

    /**
     * Shows a blocking dialog, then queues a form POST to Constants.MAIN_URL plus
     * deleteCustomerNotification. Volley calls the listeners on the main thread, where each one
     * dismisses the dialog before showing a result.
     */
    private void deleteNotification(int notficationId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(context).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.deleteCustomerNotification;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("notification_id", String.valueOf(notficationId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Zero retries, so the delete POST is sent at most once. The timeout is 10 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * The reply's response field holds a JSON string that is parsed a second time to reach status
     * and message. Each of the four known statuses shows the server message as a long toast; any
     * other status shows nothing, and malformed JSON is only logged.
     */
    private void setResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject responseObject = new JSONObject(jsonObject.getString("response"));
            String status = responseObject.getString("status");
            String message = responseObject.getString("message");
            if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //    progress dialog
    private void setSpan(String s) {
        // The span runs from 0 to the full length, so the whole message uses the custom font.
        spannableString = new SpannableString(s);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        // Arguments are no title, the spanned message, indeterminate true and cancelable false, so
        // the back key cannot close it and only the Volley listeners dismiss it.
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }


    /**
     * Maps Volley error classes to short toasts; an error of any class not listed here, or a plain
     * VolleyError, shows nothing.
     */
    private void volleyError(VolleyError error) {
        if (error instanceof NetworkError) {
            Tools.toast(context, context.getResources().getString(R.string.no_connection_error_message));
        } else if (error instanceof ServerError) {
            Tools.toast(context, context.getResources().getString(R.string.server_busy_message));
        } else if (error instanceof AuthFailureError) {
            Tools.toast(context, context.getResources().getString(R.string.auth_failure_error_message));
        } else if (error instanceof ParseError) {
            Tools.toast(context, context.getResources().getString(R.string.parsing_error_message));
        } else if (error instanceof NoConnectionError) {
            Tools.toast(context, context.getResources().getString(R.string.no_connection_error_message));
        } else if (error instanceof TimeoutError) {
            Tools.toast(context, context.getResources().getString(R.string.timeout_error_message));
        }
    }

}
