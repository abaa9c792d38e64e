package com.evvotra.mistrichacha_customer.service_app.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.evvotra.mistrichacha_customer.R;

/**
 * Shows one image full screen. "data" is an image URL or a local file path; Glide loads either.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        ImageView ivFullImage = findViewById(R.id.ivFullImage);
        Glide.with(this)
                .load(getIntent().getStringExtra("data"))
                .placeholder(R.drawable.icon_image_placeholder)
                .error(R.drawable.icon_image_placeholder)
                .into(ivFullImage);
    }
}
