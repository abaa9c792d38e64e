/*
 * Lets the user edit a saved product record by choosing a brand, a category and a model and by
 * attaching new bill and warranty-card photos, then posts the edited record to the server. The
 * record arrives as a serializable "data" extra, and its existing photos are shown from their
 * stored URLs. The three spinners fill in a chain: the brand response selects the record's brand
 * by name, that selection fetches categories, the category response selects the record's category,
 * and that selection fetches models. Photos come from the camera or the gallery, are resized, and
 * are kept as Base64 strings in strBill and strWarrantyCard for the update request. Each network
 * call shows a blocking progress dialog, and its listeners close that dialog.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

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
import com.evvotra.mistrichacha_customer.service_app.model.Brands;
import com.evvotra.mistrichacha_customer.service_app.model.Categories;
import com.evvotra.mistrichacha_customer.service_app.model.ManageProducts;
import com.evvotra.mistrichacha_customer.service_app.model.Model;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves all five click targets registered in init, and it tells them apart by
 * view id.
 */
public class EditProductActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = EditProductActivity.class.getSimpleName();
    private Context context;
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    private Toolbar toolbar;
    /**
     * In each of the three lists, index 0 always holds a placeholder with id 0. Selection
     * listeners ignore position 0, and validate rejects a selection that still shows the
     * placeholder text.
     */
    private Spinner spnBrand, spnCategory, spnModel;
    private List<Brands> brandsList;
    private List<Categories> categoriesList;
    private List<Model> modelList;
    /**
     * brandId, categoryId and modelId stay 0 until the user picks a real entry. They are only
     * written when a non-placeholder is selected, so returning a spinner to its placeholder keeps
     * the last id.
     */
    private int brandId = 0;
    private String brandName;
    private int categoryId = 0;
    private String categoryName;
    private int modelId = 0;
    private String modelName;
    private ArrayAdapter<Brands> brandsArrayAdapter;
    private ArrayAdapter<Categories> categoriesArrayAdapter;
    private ArrayAdapter<Model> modelArrayAdapter;
    private FrameLayout flBill, flWarrantyCard;
    private ImageView ivCancelBill, ivCancelWarrantyCard, ivBill, ivWarrantyCard;
    /**
     * Set from Tools.getPath1 for gallery picks; it is only null-checked to decide whether the
     * picked image is read at all.
     */
    private String pictureImagePath = "";
    /**
     * Shared message text for both startDialog and showCameraPermissionDialog, so setSpan must run
     * before either one reads it.
     */
    private SpannableString spannableString;
    private ProgressDialog progressDialog;
    private Typeface typeface;
    private String font;
    private TextInputLayout tiWarrantyCard, tiBill;
    private TextInputEditText etWarrantyCard, etBill;
    private AppCompatButton btnUpdate;
    private Bitmap bitmap;
    /**
     * Base64 text of newly attached photos. Both start empty and a cancel icon empties them again,
     * so an image loaded only from its URL in getIntentData is sent as "".
     */
    private String strBill = "", strWarrantyCard = "";
    /**
     * Taken from the selected brand and sent as manufacturer_id in the update.
     */
    private int manufacturerId = 0;
    /**
     * The record being edited. It supplies the names that the three response parsers look for and
     * the record_id sent in the update.
     */
    private ManageProducts manageProducts;
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Remembers which photo, "bill" or "warranty_card", is being attached, so the choice survives
     * the permission round trip into onRequestPermissionsResult.
     */
    private String imageFlag = "bill";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before getIntentData because getIntentData uses views that init looks up. init
        // also queues the brand request before manageProducts is read. That order holds because
        // Volley delivers responses on the main thread, which cannot happen until onCreate
        // returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        context = EditProductActivity.this;
        init();
        setToolBar();
        getIntentData();
    }

    /**
     * setSupportActionBar must come before getSupportActionBar, which would otherwise return no
     * action bar to title.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_edit_product));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the record's current photos but does not fill strBill or strWarrantyCard. Those stay
     * empty until a new photo is attached.
     */
    private void getIntentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            manageProducts = (ManageProducts) getIntent().getSerializableExtra("data");
            if (manageProducts != null) {
                // A photo frame is shown only when the stored URL is neither empty nor
                // Constants.NA. Otherwise the frame keeps its layout visibility.
                if (!manageProducts.getBillImage().equalsIgnoreCase("") &&
                        !manageProducts.getBillImage().equalsIgnoreCase(Constants.NA)) {
                    flBill.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(manageProducts.getBillImage())
                            .centerCrop()
                            .placeholder(R.drawable.icon_image_placeholder)
                            .into(ivBill);

                }

                if (!manageProducts.getWarrantyImage().equalsIgnoreCase("") &&
                        !manageProducts.getWarrantyImage().equalsIgnoreCase(Constants.NA)) {
                    flWarrantyCard.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(manageProducts.getWarrantyImage())
                            .centerCrop()
                            .placeholder(R.drawable.icon_image_placeholder)
                            .into(ivWarrantyCard);
                }
            }
        } catch (Exception e) {
            // Any exception is swallowed here. A null bill image, for example, throws on
            // equalsIgnoreCase and skips the warranty check too.
            e.printStackTrace();
        }
    }

    /**
     * Finds the views, registers click listeners, seeds each spinner with its placeholder, and
     * wires the brand to category to model chain. It also fires the first network call.
     */
    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        // font holds String.valueOf of the same typeface and is passed with it to
        // CustomTypefaceSpan in setSpan.
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        bottom_sheet = findViewById(R.id.bottom_sheet);
        // The persistent bottom sheet is only collapsed in showBottomSheetDialog. The picker
        // itself is a separate BottomSheetDialog.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);


        spnBrand = findViewById(R.id.spnBrand);
        spnCategory = findViewById(R.id.spnCategory);
        spnModel = findViewById(R.id.spnModel);
        flBill = findViewById(R.id.flBill);
        flWarrantyCard = findViewById(R.id.flWarrantyCard);
        ivBill = findViewById(R.id.ivBill);
        ivWarrantyCard = findViewById(R.id.ivWarrantyCard);

        ivCancelBill = findViewById(R.id.ivCancelBill);
        ivCancelWarrantyCard = findViewById(R.id.ivCancelWarrantyCard);

        tiWarrantyCard = findViewById(R.id.tiWarrantyCard);
        etWarrantyCard = findViewById(R.id.etWarrantyCard);

        tiBill = findViewById(R.id.tiBill);
        etBill = findViewById(R.id.etBill);

        btnUpdate = findViewById(R.id.btnUpdate);

        // The bill and warranty fields act as buttons that open the photo source picker rather
        // than taking typed text.
        etBill.setOnClickListener(this);
        etWarrantyCard.setOnClickListener(this);
        ivCancelBill.setOnClickListener(this);
        ivCancelWarrantyCard.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        brandsList = new ArrayList<>();
        categoriesList = new ArrayList<>();
        modelList = new ArrayList<>();

        // brand
        getBrands();
        // Adding this placeholder after queueing getBrands still works, because the response
        // cannot be parsed until init finishes; setBrandsResponse clears the list and adds its own
        // placeholder anyway.
        Brands brands = new Brands();
        brands.setName(context.getResources().getString(R.string.select_brand));
        brands.setId(0);
        brandsList.add(brands);
        brandsArrayAdapter = new ArrayAdapter<Brands>(context, android.R.layout.simple_spinner_item, brandsList);
        brandsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnBrand.setAdapter(brandsArrayAdapter);

        // A brand selection, whether from the user or from setBrandsResponse, resets the category
        // and model spinners to their placeholders and fetches categories for the new brand.
        spnBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Brands brands = new Brands();
                brands = brandsList.get(position);
                // Position 0 is skipped, including the spinner's own callback for the initial
                // placeholder, so the placeholder never triggers a request.
                if (spnBrand.getSelectedItemPosition() != 0) {
                    brandId = brands.getId();
                    brandName = brands.getName();
                    manufacturerId = brands.getManufacturerId();
                    // setSelection(0) on the other spinners reaches their listeners at position 0
                    // at most, so it triggers no category or model request.
                    spnCategory.setSelection(0);
                    spnModel.setSelection(0);
                    getCategories(brandId);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //category
        Categories categories = new Categories();
        categories.setName(context.getResources().getString(R.string.select_category));
        categories.setId(0);
        categoriesList.add(categories);
        categoriesArrayAdapter = new ArrayAdapter<Categories>(context, android.R.layout.simple_spinner_item, categoriesList);
        categoriesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCategory.setAdapter(categoriesArrayAdapter);

        spnCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Categories categories = new Categories();
                categories = categoriesList.get(position);
                // Only a real category starts the model request, and that request is keyed by the
                // brandId saved from the brand spinner.
                if (spnCategory.getSelectedItemPosition() != 0) {
                    categoryId = categories.getId();
                    categoryName = categories.getName();
                    // The placeholder at index 0 stays and is selected, so a failed model request
                    // leaves a model to choose.
                    modelList.subList(1, modelList.size()).clear();
                    modelArrayAdapter.notifyDataSetChanged();
                    spnModel.setSelection(0);
                    getModels(brandId, categoryId);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Model
        Model model = new Model();
        model.setName(context.getResources().getString(R.string.select_model));
        model.setId(0);
        modelList.add(model);
        modelArrayAdapter = new ArrayAdapter<Model>(context, android.R.layout.simple_spinner_item, modelList);
        modelArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnModel.setAdapter(modelArrayAdapter);

        // The model listener only records the id and name; no further request depends on the
        // model.
        spnModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model model = new Model();
                model = modelList.get(position);
                if (spnModel.getSelectedItemPosition() != 0) {
                    modelId = model.getId();
                    modelName = model.getName();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The Bill and Warranty Card fields set imageFlag before opening the picker, so the later
        // result lands on the right photo.
        switch (v.getId()) {
            case R.id.etBill:
                imageFlag = "bill";
                showBottomSheetDialog(imageFlag);
                break;

            case R.id.etWarrantyCard:
                imageFlag = "warranty_card";
                showBottomSheetDialog(imageFlag);
                break;

            // Cancelling clears the Base64 string and the preview and hides the frame. The update
            // then sends an empty bill_image.
            case R.id.ivCancelBill:
                strBill = "";
                ivBill.setImageBitmap(null);
                flBill.setVisibility(View.GONE);
                break;

            case R.id.ivCancelWarrantyCard:
                strWarrantyCard = "";
                ivWarrantyCard.setImageBitmap(null);
                flWarrantyCard.setVisibility(View.GONE);
                break;

            case R.id.btnUpdate:
                // updateProduct is only sent once validate passes.
                if (validate()) {
                    updateProduct();
                }
                break;
        }
    }

    /**
     * Checks the spinners in order (brand, then category, then model) and stops at the first one
     * that still shows its placeholder, showing one toast for it.
     */
    private boolean validate() {
        // The comparison uses the selected item's toString() text, trimmed and case-insensitive,
        // against the placeholder string resource.
        if (spnBrand.getSelectedItem().toString().trim().equalsIgnoreCase
                (getResources().getString(R.string.select_brand))) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_brand));
            return false;
        }
        if (spnCategory.getSelectedItem().toString().trim().equalsIgnoreCase
                (getResources().getString(R.string.select_category))) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_category));
            return false;
        }
        if (spnModel.getSelectedItem().toString().trim().equalsIgnoreCase
                (getResources().getString(R.string.select_model))) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_model));
            return false;
        }
        return true;
    }

    /**
     * Posts the edited record with the user's Auth-Token, unlike the lookup requests, which send
     * Constants.tempAuthKey as Auth-Key.
     */
    private void updateProduct() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();
        // The endpoint is Constants.MAIN_URL followed by the update path constant.
        String url = Constants.MAIN_URL + Constants.updateCustomerProductDetails;
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setUpdateResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "onErrorResponse: " + error);

                Tools.volleyError(error, context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // IDs are sent as decimal strings. product_id carries the chosen model's id, and
                // record_id identifies which stored record to overwrite.
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("brand_id", String.valueOf(brandId));
                params.put("category_id", String.valueOf(categoryId));
                params.put("product_id", String.valueOf(modelId));
                params.put("manufacturer_id", String.valueOf(manufacturerId));
                // Empty strings here mean no new photo was attached or the photo was cancelled in
                // this session.
                params.put("bill_image", strBill);
                params.put("warranty_card", strWarrantyCard);
                params.put("language", new PrefManager(context).getLanguage());
                params.put("record_id", String.valueOf(manageProducts.getId()));
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Zero retries means the POST goes out once. If no reply comes within 10000 ms, the error
        // listener runs and the progress dialog closes.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(mStringRequest);
    }

    /**
     * The body is expected as {"response": {...}}. The "response" value is read as text and parsed
     * again, and status and message must both be present or a JSONException ends parsing.
     */
    private void setUpdateResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonResponse = new JSONObject(jsonObject.getString("response"));
            String status = jsonResponse.getString("status");
            String message = jsonResponse.getString("message");

            // Only "success" saves the modified flag and closes the screen. The other matched
            // statuses just show the server message, and an unmatched status shows nothing.
            if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, message);
                // Records through PrefManager that a product was modified before finish() returns
                // to the previous screen.
                new PrefManager(context).saveIsModified(true);
                finish();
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
     * Fetches every brand for the user's language and fills spnBrand in setBrandsResponse. This is
     * the first link of the selection chain.
     */
    private void getBrands() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getAllBrands;
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even if parsing fails.
                        // Each request replaces progressDialog with a new one, closing the old.
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setBrandsResponse(response);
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
                // Lookups authenticate with the app-wide Constants.tempAuthKey, not the user's
                // token.
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Unlike the update, lookups use Volley's default retry count with a 10000 ms timeout.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(mStringRequest);
    }

    /**
     * Rebuilds brandsList from data.user and then selects the record's brand, which starts the
     * category request through the brand listener.
     */
    private void setBrandsResponse(String response) {
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jsonObject = new JSONObject(jsonObject1.getString("response"));
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            // unauthorized and fail only show the message. The list and the spinner keep their
            // current contents.
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                String data = jsonObject.getString("data");
                JSONObject jsonData = new JSONObject(data);
                JSONArray jsonArray = jsonData.getJSONArray("user");
                // The list is cleared and the placeholder is put back at index 0 before the
                // entries, so position 0 still means "select brand".
                brandsList.clear();

                Brands brands = new Brands();
                brands.setName(getResources().getString(R.string.select_brand));
                brands.setId(0);
                brands.setManufacturerId(0);
                brandsList.add(0, brands);

                // Each entry defaults to id 0, manufacturer 0 and name Constants.NA when a field
                // is missing or JSON null. The ids arrive as strings and are parsed with
                // Integer.parseInt.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    int id = 0, manufacturer_id = 0;
                    String brand_name = Constants.NA;
                    if (jsonObject2.has("id") && !jsonObject2.isNull("id")) {
                        id = Integer.parseInt(jsonObject2.getString("id"));
                    }
                    if (jsonObject2.has("tbm_mfr_id") && !jsonObject2.isNull("tbm_mfr_id")) {
                        manufacturer_id = Integer.parseInt(jsonObject2.getString("tbm_mfr_id"));
                    }
                    if (jsonObject2.has("tbm_brand_name") && !jsonObject2.isNull("tbm_brand_name")) {
                        brand_name = jsonObject2.getString("tbm_brand_name");
                    }
                    brands = new Brands();
                    brands.setId(id);
                    brands.setManufacturerId(manufacturer_id);
                    brands.setName(brand_name);
                    brandsList.add(brands);
                }
                // The adapter wraps brandsList itself, so notifyDataSetChanged is enough to show
                // the rebuilt list.
                brandsArrayAdapter.notifyDataSetChanged();
                // Matching is by display text against manageProducts.getBrand(). With a match at
                // position k>0, the listener runs with brand k and getCategories follows.
                spnBrand.setSelection(setSelection(spnBrand, manageProducts.getBrand()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the categories of one brand and fills spnCategory in setCategoriesResponse. The
     * brandId parameter shadows the field of the same name.
     */
    private void getCategories(int brandId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getCategoryByBrand;
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setCategoriesResponse(response);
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
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only the brand id and language are sent; categories are not narrowed by
                // manufacturer.
                params.put("brand_id", String.valueOf(brandId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(mStringRequest);
    }

    /**
     * Same envelope as the brand response. This parser also recognises "parameters_missing" and
     * shows its message.
     */
    private void setCategoriesResponse(String response) {
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jsonObject = new JSONObject(jsonObject1.getString("response"));
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                String data = jsonObject.getString("data");
                JSONObject jsonData = new JSONObject(data);
                JSONArray jsonArray = jsonData.getJSONArray("user");
                // Clearing and then re-adding the placeholder keeps index 0 as "select category"
                // for the listener's position check.
                categoriesList.clear();


                Categories categories = new Categories();
                categories.setName(getResources().getString(R.string.select_category));
                categories.setId(0);
                categoriesList.add(categories);

                // Entries default to id 0 and name Constants.NA when "id" or "tbm_category_name"
                // is missing or null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    int id = 0;
                    String category_name = Constants.NA;
                    if (jsonObject2.has("id") && !jsonObject2.isNull("id")) {
                        id = Integer.parseInt(jsonObject2.getString("id"));
                    }
                    if (jsonObject2.has("tbm_category_name") && !jsonObject2.isNull("tbm_category_name")) {
                        category_name = jsonObject2.getString("tbm_category_name");
                    }
                    categories = new Categories();
                    categories.setId(id);
                    categories.setName(category_name);
                    categoriesList.add(categories);
                }
                categoriesArrayAdapter.notifyDataSetChanged();
                // Selecting the record's category fires the category listener, which clears the
                // models and requests them for the brand and category.
                spnCategory.setSelection(setSelection(spnCategory, manageProducts.getCategory()));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the models for a brand and category pair and fills spnModel in setModelResponse, the
     * last link of the chain.
     */
    private void getModels(int brandId, int categoryId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue mRequestQueue = MySingleton.getInstance(getApplicationContext()).
                getRequestQueue();
        // Models come from the products-by-brand endpoint, with the category sent as a parameter.
        String url = Constants.MAIN_URL + Constants.getProductsByBrand;
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setModelResponse(response);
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
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("brand_id", String.valueOf(brandId));
                params.put("category_id", String.valueOf(categoryId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(mStringRequest);
    }

    /**
     * Rebuilds modelList from data.user. Each model's name comes from "tp_product_name" and
     * defaults to Constants.NA.
     */
    private void setModelResponse(String response) {
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jsonObject = new JSONObject(jsonObject1.getString("response"));
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, message);
            } else if (status.equalsIgnoreCase("success")) {
                String data = jsonObject.getString("data");
                JSONObject jsonData = new JSONObject(data);
                JSONArray jsonArray = jsonData.getJSONArray("user");
                // The whole list is rebuilt here, including a fresh placeholder, after the
                // category listener has already trimmed it to the placeholder.
                modelList.clear();

                Model model = new Model();
                model.setName(getResources().getString(R.string.select_model));
                model.setId(0);
                modelList.add(model);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    int id = 0;
                    String model_name = Constants.NA;
                    if (jsonObject2.has("id") && !jsonObject2.isNull("id")) {
                        id = Integer.parseInt(jsonObject2.getString("id"));
                    }
                    if (jsonObject2.has("tp_product_name") && !jsonObject2.isNull("tp_product_name")) {
                        model_name = jsonObject2.getString("tp_product_name");
                    }
                    model = new Model();
                    model.setId(id);
                    model.setName(model_name);
                    modelList.add(model);
                }
                modelArrayAdapter.notifyDataSetChanged();
                // Preselects the record's model by name. This is the end of the chain, because the
                // model listener starts no request.
                spnModel.setSelection(setSelection(spnModel, manageProducts.getModel()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new picker each time with gallery and camera buttons. flag is captured by both
     * button listeners and becomes imageFlag again when the permission check passes.
     */
    private void showBottomSheetDialog(final String flag) {
        // An expanded persistent sheet is collapsed first so it does not stay open behind the
        // dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // The layout is inflated with no parent because the dialog supplies its own container
        // through setContentView.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_basic, null);
        view.findViewById(R.id.fabGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // The gallery path is gated by Tools.checkCameraPermissions as well; when it
                // reports false, storage permissions are requested under the gallery code.
                if (Tools.checkCameraPermissions(context)) {

                    if (flag.equalsIgnoreCase("bill")) {
                        imageFlag = "bill";
                        chooseImage(imageFlag);
                    } else if (flag.equalsIgnoreCase("warranty_card")) {
                        imageFlag = "warranty_card";
                        chooseImage(imageFlag);
                    }
                } else {
                    // Gallery uses request code GALLERY_PERMISSION_REQUEST_CODE, so onRequestPermissionsResult
                    // reopens the gallery rather than the camera.
                    imageFlag = flag;
                    requestGalleryPermission();
                }

            }
        });
        view.findViewById(R.id.fabCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // When the check passes, captureImage runs straight away. Otherwise the camera
                // permission request resumes in onRequestPermissionsResult with imageFlag already
                // set.
                if (Tools.checkCameraPermissions(context)) {

                    if (flag.equalsIgnoreCase("bill")) {
                        imageFlag = "bill";
                        captureImage(imageFlag);
                    } else if (flag.equalsIgnoreCase("warranty_card")) {
                        imageFlag = "warranty_card";
                        captureImage(imageFlag);
                    }
                } else {
                    imageFlag = flag;
                    requestCameraPermission();
                }

            }
        });

        // The dialog is created after both listeners are set. They refer to mBottomSheetDialog
        // through the field, which holds this dialog by the time a button is tapped.
        mBottomSheetDialog = new BottomSheetDialog(EditProductActivity.this);
        mBottomSheetDialog.setContentView(view);

        // The translucent status bar flag is applied only from API 21 on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is cleared when the dialog closes, so the next picker always starts
                // from a new instance.
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Opens the system chooser for any image type. The request code records whether the picked
     * image goes to the bill or to the warranty card.
     */
    private void chooseImage(String flag) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (flag.equalsIgnoreCase("bill")) {
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), RESULT_GALLERY_BILL);

        } else if (flag.equalsIgnoreCase("warranty_card")) {
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), RESULT_GALLERY_WARRANTY);

        }
    }

    /**
     * Starts the camera with a file URI to write into. If no camera app resolves or the file
     * cannot be created, nothing happens and no message is shown.
     */
    private void captureImage(String flag) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the app-private file into a content URI that the camera app
                // may write to. The authority string must match the provider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evvotra.mistrichacha_customer.provider",
                        photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full photo to the file, so
                // onActivityResult reads currentPhotoPath rather than the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (flag.equalsIgnoreCase("bill")) {
                    startActivityForResult(takePictureIntent, RESULT_CAMERA_BILL);
                } else if (flag.equalsIgnoreCase("warranty_card")) {
                    startActivityForResult(takePictureIntent, RESULT_CAMERA_WARRANTY);
                }

            }
        }
    }

    /**
     * Four activity request codes, one for each pair of source (gallery or camera) and target
     * (bill or warranty). They only need to differ from one another.
     */
    public static final int RESULT_GALLERY_BILL = 0x0001;
    public static final int RESULT_CAMERA_BILL = 0x0002;
    public static final int RESULT_GALLERY_WARRANTY = 0x0003;
    public static final int RESULT_CAMERA_WARRANTY = 0x0004;
    /**
     * The permission request codes route onRequestPermissionsResult back to the camera or to the
     * gallery.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 1992;

    /**
     * Asks for camera and both storage permissions in one prompt; the result comes back under
     * CAMERA_PERMISSION_REQUEST_CODE.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks for storage permissions only, with read listed first, so grantResults[0] is the read
     * result.
     */
    private void requestGalleryPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Only grantResults[0] is checked, which is the CAMERA entry; the storage results are
            // not looked at. An interrupted request delivers no results and counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage(imageFlag);
            } else {
                showCameraPermissionDialog(getResources().getString(R.string.camera_permission), requestCode);
            }
        } else if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            // For the gallery code, grantResults[0] is READ_EXTERNAL_STORAGE, so only a grant of
            // read access reopens the picker for imageFlag.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseImage(imageFlag);
            } else {
                showCameraPermissionDialog(getResources().getString(R.string.gallery_permission), requestCode);
            }
        }


    }

    /**
     * Set by createImageFile and read back in onActivityResult. It holds only the most recent
     * capture file.
     */
    String currentPhotoPath = "";

    /**
     * Creates an empty .jpg in the app's external Pictures directory and records its path. The
     * camera later fills it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir is app-specific storage, which FileProvider can expose without a
        // storage permission.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between the timestamp prefix and ".jpg", so two
        // shots in the same second still get separate files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path to read the photo back after capture
        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Only RESULT_OK results are handled. A cancelled camera or picker leaves the current Base64
     * string and preview unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_CAMERA_BILL && resultCode == RESULT_OK) {
            try {
                // The photo is read from the file made in createImageFile; if the camera left it
                // missing, nothing changes.
                File imgFile = new File(currentPhotoPath);
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    // Every path passes 1000 to Tools.getResizedBitmap before encoding, so each
                    // uploaded photo goes through the same resize.
                    Bitmap resizedbitmap = Tools.getResizedBitmap(bitmap, 1000);
                    strBill = Tools.resizedBitmapEncodeToBase64(resizedbitmap);
                    flBill.setVisibility(View.VISIBLE);
                    // The preview is decoded from the Base64 just made, so it shows exactly the
                    // bytes that will be uploaded.
                    ivBill.setImageBitmap(getBitmap(strBill));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == RESULT_GALLERY_BILL && resultCode == RESULT_OK) {
            try {
                // A null result intent throws a NullPointerException here, which the outer catch
                // swallows, so the photo stays as it was.
                Uri contentURI = data.getData();
                // The picked image is used only when Tools.getPath1 resolves a non-null path,
                // although the bitmap itself is read from the content URI.
                pictureImagePath = Tools.getPath1(context, contentURI);
                if (pictureImagePath != null) {
                    try {
                        // MediaStore.Images.Media.getBitmap opens the URI through the content
                        // resolver and throws IOException when the stream cannot be read.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        Bitmap resizedbitmap = Tools.getResizedBitmap(bitmap, 1000);

                        strBill = Tools.resizedBitmapEncodeToBase64(resizedbitmap);
                        ivBill.setImageBitmap(getBitmap(strBill));
                        flBill.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_CAMERA_WARRANTY && resultCode == RESULT_OK) {
            // This branch repeats the bill camera branch, but it fills strWarrantyCard and the
            // warranty frame.
            File imgFile = null;
            try {
                imgFile = new File(currentPhotoPath);
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    Bitmap resizedbitmap = Tools.getResizedBitmap(bitmap, 1000);
                    strWarrantyCard = Tools.resizedBitmapEncodeToBase64(resizedbitmap);
                    flWarrantyCard.setVisibility(View.VISIBLE);
                    ivWarrantyCard.setImageBitmap(getBitmap(strWarrantyCard));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_GALLERY_WARRANTY && resultCode == RESULT_OK) {
            try {
                // A null intent here is also caught by the outer catch.
                Uri contentURI = data.getData();

                pictureImagePath = Tools.getPath1(context, contentURI);
                if (pictureImagePath != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        // This branch previews the full-size picked bitmap directly, while the
                        // uploaded string still comes from the resized copy.
                        ivWarrantyCard.setImageBitmap(bitmap);
                        strWarrantyCard = Tools.resizedBitmapEncodeToBase64(Tools.getResizedBitmap(bitmap, 1000));

                        flWarrantyCard.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes Base64 text (Base64.DEFAULT) back into a Bitmap for the previews. BitmapFactory
     * returns null when the bytes are not a decodable image.
     */
    public static Bitmap getBitmap(String encodedImage) {
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Explains a denied permission and offers a retry. Cancel just closes the alert, leaving the
     * photo unattached.
     */
    private void showCameraPermissionDialog(String message, final int requestCode) {
        // setSpan writes the shared spannableString, which the alert then uses as its message.
        setSpan(message);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The retry asks again under the request code that led here.
                        if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
                            requestGalleryPermission();
                        } else {
                            requestCameraPermission();
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the first position whose display text equals itemToSelect, ignoring case, or -1 when
     * none does. A null itemToSelect never matches, and with duplicate names the earliest one
     * wins.
     */
    private int setSelection(Spinner spinner, String itemToSelect) {
        // getCount includes the placeholder at index 0, so a stored name equal to the placeholder
        // text would select position 0.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(itemToSelect)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps message in a span that applies the app font to the whole text and stores it in
     * spannableString for the next dialog.
     */
    private void setSpan(String message) {
        spannableString = new SpannableString(message);
        spannableString.setSpan(new CustomTypefaceSpan(
                        font, typeface), 0,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows a non-cancelable spinner dialog with the current spannableString, so callers call
     * setSpan right before this.
     */
    private void startDialog() {
        // A dialog still showing from an earlier request is closed before it is replaced, so none
        // is left on screen without a reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it; only the response and error listeners,
        // the next startDialog or onDestroy close it.
        progressDialog = ProgressDialog.show(context,
                null, spannableString, true, false);
    }

    /**
     * Dismissing before super.onDestroy keeps a still-showing progress dialog from outliving the
     * activity's window.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every call to isFinishing also dismisses a showing progress dialog before returning the
     * framework's answer.
     */
    @Override
    public boolean isFinishing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.isFinishing();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow acts like the back button and returns without sending
                // anything.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Encodes a bitmap as JPEG at quality 100 and returns Base64.DEFAULT text, the same form that
     * getBitmap decodes.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
}
