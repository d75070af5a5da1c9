/*
 * Binds money-transfer records, carried in LatestRechargeModel, to card_money_transaction rows.
 * Each bind builds seven text lines from the model: ID with batch, date, beneficiary, remitter,
 * the amount breakdown, status with remark, and the wallet change. Only the colour of the status
 * line depends on the data.
 */
package com.b2b.rajan.Adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2b.rajan.Fragments.FragmentMoneyLastTransactions;
import com.b2b.rajan.Model.LatestRechargeModel;
import com.b2b.rajan.R;

import java.util.List;

/** Money transfer rows: the beneficiary and account, the amount and charge, the status and the wallet before and after. */
public class MoneyTransactionStatusAdapter extends RecyclerView.Adapter<MoneyTransactionStatusAdapter.MyViewHolder> {
    private List<LatestRechargeModel> latestRechargeModelList;

    public MoneyTransactionStatusAdapter(FragmentMoneyLastTransactions mContext, List<LatestRechargeModel> latestRechargeModelList) {
        this.latestRechargeModelList = latestRechargeModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_money_transaction, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LatestRechargeModel model = latestRechargeModelList.get(position);
        // ID and batch ID share one line, e.g. "#12  B7".
        holder.mtId.setText("#" + model.getID() + "  " + model.getBatchId());
        holder.mtDate.setText(model.getDate());
        holder.mtBeneficiary.setText(model.getDName() + "  A/c " + model.getDAccNo() + "  " + model.getDIfcCode());
        holder.mtRemitter.setText(model.getName() + " (" + model.getMobile() + ")");
        // Reads as amount plus retailer charge equals total debit, e.g. "₹1000 + ₹10 = ₹1010". All
        // three figures come straight from the model; nothing here adds or checks them.
        holder.mtAmount.setText("₹" + model.getAmount() + " + ₹" + model.getRetComm() + " = ₹" + model.getRetTotDebit());
        holder.mtStatus.setText(model.getStatus() + "  " + model.getRemark());
        // Lowercased first, so "SUCCESS" and "Success" both match. Success and failed get their
        // own colours, and any other status, such as pending, gets the third; getStatus must not
        // be null.
        String status = model.getStatus().toLowerCase();
        holder.mtStatus.setTextColor(status.equals("success") ? Color.parseColor("#2E7D32")
                : status.equals("failed") ? Color.parseColor("#C62828") : Color.parseColor("#EF6C00"));
        // Wallet before and after the transfer, e.g. "₹5000 → ₹3990".
        holder.mtBalance.setText("₹" + model.getBeforeBal() + " → ₹" + model.getAfterBal());
    }

    @Override
    public int getItemCount() {
        return latestRechargeModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mtId, mtDate, mtBeneficiary, mtRemitter, mtAmount, mtStatus, mtBalance;

        public MyViewHolder(View view) {
            super(view);
            mtId = (TextView) view.findViewById(R.id.mtId);
            mtDate = (TextView) view.findViewById(R.id.mtDate);
            mtBeneficiary = (TextView) view.findViewById(R.id.mtBeneficiary);
            mtRemitter = (TextView) view.findViewById(R.id.mtRemitter);
            mtAmount = (TextView) view.findViewById(R.id.mtAmount);
            mtStatus = (TextView) view.findViewById(R.id.mtStatus);
            mtBalance = (TextView) view.findViewById(R.id.mtBalance);
        }
    }
}
