/*
 * Binds a list of wholesale subcategories to grid cells. onCreateViewHolder inflates
 * wholesale_new_subcat_item, MyViewHolder finds its image and name views once, and
 * onBindViewHolder fills them from the list entry at the bound position. The list is held by
 * reference, and the item count follows its size.
 */
package com.evvotra.mistrichacha_customer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvotra.mistrichacha_customer.Model.WholesaleSubCatModel;
import com.evvotra.mistrichacha_customer.R;

import java.util.ArrayList;

/**
 * Subcategory grid of the wholesale screen: each cell shows the subcategory's image and name.
 * fromMenu and catSlug say which menu and category the grid was opened for.
 */
public class WholesaleNewSubCatAdapter extends RecyclerView.Adapter<WholesaleNewSubCatAdapter.MyViewHolder> {
    ArrayList<WholesaleSubCatModel.WholsesaleNewDataListModel> subCategoryList;
    Context context;
    String fromMenu;
    String catSlug;

    /**
     * The caller's list is kept, not copied, so later changes to it appear only after a notify
     * call on this adapter.
     */
    public WholesaleNewSubCatAdapter(ArrayList<WholesaleSubCatModel.WholsesaleNewDataListModel> subCategoryList, Context context, String fromMenu, String catSlug) {
        this.subCategoryList = subCategoryList;
        this.context = context;
        this.fromMenu = fromMenu;
        this.catSlug = catSlug;
    }

    @NonNull
    @Override
    public WholesaleNewSubCatAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but without attaching gives the cell the grid's layout params;
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wholesale_new_subcat_item, viewGroup, false);
        return new WholesaleNewSubCatAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WholesaleNewSubCatAdapter.MyViewHolder myViewHolder, int i) {
        // The position runs from 0 to getItemCount() - 1, so each cell reads exactly one list
        // entry.
        WholesaleSubCatModel.WholsesaleNewDataListModel data = subCategoryList.get(i);
        // A missing or empty image leaves the placeholder.
        Glide.with(context)
                .load(data.image)
                .placeholder(R.drawable.teddy)
                .into(myViewHolder.imgSubCategory);
        // Names are set on every bind because holders are reused; a recycled cell would otherwise
        // keep another subcategory's text.
        myViewHolder.tvSubCategoryName.setText(data.name);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero cells, so the grid simply shows nothing.
        return subCategoryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgSubCategory;
        TextView tvSubCategoryName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once per holder, and every later bind reuses them.
            imgSubCategory = itemView.findViewById(R.id.imgSubCategory);
            tvSubCategoryName = itemView.findViewById(R.id.tvSubCategoryName);
        }
    }
}
