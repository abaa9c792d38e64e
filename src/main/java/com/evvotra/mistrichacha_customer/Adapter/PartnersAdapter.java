/*
 * Shows partner logos as a plain image list, one row per entry in the list passed to the
 * constructor and held by reference. Rows have no click handling; binding only loads each
 * partner's photo into the row's image view.
 */
package com.evvotra.mistrichacha_customer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Model.HomePartnersModel;
import com.evvotra.mistrichacha_customer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PartnersAdapter extends RecyclerView.Adapter<PartnersAdapter.MyViewHolder> {
    ArrayList<HomePartnersModel.PartnerData> partnerList;
    Context context;

    public PartnersAdapter(ArrayList<HomePartnersModel.PartnerData>  partnerList, Context context) {
        this.partnerList = partnerList;
        this.context = context;
    }

    @NonNull
    @Override
    public PartnersAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.partners_item_layout,viewGroup,false);
        return new PartnersAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PartnersAdapter.MyViewHolder myViewHolder, int i) {
        HomePartnersModel.PartnerData data = partnerList.get(i);
        // An empty photo string falls back to the launcher background drawable; photo must be
        // non-null, since equals is called on it.
        if (data.photo.equals("")){
            myViewHolder.imgPartner.setImageResource(R.drawable.ic_launcher_background);
        }else {
            // Spaces in the photo path are escaped as %20 before Picasso loads it into the view,
            // so a name like "logo one.png" still resolves.
            Picasso.with(context)
                    .load(data.photo.replaceAll(" ","%20"))
                    .into(myViewHolder.imgPartner);
        }

    }

    @Override
    public int getItemCount() {
        return partnerList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPartner;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgPartner=itemView.findViewById(R.id.partnerimag);
        }
    }
}
