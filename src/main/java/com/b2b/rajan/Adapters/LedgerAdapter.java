/*
 * Binds ledger models to card_ledger rows: the date, the remark, one signed amount and the
 * balance. Whether a row counts as a debit is read from the debit field alone. The amount text and
 * its colour both follow that one test.
 */
package com.b2b.rajan.Adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2b.rajan.Model.LedgerModel;
import com.b2b.rajan.R;

import java.util.List;

/**
 * Ledger rows: a debit in red, a credit in green, and the balance after it.
 */
public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.MyViewHolder> {
    private List<LedgerModel> ledgerModelList;

    public LedgerAdapter(List<LedgerModel> ledgerModelList) {
        this.ledgerModelList = ledgerModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_ledger, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LedgerModel model = ledgerModelList.get(position);
        // getDebit must be a numeric string, since parseDouble throws NumberFormatException
        // otherwise. Zero falls to the credit side: debit "0" with credit "150" shows "+ ₹150",
        // while debit "75.5" shows "- ₹75.5" whatever the credit holds.
        boolean debit = Double.parseDouble(model.getDebit()) > 0;
        holder.ledgerDate.setText(model.getDate());
        holder.ledgerRemark.setText(model.getRemark());
        holder.ledgerAmount.setText(debit ? "- ₹" + model.getDebit() : "+ ₹" + model.getCredit());
        holder.ledgerAmount.setTextColor(Color.parseColor(debit ? "#C62828" : "#2E7D32"));
        // The balance is shown as the model gives it; nothing here recomputes it from debit or
        // credit.
        holder.ledgerBalance.setText("Bal: ₹" + model.getBalance());
    }

    @Override
    public int getItemCount() {
        return ledgerModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView ledgerDate, ledgerRemark, ledgerAmount, ledgerBalance;

        public MyViewHolder(View view) {
            super(view);
            ledgerDate = (TextView) view.findViewById(R.id.ledgerDate);
            ledgerRemark = (TextView) view.findViewById(R.id.ledgerRemark);
            ledgerAmount = (TextView) view.findViewById(R.id.ledgerAmount);
            ledgerBalance = (TextView) view.findViewById(R.id.ledgerBalance);
        }
    }
}
