/*
 * Binds recharge records to card_transaction_status rows, and the mode string lets it serve two
 * lists. Every row shows the ID, date, operator, mobile, amount and a status tinted by its value.
 * Only mode "show" adds the retailer line with the current balance.
 */
package com.b2b.rajan.Adapters;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2b.rajan.Model.LatestRechargeModel;
import com.b2b.rajan.R;

import java.util.List;

/**
 * Recharge rows. With mode "show" each row also shows the retailer who made it and the balance
 * after it (the status page); any other mode leaves that line out (the user's own latest list).
 */
public class TransactionStatusAdapter extends RecyclerView.Adapter<TransactionStatusAdapter.MyViewHolder> {
    private List<LatestRechargeModel> latestRechargeModelList;
    /**
     * Fixed for the adapter's life and compared with equals on this field, so it must not be null.
     * Any string other than "show" hides the retailer line.
     */
    private String mode;

    public TransactionStatusAdapter(Fragment mContext, List<LatestRechargeModel> latestRechargeModelList, String mode) {
        this.latestRechargeModelList = latestRechargeModelList;
        this.mode = mode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_transaction_status, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LatestRechargeModel model = latestRechargeModelList.get(position);
        holder.txnId.setText("#" + model.getID());
        holder.txnDate.setText(model.getDate());
        holder.txnOperator.setText(model.getOperator());
        holder.txnMobile.setText(model.getMobile());
        holder.txnAmount.setText("₹" + model.getAmount());
        holder.txnStatus.setText(model.getStatus());
        // Lowercased before matching, so "Pending" or any unknown status falls to the third
        // colour; getStatus must not be null.
        String status = model.getStatus().toLowerCase();
        holder.txnStatus.setTextColor(status.equals("success") ? Color.parseColor("#2E7D32")
                : status.equals("failed") ? Color.parseColor("#C62828") : Color.parseColor("#EF6C00"));
        // Both branches set visibility explicitly, so the row never depends on the layout's
        // default for txnRetailer.
        if (mode.equals("show")) {
            holder.txnRetailer.setVisibility(View.VISIBLE);
            // Retailer "R", mobile "M" and balance "900" give "R (M)  Bal: ₹900".
            holder.txnRetailer.setText(model.getRetName() + " (" + model.getRetMobile() + ")  Bal: ₹" + model.getCurBal());
        } else {
            holder.txnRetailer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return latestRechargeModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txnId, txnDate, txnOperator, txnMobile, txnAmount, txnStatus, txnRetailer;

        public MyViewHolder(View view) {
            super(view);
            txnId = (TextView) view.findViewById(R.id.txnId);
            txnDate = (TextView) view.findViewById(R.id.txnDate);
            txnOperator = (TextView) view.findViewById(R.id.txnOperator);
            txnMobile = (TextView) view.findViewById(R.id.txnMobile);
            txnAmount = (TextView) view.findViewById(R.id.txnAmount);
            txnStatus = (TextView) view.findViewById(R.id.txnStatus);
            txnRetailer = (TextView) view.findViewById(R.id.txnRetailer);
        }
    }
}
