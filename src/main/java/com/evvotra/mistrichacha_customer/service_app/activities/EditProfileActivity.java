/*
 * Lets the user change the profile stored in PrefManager. onCreate prefills name, email and
 * address from saved values, with the address taken from the customer address. The Save button
 * runs save, which checks the name, writes the trimmed values and closes the screen.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Edits the name, email and address kept in PrefManager. The address is saved both as the profile
 * address and as the customer address that the booking screens read again in onResume.
 */
public class EditProfileActivity extends AppCompatActivity {

    private Context context;
    private TextInputEditText etName, etEmail, etProfileAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        // The action bar is non-null because the toolbar was set as the support action bar just
        // above.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_edit_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etProfileAddress = findViewById(R.id.etProfileAddress);

        PrefManager prefManager = new PrefManager(context);
        etName.setText(prefManager.getUserName());
        etEmail.setText(prefManager.getUserEmail());
        // The field starts from the customer address rather than the profile address, so the user
        // edits the value the booking screens use.
        etProfileAddress.setText(prefManager.getCustomerAddress());

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The name is required; email and address may be left empty. An empty address makes the
     * booking screens ask to choose one.
     */
    private void save() {
        // The check stops before any write, so a save with no name leaves every stored value
        // unchanged.
        if (Tools.isEmpty(etName)) {
            Tools.toast(context, getResources().getString(R.string.error_please_enter_name));
            return;
        }
        // Trimming turns an address of only spaces into an empty one, which the booking screens
        // treat as not chosen.
        String address = etProfileAddress.getText().toString().trim();
        PrefManager prefManager = new PrefManager(context);
        prefManager.saveUserName(etName.getText().toString().trim());
        prefManager.saveUserEmail(etEmail.getText().toString().trim());
        prefManager.saveUserAddress(address);
        // Both keys get the same text, keeping the profile address and the customer address equal
        // after each save.
        prefManager.saveCustomerAddress(address);
        Tools.toast(context, getResources().getString(R.string.profile_saved));
        // Finishing returns to the previous screen, so its onResume runs after the new values are
        // stored.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back and leaves without saving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
