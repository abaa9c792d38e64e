/*
 * Shows a product's wholesale price tiers in a list, one row per tier in the list given to the
 * constructor. The list is held by reference, so the row count and contents follow whatever the
 * caller keeps in it. Each bind reads the tier at that position and writes its quantity range and
 * price into the row's two text views.
 */
package com.evvotra.mistrichacha_customer.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Model.ProductModel;
import com.evvotra.mistrichacha_customer.R;

import java.util.ArrayList;

public class BulikOrderAdapter extends RecyclerView.Adapter<BulikOrderAdapter.MyViewHolder> {
    ArrayList<ProductModel.wholesaleRangeInfo> bulkRangeList;
    Context context;

    public BulikOrderAdapter(ArrayList<ProductModel.wholesaleRangeInfo> bulkRangeList, Context context) {
        this.bulkRangeList = bulkRangeList;
        this.context = context;
    }

    @NonNull
    @Override
    public BulikOrderAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bulk_order_adapter,viewGroup,false);
        return new BulikOrderAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BulikOrderAdapter.MyViewHolder myViewHolder, int i) {
        // Each tier's three values go to the warning log under the BATAG tag on every bind, so
        // scrolling back over a row logs it again.
        ProductModel.wholesaleRangeInfo data =bulkRangeList.get(i);
        Log.w("BATAG","bulk order===>"+data.min_qty);
        Log.w("BATAG","bulk order===>"+data.max_qty);
        Log.w("BATAG","bulk order===>"+data.price);

        // A tier with min_qty 10, max_qty 50 and price 200 reads "10 - 50" and "₹ 200"; the values
        // are joined by string concatenation, so no number formatting is applied.
        myViewHolder.bulk_range_tv.setText(data.min_qty+" - "+ data.max_qty);

        myViewHolder.bulk_price_tv.setText("₹ "+ data.price);

    }

    @Override
    public int getItemCount() {
        return bulkRangeList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bulk_range_tv,bulk_price_tv;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            bulk_range_tv = itemView.findViewById(R.id.bulk_range_tv);
            bulk_price_tv = itemView.findViewById(R.id.bulk_price_tv);
        }
    }
}
