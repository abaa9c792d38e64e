/*
 * Builds the home screen: a timed image slider with page dots above a two-column grid of custom
 * services, both filled from one POST to the customer dashboard endpoint. onCreateView runs init,
 * which wires the views, the listeners and a Timer, and then getSliders, which shows a progress
 * dialog and sends the stored token, user id and language. A reply passes through
 * setSliderResponse to setSliders and setCustomServices. A failure passes through volleyError to
 * the retry layout. A swipe, or a tap on that layout, sends the request again. The timer advances
 * the slider every four seconds until onDestroyView cancels it.
 */
package com.evvotra.mistrichacha_customer.service_app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvotra.mistrichacha_customer.Activity.DrawerActivity;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.adapter.HomeAdapter;
import com.evvotra.mistrichacha_customer.service_app.adapter.ViewPagerAdapter;
import com.evvotra.mistrichacha_customer.service_app.model.Home;
import com.evvotra.mistrichacha_customer.service_app.model.Sliders;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.SpacingItemDecoration;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment1 extends Fragment {

    private final static String TAG = "HomeFragment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Home> homeList;
    private List<Sliders> slidersList;
    private HomeAdapter homeAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvErrorConnTitle;
    private ProgressBar progressBar;
    /**
     * dots holds one indicator per slider page. It is rebuilt together with the adapter in
     * setSliders, and onPageSelected indexes it by page position.
     */
    private ImageView ivErrorImage,dots[];
    private Context context;
    private ProgressDialog progressDialog;
    private SpannableString spannableString;
    private Typeface typeface;
    private String font;
    private LinearLayout lyt_no_connection, lyt_retry,slidingDots;
    /**
     * currentPage is the next page the timer will show, and dotCount mirrors the adapter's page
     * count.
     */
    private int currentPage = 0, animation_type = 1, dotCount;
    private String refreshFlag = IntentFlags.normalRefreshFlag;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private Timer timer;

    Activity activity = getActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home1, container, false);

        init(view);
        // The fetch starts as soon as the views exist. Until the reply arrives, the slider has no
        // adapter and the grid is empty.
        getSliders();

        return view;

    }

    @Override
    public void onDestroyView() {
        // The slider's timer is started with each view in init(), so it ends with the view.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for init and the request callbacks. onAttach runs before onCreateView, so the
        // context is set by the time init reads it.
        this.context = context;
    }

    private void init(View view) {

        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium);
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        homeList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recyclerView);

        tvErrorConnTitle = view.findViewById(R.id.tvErrorConnTitle);
        ivErrorImage = view.findViewById(R.id.ivErrorImage);
        lyt_no_connection = view.findViewById(R.id.lyt_no_connection);
        lyt_retry = view.findViewById(R.id.lyt_retry);
        progressBar = view.findViewById(R.id.progressBar);

        linearLayoutManager = new LinearLayoutManager(context);

        // A tap on the retry layout reloads both the slider and the grid.
        lyt_no_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getSliders();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // The 10 dp spacing is converted to pixels for the two-column grid.
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, Tools.dpToPx(context, 10), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFlag = IntentFlags.swipeRefreshFlag;
                getSliders();
                // The swipe spinner stops at once, and the progress dialog from getSliders shows
                // the wait instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        slidersList = new ArrayList<>();

        viewPager = view.findViewById(R.id.viewPagerSlider);
        slidingDots = view.findViewById(R.id.sliderDots);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then marks the selected one. position must be below
                // dotCount, which holds because dots and the adapter come from the same setSliders
                // call.
                for(int i = 0; i < dotCount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        timer = new Timer();
        // The first tick comes after 2 s and then one every 4 s. The Timer thread only posts work,
        // because the ViewPager must be changed on the UI thread.
        timer.scheduleAtFixedRate(new MyTimerTask(), 2000, 4000);

    }

    // Advances the slider to the next page, wrapping back to the first
    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // A tick already running when onDestroyView cancels the timer can find the fragment
            // detached, and with no activity there is no UI thread to post to.
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Wraps before advancing: with 3 slides, currentPage runs 0, 1, 2, and then 3
                    // is reset to 0. Swipes by the user do not update it.
                    if(currentPage >= slidersList.size()){
                        currentPage = 0;
                    }

                    // The post-increment shows page currentPage and stores the next one; true
                    // animates the change.
                    viewPager.setCurrentItem(currentPage++, true);

                }
            });

        }

    }

    private void getSliders(){

        // The message is styled before the dialog is built, because startDialog shows whatever
        // spannableString holds.
        setSpan(context.getResources().getString(R.string.please_wait));
        startDialog();

        RequestQueue requestQueue = MySingleton.getInstance(context).getRequestQueue();
        // Both the slider and the service grid come from this one dashboard call.
        String mainURL = Constants.MAIN_URL + Constants.customerAppDashboard;
        StringRequest sliderReq = new StringRequest(Request.Method.POST, mainURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed on every outcome, even when the fragment has gone, so it
                // does not stay on screen.
                progressDialog.dismiss();
                Log.e(TAG, "onResponse: " + response);
                // As with an error, an answer that arrives after the fragment has detached is not
                // shown.
                if(getActivity() != null) {
                    setSliderResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if(getActivity() != null) {
                    volleyError(error);
                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Client-Service", "frontend-client");
                // Volley builds the request after getSliders returns, and these values are read
                // from preferences at that time.
                headers.put("Auth-Token", new PrefManager(context).getUserToken());
                Log.e(TAG, "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // Sent as form fields in the POST body.
                params.put("user_id", new PrefManager(context).getUserId());
                params.put("language", new PrefManager(context).getLanguage());
                Log.e(TAG, "getParams: " + params);
                return params;
            }
        };
        // Each try waits 10 s. Volley's default of one retry with backoff multiplier 1 gives the
        // retry 20 s, since 10000 + 10000 × 1.
        sliderReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(sliderReq);
    }

    private void setSliderResponse(String response) {
        try {
            JSONObject jsonObjectRes = new JSONObject(response);
            // The payload sits under response. getString also returns a nested object as text, so
            // this parses whether the server sends an object or a string.
            JSONObject jsonObject = new JSONObject(jsonObjectRes.getString("response"));
            String status = jsonObject.getString("status");
            // message is required even on success, because a missing key throws before status is
            // checked.
            String message = jsonObject.getString("message");
            // Status comparisons ignore case. Any other status is dropped silently. A missing key
            // throws a JSONException, which shows the retry layout.
            if(status.equalsIgnoreCase("success")){

                // data is parsed the same way. Both arrays must be present, or the whole reply
                // falls into the catch before either part is shown.
                String data = jsonObject.getString("data");
                JSONObject jsonObjectData = new JSONObject(data);
                JSONArray userOffers = jsonObjectData.getJSONArray("user");
                JSONArray customServices = jsonObjectData.getJSONArray("custom_services");
                setSliders(userOffers);
                setCustomServices(customServices);
            }
            else if(status.equalsIgnoreCase("inactive")){
                Tools.longToast(context,message);
                // An inactive account goes to DrawerActivity, and the task is cleared so Back does
                // not return here.
                Intent intent = new Intent(context, DrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else if(status.equalsIgnoreCase("parameter_missing")) {
                Tools.longToast(context,message);
            }
            else if(status.equalsIgnoreCase("unauthorized")){
                Tools.longToast(context,message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply of another shape leaves the retry layout, as a failed request does.
            lyt_no_connection.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setSliders(JSONArray offers) {

        // Clears the old slides and dots so that a refresh replaces them rather than appends.
        slidersList.clear();
        slidingDots.removeAllViews();

        // One slide per array entry, in array order.
        for(int i=0; i<offers.length(); i++) {
            Sliders sliders = new Sliders();
            // A missing key stops the remaining setters for that entry. The slide is still added
            // with the fields read so far, so the page and dot counts match the array length.
            try {
                sliders.setImageUrl(offers.getJSONObject(i).getString("image"));
                sliders.setTitle(offers.getJSONObject(i).getString("banner_title"));
                sliders.setDescription(offers.getJSONObject(i).getString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            slidersList.add(sliders);
            Log.e(TAG, "setSliders: " + slidersList );
        }

        // A new adapter is built for each load, over the same slidersList.
        viewPagerAdapter = new ViewPagerAdapter(slidersList,context);
        viewPager.setAdapter(viewPagerAdapter);

        // Dots are sized from the adapter, which counts the same slidersList, so there is one dot
        // per page.
        dotCount = viewPagerAdapter.getCount();
        dots = new ImageView[dotCount];

        for(int i=0; i<dotCount; i++){
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels, not dp.
            params.setMargins(8, 4, 8, 4);

            slidingDots.addView(dots[i], params);
        }

        // With no slides the dots array is empty, so this guard keeps index 0 from being read.
        if(slidersList.size() > 0){
            dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
        }
    }

    private void setSpan(String msg) {
        // Applies the montserrat_medium typeface to the whole message, from 0 to its length, for
        // the progress dialog.
        spannableString = new SpannableString(msg);
        CustomTypefaceSpan fontSpan = new CustomTypefaceSpan(this.font, typeface);
        spannableString.setSpan(fontSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startDialog() {
        progressDialog = new ProgressDialog(context);
        // Indeterminate and not cancelable, so it stays until a response or error listener
        // dismisses it.
        progressDialog = ProgressDialog.show(context, null, spannableString, true, false);
    }

    private void setCustomServices(JSONArray service){

        try {
            // A null or empty array hides the grid and shows the retry layout, and homeList keeps
            // its earlier contents.
            if (service != null && service.length() > 0) {
                if (homeList.size() > 0) {
                    homeList.clear();
                }

                for (int i = 0; i < service.length(); i++) {

                    // getJSONObject throws if an entry is not an object. That ends the loop and
                    // leaves homeList partly rebuilt without the views being updated.
                    JSONObject jsonObjectCustomService = service.getJSONObject(i);
                    // The defaults are set for each element, so one with a key missing or null
                    // gets 0 or NA, not the previous element's value.
                    int customServiceId = 0;
                    String customService = Constants.NA;
                    String icon = Constants.NA;

                    if (jsonObjectCustomService.has("custom_service_id") && !jsonObjectCustomService.isNull("custom_service_id")) {
                        // The id is read as a string and then parsed, so 7 and "7" both give 7.
                        // Example: custom_service_id "7" with custom_service null gives id 7 and
                        // the name NA.
                        customServiceId = Integer.parseInt(jsonObjectCustomService.getString("custom_service_id"));
                    }
                    if (jsonObjectCustomService.has("custom_service") && !jsonObjectCustomService.isNull("custom_service")) {
                        customService = jsonObjectCustomService.getString("custom_service");
                    }
                    if (jsonObjectCustomService.has("icon") && !jsonObjectCustomService.isNull("icon")) {
                        icon = jsonObjectCustomService.getString("icon");
                    }

                    Home home = new Home();
                    home.setId(customServiceId);
                    home.setImage(icon);
                    home.setName(customService);

                    this.homeList.add(home);
                }

                lyt_no_connection.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // A new adapter over homeList is built on each load. The list was cleared above,
                // so it holds only this reply's services.
                homeAdapter = new HomeAdapter(context, homeList);
                recyclerView.setAdapter(homeAdapter);

            } else {
                recyclerView.setVisibility(View.GONE);
                lyt_no_connection.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void volleyError(VolleyError volleyError) {
        // The retry layout is shown for every error type; the branches below only pick its image,
        // title and toast.
        lyt_no_connection.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The first matching branch wins. An error of none of these types keeps the image and
        // title that were set before.
        if (volleyError instanceof NetworkError) {
            // Network errors show the wifi-off icon; the other handled types use the cloud-off
            // icon.
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof ServerError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.server_busy));
            Toast.makeText(context, getResources().getString(R.string.server_busy_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof AuthFailureError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.auth_failure_error));
            Toast.makeText(context, getResources().getString(R.string.auth_failure_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof ParseError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.parsing_error));
            Toast.makeText(context, getResources().getString(R.string.parsing_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof NoConnectionError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_signal_wifi_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.no_connection_error));
            Toast.makeText(context, getResources().getString(R.string.no_connection_error_message), Toast.LENGTH_SHORT).show();
        } else if (volleyError instanceof TimeoutError) {
            ivErrorImage.setBackground(getResources().getDrawable(R.drawable.ic_cloud_off));
            tvErrorConnTitle.setText(getResources().getString(R.string.timeout_error));
            Toast.makeText(context, getResources().getString(R.string.timeout_error_message), Toast.LENGTH_SHORT).show();
        }
    }

}
