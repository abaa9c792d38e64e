/*
 * Shows the profile values stored in PrefManager under a white toolbar with an up arrow. onCreate
 * only builds the toolbar and binds the four text views. onResume fills those views, so the views
 * must already be bound before the first resume. The up arrow is routed to the back action, which
 * closes the screen.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;

/**
 * Shows the profile kept in PrefManager: name, mobile, email and address.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and written only in onResume; each view shows one PrefManager value.
     */
    private TextView tvName, tvMobile, tvEmail, tvProfileAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_profile));
        // Shows the up arrow; a press on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName = findViewById(R.id.tvName);
        tvMobile = findViewById(R.id.tvMobile);
        tvEmail = findViewById(R.id.tvEmail);
        tvProfileAddress = findViewById(R.id.tvProfileAddress);
    }

    /**
     * Read on every return, so changes saved by EditProfileActivity show at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new PrefManager is built on every resume, and no profile value is kept in a field
        // between resumes.
        PrefManager prefManager = new PrefManager(this);
        tvName.setText(prefManager.getUserName());
        tvMobile.setText(prefManager.getUserMobile());
        tvEmail.setText(prefManager.getUserEmail());
        tvProfileAddress.setText(prefManager.getUserAddress());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key. Any other item goes to the default handling, and
        // its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
