/*
 * Shows wholesale categories as a selectable column of image-and-name rows, painting the chosen
 * row white and the rest grey. The selection lives in the static row_index, shared by every
 * instance, together with the static DrawerActivity.firstTime flag. A tap stores the position,
 * clears firstTime, informs the listener and rebinds all rows so the colours follow. Before any
 * tap, while firstTime is set, row 0 shows as selected by default.
 */
package com.evvotra.mistrichacha_customer.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Activity.DrawerActivity;
import com.evvotra.mistrichacha_customer.Model.CategoryModel;
import com.evvotra.mistrichacha_customer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WholesaleCatNewAdapter extends RecyclerView.Adapter<WholesaleCatNewAdapter.MyViewHolder> {
    ArrayList<CategoryModel.datalist> wholesaleCategoryList;
    Context context;
    Boolean click=false;
    /**
     * Static, so the selected position outlives an adapter instance and every instance sees it; -1
     * means no row has been tapped, which leaves row 0 to the firstTime default.
     */
    public static int row_index = -1;
    /**
     * Must be non-null, because the click handler calls equals on it and turns any value other
     * than "Wholesale" or "category" into "category".
     */
    String fromMenu;
    String rowIndex;

    public WholesaleCatNewAdapter(ArrayList<CategoryModel.datalist> wholesaleCategoryList, Context context, String fromMenu, String rowIndex) {
        this.wholesaleCategoryList = wholesaleCategoryList;
        this.context = context;
        this.fromMenu =fromMenu;
        this.rowIndex =rowIndex;
    }

    /**
     * Captured per holder in onCreateViewHolder, so the listener has to be set before rows are
     * created; holders built earlier keep a null listener and ignore taps.
     */
    private WholesaleCatNewAdapter.OnItemClickListner mListner;

    public interface OnItemClickListner{
        void onCatClick(int position, LinearLayout llCategory,int row_index);
    }

    public void setOnItemClickListner(WholesaleCatNewAdapter.OnItemClickListner listner){
        mListner = listner;
    }


    @NonNull
    @Override
    public WholesaleCatNewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wholesale_cat_new_adapter_layout, viewGroup, false);
        return new WholesaleCatNewAdapter.MyViewHolder(view, mListner);
    }

    @Override
    public void onBindViewHolder(@NonNull WholesaleCatNewAdapter.MyViewHolder myViewHolder, int i) {
        CategoryModel.datalist category = wholesaleCategoryList.get(i);


        if (category.image.equals("")){
            myViewHolder.imgCategory.setImageResource(R.drawable.teddy);
        }else {
            Picasso.with(context)
                    .load(category.image.replaceAll(" ","%20"))
                    .into(myViewHolder.imgCategory);
        }

        myViewHolder.tvName.setText(category.name);

        // After a tap on position 2, row_index is 2 and firstTime is false, so the rebind paints
        // row 2 white and rows 0, 1 and 3 grey_10. If row_index matches while firstTime is still
        // true, this branch sets no colour.
        if (row_index == i) {
            Log.w("WTAG","new adapter fromMenu===>"+fromMenu);
            if (!DrawerActivity.firstTime){
                myViewHolder.llCategory.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

        }else {
            Log.w("WTAG","new adapter rowIndex===>"+rowIndex);
            // Row 0 counts as the default selection only while firstTime holds, that is, before
            // any tap has cleared it.
            if (i == 0){

                if (DrawerActivity.firstTime){
                    Log.w("WTAG","new adapter rowIndex 1===>"+rowIndex);
                    myViewHolder.llCategory.setBackgroundColor(context.getResources().getColor(R.color.white));
                }else {
                    Log.w("WTAG","new adapter rowIndex 2===>"+rowIndex);
                    myViewHolder.llCategory.setBackgroundColor(context.getResources().getColor(R.color.grey_10));
                }

            }else {
                Log.w("WTAG","new adapter rowIndex 3===>"+rowIndex);
                myViewHolder.llCategory.setBackgroundColor(context.getResources().getColor(R.color.grey_10));
            }
        }
    }

    @Override
    public int getItemCount() {
        return wholesaleCategoryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView tvName, tvPrice, tvPriviousPrice;
        LinearLayout llCategory;

        public MyViewHolder(@NonNull View itemView, final WholesaleCatNewAdapter.OnItemClickListner listner) {
            super(itemView);
            imgCategory = itemView.findViewById(R.id.imgCategory);
            tvName = itemView.findViewById(R.id.tvCategoryname);
            llCategory = itemView.findViewById(R.id.llCategory);

            llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a listener a tap changes nothing: row_index and firstTime keep their
                    // old values.
                    if (listner == null)
                        return;

                    if (!fromMenu.equals("Wholesale") && !fromMenu.equals("category")){
                        fromMenu ="category";
                    }

                    // The position is read at tap time and skipped when it is NO_POSITION, as
                    // during a pending layout.
                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {
                        row_index = position;
                        DrawerActivity.firstTime = false;
                        listner.onCatClick(position, llCategory,row_index);
                        // A full rebind is needed because the previously selected row, wherever it
                        // is, must turn grey while the new one turns white.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

}
