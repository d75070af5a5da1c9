/*
 * Binds EB bill records, carried in LatestRechargeModel, to card_tneb rows. Each bind fills six
 * lines, mixing the model's EB fields with the amount, status and balance fields the other
 * transaction rows also use. Only the status colour is chosen from the data.
 */
package com.b2b.rajan.Adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2b.rajan.Fragments.Tneb_Transaction_Fragment;
import com.b2b.rajan.Model.LatestRechargeModel;
import com.b2b.rajan.R;

import java.util.List;

/** EB bill rows: the consumer and zone, the amount and debit, the status, the retailer and the wallet before and after. */
public class TnebAdapter extends RecyclerView.Adapter<TnebAdapter.MyViewHolder> {
    private List<LatestRechargeModel> latestRechargeModelList;

    public TnebAdapter(Tneb_Transaction_Fragment mContext, List<LatestRechargeModel> latestRechargeModelList) {
        this.latestRechargeModelList = latestRechargeModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tneb, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LatestRechargeModel model = latestRechargeModelList.get(position);
        // ID and batch ID share one line, two spaces apart.
        holder.ebId.setText("#" + model.getID() + "  " + model.getBatchId());
        holder.ebDate.setText(model.getDate());
        // Consumer name, EB number and region code on one line, e.g. "N  EB No. 123  R1".
        holder.ebConsumer.setText(model.getEName() + "  EB No. " + model.getENumber() + "  " + model.getRegionCode());
        // Amount, total debit and commission sit side by side as given, e.g. "₹500  Debit ₹500
        // Comm ₹2"; nothing here adds or checks them.
        holder.ebAmount.setText("₹" + model.getAmount() + "  Debit ₹" + model.getRetTotDebit() + "  Comm ₹" + model.getRetComm());
        holder.ebStatus.setText(model.getStatus() + "  " + model.getRemark());
        // Lowercased before matching. Success and failed get their own colours and anything else
        // the third, so getStatus must not be null.
        String status = model.getStatus().toLowerCase();
        holder.ebStatus.setTextColor(status.equals("success") ? Color.parseColor("#2E7D32")
                : status.equals("failed") ? Color.parseColor("#C62828") : Color.parseColor("#EF6C00"));
        // One line joins the retailer, the mobile and the wallet change, as "name (mobile)
        // ₹before → ₹after".
        holder.ebRetailer.setText(model.getRetName() + " (" + model.getMobile() + ")  ₹" + model.getBeforeBal() + " → ₹" + model.getAfterBal());
    }

    @Override
    public int getItemCount() {
        return latestRechargeModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView ebId, ebDate, ebConsumer, ebAmount, ebStatus, ebRetailer;

        public MyViewHolder(View view) {
            super(view);
            ebId = (TextView) view.findViewById(R.id.ebId);
            ebDate = (TextView) view.findViewById(R.id.ebDate);
            ebConsumer = (TextView) view.findViewById(R.id.ebConsumer);
            ebAmount = (TextView) view.findViewById(R.id.ebAmount);
            ebStatus = (TextView) view.findViewById(R.id.ebStatus);
            ebRetailer = (TextView) view.findViewById(R.id.ebRetailer);
        }
    }
}
