/*
 * Fetches and shows the technician's last reported position for one request. onCreate builds the
 * toolbar and views and asks for the map asynchronously. It then reads the intent, shows the
 * technician's name and number at once and posts a Volley request with the request id and type.
 * The server answer and onMapReady can arrive in either order, and both call showMarker, which
 * draws only once technicianLocation and mMap are both set. A network error, a non-success status
 * or unparsable JSON hides the map and shows the no-location layout instead.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.InstallationRequests;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceRequests;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the technician assigned to an installation or service request and the technician's last
 * reported location as a map marker. The intent flag tells which request "data" holds.
 */
public class TrackTechnicianActivity1 extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "TrackTechnician";

    /**
     * The activity itself, kept in a field for the Volley callbacks and overrides, where "this"
     * means the anonymous request object.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView tvTechnicianName, tvTechnicianNumber;
    /**
     * Only one of the two is shown at a time: showMarker shows lytMap, and showNoLocation shows
     * lyt_no_connection.
     */
    private LinearLayout lytMap, lyt_no_connection;

    /**
     * Null until onMapReady runs; showMarker returns early while it is null.
     */
    private GoogleMap mMap;
    /**
     * Set once the server has answered with a location; the marker is placed when both this and
     * the map are ready, whichever comes last.
     */
    private LatLng technicianLocation;
    /**
     * Used as the marker title; it stays empty until showTechnician runs.
     */
    private String technicianName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_technician1);

        context = this;
        setToolBar();

        tvTechnicianName = findViewById(R.id.tvTechnicianName);
        tvTechnicianNumber = findViewById(R.id.tvTechnicianNumber);
        lytMap = findViewById(R.id.lytMap);
        lyt_no_connection = findViewById(R.id.lyt_no_connection);

        // getMapAsync returns at once, and onMapReady runs later on the main thread, either before
        // or after the location response.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Runs after the views are bound, because showTechnician writes to the name and number
        // views.
        getIntentData();
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_track_technician));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Request type "1" is an installation and "2" a service, as in the track request screen.
     */
    private void getIntentData() {
        // A flag matching neither branch leaves the technician views as laid out and sends no
        // request, so no marker is ever drawn.
        String flag = getIntent().getStringExtra(IntentFlags.INTENT_KEY_MESSAGE);
        if (IntentFlags.INSTALLATION_DETAILS_TO_TRACK_TECHNICIAN.equalsIgnoreCase(flag)) {
            InstallationRequests installationRequests = (InstallationRequests) getIntent().getSerializableExtra("data");
            // The name and number come from the request object passed in, so they appear before
            // the server answers.
            showTechnician(installationRequests.getTechnicianName(), installationRequests.getTechnicianNumber());
            getData(installationRequests.getId(), "1");
        } else if (IntentFlags.SERVICE_DETAILS_TO_TRACK_TECHNICIAN.equalsIgnoreCase(flag)) {
            ServiceRequests serviceRequests = (ServiceRequests) getIntent().getSerializableExtra("data");
            showTechnician(serviceRequests.getTechnicianName(), serviceRequests.getTechnicianNumber());
            getData(serviceRequests.getId(), "2");
        }
    }

    private void showTechnician(String name, String number) {
        technicianName = name;
        // For a name "A", the view reads the technician_name label, then " : ", then "A".
        tvTechnicianName.setText(getResources().getString(R.string.technician_name) + " : " + name);
        tvTechnicianNumber.setText(getResources().getString(R.string.technician_number) + " : " + number);
    }

    /**
     * Call API for the technician's last reported location
     */
    private void getData(final int request_id, final String request_type) {
        // The queue comes from MySingleton, built with the application context rather than the
        // activity.
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
        String url = Constants.MAIN_URL + Constants.getTechnicianLocation;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the map is hidden first, then Tools reports the error.
                showNoLocation();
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
                // For example, service request 42 sends request_id "42" and request_type "2",
                // together with the stored user id and language.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("request_id", String.valueOf(request_id));
                params.put("request_type", request_type);
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Expects {"response":{"status","message","data":{"lat","lon"}}}; the coordinates may be
     * numbers or numeric strings.
     */
    private void setResponse(String response) {
        try {
            // A missing "response", "status" or "message" key throws JSONException, which is
            // handled below.
            JSONObject jObject = new JSONObject(response).getJSONObject("response");
            String status = jObject.getString("status");
            String msg = jObject.getString("message");
            if (status.equalsIgnoreCase("success")) {
                JSONObject data = jObject.getJSONObject("data");
                // getString returns a numeric JSON value as its text, so both 12.97 and "12.97"
                // reach parseDouble as "12.97".
                technicianLocation = new LatLng(Double.parseDouble(data.getString("lat")), Double.parseDouble(data.getString("lon")));
                // If the map is not ready yet, this call returns at the guard, and onMapReady
                // draws the marker later.
                showMarker();
            } else {
                // "fail" (no location reported yet), "unauthorized" or "parameter_missing"
                showNoLocation();
                Tools.longToast(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is shown the same way as a missing location.
            showNoLocation();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If the location came first, the marker is drawn now; otherwise this call returns at the
        // guard.
        showMarker();
    }

    private void showMarker() {
        // Both inputs arrive asynchronously, so this guard lets either caller run first. Whichever
        // of onMapReady and setResponse comes second does the drawing.
        if (mMap == null || technicianLocation == null) {
            return;
        }
        lyt_no_connection.setVisibility(View.GONE);
        lytMap.setVisibility(View.VISIBLE);
        // Centres the camera on the technician at zoom level 14 before the marker is added.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(technicianLocation, 14f));
        // Each call adds a new marker. With one response per screen, the guard above lets this run
        // only once.
        mMap.addMarker(new MarkerOptions().position(technicianLocation).title(technicianName));
    }

    private void showNoLocation() {
        lytMap.setVisibility(View.GONE);
        lyt_no_connection.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key; any other item falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
