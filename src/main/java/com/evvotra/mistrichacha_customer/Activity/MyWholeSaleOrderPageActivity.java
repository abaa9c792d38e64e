/*
 * Shows the wholesale orders for the user id kept in the session as a vertical list. onCreate
 * wires the toolbar and views, then calls retro, which checks connectivity and asynchronously
 * requests the orders from the server. The response hides the loading shimmer and either shows a
 * no-data background or installs a new adapter. The adapter gets this activity as its
 * RefreshInterface, so it can call RefreshEvent to run the same fetch again.
 */
package com.evvotra.mistrichacha_customer.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.evvotra.mistrichacha_customer.Adapter.WholeSaleOrderAdapter;
import com.evvotra.mistrichacha_customer.Comman.ConnectionDetector;
import com.evvotra.mistrichacha_customer.Comman.SessionManagment;
import com.evvotra.mistrichacha_customer.Interface.RefreshInterface;
import com.evvotra.mistrichacha_customer.Model.WholeSaleOrderModel;
import com.evvotra.mistrichacha_customer.Networkmanager.APIClient;
import com.evvotra.mistrichacha_customer.Networkmanager.APIInterface;
import com.evvotra.mistrichacha_customer.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing RefreshInterface lets the list adapter ask this screen to reload its orders.
 */
public class MyWholeSaleOrderPageActivity extends AppCompatActivity implements RefreshInterface {
    SessionManagment sd;
    ConnectionDetector cd;
    RecyclerView recyclerView;
    APIInterface apiInterface;
    WholeSaleOrderAdapter wholeSaleOrderAdapter;
    /**
     * Started in the layout and hidden once the request either responds or fails.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    LinearLayout llMain;
    CardView cardView;
    TextView pg2_header_footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wholesale_order_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Wholesale orders");
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        cd = new ConnectionDetector(getApplicationContext());
        sd = new SessionManagment(getApplicationContext());
        apiInterface = APIClient.getClient().create(APIInterface.class);
        llMain = findViewById(R.id.llMain);
        cardView = findViewById(R.id.card);
        pg2_header_footer = findViewById(R.id.pg2_header_footer);
        pg2_header_footer.setText("Wholesale Orders");
        cardView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Passes this activity so the adapter built in the response can call back into
        // RefreshEvent.
        retro(this);
    }

    /**
     * The refresh callback is captured by the anonymous Callback and handed to each new adapter.
     */
    private void retro(RefreshInterface refreshInterface) {
        try {
            Log.w("OTAG",sd.getUSER_ID());
            // When offline, only a toast is shown and no request is sent.
            if (!cd.isConnectingToInternet()) {
                Toast.makeText(getApplicationContext(), "Internet connection not available...", Toast.LENGTH_SHORT).show();
            } else {
                // Retrofit runs the call off the main thread and delivers onResponse and onFailure
                // on the Android main thread, so views can be touched there.
                apiInterface.getMyWholesaleOrders(sd.getUSER_ID()).enqueue(new Callback<WholeSaleOrderModel>() {
                    @Override
                    public void onResponse(Call<WholeSaleOrderModel> call, Response<WholeSaleOrderModel> response) {
                        mShimmerViewContainer.stopShimmer();
                        mShimmerViewContainer.setVisibility(View.GONE);
                        WholeSaleOrderModel ordersModel = response.body();
                        // An HTTP error has no body: the screen is left as a failure leaves it.
                        if (ordersModel == null) {
                            return;
                        }
                        // With an empty list, no adapter is set and the layout background shows
                        // the no-data image instead.
                        if (ordersModel.wholesaledata.size() == 0) {
                            llMain.setBackgroundResource(R.drawable.nodatafull);
                        } else {
                            // A fresh adapter is built on every successful load, so a refresh
                            // replaces the whole list rather than updating it.
                            wholeSaleOrderAdapter = new WholeSaleOrderAdapter(ordersModel.wholesaledata, getApplicationContext(),refreshInterface);
                            recyclerView.setAdapter(wholeSaleOrderAdapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<WholeSaleOrderModel> call, Throwable t) {
                        // On failure, the shimmer is hidden and nothing else changes on screen.
                        call.cancel();
                        mShimmerViewContainer.stopShimmer();
                        mShimmerViewContainer.setVisibility(View.GONE);
                    }
                });
            }


        } catch (Exception ex) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item is treated as the Up button and closes the screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly, so Up and Back both close this activity.
        finish();
    }

    @Override
    public void RefreshEvent() {
        // Runs the same fetch as onCreate; the shimmer is not shown again during this reload.
        retro(MyWholeSaleOrderPageActivity.this);

    }
}
