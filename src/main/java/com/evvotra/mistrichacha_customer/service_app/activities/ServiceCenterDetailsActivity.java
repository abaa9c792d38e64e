/*
 * Shows the details of one service centre passed in the launching intent and lets the user call it
 * or get directions to it. onCreate sets up the toolbar, binds the views and click listeners in
 * init, then getIntentData reads the serialized ServiceCenters under "data" and fills the text
 * fields. Both listeners read serviceCenters, which only getIntentData sets, so they depend on
 * that extra being present.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceCenters;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;

import java.util.Locale;

public class ServiceCenterDetailsActivity extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    /**
     * Null until getIntentData reads it, and null if the intent has no extras or no "data" entry.
     */
    private ServiceCenters serviceCenters;

    private TextView tvAuthority, tvCenterName, tvContact, tvBrand, tvCompany, tvState, tvCity, tvAddress;
    private ImageView ivCall, ivDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_center_details);

        context = this;

        setToolBar();

        init();

        getIntentData();

    }

    private void setToolBar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_service_center_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void init() {

        tvAuthority = findViewById(R.id.tvAuthority);
        tvCenterName = findViewById(R.id.tvCenterName);
        tvContact = findViewById(R.id.tvContact);
        tvBrand = findViewById(R.id.tvBrand);
        tvCompany = findViewById(R.id.tvCompany);
        tvState = findViewById(R.id.tvState);
        tvCity = findViewById(R.id.tvCity);
        tvAddress = findViewById(R.id.tvAddress);

        ivCall = findViewById(R.id.ivCall);
        ivDirection = findViewById(R.id.ivDirection);

        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dials only when the contact is neither empty nor NA. ACTION_DIAL opens the
                // dialer with the number filled in but does not place the call; an exception from
                // startActivity, such as having no dialer app, is caught and printed.
                if (!serviceCenters.getContact().equalsIgnoreCase("") &&
                        !serviceCenters.getContact().equalsIgnoreCase(Constants.NA)) {

                    try {

                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + serviceCenters.getContact()));
                        startActivity(callIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        ivDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Directions are offered unless both coordinates are 0; one non-zero
                    // coordinate is enough. Locale.ENGLISH keeps the decimal point as a dot under
                    // any device locale, and %f prints six decimals, so latitude 28.61 appears as
                    // 28.610000; the centre name in parentheses labels the destination.
                    if (serviceCenters.getLatitude() != 0 || serviceCenters.getLongitude() != 0) {

                        String mapsUrl = "";
                        mapsUrl = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
                                serviceCenters.getLatitude(), serviceCenters.getLongitude(), serviceCenters.getCenterName());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(mapsUrl));
                        // Restricts the intent to the Google Maps app; if it is not installed,
                        // startActivity throws and the catch below prints the error.
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void getIntentData() {

        if (getIntent().getExtras() != null) {
            serviceCenters = (ServiceCenters) getIntent().getSerializableExtra("data");

            if (serviceCenters != null) {
                try {

                    tvAuthority.setText(serviceCenters.getAuthority());
                    tvCenterName.setText(serviceCenters.getCenterName());
                    tvContact.setText(serviceCenters.getContact());
                    tvBrand.setText(serviceCenters.getBrandName());
                    tvCompany.setText(serviceCenters.getCompanyName());
                    tvState.setText(serviceCenters.getState());
                    tvCity.setText(serviceCenters.getCity());
                    // Address and pincode are joined with a comma and space, so address "A" with
                    // pincode "B" shows as "A, B".
                    tvAddress.setText(serviceCenters.getAddress() + ", " + serviceCenters.getPincode());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
