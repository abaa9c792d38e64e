/*
 * Lists the customer's wholesale orders, showing product, quantity, date, description and a
 * colour-coded status for each entry. The constructor also prepares a session manager, a
 * connection detector, a non-cancelable progress dialog and an API interface built from
 * APIClient's client, all tied to the given context. showdialog builds a separate pop-up message
 * for one order from values the caller passes in.
 */
package com.evvotra.mistrichacha_customer.Adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.Comman.ConnectionDetector;
import com.evvotra.mistrichacha_customer.Comman.SessionManagment;
import com.evvotra.mistrichacha_customer.Interface.RefreshInterface;
import com.evvotra.mistrichacha_customer.Model.WholeSaleOrderModel;
import com.evvotra.mistrichacha_customer.Networkmanager.APIClient;
import com.evvotra.mistrichacha_customer.Networkmanager.APIInterface;
import com.evvotra.mistrichacha_customer.R;

import java.util.ArrayList;

public class WholeSaleOrderAdapter extends RecyclerView.Adapter<WholeSaleOrderAdapter.MyViewHolder> {
    ArrayList<WholeSaleOrderModel.WholeSaleOrderData> orderList;
    Context context;
    RefreshInterface refreshInterface;
    SessionManagment sessionManager;
    ConnectionDetector connectionDetector;
    ProgressDialog progressDialog;
    APIInterface apiInterface;

    /**
     * The progress dialog is created once per adapter. setCancelable(false) means a back press
     * cannot dismiss it while it is shown.
     */
    public WholeSaleOrderAdapter(ArrayList<WholeSaleOrderModel.WholeSaleOrderData> orderList, Context context,RefreshInterface refreshInterface) {
        this.orderList = orderList;
        this.context = context;
        this.refreshInterface = refreshInterface;
        sessionManager = new SessionManagment(context);
        connectionDetector = new ConnectionDetector(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        apiInterface = APIClient.getClient().create(APIInterface.class);
    }

    @NonNull
    @Override
    public WholeSaleOrderAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_wholesale_adapter,viewGroup,false);
        return new WholeSaleOrderAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WholeSaleOrderAdapter.MyViewHolder myViewHolder, int i) {
        WholeSaleOrderModel.WholeSaleOrderData data = orderList.get(i);
        myViewHolder.pro_name_wo.setText(data.product_name);
        myViewHolder.pro_status_wo.setText(data.status);
        myViewHolder.order_date_wo.setText(data.created_at);
        myViewHolder.disc_wo.setText(data.description);
        // Concatenation makes quantity a String, so setText takes the text overload; if quantity
        // is an int, passing it bare would pick the overload that reads it as a string resource
        // id.
        myViewHolder.pro_qty_wo.setText(data.quantity+"");

        // Status matching is exact and case-sensitive: "pending" is green, "processing" orange,
        // "on delivery" pink and "completed" blue, while any other value, such as "Pending" or
        // "cancelled", falls to red. status must be non-null because equals is called on it. Every
        // branch sets the colour, which keeps a recycled row from showing the previous order's
        // colour.
        if (data.status.equals("pending")){
            myViewHolder.pro_status_wo.setText(data.status);
            myViewHolder.pro_status_wo.setTextColor(context.getResources().getColor(R.color.green_600));
        }else if (data.status.equals("processing")){
            myViewHolder.pro_status_wo.setText(data.status);
            myViewHolder.pro_status_wo.setTextColor(context.getResources().getColor(R.color.orange_600));
        }else if (data.status.equals("on delivery")){
            myViewHolder.pro_status_wo.setText(data.status);
            myViewHolder.pro_status_wo.setTextColor(context.getResources().getColor(R.color.pink_600));
        }else if (data.status.equals("completed")){
            myViewHolder.pro_status_wo.setText(data.status);
            myViewHolder.pro_status_wo.setTextColor(context.getResources().getColor(R.color.blue_600));
        }else {
            myViewHolder.pro_status_wo.setText(data.status);
            myViewHolder.pro_status_wo.setTextColor(context.getResources().getColor(R.color.red_600));
        }
    }

    /**
     * All three arguments are shown as given: status "processing", product_name "Cement" and qty
     * "5" give "Your Order for Cement (5 unit) is processing".
     */
    public void showdialog(String status,String product_name,String qty) {
        // A dialog needs a window token, which the application context does not have
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.custome_dialog_for_wholesale, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // The window background is made transparent before showing, so only the inflated layout's
        // own drawing is visible instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

        TextView tv_whole_msg=view.findViewById(R.id.tv_whole_msg);

        tv_whole_msg.setText("Your Order for "+product_name+" ("+qty+" unit) is "+status);

        // tvNo is the only dismiss action wired here; the dialog otherwise keeps the builder's
        // default cancelable behaviour.
        view.findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView pro_name_wo,pro_qty_wo,pro_status_wo,order_date_wo,disc_wo;
        ImageView imgStore;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            pro_name_wo=itemView.findViewById(R.id.pro_name_wo);
            pro_qty_wo=itemView.findViewById(R.id.pro_qty_wo);
            pro_status_wo=itemView.findViewById(R.id.pro_status_wo);
            order_date_wo=itemView.findViewById(R.id.order_date_wo);
            disc_wo=itemView.findViewById(R.id.disc_wo);
        }
    }

}
