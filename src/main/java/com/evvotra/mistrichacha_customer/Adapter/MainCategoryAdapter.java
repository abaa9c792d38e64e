/*
 * Lists home-screen categories as a circular image with a name beneath, and reports taps back to
 * the caller by adapter position. The caller registers an OnItemClickListner, which
 * onCreateViewHolder hands to each new holder. The holder's click handler then forwards the
 * current position, so the caller looks the category up in its own copy of the list.
 */
package com.evvotra.mistrichacha_customer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Model.HomeCategoriesModel;
import com.evvotra.mistrichacha_customer.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MyViewHolder> {
    ArrayList<HomeCategoriesModel.Category_Data_list>  categoryList;
    Context context;

    /**
     * Read only when a holder is created, so the listener must be set before the RecyclerView
     * creates its rows; holders made earlier keep the listener they were given, which may be null.
     */
    private OnItemClickListner mListner;

    public interface OnItemClickListner{
        void onCatClick(int position);
    }

    public void setOnItemClickListner(OnItemClickListner listner){
        mListner = listner;
    }

    public MainCategoryAdapter(ArrayList<HomeCategoriesModel.Category_Data_list> categoryList, Context context) {
        this.categoryList = categoryList;
        this.context = context;
    }

    @NonNull
    @Override
    public MainCategoryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_image,viewGroup,false);
        return new MainCategoryAdapter.MyViewHolder(view,mListner);
    }

    @Override
    public void onBindViewHolder(@NonNull MainCategoryAdapter.MyViewHolder myViewHolder, int i) {
        HomeCategoriesModel.Category_Data_list data= categoryList.get(i);

        // An empty image string shows the bundled placeholder drawable, and image must not be null
        // because equals is called on it. Otherwise spaces are escaped, so a path such as "tile
        // a.png" loads as "tile%20a.png".
        if (data.image.equals("")){
            myViewHolder.imgCategory.setImageResource(R.drawable.teddy);
        }else {
            Picasso.with(context)
                    .load(data.image.replaceAll(" ","%20"))
                    .into(myViewHolder.imgCategory);
        }

        myViewHolder.tvname.setText(data.name);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgCategory;
        LinearLayout llContainer;
        TextView tvname;
        public MyViewHolder(@NonNull View itemView, final MainCategoryAdapter.OnItemClickListner listner) {
            super(itemView);
            imgCategory=itemView.findViewById(R.id.CircleImageView);
            llContainer=itemView.findViewById(R.id.llContainer);
            tvname=itemView.findViewById(R.id.cat_name);

            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that arrive before any listener was set are ignored rather than
                    // throwing.
                    if (listner == null)
                        return;
                    // The position is read at tap time, not bind time, so it stays correct after
                    // items move; NO_POSITION during a pending layout or a removal is skipped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        listner.onCatClick(position);
                }
            });
        }
    }
}
