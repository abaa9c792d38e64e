/*
 * Lets a signed-in customer send a subject and a description as a query. Tapping submit runs
 * validate, which marks the first empty field and turns on that field's live text check. Only when
 * both fields pass does askQuery show a blocking progress dialog and POST the trimmed text with
 * the stored user id, token and language. setResponse reads the nested status and toasts the
 * server message; on success it saves a modified flag in preferences and closes the screen.
 * setSpan fills one shared styled string that the error labels and the dialog message both read,
 * so it must run right before each use.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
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
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class AskQueryActivity extends AppCompatActivity {

    private static final String TAG = "AskQueryActivity";
    private Context context;

    private Typeface typeface;
    private String font;

    /**
     * Shared output of setSpan. Every setError call and startDialog read it, so it holds whatever
     * the last setSpan call wrote.
     */
    private SpannableString spannableString;
    private ProgressDialog progressDialog;

    private Toolbar toolbar;

    private TextInputLayout tiSubject, tiDescription;

    private TextInputEditText etSubject, etDescription;

    private AppCompatButton btnSubmit;

    /**
     * Both start false, so no error appears while typing before the first submit. validate sets
     * one to true when that field is found empty, and nothing resets it, so live checking stays on
     * for that field from then on.
     */
    private boolean checkSubject = false, checkDescription = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_query);

        // Kept so the anonymous listeners and request callbacks below can reach the activity as a
        // Context.
        this.context = this;

        // init
        init();

        // toolbar
        setToolBar();
    }

    // init
    private void init() {
        // typeface is the loaded font for error and dialog spans; font holds String.valueOf of
        // that same Typeface, and both go to CustomTypefaceSpan.
        this.typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        this.font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        this.tiSubject = findViewById(R.id.tiSubject);
        this.tiDescription = findViewById(R.id.tiDescription);

        this.etSubject = findViewById(R.id.etSubject);
        this.etDescription = findViewById(R.id.etDescription);

        this.btnSubmit = findViewById(R.id.btnSubmit);

        // listeners
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // askQuery runs only when validate returns true, so the request is never sent with
                // a field that validate finds empty.
                if (validate()) {
                    askQuery();
                }
            }
        });

        etSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The live check needs at least three characters after trimming. For example, "ab"
                // keeps the error shown, "abc" clears it, and "  a  " counts as one character.
                if (checkSubject) {
                    if (etSubject.getText().toString().trim().length()>=3) {
                        tiSubject.setError(null);
                    } else {
                        setSpan(getResources().getString(R.string.error_please_enter_subject));
                        tiSubject.setError(spannableString);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the description: three trimmed characters clear the error, fewer
                // set it again.
                if (checkDescription) {
                    if (etDescription.getText().toString().trim().length()>=3) {
                        tiDescription.setError(null);
                    } else {
                        setSpan(getResources().getString(R.string.error_please_enter_description));
                        tiDescription.setError(spannableString);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    // toolbar
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_ask_query));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // validate
    private boolean validate() {
        // Checks stop at the first empty field, so the description is checked only once the
        // subject passes, and focus moves to the failing field.
        if (Tools.isEmpty(etSubject)) {
            setSpan(getResources().getString(R.string.error_please_enter_subject));
            tiSubject.setError(spannableString);
            tiSubject.requestFocus();
            checkSubject = true;
            return false;
        }

        if (Tools.isEmpty(etDescription)) {
            setSpan(getResources().getString(R.string.error_please_enter_description));
            tiDescription.setError(spannableString);
            tiDescription.requestFocus();
            checkDescription = true;
            return false;
        }

        return true;
    }

    // ask query
    private void askQuery() {
        // The shared span must hold the wait text before startDialog reads it as the dialog
        // message.
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();
        RequestQueue requestQueue;

        requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String URL = Constants.MAIN_URL+Constants.addQuery;
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: "+response );
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Tools.volleyError(error, context);
            }
        }) {
            // The token is read from PrefManager each time Volley asks for headers, alongside a
            // fixed client-service value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Client-Service", "frontend-client");
                PrefManager pref = new PrefManager(context);
                headers.put("Auth-Token", pref.getUserToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                PrefManager pref = new PrefManager(context);
                params.put("user_id", pref.getUserId());
                params.put("subject", etSubject.getText().toString().trim());
                params.put("query", etDescription.getText().toString().trim());
                params.put("language", pref.getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // 10-second timeout, zero retries, backoff multiplier 1.0. A slow server yields one
        // timeout error after about 10 seconds, and onErrorResponse then dismisses the dialog.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        requestQueue.add(request);
    }

    // set response
    private void setResponse(String response) {
        try {
            // The body's "response" value is parsed again as a JSON object, so it can be either a
            // nested object or a string holding JSON. A missing status or message throws and ends
            // parsing.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("response"));
            String status = jsonObject1.getString("status");
            String message = jsonObject1.getString("message");

            // The three error statuses only toast the message and leave the form filled in so the
            // user can resubmit. A status matching none of the four does nothing at all.
            if(status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context, message);
            } else if(status.equalsIgnoreCase("parameter_missing")){
                Tools.longToast(context, message);
            } else if(status.equalsIgnoreCase("fail")){
                Tools.longToast(context, message);
            } else if(status.equalsIgnoreCase("success")){
                Tools.longToast(context, message);
                // On success the modified flag is saved to preferences before the screen closes.
                PrefManager pref = new PrefManager(context);
                pref.saveIsModified(true);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // spannable string
    private void setSpan(String string) {
        spannableString = new SpannableString(string);
        // The span covers the whole text, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps it
        // from growing when text is inserted at either edge.
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0,
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // start dialog
    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        // Arguments: no title, the shared span as the message, indeterminate, and not cancelable,
        // so back presses and outside taps can't close it; only the response or error callback
        // does. The instance built on the line above is replaced by this one.
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog still shown for a pending request from outliving the
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isFinishing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        return super.isFinishing();
    }

    // onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in setToolBar, acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
