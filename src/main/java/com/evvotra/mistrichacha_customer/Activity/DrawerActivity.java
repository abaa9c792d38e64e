/*
 * Acts as the landing screen. A navigation drawer switches between the home views, the wholesale
 * fragment and two other activities. onCreate wires the drawer toggle and the four drawer entries
 * to onClick, sets up the two horizontal lists, then starts getHomeCategories and getHomePartners.
 * Each callback attaches its adapter only when the body and its data list are present. showHome
 * and showWholesale share the content frame and lytHome: one removes the fragment and shows
 * lytHome, the other replaces the fragment and hides lytHome. onBackPressed uses whether the frame
 * holds a fragment to choose between them.
 */
package com.evvotra.mistrichacha_customer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Adapter.MainCategoryAdapter;
import com.evvotra.mistrichacha_customer.Adapter.PartnersAdapter;
import com.evvotra.mistrichacha_customer.Fragment.Drawer.WholeSaleNewCat;
import com.evvotra.mistrichacha_customer.Model.HomeCategoriesModel;
import com.evvotra.mistrichacha_customer.Model.HomePartnersModel;
import com.evvotra.mistrichacha_customer.Networkmanager.APIClient;
import com.evvotra.mistrichacha_customer.Networkmanager.APIInterface;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. The drawer opens Home (the category row and the partners strip), Services, Wholesale
 * and Wholesale orders. Wholesale and a category tap show WholeSaleNewCat in the content frame over
 * the home views.
 */
public class DrawerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True until a wholesale category row is tapped; WholesaleCatNewAdapter then shows row 0 as
     * the default selection. Reset each time WholeSaleNewCat is shown, since it loads the first
     * category's subcategories.
     */
    public static boolean firstTime = true;

    private DrawerLayout drawerLayout;
    /**
     * Parent of the home lists; it is toggled rather than removed, so the loaded adapters stay
     * attached while the wholesale fragment is on top.
     */
    private LinearLayout lytHome;
    private RecyclerView recyclerCategories, recyclerPartners;
    private APIInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar was called on the line
        // before.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_drawer));

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; as a drawer listener it
        // animates the icon, and syncState makes the icon match whether the drawer starts open or
        // closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        findViewById(R.id.tvDrawerHome).setOnClickListener(this);
        findViewById(R.id.tvDrawerServices).setOnClickListener(this);
        findViewById(R.id.tvDrawerWholesale).setOnClickListener(this);
        findViewById(R.id.tvDrawerWholesaleOrders).setOnClickListener(this);

        lytHome = findViewById(R.id.lytHome);
        recyclerCategories = findViewById(R.id.recyclerCategories);
        // Horizontal and not reversed, so item 0 is at the start edge; the adapter is attached
        // later, when the response arrives.
        recyclerCategories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerPartners = findViewById(R.id.recyclerPartners);
        recyclerPartners.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The interface is built once from the client current at creation, so this instance keeps
        // using that base URL even if APIClient later rebuilds its client for a new one.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        // Both requests run at the same time and may finish in either order; each fills only its
        // own list, so neither depends on the other.
        getHomeCategories();
        getHomePartners();
    }

    @Override
    public void onClick(View v) {
        // The drawer is closed before any choice, so it is also closed when the user comes back
        // from a started activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (v.getId()) {
            case R.id.tvDrawerHome:
                showHome();
                break;
            case R.id.tvDrawerServices:
                startActivity(new Intent(this, MainActivity1.class));
                break;
            case R.id.tvDrawerWholesale:
                // From the drawer, the fragment gets the source "Wholesale" and row "0", the first
                // category; a home category tap passes "category" and its own position instead.
                showWholesale("Wholesale", "0");
                break;
            case R.id.tvDrawerWholesaleOrders:
                startActivity(new Intent(this, MyWholeSaleOrderPageActivity.class));
                break;
        }
    }

    /**
     * Removes WholeSaleNewCat, if shown, and shows the home views again.
     */
    private void showHome() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            // commit is asynchronous, so the fragment may still be removed after lytHome is
            // already visible; nothing here waits for it.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        lytHome.setVisibility(View.VISIBLE);
    }

    /**
     * Shows WholeSaleNewCat in the content frame; it reads both values with getString.
     */
    private void showWholesale(String fromMenu, String rowIndex) {
        // Set before the new fragment is created, so the flag is already true when its adapter
        // first binds.
        firstTime = true;
        Bundle bundle = new Bundle();
        bundle.putString("fromMenu", fromMenu);
        bundle.putString("rowIndex", rowIndex);
        WholeSaleNewCat fragment = new WholeSaleNewCat();
        fragment.setArguments(bundle);
        // replace swaps out any wholesale fragment already shown, so repeated taps never stack
        // copies. No back stack entry is added, which is why onBackPressed handles the return to
        // Home itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        lytHome.setVisibility(View.GONE);
    }

    private void getHomeCategories() {
        apiInterface.getHomeCategories().enqueue(new Callback<HomeCategoriesModel>() {
            @Override
            public void onResponse(Call<HomeCategoriesModel> call, Response<HomeCategoriesModel> response) {
                HomeCategoriesModel model = response.body();
                // An HTTP error status gives a null body, so error responses end here with no
                // message and the list left empty.
                if (model == null || model.data == null) {
                    return;
                }
                MainCategoryAdapter adapter = new MainCategoryAdapter(model.data, DrawerActivity.this);
                // Set before the adapter is attached: the holders capture the listener when
                // they are created.
                adapter.setOnItemClickListner(new MainCategoryAdapter.OnItemClickListner() {
                    @Override
                    public void onCatClick(int position) {
                        // The adapter position becomes the row index as text; for example, tapping
                        // the third category sends "2".
                        showWholesale("category", String.valueOf(position));
                    }
                });
                recyclerCategories.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<HomeCategoriesModel> call, Throwable t) {
                call.cancel();
                // Network and parsing failures end here; the category list stays empty and only a
                // short toast is shown.
                Toast.makeText(getApplicationContext(), "Could not load categories", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getHomePartners() {
        apiInterface.getHomePartners().enqueue(new Callback<HomePartnersModel>() {
            @Override
            public void onResponse(Call<HomePartnersModel> call, Response<HomePartnersModel> response) {
                HomePartnersModel model = response.body();
                if (model == null || model.data == null) {
                    return;
                }
                // Partner taps are not handled here; the list is display-only as far as this
                // activity is concerned.
                recyclerPartners.setAdapter(new PartnersAdapter(model.data, DrawerActivity.this));
            }

            @Override
            public void onFailure(Call<HomePartnersModel> call, Throwable t) {
                call.cancel();
                Toast.makeText(getApplicationContext(), "Could not load partners", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Back closes the drawer first, then goes from the wholesale view to Home, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }
}
