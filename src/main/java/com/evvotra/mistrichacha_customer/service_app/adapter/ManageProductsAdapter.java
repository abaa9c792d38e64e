/*
 * Shows a customer's saved products in a RecyclerView list and lets each row open its image, start
 * a service booking, open an edit screen or remove the product. Tapping a row opens a
 * single-choice dialog whose labels come from string resources, and the chosen label is matched
 * back against the same resources to pick an action. Removal always passes through a yes/no
 * confirmation, then posts a Volley request, and only a "success" status drops the row from the
 * shared list and notifies the adapter. setSpan must run before startDialog or a confirmation
 * dialog is built, since both read the spannableString field it fills.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.BookServiceActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.EditProductActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ImageViewActivity;
import com.evvotra.mistrichacha_customer.service_app.listener.DataTransferInterface;
import com.evvotra.mistrichacha_customer.service_app.model.ManageProducts;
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

/**
 * Binds ManageProducts entries to item_customer_products rows and owns the dialogs and network
 * call behind each row's actions.
 */
public class ManageProductsAdapter extends RecyclerView.Adapter<ManageProductsAdapter.MyViewHolder> {

    public static final int RESULT_GALLERY_BILL = 1;
    public static final int RESULT_CAMERA_BILL = 2;
    public static final int RESULT_GALLERY_WARRANTY = 3;
    public static final int RESULT_CAMERA_WARRANTY = 4;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 1992;
    public static String TAG = "ManageProductsAdapter";
    /**
     * Both bottom sheet fields are static and assigned in every MyViewHolder constructor, so they
     * hold the sheet of the most recently created holder.
     */
    private static BottomSheetBehavior mBehavior;
    private static View bottom_sheet;
    private final String newNotification = "false";
    Context context;
    /**
     * Held by reference, so a removal in setRemoveResponse also changes the list the caller passed
     * in.
     */
    public List<ManageProducts> manageProductsList;
    DataTransferInterface dataTransferInterface;
    /**
     * Dialog order matters: index i chosen in the dialog is read back as options[i].
     */
    private String[] options = {};
    private FrameLayout flDialogBill, flDialogWarrantyCard;
    private TextInputLayout tiDialogBill, tiDialogWarrantyCard;
    private TextInputEditText etDialogBill, etDialogWarrantyCard;
    private ImageView ivDialogBill, ivDialogWarrantyCard, ivDialogCancelBill,
            ivDialogCancelWarrantyCard;
    private String singleChoiceSelected;
    private String pictureImagePath = "";
    private String strBill = "";
    private String strWarrantyCard = "";
    private String imageFlag = "bill";
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Filled in onCreateViewHolder and read by setSpan, so they stay null until at least one
     * holder has been created.
     */
    private Typeface typeface;
    private String font;
    private ProgressDialog progressDialog;
    /**
     * Shared message text for the confirmation and progress dialogs; each setSpan call replaces
     * it.
     */
    private SpannableString spannableString;
    /**
     * Starts at 0, so the first dialog preselects the first option; being a field shared by all
     * rows, later dialogs preselect the last index chosen on any row.
     */
    int selectedElement;

    /**
     * Looks up each row's views once per inflated layout so binding does not repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivClear, ivProductImage;
        private CardView cvImage;
        private TextView tvBrand, tvModel, tvCategory, tvCharges;
        private LinearLayout lyt_parent;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            cvImage = view.findViewById(R.id.cvImage);
            tvBrand = view.findViewById(R.id.tvBrand);
            tvCategory = view.findViewById(R.id.tvCategory);
            tvModel = view.findViewById(R.id.tvModel);
            tvCharges = view.findViewById(R.id.tvCharges);
            ivClear = view.findViewById(R.id.ivClear);
            ivProductImage = view.findViewById(R.id.ivProductImage);

            bottom_sheet = view.findViewById(R.id.bottom_sheet);
            // BottomSheetBehavior.from throws IllegalArgumentException unless the bottom_sheet
            // view sits in a CoordinatorLayout with a BottomSheetBehavior, so the row layout has
            // to provide one.
            mBehavior = BottomSheetBehavior.from(bottom_sheet);
        }
    }

    public ManageProductsAdapter(Context context, List<ManageProducts> manageProductsList) {
        this.manageProductsList = manageProductsList;
        this.context = context;
        this.dataTransferInterface = dataTransferInterface;
        // Labels are read from the context's resources, and showSingleChoiceDialog compares
        // against these same resource strings to decide the action.
        this.options = new String[]{context.getString(R.string.raise_a_ticket),
                context.getString(R.string.update_product), context.getString(R.string.remove_product)};
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_products, parent, false);
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        // font holds the string form of the same Typeface object and is passed with it to
        // CustomTypefaceSpan.
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The position is captured by the click listeners below; notifyItemRangeChanged after a
        // removal rebinds later rows so their captured positions move down with the list.
        ManageProducts manageProducts = manageProductsList.get(position);

        try {
            // Glide shows the placeholder while the image loads; any exception while binding is
            // only printed, so the row can be left partly filled.
            Glide.with(context).load(manageProducts.getProductImage()).centerCrop()
                    .placeholder(R.drawable.icon_image_placeholder).into(holder.ivProductImage);

            holder.tvBrand.setText(manageProducts.getBrand());
            holder.tvCategory.setText(manageProducts.getCategory());
            holder.tvModel.setText(manageProducts.getModel());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The clear icon goes straight to the removal confirmation, skipping the option dialog.
        holder.ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showConfirmationDialog(position, manageProducts.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showSingleChoiceDialog(position, manageProducts.getId(), manageProducts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.ivProductImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewImage(manageProducts.getProductImage());
            }
        });
    }

    /**
     * Opens ImageViewActivity with the image address in the "data" extra.
     */
    private void viewImage(final String _data) {
        try {
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("data", _data);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: tapping the second entry gives i = 1, options[1] is the update_product label, so
     * EditProductActivity starts with this ManageProducts object as its "data" extra.
     */
    private void showSingleChoiceDialog(int _pos, int _id, ManageProducts _manageProducts) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getText(R.string.select));
        builder.setCancelable(true);
        builder.setSingleChoiceItems(options, selectedElement, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                singleChoiceSelected = options[i];
                selectedElement = i;
                dialogInterface.dismiss();

                // Rebuilt with the same three resource labels the constructor used, so the next
                // dialog shows the same list.
                options = new String[]{context.getString(R.string.raise_a_ticket),
                        context.getString(R.string.update_product), context.getString(R.string.remove_product)};

                // Matches by label text ignoring case rather than by index; the first branch whose
                // resource string matches wins.
                if (singleChoiceSelected.equalsIgnoreCase(context.getResources().getString(R.string.raise_a_ticket))) {
                    // The model is stored through PrefManager before the booking screen starts,
                    // alongside the model passed in the intent.
                    new PrefManager(context).saveBookingModel(_manageProducts.getModel());

                    Intent intent = new Intent(context, BookServiceActivity1.class);
                    // The message flag tells BookServiceActivity1 it was opened from the product
                    // list, and the extras carry the user's stored name, address and mobile plus
                    // the product's location, brand, category, model and manufacturer ids.
                    intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.MY_PRODUCTS_TO_PROBLEM_DETAILS);
                    intent.putExtra("name", new PrefManager(context).getUserName());
                    intent.putExtra("address", new PrefManager(context).getUserAddress());
                    intent.putExtra("mobile", new PrefManager(context).getUserMobile());

                    intent.putExtra("state_id", _manageProducts.getStateId());
                    intent.putExtra("city_id", _manageProducts.getCityid());
                    intent.putExtra("brand_id", _manageProducts.getBrandId());
                    intent.putExtra("category_id", _manageProducts.getCategoryId());
                    intent.putExtra("model_id", _manageProducts.getModelId());
                    intent.putExtra("model", _manageProducts.getModel());
                    intent.putExtra("manufacturer_id", _manageProducts.getManufacturerId());
                    intent.putExtra("model_manufacturer_id", _manageProducts.getModelManufacturerId());
                    context.startActivity(intent);
                } else if (singleChoiceSelected.equalsIgnoreCase(context.getResources().getString(R.string.update_product))) {
                    try {
                        Intent intent = new Intent(context, EditProductActivity.class);
                        intent.putExtra("data", _manageProducts);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (singleChoiceSelected.equalsIgnoreCase(context.getResources().getString(R.string.remove_product))) {
                    showConfirmationDialog(_pos, _id);
                }
            }
        });
        builder.show();
    }

    private void showConfirmationDialog(int _pos, final int _id) {
        // Must run before the builder reads spannableString as its message.
        setSpan(context.getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Yes closes the dialog and starts the server removal; No only closes it.
                        removeProduct(_pos, _id);
                    }
                }).setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .show();
    }

    private void removeProduct(int _pos, int _id) {
        setSpan(context.getResources().getString(R.string.please_wait));
        // setSpan above supplies the "please wait" text that startDialog shows; the progress
        // dialog is dismissed in both the success and error listeners.
        startDialog();

        // Uses the app-wide queue from MySingleton rather than a new queue per request.
        RequestQueue queue = MySingleton.getInstance(context).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.deleteCustomerProduct;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                setRemoveResponse(response, _pos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                // Only header names are logged so the auth token stays out of the log
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", new PrefManager(context).getUserId());
                map.put("record_id", String.valueOf(_id));
                map.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + map);
                return map;
            }
        };
        // 10000 ms timeout with zero retries, so a timed-out delete is never resent and the error
        // listener runs instead.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Expects a body like {"response":{"status":"success","message":"..."}}; getString returns the
     * nested object's JSON text, which is parsed again. Status is compared ignoring case, any
     * status other than the four listed does nothing, and malformed JSON or a missing key is only
     * printed with no toast.
     */
    private void setRemoveResponse(String _response, int _pos) {
        try {
            JSONObject object = new JSONObject(_response);
            JSONObject objResponse = new JSONObject(object.getString("response"));
            String status = objResponse.getString("status");
            String message = objResponse.getString("message");

            if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
                // Example: with 5 products, removing index 1 leaves 4; notifyItemRemoved animates
                // the gap and notifyItemRangeChanged(1, 4) rebinds from index 1 so listeners pick
                // up their new positions.
                manageProductsList.remove(_pos);
                notifyItemRemoved(_pos);
                notifyItemRangeChanged(_pos, getItemCount());
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback type that receives an image address when an item is clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(String imageUrl);
    }

    @Override
    public int getItemCount() {
        return manageProductsList.size();
    }

    private void setSpan(String str) {
        spannableString = new SpannableString(str);
        // The span covers the whole string, so the entire dialog message uses the loaded typeface.
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        // ProgressDialog.show creates and shows its own dialog, and that one is what the response
        // listeners dismiss; it has no title, is indeterminate and cannot be cancelled, so it
        // stays up until the request ends.
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply adapter positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder is only reused for the same
        // position; onCreateViewHolder still inflates one layout for every type.
        return position;
    }
}
