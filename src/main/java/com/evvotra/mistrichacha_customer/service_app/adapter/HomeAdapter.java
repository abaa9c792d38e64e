package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.BookCustomServiceActivity;
import com.evvotra.mistrichacha_customer.service_app.model.Home;

import java.util.List;

/**
 * Shows home categories with an image and a name. Tapping one opens BookCustomServiceActivity with
 * the chosen Home under key "data".
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
    public static String TAG = "HomeAdapter";
    public List<Home> homeList;
    Context context;

    /**
     * myViewHolder class holds the views present in a Single item view
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private LinearLayout lytParent;
        private MaterialRippleLayout rippleParent;
        private TextView tvCategoryName;
        private CircularImageView ivCatImage;

        public MyViewHolder(View view) {
            super(view);
            lytParent = view.findViewById(R.id.lytParent);
            rippleParent = view.findViewById(R.id.rippleParent);
            ivCatImage = view.findViewById(R.id.ivCatImage);
            tvCategoryName = view.findViewById(R.id.tvCategoryName);
        }

    }

    /**
     * HomeAdapter constructor is used to initialize HomeAdapter class object.
     *
     * @param homeList list of Home object
     */
    public HomeAdapter(Context context, List<Home> homeList) {
        this.homeList = homeList;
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
    public HomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_2, parent, false);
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

        final Home home = homeList.get(position);
        // The image load runs first, so if it throws, the name is never set. The catch only logs
        // the error.
        try {

            // fitCenter scales the whole image into the view, and new_logo shows until the load
            // finishes.
            Glide.with(context).load(home.getImage()).fitCenter().placeholder(R.drawable.new_logo).into(holder.ivCatImage);
            holder.tvCategoryName.setText(home.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener sits on rippleParent, not on lytParent, so taps must land on the ripple
        // wrapper.
        holder.rippleParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open book custom service activity
                try {
                    // context must be able to start activities. Otherwise startActivity throws,
                    // and the catch only logs it.
                    Intent intent = new Intent(context, BookCustomServiceActivity.class);
                    intent.putExtra("data", home);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return homeList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. They are unique but shift when items move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only rebound to its own position.
        return position;
    }
}
