/*
 * Hosts the service side's tab navigation. Both the bottom navigation listener and the first start
 * go through showTab, which maps a menu id to a new fragment, sets the toolbar title from the item
 * and replaces frame_container. selectTab lets other code change tabs through setSelectedItemId,
 * which reaches showTab through the listener. The toolbar menu opens the notifications and
 * messages screens.
 */
package com.evvotra.mistrichacha_customer.service_app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.fragments.HomeFragment1;
import com.evvotra.mistrichacha_customer.service_app.fragments.InboxFragment;
import com.evvotra.mistrichacha_customer.service_app.fragments.InstallationsFragment;
import com.evvotra.mistrichacha_customer.service_app.fragments.MoreFragment;
import com.evvotra.mistrichacha_customer.service_app.fragments.ServicesFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Home of the service side: a toolbar with Notifications and Messages, and bottom navigation over
 * Home, Services, Installations, Inbox and More. Each tab shows a new fragment in frame_container.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Holds this activity, used as the Intent source in onOptionsItemSelected.
     */
    private Context context;
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The listener's return value decides whether the tapped item becomes selected; showTab
        // returns false only for ids it does not know.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return showTab(item);
            }
        });

        // The system restores the shown fragment itself after a configuration change.
        if (savedInstanceState == null) {
            // showTab is called directly here, so the Home fragment and its title are set without
            // going through the listener.
            showTab(bottomNavigationView.getMenu().findItem(R.id.navigation_home));
        } else {
            // Only the title must be set again after recreation; it is read from the menu item
            // that the navigation view reports as selected.
            getSupportActionBar().setTitle(bottomNavigationView.getMenu().findItem(bottomNavigationView.getSelectedItemId()).getTitle());
        }
    }

    /**
     * Selects a bottom navigation tab by its menu id, e.g. R.id.navigation_installations or
     * R.id.navigation_services, as if the user tapped it.
     */
    public void selectTab(int itemId) {
        // Changing the selection notifies the listener set in onCreate, so the fragment and title
        // change as for a tap.
        bottomNavigationView.setSelectedItemId(itemId);
    }

    private boolean showTab(MenuItem item) {
        // Every selection builds a new fragment instance, so a tab does not keep its earlier state
        // when the user switches back to it.
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.navigation_home:
                fragment = new HomeFragment1();
                break;
            case R.id.navigation_services:
                fragment = new ServicesFragment();
                break;
            case R.id.navigation_installations:
                fragment = new InstallationsFragment();
                break;
            case R.id.navigation_inbox:
                fragment = new InboxFragment();
                break;
            case R.id.navigation_more:
                fragment = new MoreFragment();
                break;
            default:
                // An unknown id makes no transaction and leaves both the title and the selection
                // unchanged.
                return false;
        }
        getSupportActionBar().setTitle(item.getTitle());
        // Replacing without a back stack entry means Back leaves the activity instead of returning
        // to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar, menu);
        // Returning true makes the inflated Notifications and Messages actions appear in the
        // toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notifications:
                startActivity(new Intent(context, NotificationsActivity.class));
                return true;
            case R.id.action_messages:
                startActivity(new Intent(context, InboxActivity.class));
                return true;
            default:
                // Other items, including any the superclass adds, go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
