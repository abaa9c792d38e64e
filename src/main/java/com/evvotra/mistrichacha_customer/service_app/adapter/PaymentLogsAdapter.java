/*
 * Binds payment log entries to rows that show either a completed payment or a payment request,
 * chosen by the entry's type string. Type "1" fills the paid-payment and gateway fields and hides
 * the request fields. Type "2" fills the request fields and hides the paid-payment fields. Every
 * line is built as a localized label, then " : ", then the value, and amounts get the rupee string
 * in front. Because each position is its own view type, every row gets its own holder.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.model.PaymentsLog;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

import java.util.List;

public class PaymentLogsAdapter extends RecyclerView.Adapter<PaymentLogsAdapter.MyViewHolder> {
    public static String TAG = PaymentLogsAdapter.class.getSimpleName();
    Context context;

    /**
     * Held by reference; this adapter only reads it and never changes it.
     */
    public List<PaymentsLog> paymentsLogList;

    //    ------------------------Construct for recycler view------------------------
    public PaymentLogsAdapter(Context ctx, List<PaymentsLog> list) {
        this.paymentsLogList = list;
        this.context = ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_logs, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // getType is read without a null check, so a null type throws; the catch below only logs
        // it, and the row keeps the layout's defaults.
        final PaymentsLog paymentsLog = paymentsLogList.get(position);
        try {
            // The type is compared ignoring case; any value other than "1" or "2" sets neither
            // text nor visibility.
            if(paymentsLog.getType().equalsIgnoreCase("1")){

                // Request fields are hidden first, then the paid fields are filled and shown.
                holder.tvRequestedAmount.setVisibility(View.GONE);
                holder.tvRequestedBy.setVisibility(View.GONE);
                holder.tvAdditionalInfo.setVisibility(View.GONE);
                holder.tvRequestedOn.setVisibility(View.GONE);

                holder.tvPaymentStatus.setText(context.getString(R.string.payment_status)+" : "+paymentsLog.getPaymentStatus());
                // An amount line reads: label, " : ", the rupee string, a space, then the value.
                // For a bill of 500 that is the bill_amount label, " : ", the rupee string and "
                // 500".
                holder.tvBillAmount.setText(context.getString(R.string.bill_amount)+" : "+context.getString(R.string.rupee)+" "+paymentsLog.getBillAmount());
                holder.tvPaidAmount.setText(context.getString(R.string.paid_amount)+" : "+context.getString(R.string.rupee)+" "+paymentsLog.getPaidAmount());
                holder.tvRemainingAmount.setText(context.getString(R.string.remaining_amount)+" : "+context.getString(R.string.rupee)+" "+paymentsLog.getRemainingPayment());
                // The paid-by line is filled from getRequestedBy, the same value that type 2 shows
                // as requested by.
                holder.tvPaidBy.setText(context.getString(R.string.paid_by)+" : "+paymentsLog.getRequestedBy());
                holder.tvTransactionId.setText(context.getString(R.string.txn_id)+" : "+paymentsLog.getTransactionId());
                holder.tvPaymentMode.setText(context.getString(R.string.mode)+" : "+paymentsLog.getPaymentMode());
                holder.tvPaidOn.setText(context.getString(R.string.paid_on)+" : "+Tools.getddMMyyyy(paymentsLog.getPaymentDate()));
                holder.tvMethod.setText(context.getString(R.string.via)+" : "+paymentsLog.getMethod());
                // The five gateway lines (payu_id, pg_type, bank reference, error code and error
                // description) are filled only for type 1. Their visibility is never changed here,
                // so it stays as the layout sets it.
                holder.tvPayUId.setText(context.getResources().getString(R.string.payu_id)+ " : "+paymentsLog.getPayuid());
                holder.tvPgType.setText(context.getResources().getString(R.string.pg_type)+" : "+paymentsLog.getPgType());
                holder.tvBankRefNo.setText(context.getResources().getString(R.string.bank_ref_no)+" : "+paymentsLog.getBankRefNum());
                holder.tvErrorCode.setText(context.getResources().getString(R.string.error_code)+" : "+paymentsLog.getErrorCode());
                holder.tvErrorDescription.setText(context.getResources().getString(R.string.error_description)+" : "+paymentsLog.getErrorDescription());

                // These six views are shown explicitly because type 2 rows hide them.
                holder.tvMethod.setVisibility(View.VISIBLE);
                holder.tvPaidOn.setVisibility(View.VISIBLE);
                holder.tvPaymentMode.setVisibility(View.VISIBLE);
                holder.tvTransactionId.setVisibility(View.VISIBLE);
                holder.tvPaidBy.setVisibility(View.VISIBLE);
                holder.tvPaidAmount.setVisibility(View.VISIBLE);

            } else if(paymentsLog.getType().equalsIgnoreCase("2")){

                // The reverse of type 1: the four request views are shown here, and the six
                // paid-payment views are hidden at the end.
                holder.tvRequestedAmount.setVisibility(View.VISIBLE);
                holder.tvRequestedBy.setVisibility(View.VISIBLE);
                holder.tvAdditionalInfo.setVisibility(View.VISIBLE);
                holder.tvRequestedOn.setVisibility(View.VISIBLE);

                holder.tvPaymentStatus.setText(context.getString(R.string.payment_status)+" : "+paymentsLog.getPaymentStatus());
                holder.tvBillAmount.setText(context.getString(R.string.bill_amount)+" : "+context.getString(R.string.rupee)+" "+paymentsLog.getBillAmount());
                // Type 2 does not fill tvPaidAmount because that view is hidden below.
                holder.tvRemainingAmount.setText(context.getString(R.string.remaining_amount)+" : "+context.getString(R.string.rupee)+" "+paymentsLog.getRemainingPayment());
                holder.tvRequestedAmount.setText(context.getString(R.string.requested_amount)+" : "+context.getString(R.string.rupee)+" "+paymentsLog.getRequestedAmount());
                holder.tvRequestedBy.setText(context.getString(R.string.requested_by)+" : "+paymentsLog.getRequestedBy());
                holder.tvAdditionalInfo.setText(context.getString(R.string.additional_info)+" : "+paymentsLog.getTechnicianRemark());
                // Dates go through Tools.getddMMyyyy, the same as the paid-on line of type 1.
                holder.tvRequestedOn.setText(context.getString(R.string.requested_on)+" : "+Tools.getddMMyyyy(paymentsLog.getRequestedOn()));


                holder.tvMethod.setVisibility(View.GONE);
                holder.tvPaidOn.setVisibility(View.GONE);
                holder.tvPaymentMode.setVisibility(View.GONE);
                holder.tvTransactionId.setVisibility(View.GONE);
                holder.tvPaidBy.setVisibility(View.GONE);
                holder.tvPaidAmount.setVisibility(View.GONE);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }


    @Override
    public int getItemCount() {
        return paymentsLogList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not reused between positions.
        return position;
    }

    /**
     * Holds the eighteen text views of one payment row, looked up once when the holder is created.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private TextView tvPaymentStatus;
        private TextView tvBillAmount;
        private TextView tvPaidAmount;
        private TextView tvRemainingAmount;
        private TextView tvPaidBy;
        private TextView tvTransactionId;
        private TextView tvPaymentMode;
        private TextView tvPaidOn;
        private TextView tvMethod;
        private TextView tvRequestedAmount;
        private TextView tvRequestedBy;
        private TextView tvAdditionalInfo;
        private TextView tvRequestedOn;
        private TextView tvPayUId;
        private TextView tvPgType;
        private TextView tvBankRefNo;
        private TextView tvErrorCode;
        private TextView tvErrorDescription;

        public MyViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);

            tvPaymentStatus = v.findViewById(R.id.tvPaymentStatus);
            tvBillAmount = v.findViewById(R.id.tvBillAmount);
            tvPaidAmount = v.findViewById(R.id.tvPaidAmount);
            tvRemainingAmount = v.findViewById(R.id.tvRemainingAmount);
            tvPaidBy = v.findViewById(R.id.tvPaidBy);
            tvTransactionId = v.findViewById(R.id.tvTransactionId);
            tvPaymentMode = v.findViewById(R.id.tvPaymentMode);
            tvPaidOn = v.findViewById(R.id.tvPaidOn);
            tvMethod = v.findViewById(R.id.tvMethod);
            tvRequestedAmount = v.findViewById(R.id.tvRequestedAmount);
            tvRequestedBy = v.findViewById(R.id.tvRequestedBy);
            tvAdditionalInfo = v.findViewById(R.id.tvAdditionalInfo);
            tvRequestedOn = v.findViewById(R.id.tvRequestedOn);
            tvPayUId = v.findViewById(R.id.tvPayUId);
            tvPgType = v.findViewById(R.id.tvPgType);
            tvBankRefNo = v.findViewById(R.id.tvBankRefNo);
            tvErrorCode = v.findViewById(R.id.tvErrorCode);
            tvErrorDescription = v.findViewById(R.id.tvErrorDescription);
        }
    }





}
