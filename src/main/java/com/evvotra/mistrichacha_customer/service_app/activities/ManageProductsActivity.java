/*
 * Lists the products stored against the current user (id and token from PrefManager) and lets the
 * user add new ones. onCreate loads the list through getData, and setResponse turns the JSON into
 * ManageProducts rows for the recycler. Swipe-to-refresh, a successful add and a set modified flag
 * seen in onResume all reload it. The floating button opens a dialog with three chained spinners:
 * a brand pick fetches its categories, a category pick fetches its models, and each reply rebuilds
 * a list that keeps a placeholder at index 0. Bill and warranty-card images come from the gallery
 * or camera through a bottom sheet and the permission and activity-result callbacks, and wait as
 * Base64 fields until addProduct posts them with the chosen ids.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.ManageProductsAdapter;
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

public class ManageProductsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag; every request's parameters and every raw reply in this screen are logged under it
     * at error level.
     */
    private static final String TAG = "ManageProducts";
    private Context context;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ImageView ivErrorImage;
    private TextView tvErrorConnTitle;
    private LinearLayout lyt_no_connection;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Chooses the loading indicator getData shows. It starts as the normal flag (shimmer only),
     * and every later reload switches it to the swipe flag, where it then stays.
     */
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    private ShimmerFrameLayout shimmerView;
    /**
     * Rows shown in the recycler; setResponse clears and refills it, and getData reads its size to
     * choose between the shimmer and the swipe spinner alone.
     */
    private List<ManageProducts> manageProductsList;
    private LinearLayoutManager linearLayoutManager;
    private ManageProductsAdapter manageProductsAdapter;
    /**
     * Holds the newest blocking dialog from startDialog; each request callback dismisses whatever
     * this field holds at the moment it runs.
     */
    private ProgressDialog progressDialog;
    private FloatingActionButton fab;
    /**
     * Backing lists for the three dialog spinners. Each keeps a placeholder with id 0 at index 0,
     * which the spinner listeners skip and validateDialog rejects.
     */
    private List<Brands> brandsList;
    private List<Categories> categoriesList;
    private List<Model> modelList;
    private Spinner spnBrand, spnCategory, spnModel;
    /**
     * Ids of the current dialog choice, sent by addProduct. They change only when a
     * non-placeholder row is picked, and showDialog does not reset them, so they keep earlier
     * values until then; manufacturerId is copied from the chosen brand row.
     */
    private int categoryId = 0, brandId = 0, modelId = 0, manufacturerId = 0;
    /**
     * Names of the chosen rows, written by the spinner listeners next to the ids.
     */
    private String brandName = "", categoryName = "", modelName = "";
    /**
     * Medium font that setSpan applies to progress and permission messages; font holds the
     * String.valueOf text of the same loaded font.
     */
    private Typeface typeface;
    private String font;
    /**
     * Message built by setSpan and read by startDialog and showCameraPermissionDialog, so setSpan
     * has to run before either of them.
     */
    private SpannableString spannableString;
    /**
     * Views of the most recently opened product dialog; showDialog rebinds them each time, and
     * onClick and onActivityResult act on whatever they point to.
     */
    private TextInputEditText etDialogBill, etDialogWarrantyCard;
    private TextInputLayout tiDialogBill, tiDialogWarrantyCard;
    private FrameLayout flDialogBill, flDialogWarrantyCard;
    private ImageView ivDialogBill, ivDialogWarrantyCard, ivDialogCancelBill, ivDialogCancelWarrantyCard;
    private AppCompatButton btnAdd, btnCancel;
    /**
     * Persistent sheet from the activity layout; showBottomSheetDialog collapses it through
     * mBehavior before opening the modal picker, which stays in mBottomSheetDialog until
     * dismissed.
     */
    private View bottom_sheet;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;
    /**
     * Image state for the dialog. strBill and strWarrantyCard hold the Base64 text addProduct
     * uploads, with empty meaning no image. billPath and warrantyPath hold the paths the
     * thumbnails open, pictureImagePath is the latest gallery path, and imageFlag ("bill" or
     * "warranty_card") names the slot a pending pick or permission request is for.
     */
    private String pictureImagePath = "", strBill = "", strWarrantyCard = "", billPath = "", warrantyPath = "", imageFlag = "bill";
    /**
     * Adapters over the spinner lists; the response handlers change the lists in place and call
     * notifyDataSetChanged here, so the lists must stay the same instances the adapters were built
     * with.
     */
    private ArrayAdapter<Brands> brandsArrayAdapter;
    private ArrayAdapter<Categories> categoriesArrayAdapter;
    private ArrayAdapter<Model> modelArrayAdapter;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell both the source
     * (camera or gallery) and the slot (bill or warranty card).
     */
    public static final int RESULT_GALLERY_BILL = 1, RESULT_CAMERA_BILL = 2, RESULT_CAMERA_WARRANTY = 4, RESULT_GALLERY_WARRANTY = 3;
    /**
     * Permission request codes; onRequestPermissionsResult and showCameraPermissionDialog use them
     * to choose between resuming or repeating the camera path or the gallery path.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 1992;
    /**
     * Full-size bitmap from the latest gallery pick; it is the one shown in the thumbnail, while a
     * resized copy is what gets encoded for upload.
     */
    private Bitmap bitmap;
    /**
     * Absolute path of the file most recently made by createImageFile. Both camera branches of
     * onActivityResult read the photo from here, so only the last capture started can be read
     * back.
     */
    String currentPhotoPath = "";

    /**
     * Order matters: setToolBar and init bind the views and create the lists that getData and its
     * callbacks touch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_products);
        // The activity itself, captured by the request callbacks, dialogs and PrefManager calls
        // below.
        context = this;
        setToolBar();
        init();
        // Set to false before the onResume that follows creation, because onResume reloads
        // whenever getIsModified reports true and the load below already runs.
        new PrefManager(context).saveIsModified(false);
        // The first load uses the normal flag, so the shimmer placeholder shows instead of the
        // swipe spinner.
        getData(refreshFlag);
    }

    /**
     * Reloads with the swipe indicator when PrefManager reports the modified flag as set, so rows
     * already on screen stay visible while new ones load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (new PrefManager(context).getIsModified()) {
            refreshFlag = IntentFlags.swipeRefreshFlag;
            getData(refreshFlag);
        }
    }

    /**
     * Installs the toolbar as the action bar, which makes getSupportActionBar non-null for the
     * title and for the up arrow handled in onOptionsItemSelected.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_manage_products));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run before any request: it creates the lists and binds the views that getData,
     * showDialog and the response handlers use.
     */
    private void init() {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));
        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Behaviour of the persistent bottom_sheet view, used only to collapse that sheet in
        // showBottomSheetDialog.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        manageProductsList = new ArrayList<>();
        brandsList = new ArrayList<>();
        categoriesList = new ArrayList<>();
        modelList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        tvErrorConnTitle = findViewById(R.id.tvErrorConnTitle);
        ivErrorImage = findViewById(R.id.ivErrorImage);
        lyt_no_connection = findViewById(R.id.lyt_no_connection);
        shimmerView = findViewById(R.id.shimmerView);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager is set once here; setResponse attaches a new adapter on every
        // successful load.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        // A pull switches to the swipe flag, so getData shows only the spinner when rows exist and
        // adds the shimmer only for an empty list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);
            }
        });
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptied before showDialog, which adds one placeholder to each list; without this
                // the lists would still hold the rows and placeholders of the previous dialog.
                brandsList.clear();
                categoriesList.clear();
                modelList.clear();
                showDialog();
            }
        });
    }

    /**
     * Builds a fresh dialog each time, with no images set, and points the spinner, image and
     * button fields at its views. Image results and responses that arrive later update whichever
     * dialog was opened last.
     */
    private void showDialog() {
        // Only the Base64 payloads are reset; billPath, warrantyPath and the selected ids keep
        // their earlier values until a new pick or selection replaces them.
        strBill = "";
        strWarrantyCard = "";
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final LayoutInflater factory = LayoutInflater.from(context);
        // Inflated without a parent, because AlertDialog.Builder.setView attaches it to the dialog
        // later.
        final View alertDialogView = factory.inflate(R.layout.dialog_product, null);
        alertDialog.setCancelable(true);
        spnBrand = alertDialogView.findViewById(R.id.spnBrand);
        spnCategory = alertDialogView.findViewById(R.id.spnCategory);
        spnModel = alertDialogView.findViewById(R.id.spnModel);
        flDialogBill = alertDialogView.findViewById(R.id.flDialogBill);
        flDialogWarrantyCard = alertDialogView.findViewById(R.id.flDialogWarrantyCard);
        ivDialogBill = alertDialogView.findViewById(R.id.ivDialogBill);
        ivDialogWarrantyCard = alertDialogView.findViewById(R.id.ivDialogWarrantyCard);
        ivDialogCancelBill = alertDialogView.findViewById(R.id.ivDialogCancelBill);
        ivDialogCancelWarrantyCard = alertDialogView.findViewById(R.id.ivDialogCancelWarrantyCard);
        tiDialogWarrantyCard = alertDialogView.findViewById(R.id.tiDialogWarrantyCard);
        etDialogWarrantyCard = alertDialogView.findViewById(R.id.etDialogWarrantyCard);
        tiDialogBill = alertDialogView.findViewById(R.id.tiDialogBill);
        etDialogBill = alertDialogView.findViewById(R.id.etDialogBill);
        // The two text fields act as buttons: taps go to this activity's onClick, which opens the
        // image source sheet for the matching slot.
        etDialogBill.setOnClickListener(this);
        etDialogWarrantyCard.setOnClickListener(this);
        ivDialogCancelBill.setOnClickListener(this);
        ivDialogCancelWarrantyCard.setOnClickListener(this);
        btnAdd = alertDialogView.findViewById(R.id.btnAdd);
        btnCancel = alertDialogView.findViewById(R.id.btnCancel);
        ivDialogBill.setOnClickListener(this);
        ivDialogWarrantyCard.setOnClickListener(this);
        // Requested before brandsArrayAdapter is created below. This relies on the reply being
        // handled on the main thread after showDialog has returned, as Volley does by default, so
        // the adapter exists when setBrandsResponse notifies it.
        getBrands();

        // Placeholder row with id 0; the spinner shows it until setBrandsResponse rebuilds the
        // list, again with a placeholder first.
        Brands brands = new Brands();
        brands.setName(getResources().getString(R.string.select_brand));
        brands.setId(0);
        brandsList.add(brands);
        brandsArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, brandsList);
        brandsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnBrand.setAdapter(brandsArrayAdapter);
        // Android also calls this for position 0 when the adapter is set; the position check
        // ignores that call and any later return to the placeholder.
        spnBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Brands brands = new Brands();
                brands = brandsList.get(position);
                if (spnBrand.getSelectedItemPosition() != 0) {
                    brandId = brands.getId();
                    brandName = brands.getName();
                    // The manufacturer id comes from the chosen brand row, not from a separate
                    // request, and addProduct sends it unchanged.
                    manufacturerId = brands.getManufacturerId();
                    // Both lower spinners return to their placeholder, so validateDialog demands a
                    // new category and model. The category list is replaced only when
                    // setCategoriesResponse succeeds, so until then it still holds the previous
                    // brand's rows.
                    spnCategory.setSelection(0);
                    spnModel.setSelection(0);
                    getCategories(brandId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Categories categories = new Categories();
        categories.setName(getResources().getString(R.string.select_category));
        categories.setId(0);
        categoriesList.add(categories);
        categoriesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoriesList);
        categoriesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCategory.setAdapter(categoriesArrayAdapter);
        spnCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Categories categories = new Categories();
                categories = categoriesList.get(position);
                // The model query below pairs the new category with the brandId stored by the
                // brand listener, so it always uses the last brand chosen.
                if (spnCategory.getSelectedItemPosition() != 0) {
                    categoryId = categories.getId();
                    categoryName = categories.getName();
                    // Old models are dropped before the fetch for this brand and category, and the
                    // spinner goes back to the placeholder kept at index 0, so a failed fetch
                    // leaves a model to choose. On success the handler puts the placeholder back
                    // at index 0, followed by the new rows.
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

        Model model = new Model();
        model.setName(getResources().getString(R.string.select_model));
        model.setId(0);
        modelList.add(model);
        modelArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modelList);
        modelArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnModel.setAdapter(modelArrayAdapter);
        spnModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model model = new Model();
                model = modelList.get(position);
                // Only a real model row sets modelId, which addProduct sends as product_id.
                if (spnModel.getSelectedItemPosition() != 0) {
                    modelId = model.getId();
                    modelName = model.getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The dialog is created only after every spinner and listener is in place; the two buttons
        // are wired after show because their listeners close over this dialog instance.
        alertDialog.setView(alertDialogView);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when all three spinners hold real rows, and the upload
                // starts after it is gone; reopening the dialog clears the image payloads, so a
                // failed add means picking images again.
                if (validateDialog()) {
                    dialog.dismiss();
                    addProduct();
                }
            }
        });
    }

    /**
     * Shared handler for the dialog's thumbnails, remove icons and the two text fields; views with
     * other ids fall through without action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDialogBill:
                // Opens the file path recorded when the bill image was picked or taken.
                viewImage(billPath);
                break;
            case R.id.ivDialogWarrantyCard:
                viewImage(warrantyPath);
                break;
            case R.id.ivDialogCancelBill:
                // Removing an image clears its Base64 payload, so addProduct sends an empty
                // bill_image; billPath is kept, but with the thumbnail hidden it can no longer be
                // opened.
                strBill = "";
                ivDialogBill.setImageBitmap(null);
                flDialogBill.setVisibility(View.GONE);
                break;
            case R.id.ivDialogCancelWarrantyCard:
                strWarrantyCard = "";
                ivDialogWarrantyCard.setImageBitmap(null);
                flDialogWarrantyCard.setVisibility(View.GONE);
                break;
            case R.id.etDialogBill:
                // imageFlag records the slot before the sheet opens, so the later permission
                // result or activity result knows where the image belongs.
                imageFlag = "bill";
                showBottomSheetDialog(imageFlag);
                break;
            case R.id.etDialogWarrantyCard:
                imageFlag = "warranty_card";
                showBottomSheetDialog(imageFlag);
                break;
        }
    }

    /**
     * Passes the stored path to ImageViewActivity under the extra key "data"; the activity is
     * started even for an empty path, and a failure to start it is only logged.
     */
    private void viewImage(String path) {
        try {
            Intent intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("data", path);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks brand, then category, then model, stops at the first spinner still on its placeholder
     * and shows that spinner's message. A row counts as unselected when its toString text equals
     * the placeholder string, ignoring case and outer spaces.
     */
    private boolean validateDialog() {
        if (spnBrand.getSelectedItem().toString().trim().equalsIgnoreCase(getResources().getString(R.string.select_brand))) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_brand));
            return false;
        } else if (spnCategory.getSelectedItem().toString().trim().equalsIgnoreCase(getResources().getString(R.string.select_category))) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_category));
            return false;
        } else if (spnModel.getSelectedItem().toString().trim().equalsIgnoreCase(getResources().getString(R.string.select_model))) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_model));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads all brands behind a blocking progress dialog. Unlike the customer requests, it
     * authenticates with the static Auth-Key from Constants instead of the user token, and sends
     * only the language.
     */
    private void getBrands() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.getAllBrands;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the progress dialog closes on every reply, including
                        // one setBrandsResponse cannot parse.
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setBrandsResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Tools.volleyError(error, context);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                // Lookup requests carry the fixed key from Constants; getData and addProduct send
                // Auth-Token with the stored user token instead.
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // 10-second timeout with Volley's default retry count and backoff multiplier; the
        // category, model and product-list requests use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Reads the shared envelope: an outer object whose "response" holds status, message and, on
     * success, "data" with a "user" array.
     */
    private void setBrandsResponse(String response) {
        try {
            // Reading "response" with getString and parsing it again works whether the server
            // sends it as a nested object or as a JSON string, since getString returns an object's
            // JSON text.
            JSONObject jObject = new JSONObject(response);
            JSONObject object = new JSONObject(jObject.getString("response"));
            String status = object.getString("status");
            String msg = object.getString("message");

            // Unauthorized and fail only show the server message and leave the list as it was; any
            // other status, and any JSONException, is dropped without notice.
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("success")) {
                String data = object.getString("data");
                JSONObject jsonObject = new JSONObject(data);
                JSONArray result = jsonObject.getJSONArray("user");
                // Rebuilt in place because brandsArrayAdapter holds this same list; the
                // placeholder goes back at index 0 so position 0 still means no choice.
                brandsList.clear();
                Brands brands = new Brands();
                brands.setName(getResources().getString(R.string.select_brand));
                brands.setId(0);
                brands.setManufacturerId(0);
                brandsList.add(0, brands);

                // Missing or null fields fall back to id 0, manufacturer 0 and Constants.NA. Ids
                // are read with getString and then parsed, so both "7" and 7 in the JSON give 7.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject json = result.getJSONObject(i);
                    int Id = 0;
                    // These locals shadow the fields of the same names, so parsing the brands
                    // never changes the current selection.
                    int manufacturerId = 0;
                    String brandName = Constants.NA;
                    if (json.has("id") && !json.isNull("id"))
                        Id = Integer.parseInt(json.getString("id"));
                    if (json.has("tbm_mfr_id") && !json.isNull("tbm_mfr_id"))
                        manufacturerId = Integer.parseInt(json.getString("tbm_mfr_id"));
                    if (json.has("tbm_brand_name") && !json.isNull("tbm_brand_name"))
                        brandName = json.getString("tbm_brand_name");

                    Brands brand = new Brands();
                    brand.setId(Id);
                    brand.setManufacturerId(manufacturerId);
                    brand.setName(brandName);
                    brandsList.add(brand);
                }
                brandsArrayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the categories of one brand; brandId is a final parameter captured by getParams, so a
     * later brand pick does not change what this request sends.
     */
    private void getCategories(final int brandId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.getCategoryByBrand;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setCategoriesResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Tools.volleyError(error, context);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("brand_id", String.valueOf(brandId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Same envelope as the brand reply, with parameters_missing also shown as a message.
     */
    private void setCategoriesResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            JSONObject object = new JSONObject(jObject.getString("response"));
            String status = object.getString("status");
            String msg = object.getString("message");

            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("success")) {
                String data = object.getString("data");
                JSONObject jsonObject = new JSONObject(data);
                JSONArray result = jsonObject.getJSONArray("user");
                // Cleared and refilled in place behind categoriesArrayAdapter, with the
                // placeholder first. The brand listener already put the spinner on position 0, so
                // the user must choose again from the new rows.
                categoriesList.clear();
                Categories categories = new Categories();
                categories.setName(getResources().getString(R.string.select_category));
                categories.setId(0);
                categoriesList.add(categories);

                for (int i = 0; i < result.length(); i++) {
                    JSONObject json = result.getJSONObject(i);
                    int Id = 0;
                    String name = Constants.NA;
                    if (json.has("id") && !json.isNull("id"))
                        Id = Integer.parseInt(json.getString("id"));
                    if (json.has("tbm_category_name") && !json.isNull("tbm_category_name"))
                        name = json.getString("tbm_category_name");

                    Categories category = new Categories();
                    category.setId(Id);
                    category.setName(name);
                    categoriesList.add(category);
                }
                categoriesArrayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the models (product rows) for one brand and category pair; both ids are captured when
     * the request is built.
     */
    private void getModels(final int brandId, final int categoryId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.getProductsByBrand;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setModelResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Tools.volleyError(error, context);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                headers.put("Auth-Key", Constants.tempAuthKey);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("brand_id", String.valueOf(brandId));
                params.put("category_id", String.valueOf(categoryId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Parses the model reply the same way as the other lookups, reading each row's name from
     * tp_product_name.
     */
    private void setModelResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            JSONObject object = new JSONObject(jObject.getString("response"));
            String status = object.getString("status");
            String msg = object.getString("message");

            // On these statuses the list keeps only the placeholder the category listener left, so
            // validateDialog blocks adding until a later model fetch succeeds.
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("success")) {
                String data = object.getString("data");
                JSONObject jsonObject = new JSONObject(data);
                JSONArray result = jsonObject.getJSONArray("user");
                modelList.clear();
                Model model = new Model();
                model.setName(getResources().getString(R.string.select_model));
                model.setId(0);
                modelList.add(model);

                for (int i = 0; i < result.length(); i++) {
                    JSONObject json = result.getJSONObject(i);
                    int Id = 0;
                    // A local that shadows the modelName field, so parsing leaves the stored
                    // selection alone.
                    String modelName = Constants.NA;
                    if (json.has("id") && !json.isNull("id"))
                        Id = Integer.parseInt(json.getString("id"));
                    if (json.has("tp_product_name") && !json.isNull("tp_product_name"))
                        modelName = json.getString("tp_product_name");

                    Model modelObj = new Model();
                    modelObj.setId(Id);
                    modelObj.setName(modelName);
                    modelList.add(modelObj);
                }
                modelArrayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user's products and picks the loading indicator from flag and the list: the normal
     * flag shows the shimmer, while the swipe flag shows the swipe spinner and adds the shimmer
     * only when no rows are on screen. Both listeners undo the same choice, reading the list size
     * again at reply time, before setResponse changes it.
     */
    private void getData(final String flag) {
        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
            if (manageProductsList.size() > 0) {
                shimmerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(true);
            } else {
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        }
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.getCustomerProducts;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                            if (manageProductsList.size() > 0) {
                                shimmerView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                shimmerView.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            shimmerView.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                        Log.e(TAG, "onResponse: " + response);
                        setResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (flag.equalsIgnoreCase(IntentFlags.swipeRefreshFlag)) {
                            if (manageProductsList.size() > 0) {
                                shimmerView.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                shimmerView.setVisibility(View.GONE);
                                shimmerView.stopShimmer();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            shimmerView.setVisibility(View.GONE);
                            shimmerView.stopShimmer();
                        }
                        // Errors for the list go to this screen's own handler, which swaps the
                        // list for the error layout; the dialog requests use Tools.volleyError
                        // instead.
                        volleyError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                // Customer requests authenticate with the stored user token under Auth-Token.
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Turns the product-list reply into ManageProducts rows and switches between the recycler and
     * the lyt_no_connection layout.
     */
    private void setResponse(String response) {
        ManageProducts manageProducts;
        try {
            JSONObject jObject = new JSONObject(response);
            JSONObject object = new JSONObject(jObject.getString("response"));
            String status = object.getString("status");
            String msg = object.getString("message");
            // Only success with a non-empty user array replaces the rows; fail shows the empty
            // layout, while unauthorized and parameter_missing only show the message and leave the
            // view as it was.
            if (status.equalsIgnoreCase("success")) {
                JSONArray result;
                String data = object.getString("data");
                JSONObject jsonObject = new JSONObject(data);
                result = jsonObject.getJSONArray("user");
                try {
                    if (result != null && result.length() > 0) {
                        // Old rows are cleared only once a non-empty array has arrived, so a reply
                        // with no rows leaves manageProductsList as it was, hidden behind
                        // lyt_no_connection, and getData still sees its old size.
                        if (manageProductsList.size() > 0) {
                            manageProductsList.clear();
                        }
                        for (int j = 0; j < result.length(); j++) {
                            JSONObject json = result.getJSONObject(j);
                            // These locals shadow the dialog's id fields and strWarrantyCard, so
                            // loading the list never touches a pending selection or image.
                            int Id = 0, categoryId = 0, brandId = 0, modelId = 0, manufacturerId = 0, type = 0, quantity = 0;
                            String strBrand = Constants.NA, strCategory = Constants.NA, strModel = Constants.NA, strProductImage = Constants.NA,
                                    strBillImage = Constants.NA, strWarrantyCard = Constants.NA, customerName = Constants.NA, customerContact = Constants.NA, productName = Constants.NA;
                            if (json.has("id") && !json.isNull("id"))
                                Id = Integer.parseInt(json.getString("id"));
                            if (json.has("tbm_brand_name") && !json.isNull("tbm_brand_name"))
                                strBrand = json.getString("tbm_brand_name");
                            if (json.has("tbm_category_name") && !json.isNull("tbm_category_name"))
                                strCategory = json.getString("tbm_category_name");
                            if (json.has("tp_product_name") && !json.isNull("tp_product_name"))
                                strModel = json.getString("tp_product_name");
                            if (json.has("product_image") && !json.isNull("product_image"))
                                strProductImage = json.getString("product_image");
                            if (json.has("bill_image") && !json.isNull("bill_image"))
                                strBillImage = json.getString("bill_image");
                            if (json.has("warranty_card") && !json.isNull("warranty_card"))
                                strWarrantyCard = json.getString("warranty_card");
                            if (json.has("brand_id") && !json.isNull("brand_id"))
                                brandId = Integer.parseInt(json.getString("brand_id"));
                            if (json.has("category_id") && !json.isNull("category_id"))
                                categoryId = Integer.parseInt(json.getString("category_id"));
                            if (json.has("product_id") && !json.isNull("product_id"))
                                modelId = Integer.parseInt(json.getString("product_id"));
                            if (json.has("mfr_id") && !json.isNull("mfr_id"))
                                manufacturerId = Integer.parseInt(json.getString("mfr_id"));
                            if (json.has("type") && !json.isNull("type"))
                                type = Integer.parseInt(json.getString("type"));
                            if (json.has("quantity") && !json.isNull("quantity"))
                                quantity = Integer.parseInt(json.getString("quantity"));
                            if (json.has("customer_name") && !json.isNull("customer_name"))
                                customerName = json.getString("customer_name");
                            if (json.has("customer_contact_number") && !json.isNull("customer_contact_number"))
                                customerContact = json.getString("customer_contact_number");
                            if (json.has("product_name") && !json.isNull("product_name"))
                                productName = json.getString("product_name");

                            manageProducts = new ManageProducts();
                            manageProducts.setId(Id);
                            manageProducts.setBrand(strBrand);
                            manageProducts.setCategory(strCategory);
                            manageProducts.setModel(strModel);
                            manageProducts.setProductImage(strProductImage);
                            manageProducts.setBillImage(strBillImage);
                            manageProducts.setWarrantyImage(strWarrantyCard);
                            // This reply carries no state, city or model-manufacturer id, so each
                            // is stored as 0.
                            manageProducts.setStateId(0);
                            manageProducts.setCityid(0);
                            manageProducts.setBrandId(brandId);
                            manageProducts.setCategoryId(categoryId);
                            manageProducts.setModelId(modelId);
                            manageProducts.setManufacturerId(manufacturerId);
                            manageProducts.setModelManufacturerId(0);
                            manageProducts.setType(type);
                            manageProducts.setQuantity(quantity);
                            manageProducts.setCustContact(customerContact);
                            manageProducts.setCustName(customerName);
                            manageProducts.setProductName(productName);
                            manageProductsList.add(manageProducts);
                        }
                        lyt_no_connection.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built on each load over the refilled list, rather than
                        // notifying the existing one.
                        manageProductsAdapter = new ManageProductsAdapter(context, manageProductsList);
                        recyclerView.setAdapter(manageProductsAdapter);
                    } else {
                        // lyt_no_connection also serves as the empty-list view; its icon and title
                        // are not changed here, so they show whatever they last held.
                        recyclerView.setVisibility(View.GONE);
                        lyt_no_connection.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
                lyt_no_connection.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen ids and both Base64 images to the user's account behind a progress dialog.
     * An image not picked goes as an empty string. The fields are read when Volley calls
     * getParams, not when addProduct is called.
     */
    private void addProduct() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        final String url = Constants.MAIN_URL + Constants.addProductsInCustomerAccount;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setAddResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Tools.volleyError(error, context);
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
                params.put("brand_id", String.valueOf(brandId));
                params.put("category_id", String.valueOf(categoryId));
                params.put("product_id", String.valueOf(modelId));
                params.put("manufacturer_id", String.valueOf(manufacturerId));
                params.put("bill_image", strBill);
                params.put("warranty_card", strWarrantyCard);
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Zero retries, so a slow reply does not make this policy send the same product, with its
        // two images, a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * On success it reloads the list with the swipe flag, so rows already shown stay visible while
     * the new one is fetched; the other statuses only show the server message.
     */
    private void setAddResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            JSONObject object = new JSONObject(jObject.getString("response"));
            String status = object.getString("status");
            String msg = object.getString("message");
            if (status.equalsIgnoreCase("success")) {
                Tools.longToast(context, msg);
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getData(refreshFlag);
            } else if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a modal sheet with gallery and camera buttons for the slot named by flag ("bill" or
     * "warranty_card"). Each button closes the sheet, then starts the pick at once or, when
     * Tools.checkCameraPermissions fails, stores flag in imageFlag and asks for permissions;
     * onRequestPermissionsResult reads imageFlag to resume.
     */
    private void showBottomSheetDialog(final String flag) {
        // Collapses the persistent sheet from the activity layout so it is not left expanded under
        // the modal one.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_basic, null);

        view.findViewById(R.id.fabGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before anything else starts; this also fires the dismiss listener,
                // which sets mBottomSheetDialog to null.
                mBottomSheetDialog.dismiss();
                if (Tools.checkCameraPermissions(context)) {
                    // A flag other than the two known values starts nothing.
                    if (flag.equalsIgnoreCase("bill")) {
                        imageFlag = "bill";
                        chooseImage(imageFlag);
                    } else if (flag.equalsIgnoreCase("warranty_card")) {
                        imageFlag = "warranty_card";
                        chooseImage(imageFlag);
                    }
                } else {
                    imageFlag = flag;
                    requestGalleryPermission();
                }
            }
        });

        view.findViewById(R.id.fabCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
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

        // A new sheet is made on each call and kept in the field, so the button listeners created
        // above can dismiss it.
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // Clearing the field on dismiss releases the closed sheet; the next call builds a fresh
        // one.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Starts the system content picker for any image type inside a chooser; the request code
     * carries the slot, so onActivityResult knows whether the returned URI is the bill or the
     * warranty card.
     */
    private void chooseImage(final String flag) {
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
     * Asks a camera app to write a full-size photo into a new file from createImageFile, passing a
     * FileProvider content URI in EXTRA_OUTPUT. Nothing starts when no camera app resolves or the
     * file cannot be made. onActivityResult reads the photo from currentPhotoPath, not from the
     * returned Intent.
     */
    private void captureImage(final String flag) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared in the app manifest, and the
                // file's directory must be covered by that provider's path configuration.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.evvotra.mistrichacha_customer.provider",
                        photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (flag.equalsIgnoreCase("bill")) {
                    startActivityForResult(cameraIntent, RESULT_CAMERA_BILL);
                } else if (flag.equalsIgnoreCase("warranty_card")) {
                    startActivityForResult(cameraIntent, RESULT_CAMERA_WARRANTY);
                }
            }
        }
    }

    /**
     * Asks for camera and both storage permissions in one request; the answer arrives under
     * CAMERA_PERMISSION_REQUEST_CODE.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks for the two storage permissions; the answer arrives under
     * GALLERY_PERMISSION_REQUEST_CODE.
     */
    private void requestGalleryPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] decides the outcome: CAMERA for the camera request,
        // READ_EXTERNAL_STORAGE for the gallery's; the other results are not read. An interrupted
        // request delivers no results and counts as not granted.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // imageFlag was set before the request, so the capture resumes for the same slot.
                captureImage(imageFlag);
            } else {
                // Denial opens a dialog whose OK button asks for the same permissions again.
                showCameraPermissionDialog(getResources().getString(R.string.camera_permission), requestCode);
            }
        } else if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseImage(imageFlag);
            } else {
                showCameraPermissionDialog(getResources().getString(R.string.gallery_permission), requestCode);
            }
        }
    }

    /**
     * Turns a finished pick or capture into upload data for the slot named by the request code. A
     * cancelled result leaves that slot's Base64, path and thumbnail as they were, and exceptions
     * are caught and logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CAMERA_BILL && resultCode == RESULT_OK) {
            try {
                // Read from the file createImageFile made, because the camera wrote there through
                // EXTRA_OUTPUT.
                File imgFile = new File(currentPhotoPath);
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    // The resized copy is both encoded for upload and decoded back for the
                    // thumbnail, so the preview matches what addProduct sends.
                    bitmap = Tools.getResizedBitmap(bitmap, 1000);
                    strBill = Tools.resizedBitmapEncodeToBase64(bitmap);
                    billPath = currentPhotoPath;
                    flDialogBill.setVisibility(View.VISIBLE);
                    ivDialogBill.setImageBitmap(getBitmap(strBill));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_GALLERY_BILL && resultCode == RESULT_OK) {
            try {
                // The content URI the picker returned; a missing result Intent throws here and is
                // caught by the outer try.
                Uri contentURI = data.getData();
                // Tools.getPath1 turns the URI into a file path for full-screen viewing; billPath
                // takes that value even when it is null, but the image loads only when a path was
                // found.
                pictureImagePath = Tools.getPath1(context, contentURI);
                billPath = pictureImagePath;
                if (pictureImagePath != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        // The thumbnail shows the full bitmap, while only the copy from
                        // Tools.getResizedBitmap with 1000 is encoded into strBill.
                        ivDialogBill.setImageBitmap(bitmap);
                        Bitmap resized = Tools.getResizedBitmap(bitmap, 1000);
                        strBill = Tools.resizedBitmapEncodeToBase64(resized);
                        flDialogBill.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_CAMERA_WARRANTY && resultCode == RESULT_OK) {
            try {
                // Same steps as the bill capture, writing to the warranty-card payload, path and
                // thumbnail.
                File imgFile = new File(currentPhotoPath);
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    bitmap = Tools.getResizedBitmap(bitmap, 1000);
                    strWarrantyCard = Tools.resizedBitmapEncodeToBase64(bitmap);
                    warrantyPath = currentPhotoPath;
                    flDialogWarrantyCard.setVisibility(View.VISIBLE);
                    ivDialogWarrantyCard.setImageBitmap(getBitmap(strWarrantyCard));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RESULT_GALLERY_WARRANTY && resultCode == RESULT_OK) {
            try {
                Uri contentURI = data.getData();
                // Same steps as the bill gallery branch; pictureImagePath is shared, so it holds
                // the latest gallery path of either slot.
                pictureImagePath = Tools.getPath1(context, contentURI);
                warrantyPath = pictureImagePath;
                if (pictureImagePath != null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        ivDialogWarrantyCard.setImageBitmap(bitmap);
                        Bitmap resized = Tools.getResizedBitmap(bitmap, 1000);
                        strWarrantyCard = Tools.resizedBitmapEncodeToBase64(resized);
                        flDialogWarrantyCard.setVisibility(View.VISIBLE);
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
     * Decodes Base64 text back into a Bitmap; Base64.decode throws IllegalArgumentException on
     * malformed input, and BitmapFactory returns null for bytes it cannot decode as an image.
     */
    public static Bitmap getBitmap(String base64) {
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Explains a denied permission in the styled message and offers to ask again; requestCode
     * decides whether OK repeats the gallery or the camera request, and Cancel ends the pick.
     */
    private void showCameraPermissionDialog(String msg, final int requestCode) {
        setSpan(msg);
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
                                    requestGalleryPermission();
                                } else {
                                    requestCameraPermission();
                                }
                            }
                        }
                )
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * Replaces the list with the error layout and sets its icon, title and toast by error type. In
     * Volley NoConnectionError extends NetworkError, so the NetworkError branch already catches it
     * with the same text; any other VolleyError keeps the previous icon and title and shows no
     * toast.
     */
    private void volleyError(VolleyError error) {
        lyt_no_connection.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (error instanceof NetworkError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.server_busy));
            Toast.makeText(context, getResources().getString(R.string.server_busy_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.auth_failure_error));
            Toast.makeText(context, getResources().getString(R.string.auth_failure_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.parsing_error));
            Toast.makeText(context, getResources().getString(R.string.parsing_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof NoConnectionError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.timeout_error));
            Toast.makeText(context, getResources().getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the whole text in one CustomTypefaceSpan, given both the font text and the Typeface,
     * and stores the result for the next dialog.
     */
    private void setSpan(String title) {
        spannableString = new SpannableString(title);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows an indeterminate progress dialog with the setSpan message that back or an outside tap
     * cannot cancel, so only a request callback, isFinishing or onDestroy closes it; only the
     * newest one stays in progressDialog.
     */
    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    /**
     * Dismisses a still-showing progress dialog before the activity goes, so its window is not
     * left attached to the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every call, from this code or the framework, dismisses a showing progress dialog as a side
     * effect before returning the usual result.
     */
    @Override
    public boolean isFinishing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.isFinishing();
    }

    /**
     * The toolbar's up arrow acts as the back button; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which wraps the output
     * across lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Creates an empty JPEG file in the app's external Pictures directory and stores its path in
     * currentPhotoPath for the camera result. createTempFile adds its own random part between
     * prefix and suffix, so two files made in the same second still get distinct names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external storage, which needs no storage permission from KitKat on and is
        // removed along with the app.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the camera result can be read back
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
