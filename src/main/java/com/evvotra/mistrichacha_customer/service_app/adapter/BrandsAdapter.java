package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceCentersActivity;
import com.evvotra.mistrichacha_customer.service_app.model.Brands;

import java.util.List;

/**
 * Lists brands by name; tapping a row opens ServiceCentersActivity for that brand. The list is
 * held by reference, so the caller's later edits to it appear after a notify call.
 */
public class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.MyViewHolder> {
    public static String TAG = "BrandsAdapter";
    public List<Brands> brandsList;
    Context context;

    /**
     * myViewHolder class holds the views present in a Single item view
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private TextView tvBrandName;
        private CircularImageView ivTechnicianProfile;
        private AppCompatRatingBar rbAvgRating;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            tvBrandName = view.findViewById(R.id.tvBrandName);
        }

    }

    /**
     * BrandsAdapter constructor is used to initialize BrandsAdapter class object.
     *
     * @param brandsList list of Brands object
     */
    public BrandsAdapter(Context context, List<Brands> brandsList) {
        this.brandsList = brandsList;
        this.context = context;
    }

    /**
     * onCreateViewHolder method is used for inflating the item layout in recycler view
     *
     * @param parent   ViewGroup parent
     * @param viewType int viewType
     * @return MyViewHolder
     */
    @Override
    public BrandsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brands, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * onBindViewHolder method is used for initializing the widgets present in a single item view
     *
     * @param holder   MyViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Brands brands = brandsList.get(position);
        // A failure while setting the name is only logged, and the row still gets its click
        // listener below.
        try {
            holder.tvBrandName.setText(brands.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open service centers activity
                try {
                    // context must be able to start activities. A non-Activity context without
                    // FLAG_ACTIVITY_NEW_TASK throws here, and the catch only logs it, so the tap
                    // does nothing.
                    Intent intent = new Intent(context, ServiceCentersActivity.class);
                    // The whole Brands object goes in under key "data", so Brands must stay
                    // Serializable or Parcelable for this call to compile.
                    intent.putExtra("data", brands);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return brandsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. They are unique within the list but move with the item when the
        // list shifts.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only rebinds a holder to the
        // position it was created for.
        return position;
    }
}
