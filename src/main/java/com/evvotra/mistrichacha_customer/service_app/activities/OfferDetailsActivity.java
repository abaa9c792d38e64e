/*
 * Displays the offer passed in the launching intent. onCreate sets up a white toolbar with an up
 * arrow and reads the Serializable extra "data" as a Sliders object. It then fills the image
 * through Glide, using one placeholder both while loading and on failure, followed by the title
 * and the description.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.Sliders;

/**
 * Shows one home slider offer ("data", a Sliders): its image, title and description.
 */
public class OfferDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_offer_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Callers must put a Sliders under "data"; the reads below call it without a null check.
        Sliders sliders = (Sliders) getIntent().getSerializableExtra("data");
        ImageView ivOfferImage = findViewById(R.id.ivOfferImage);
        TextView tvOfferTitle = findViewById(R.id.tvOfferTitle);
        TextView tvOfferDescription = findViewById(R.id.tvOfferDescription);

        // Setting the same drawable for error means a failed load shows the placeholder rather
        // than an empty view.
        Glide.with(this)
                .load(sliders.getImageUrl())
                .placeholder(R.drawable.icon_image_placeholder)
                .error(R.drawable.icon_image_placeholder)
                .into(ivOfferImage);
        tvOfferTitle.setText(sliders.getTitle());
        tvOfferDescription.setText(sliders.getDescription());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back and returns to the screen that opened the offer.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
