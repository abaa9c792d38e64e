/*
 * Loads a page into an embedded WebView under a white toolbar whose title depends on the "flag"
 * extra. The "url" and "flag" extras are read before the toolbar is built. The up arrow closes the
 * screen the same way the back key does.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;

/**
 * Shows one of the app's web pages. Extras: "url" (the page) and "flag" (which page, for the
 * title: IntentFlags.ABOUT_US, CONTACT_US or termsAndConditions).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent().getStringExtra("url");
        String flag = getIntent().getStringExtra("flag");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Flags are compared ignoring case. A null or unknown flag matches none of the branches,
        // because equalsIgnoreCase returns false for null, so the action bar keeps its default
        // title.
        if (IntentFlags.ABOUT_US.equalsIgnoreCase(flag)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.title_about_us));
        } else if (IntentFlags.CONTACT_US.equalsIgnoreCase(flag)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.title_contact_us));
        } else if (IntentFlags.termsAndConditions.equalsIgnoreCase(flag)) {
            getSupportActionBar().setTitle(getResources().getString(R.string.title_terms_and_conditions));
        }

        WebView webView = findViewById(R.id.webView);
        // Links inside the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The client is set before loading, so navigation from the first page already stays inside
        // this WebView.
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
