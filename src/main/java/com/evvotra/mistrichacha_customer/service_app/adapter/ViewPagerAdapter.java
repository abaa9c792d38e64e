/*
 * Supplies the slider pages of a ViewPager from a list of Sliders, with one inflated page per
 * item. Each page loads its image through the shared Volley ImageLoader. A tap on a page opens
 * OfferDetailsActivity with that page's Sliders. The page view itself is the key that ViewPager
 * keeps, and destroyItem removes that same view again.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.OfferDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.Sliders;
import com.evvotra.mistrichacha_customer.service_app.util.CustomVolleyRequest;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Held by reference, so the page count follows later changes to the caller's list.
     */
    private List<Sliders> slidersList;
    private ImageLoader imageLoader;

    public ViewPagerAdapter(List<Sliders> slidersList, Context context) {
        this.slidersList = slidersList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.slidersList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.item_slider, null);
        final Sliders sliders = slidersList.get(position);
        ImageView ivSliderImage = view.findViewById(R.id.imageView);

        imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
        // The default and error images are the same drawable, so a slow or failed download shows
        // the placeholder.
        imageLoader.get(sliders.getImageUrl(), ImageLoader.getImageListener(ivSliderImage, R.drawable.icon_image_placeholder, R.drawable.icon_image_placeholder));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, OfferDetailsActivity.class);
                    // The tapped slide is passed to the details screen under the key data.
                    intent.putExtra("data", sliders);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        ((ViewPager)container).addView(view, 0);
        // The view is returned after being added to the container. ViewPager places pages by their
        // position, so adding at child index 0 does not change the order shown.
        return view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager)container).removeView((View) object);
    }

}
