/*
 * Collects a custom service request from the customer and sends it one of two ways: "open"
 * requests are posted straight to the server, and "dedicated" requests are handed on to
 * ServiceProvidersActivity. The address and user fields come from PrefManager. States and cities
 * are loaded from the server into spinners, and the date, time, requirement text and optional GST
 * details come from the form. onCreate builds the views, reads the Home extra for serviceId and
 * requests the states. Picking a state requests its cities, and onResume puts back the saved state
 * and city names. Fields such as stateId, cityId, serviceType, gstNumber and spannableString are
 * shared between the listeners, the validation and the request builders.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.Brands;
import com.evvotra.mistrichacha_customer.service_app.model.Cities;
import com.evvotra.mistrichacha_customer.service_app.model.Home;
import com.evvotra.mistrichacha_customer.service_app.model.States;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.text.ParseException;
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
 * Implements View.OnClickListener so that one onClick method handles every tappable view in the
 * form, dispatching on the view id.
 */
public class BookCustomServiceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag for every Log.e call in this class, including the log of the raw responses and the
     * request parameters.
     */
    private static final String TAG = "BookCustomService";

    private Context context;
    private Toolbar toolbar;
    private TextView tvUserName, tvAddress;
    private ImageView ivArrow;
    private LinearLayout llDedicated, llOpen;
    private CardView cvDedicated, cvOpen;
    private TextInputLayout tiPreferredDate, tiPreferredTime, tiRequirement;
    private TextInputEditText etPreferredDate, etPreferredTime, etRequirement;
    private CheckBox cbGstInvoice;
    private AppCompatButton btnContinue;
    private Spinner spnState, spnCity, spnBrand;
    private LinearLayout lytCity;
    private List<States> statesList;
    private List<Cities> citiesList;
    private List<Brands> brandsList;
    private ArrayAdapter<States> statesArrayAdapter;
    private ArrayAdapter<Cities> citiesArrayAdapter;
    private ArrayAdapter<Brands> brandsArrayAdapter;

    private TextInputLayout tiGst, tiBusinessDetails;
    private TextInputEditText etGst, etBusinessDetails;
    private AppCompatButton btnGstDialogCancel, btnGstDialogSubmit;

    /**
     * Holds the text most recently styled by setSpan. startDialog, confirmDialog and the
     * requirement error all read it, so setSpan must run just before each of them.
     */
    private SpannableString spannableString;
    /**
     * The String form of the typeface object, passed to CustomTypefaceSpan together with typeface
     * itself.
     */
    private String font;
    private Typeface typeface;

    /**
     * Stays empty until llDedicated or llOpen is tapped. validate rejects the empty value, and
     * onClick and bookCustomService compare it case-insensitively with "open" and "dedicated".
     */
    private String serviceType = "";

    /**
     * Replaced on every startDialog call. Each request callback, and onDestroy or isFinishing,
     * dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;

    /**
     * Armed by the first back press and cleared 2000 ms later by a posted Runnable, so a second
     * press only exits within that window.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * An id of 0 means nothing has been chosen. stateId and cityId are set by the spinner
     * listeners, and serviceId comes from the Home extra. All of them are sent as decimal strings.
     */
    private int stateId = 0, cityId = 0, brandId = 0, serviceId = 0;

    /**
     * checkRequirement becomes true the first time validate rejects the requirement text, and
     * nothing in this class sets it back to false.
     */
    private Boolean checkName = false, checkMobile = false, checkAddress = false, checkRequirement = false;

    /**
     * Deserialized from the "data" extra and may be null; in that case serviceId stays 0.
     */
    private Home home;

    /**
     * Filled only when the GST dialog is submitted and passes validateGst. Cancelling the dialog
     * or unchecking the box resets both to empty strings, and both requests send them as they are.
     */
    private String gstNumber = "", businessDetails = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before getStates, because the states response writes into statesList and
        // statesArrayAdapter, and setSpan needs the typeface that init loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_custom_service);

        context = this;

        setToolBar();
        init();
        getIntentData();
        getStates();
    }

    @Override
    protected void onResume() {
        // Re-reads the preferences every time the screen comes to the front, so values saved while
        // another screen, such as EditProfileActivity, was on top show up here. Any exception is
        // printed and ignored.
        super.onResume();
        try {
            tvUserName.setText(new PrefManager(context).getUserName());
            // An empty saved address shows the choose_address prompt in red. validate compares
            // tvAddress with this same string, which is what stops a booking that has no address.
            if(new PrefManager(context).getCustomerAddress().equalsIgnoreCase(""))
            {
                tvAddress.setText(getResources().getString(R.string.choose_address));
                tvAddress.setTextColor(getResources().getColor(R.color.red_700));
            }
            else
            {
                tvAddress.setText(new PrefManager(context).getCustomerAddress());
                tvAddress.setTextColor(getResources().getColor(R.color.grey_80));
            }
            // On the first resume statesList is still empty because the request is pending, so the
            // name lookup finds nothing. setStatesResponse repeats the state selection once the
            // list arrives.
            spnState.setSelection(setSelection(spnState, new PrefManager(context).getState()));
            spnCity.setSelection(setSelection(spnCity, new PrefManager(context).getCity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        // setSupportActionBar must come before getSupportActionBar, which otherwise has no bar to
        // return. The up arrow enabled here is handled in onOptionsItemSelected.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_book_custom_service));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getIntentData() {
        try {
            Intent intent = getIntent();
            // A missing extra leaves home null, and an extra of another type makes the cast throw.
            // Either way serviceId stays 0, and the exception is only printed.
            home = (Home) intent.getSerializableExtra("data");
            if(home != null){
                serviceId = home.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // typeface is the loaded font and font is its string form. setSpan passes both to
        // CustomTypefaceSpan for every styled message.
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        tvUserName = findViewById(R.id.tvUserName);
        tvAddress = findViewById(R.id.tvAddress);
        ivArrow = findViewById(R.id.ivArrow);

        tvUserName.setText(new PrefManager(context).getUserName());
        // Shows the raw saved address. onResume, which runs right after onCreate, swaps in the
        // prompt when this value is empty.
        tvAddress.setText(new PrefManager(context).getCustomerAddress());

        llDedicated = findViewById(R.id.llDedicated);
        llOpen = findViewById(R.id.llOpen);

        cvDedicated = findViewById(R.id.cvDedicated);
        cvOpen = findViewById(R.id.cvOpen);

        tiPreferredDate = findViewById(R.id.tiPreferredDate);
        tiPreferredTime = findViewById(R.id.tiPreferredTime);
        tiRequirement = findViewById(R.id.tiRequirement);

        etPreferredDate = findViewById(R.id.etPreferredDate);
        etPreferredTime = findViewById(R.id.etPreferredTime);
        etRequirement = findViewById(R.id.etRequirement);

        cbGstInvoice = findViewById(R.id.cbGstInvoice);
        btnContinue = findViewById(R.id.btnContinue);

        ivArrow.setOnClickListener(this);
        etPreferredDate.setOnClickListener(this);
        etPreferredTime.setOnClickListener(this);
        llDedicated.setOnClickListener(this);
        llOpen.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        spnState = findViewById(R.id.spnState);
        spnCity = findViewById(R.id.spnCity);

        lytCity = findViewById(R.id.lytCity);

        statesList = new ArrayList<>();
        citiesList = new ArrayList<>();
        brandsList = new ArrayList<>();

        States states = new States();
        states.setName(getResources().getString(R.string.select_state));
        states.setId(0);

        // The adapter wraps statesList itself, so clearing and refilling the list and then calling
        // notifyDataSetChanged is enough to update the spinner.
        statesArrayAdapter = new ArrayAdapter<States>(this, android.R.layout.simple_spinner_item, statesList);
        statesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnState.setAdapter(statesArrayAdapter);

        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                States states = new States();
                // Position 0 is the "select state" placeholder that setStatesResponse inserts. Any
                // later position is a server state, whose id becomes stateId and whose cities are
                // fetched with a progress dialog.
                states = statesList.get(position);
                // Any change drops the city chosen for the previous state.
                cityId = 0;
                if (spnState.getSelectedItemPosition() != 0) {
                    stateId = states.getId();
                    lytCity.setVisibility(View.VISIBLE);
                    getCities(stateId);
                } else {
                    // Choosing the placeholder only hides the city row. stateId keeps its last
                    // value, but validate rejects position 0.
                    lytCity.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Cities cities = new Cities();
        cities.setName(getResources().getString(R.string.select_city));
        cities.setId(0);

        citiesArrayAdapter = new ArrayAdapter<Cities>(this, android.R.layout.simple_spinner_item, citiesList);
        citiesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCity.setAdapter(citiesArrayAdapter);

        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cities cities = new Cities();
                // Only a real city, at a position other than 0, updates cityId. Going back to the
                // placeholder keeps the old id, but validate still rejects position 0.
                cities = citiesList.get(position);
                if (spnCity.getSelectedItemPosition() != 0) {
                    cityId = cities.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etRequirement.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live checking starts only after validate() has once rejected a requirement
                // shorter than 3 trimmed characters. From then on, fewer than 3 shows the error
                // and 3 or more clears it.
                if (checkRequirement) {
                    if (etRequirement.getText().toString().trim().length() >= 3) {
                        tiRequirement.setError(null);
                    } else {
                        setSpan(getResources().getString(R.string.error_please_enter_requirements));
                        tiRequirement.setError(spannableString);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checking the box opens the GST dialog. Unchecking it clears the stored GST values, so
        // neither request carries them.
        cbGstInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    showGstDialog();
                }
                else
                {
                    gstNumber = "";
                    businessDetails = "";
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                // validate guarantees that serviceType is not empty, and only "open" or
                // "dedicated" is ever assigned to it, so exactly one branch runs. "open" asks for
                // confirmation before posting, while "dedicated" opens the provider list without
                // any request.
                if (validate()) {
                    if (serviceType.equalsIgnoreCase("open")) {
                        confirmDialog();
                    } else if (serviceType.equalsIgnoreCase("dedicated")) {
                        proceed();
                    }
                }
                break;

            case R.id.etPreferredDate:
                // Opens the date picker for etPreferredDate. validate requires that field to be
                // non-empty, and both booking paths read its text.
                Tools.showDatePickerDialog(context, 2, etPreferredDate);
                break;

            case R.id.etPreferredTime:
                // Opens the time picker for etPreferredTime. validate later converts its text with
                // Tools.get12hrto24hr before the time-window check.
                Tools.showTime(etPreferredTime, context);
                break;

            case R.id.ivArrow:
                // Opens the profile screen. onResume refreshes the name and address shown here
                // when this screen returns.
                startActivity(new Intent(context, EditProfileActivity.class));
                break;

            case R.id.llDedicated:
                // Marks dedicated as chosen, sets the button label to "continue" and highlights
                // this card by swapping the two grey shades.
                serviceType = "dedicated";
                btnContinue.setText(getResources().getString(R.string.text_continue));
                cvDedicated.setCardBackgroundColor(getResources().getColor(R.color.grey_10));
                cvOpen.setCardBackgroundColor(getResources().getColor(R.color.grey_5));
                break;

            case R.id.llOpen:
                // Marks open as chosen, sets the button label to "book" and highlights the open
                // card instead.
                serviceType = "open";
                btnContinue.setText(getResources().getString(R.string.book));
                cvDedicated.setCardBackgroundColor(getResources().getColor(R.color.grey_5));
                cvOpen.setCardBackgroundColor(getResources().getColor(R.color.grey_10));
                break;
        }
    }

    private void showGstDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gst_details, null);
        // The dialog cannot be cancelled, so only Cancel, or a Submit that passes validateGst,
        // closes it.
        builder.setCancelable(false);

        // The dialog's views are stored in fields because validateGst reads etGst and
        // etBusinessDetails directly.
        tiGst = view.findViewById(R.id.tiGst);
        etGst = view.findViewById(R.id.etGst);

        tiBusinessDetails = view.findViewById(R.id.tiBusinessDetails);
        etBusinessDetails = view.findViewById(R.id.etBusinessDetails);

        btnGstDialogCancel = view.findViewById(R.id.btnGstDialogCancel);
        btnGstDialogSubmit = view.findViewById(R.id.btnGstDialogSubmit);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();

        btnGstDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gstNumber = "";
                businessDetails = "";
                // Unchecking the box also fires the checked-change listener with false, which
                // clears the same two values a second time.
                cbGstInvoice.setChecked(false);
            }
        });

        btnGstDialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves the dialog open after showing a toast. Only a passing
                // check stores the trimmed values and closes it.
                if (validateGst()) {
                    gstNumber = etGst.getText().toString().trim();
                    businessDetails = etBusinessDetails.getText().toString().trim();
                    dialog.dismiss();
                }
            }
        });

    }

    // A GST number must be exactly 15 characters long
    private boolean validateGst() {
        if(etGst.getText().toString().trim().length() < 15 || etGst.getText().toString().trim().length() > 15)
        {
            Tools.toast(context, getResources().getString(R.string.error_please_enter_gst_number));
            return false;
        }
        else if(Tools.isEmpty(etBusinessDetails))
        {
            Tools.toast(context, getResources().getString(R.string.error_please_enter_business_details));
            return false;
        }
        return true;
    }

    private void getStates() {
        // Styles the waiting message before startDialog shows it. Both callbacks dismiss that
        // dialog before doing anything else.
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.getAllStates;
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setStatesResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Tools.volleyError(error, context);
                    }
                }
        ) {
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
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Allows a 10000 ms timeout and 1 retry. With a backoff multiplier of 1.0, Volley adds the
        // current timeout to itself before the retry, so the attempts wait 10000 ms and then 20000
        // ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestQueue.add(postRequest);
    }

    private void setStatesResponse(String response) {
        try {
            // The body's "response" field is read as text and parsed again as JSON, so it works
            // whether the server sends a nested object or an encoded string. "data" is handled the
            // same way later.
            JSONObject partJson = new JSONObject(response);
            String json_resp = partJson.getString("response");
            JSONObject jsonObject = new JSONObject(json_resp);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("message");
            // "unauthorized" and "fail" only show the server message. Any status not listed here
            // changes nothing.
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("success")) {
                String user_resp = jsonObject.getString("data");
                JSONObject object = new JSONObject(user_resp);
                JSONArray array = object.getJSONArray("user");

                // The list is rebuilt with the placeholder at index 0 and the server entries after
                // it in order. Spinner position p therefore maps to array element p-1; for
                // example, [{"id":"5"}] makes position 1 give stateId 5.
                statesList.clear();
                States states = new States();
                states.setName(getResources().getString(R.string.select_state));
                states.setId(0);
                statesList.add(0, states);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject statesObject = array.getJSONObject(i);

                    int idInt = 0;
                    String nameValue = Constants.NA;

                    // An id that is absent or null becomes 0, the same value as the placeholder,
                    // and a missing state_name becomes Constants.NA.
                    if (statesObject.has("id") && !statesObject.isNull("id")) {
                        idInt = Integer.parseInt(statesObject.getString("id"));
                    }

                    if (statesObject.has("state_name") && !statesObject.isNull("state_name")) {
                        nameValue = statesObject.getString("state_name");
                    }

                    States states1 = new States();
                    states1.setId(idInt);
                    states1.setName(nameValue);
                    statesList.add(states1);
                }

                statesArrayAdapter.notifyDataSetChanged();
                // Selects the saved state by name. When that changes the selected position, the
                // state listener fires and loads that state's cities, which chains straight into
                // getCities.
                spnState.setSelection(setSelection(spnState, new PrefManager(context).getState()));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stateId parameter, not the field, is captured by getParams, so each request sends the
     * state it was made for.
     */
    private void getCities(final int stateId) {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.getAllCityByState;
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setCitiesResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Tools.volleyError(error, context);
                    }
                }
        ) {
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
                // Sent as a decimal string, for example state 5 becomes "5".
                params.put("state_id", String.valueOf(stateId));
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // Uses the same 10000 ms timeout and single retry as the states request.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestQueue.add(postRequest);
    }

    private void setCitiesResponse(String response) {
        try {
            JSONObject partJson = new JSONObject(response);
            String json_resp = partJson.getString("response");
            JSONObject jsonObject = new JSONObject(json_resp);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("message");
            // Besides "unauthorized" and "fail", this response also treats "parameters_missing" as
            // an error to show.
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("success")) {
                String user_resp = jsonObject.getString("data");
                JSONObject object = new JSONObject(user_resp);
                JSONArray array = object.getJSONArray("user");

                // The cleared list starts with the placeholder, which lands at index 0 because the
                // list is empty. Server cities follow, with missing ids set to 0 and missing names
                // set to Constants.NA.
                citiesList.clear();
                Cities cities = new Cities();
                cities.setName(getResources().getString(R.string.select_city));
                cities.setId(0);
                citiesList.add(cities);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject citiesObject = array.getJSONObject(i);

                    int idInt = 0;
                    String nameValue = Constants.NA;

                    if (citiesObject.has("id") && !citiesObject.isNull("id")) {
                        idInt = Integer.parseInt(citiesObject.getString("id"));
                    }

                    if (citiesObject.has("city_name") && !citiesObject.isNull("city_name")) {
                        nameValue = citiesObject.getString("city_name");
                    }

                    Cities cities1 = new Cities();
                    cities1.setId(idInt);
                    cities1.setName(nameValue);
                    citiesList.add(cities1);
                }

                citiesArrayAdapter.notifyDataSetChanged();
                // Restores the saved city by name. With no match, setSelection returns -1 and the
                // placeholder is shown, as no city of this state is chosen yet.
                spnCity.setSelection(Math.max(setSelection(spnCity, new PrefManager(context).getCity()), 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBrands() {
        // Follows the same pattern as getStates: a styled waiting dialog, the Auth-Key headers and
        // a language parameter, with the response going to setBrandsResponse.
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL + Constants.getAllBrands;
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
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
                }
        ) {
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
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };

        // A 3000 ms timeout with 1 retry and multiplier 1.0 gives attempts of 3000 ms and then
        // 6000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        requestQueue.add(postRequest);
    }

    private void setBrandsResponse(String response) {
        try {
            JSONObject partJson = new JSONObject(response);
            String json_resp = partJson.getString("response");
            JSONObject jsonObject = new JSONObject(json_resp);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("message");
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("success")) {
                String user_resp = jsonObject.getString("data");
                JSONObject object = new JSONObject(user_resp);
                JSONArray array = object.getJSONArray("user");

                // Rebuilds brandsList with a placeholder whose id and manufacturer id are both 0.
                // Each server brand reads id, tbm_mfr_id and tbm_brand_name, falling back to 0, 0
                // and Constants.NA.
                brandsList.clear();
                Brands brands = new Brands();
                brands.setName(getResources().getString(R.string.select_brand));
                brands.setId(0);
                brands.setManufacturerId(0);
                brandsList.add(0, brands);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject brandObject = array.getJSONObject(i);

                    int idInt = 0;
                    int mfrInt = 0;
                    String nameValue = Constants.NA;

                    if (brandObject.has("id") && !brandObject.isNull("id")) {
                        idInt = Integer.parseInt(brandObject.getString("id"));
                    }

                    if(brandObject.has("tbm_mfr_id") && !brandObject.isNull("tbm_mfr_id"))
                    {
                        mfrInt = Integer.parseInt(brandObject.getString("tbm_mfr_id"));
                    }

                    if (brandObject.has("tbm_brand_name") && !brandObject.isNull("tbm_brand_name")) {
                        nameValue = brandObject.getString("tbm_brand_name");
                    }

                    Brands brands1 = new Brands();
                    brands1.setId(idInt);
                    brands1.setManufacturerId(mfrInt);
                    brands1.setName(nameValue);
                    brandsList.add(brands1);
                }

                brandsArrayAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one message:
     * address, state, city, date, time, time window, requirement, then service type. A position of
     * 0 or less covers both the placeholder and no selection at all.
     */
    private boolean validate() {
        // Relies on onResume having written the choose_address string into tvAddress when no
        // address is saved.
        if(tvAddress.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.choose_address)))
        {
            Tools.toast(context, getString(R.string.error_please_choose_address));
            return false;
        }
        else if (spnState.getSelectedItemPosition() <= 0) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_state));
            return false;
        } else if (spnCity.getSelectedItemPosition() <= 0) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_city));
            return false;
        }
        else if (Tools.isEmpty(etPreferredDate)) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_date));
            return false;
        } else if (Tools.isEmpty(etPreferredTime)) {
            Tools.toast(context, getResources().getString(R.string.error_please_select_time));
            return false;
        }
        else if(!isTimeWithinInterval(Tools.get12hrto24hr(etPreferredTime.getText().toString().trim()), Constants.startTime, Constants.endTime))
        {
            Tools.longToast(context,getResources().getString(R.string.error_time_validation));
            return false;
        }
        else if (etRequirement.getText().toString().trim().length() < 3) {
            // Unlike the other checks, which toast, this one puts the error on the input layout,
            // moves focus there and turns on live checking in the TextWatcher.
            setSpan(getResources().getString(R.string.error_please_enter_requirements));
            tiRequirement.setError(spannableString);
            tiRequirement.requestFocus();
            checkRequirement = true;
            return false;
        } else if (serviceType.equalsIgnoreCase("")) {
            Tools.toast(context, getString(R.string.error_please_select_service_type));
            return false;
        }

        return true;
    }

    // Checks whether checkingTime lies strictly between startTime and endTime (all "HH:mm:ss")
    public static boolean isTimeWithinInterval(String checkingTime, String startTime, String endTime)
    {
        boolean timeIsWithinInterval = false;
        try
        {
            // The pattern requires seconds, so text such as "10:30" fails to parse and the method
            // returns false. All three values are parsed onto the same base date, so only the time
            // of day is compared.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date startDate = sdf.parse(startTime);
            Date endDate = sdf.parse(endTime);
            Date whatTimeToCheck = sdf.parse(checkingTime);

            // Both comparisons are strict. With an example window from "09:00:00" to "18:00:00",
            // the value "09:00:00" gives false and "09:00:01" gives true. A window whose start is
            // later than its end can never contain a time.
            if(startDate.before(whatTimeToCheck) && endDate.after(whatTimeToCheck))
            {
                timeIsWithinInterval = true;
            }
            else
            {
                timeIsWithinInterval = false;
            }
            Log.e(TAG, "isTimeWith_in_Interval: "+timeIsWithinInterval);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return timeIsWithinInterval;
    }

    /**
     * Shown only on the open path. Yes closes the dialog and posts the booking, and No just closes
     * it.
     */
    private void confirmDialog() {
        setSpan(getResources().getString(R.string.confirm_dialog));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        bookCustomService();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void proceed() {
        // The dedicated path sends nothing to the server here. It passes the form as string
        // extras, and INTENT_KEY_MESSAGE tells the next screen which screen sent it.
        Intent intent = new Intent(context, ServiceProvidersActivity.class);
        intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS);
        intent.putExtra("name", new PrefManager(context).getUserName());
        intent.putExtra("mobile", new PrefManager(context).getUserMobile());
        intent.putExtra("address", new PrefManager(context).getUserAddress());
        intent.putExtra("state_id", String.valueOf(stateId));
        intent.putExtra("city_id", String.valueOf(cityId));
        // brand_id is always passed as an empty string on this path.
        intent.putExtra("brand_id", "");
        intent.putExtra("service_id", String.valueOf(serviceId));
        // The date and time are passed as displayed, unlike bookCustomService, which converts them
        // with Tools.getyyyyMMdd and Tools.get12hrto24hr.
        intent.putExtra("date", etPreferredDate.getText().toString().trim());
        intent.putExtra("time", etPreferredTime.getText().toString().trim());
        intent.putExtra("requirement", etRequirement.getText().toString().trim());
        intent.putExtra("service_type", serviceType);
        intent.putExtra("customer_gst_number", gstNumber);
        intent.putExtra("business_details", businessDetails);
        startActivity(intent);
    }

    private void bookCustomService() {
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue = MySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        // Posts the booking. The parameters are read from the form and preferences when Volley
        // builds the body, after confirmDialog's Yes.
        String URL = Constants.MAIN_URL + Constants.addCustomServiceRequests;
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e(TAG, "onResponse: " + response);
                        setResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Tools.volleyError(error, context);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("language", new PrefManager(context).getLanguage());
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("name", new PrefManager(context).getUserName());
                params.put("mobile", new PrefManager(context).getUserMobile());
                params.put("address", new PrefManager(context).getUserAddress());
                params.put("state_id", String.valueOf(stateId));
                params.put("city_id", String.valueOf(cityId));
                params.put("service_id", String.valueOf(serviceId));
                // The requirement is sent trimmed, so validate's three-character minimum applies
                // to exactly what the server receives.
                params.put("requirement", etRequirement.getText().toString().trim());
                params.put("service_date", Tools.getyyyyMMdd(etPreferredDate.getText().toString().trim()));
                params.put("service_time", Tools.get12hrto24hr(etPreferredTime.getText().toString().trim()));
                // No provider is chosen on this path, so the provider and payment fields are sent
                // as fixed values: empty ids and modes and "0" amounts.
                params.put("service_provider_id", "");
                params.put("amount", "0");
                // Maps the type to the server code: "2" for open and "1" for dedicated. Only open
                // reaches this request through onClick.
                if (serviceType.equalsIgnoreCase("open")) {
                    params.put("service_type", "2");
                } else if (serviceType.equalsIgnoreCase("dedicated")) {
                    params.put("service_type", "1");
                }
                params.put("google_address", new PrefManager(context).getCustomerAddress());
                params.put("latitude", new PrefManager(context).getCustomerLat());
                params.put("longitude", new PrefManager(context).getCustomerLon());
                params.put("payment_id", "");
                params.put("actual_bill", "0");
                params.put("paymentMode", "");
                params.put("customer_gst_number", gstNumber);
                params.put("business_details", businessDetails);
                Log.e(TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                // The header carries the user's token as Auth-Token instead of the Auth-Key used
                // by the lookup requests.
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                return headers;
            }
        };

        // 0 retries means Volley sends the booking once and never repeats it itself.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0f));
        requestQueue.add(postRequest);
    }

    private void setResponse(String response) {
        try {
            JSONObject partJson = new JSONObject(response);
            String json_resp = partJson.getString("response");
            JSONObject jsonObject = new JSONObject(json_resp);
            String status = jsonObject.getString("status");
            String msg = jsonObject.getString("message");

            // "unauthorized", "parameters_missing" and "fail" show the server message and keep the
            // form open with its contents.
            if (status.equalsIgnoreCase("unauthorized")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("parameters_missing")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("fail")) {
                Tools.longToast(context, msg);
            } else if (status.equalsIgnoreCase("success")) {
                // On success, the message is shown and MainActivity1 starts in a new task with the
                // old task cleared, so back cannot return to this form.
                Tools.longToast(context, msg);
                Intent intent = new Intent(context, MainActivity1.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search that compares each item's toString(), which is also the text ArrayAdapter
     * displays, with value, ignoring case. It returns the first matching index, or -1 when nothing
     * matches or value is null. For example, items [placeholder, "A", "B"] with value "b" give 2.
     */
    private int setSelection(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                return i;
            }
        }

        return -1;
    }

    private void setSpan(String value) {
        // Applies the typeface span across the whole string, from 0 to its length. The result
        // replaces spannableString for the next dialog or error.
        spannableString = new SpannableString(value);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startDialog() {
        // ProgressDialog.show builds and shows a new indeterminate, non-cancelable dialog with
        // spannableString as its message. The field then refers to that shown dialog rather than
        // to the one made on this line.
        progressDialog = new ProgressDialog(context);
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity's window goes away, for
        // example when a request is pending during destruction.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {
        // Any call to isFinishing, from this class or the framework, dismisses a showing progress
        // dialog as a side effect.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.isFinishing();
    }

    @Override
    public void onBackPressed() {
        // The second press within the window finishes the screen. For example, presses at 0 ms and
        // 1500 ms exit, while presses at 0 ms and 2500 ms just show the toast twice.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(context, getResources().getString(R.string.please_click_back_again_to_exit), Toast.LENGTH_SHORT).show();
        // The Handler is created on the calling thread, the main thread here, so the reset runs on
        // the UI thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it also needs two presses within
        // 2000 ms to leave.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
