/*
 * Binds fund-request models to card_fund_request rows in a RecyclerView. Each holder looks up its
 * views once, and bind fills them for the current position. It shows the ID, name, amount, bank
 * with payment mode, deposit date, reference, and a status tinted by its value. The accept and
 * reject buttons call back into the hosting fragment with the request ID and "approve" or
 * "reject". That fragment must be a ViewFundReq.
 */
package com.b2b.rajan.Adapters;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2b.rajan.Fragments.ViewFundReq;
import com.b2b.rajan.Model.FundReqModel;
import com.b2b.rajan.R;

import java.util.List;

/**
 * Rows of fund requests. With buttonstatus "hide" (the user's own requests) no row has buttons;
 * otherwise a pending row has accept/reject, which the hosting ViewFundReq sends.
 */
public class FundReqAdapter extends RecyclerView.Adapter<FundReqAdapter.MyViewHolder> {
    /**
     * Not copied; the item count and every bind read whatever this list holds at that moment.
     */
    private List<FundReqModel> fundReqModelList;
    /**
     * Typed as a plain Fragment, but both button listeners cast it to ViewFundReq, so any other
     * fragment throws ClassCastException on the first click.
     */
    private Fragment mContext;
    private String buttonstatus;

    public FundReqAdapter(Fragment mContext, List<FundReqModel> fundReqModelList, String buttonstatus) {
        this.mContext = mContext;
        this.fundReqModelList = fundReqModelList;
        this.buttonstatus = buttonstatus;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_fund_request, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(fundReqModelList.get(position));
    }

    @Override
    public int getItemCount() {
        return fundReqModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView idText, nameText, amountText, bankText, dateText, refText, statusText;
        LinearLayout buttons;
        Button acceptBtn, rejectBtn;

        public MyViewHolder(View view) {
            super(view);
            idText = view.findViewById(R.id.reqId);
            nameText = view.findViewById(R.id.reqName);
            amountText = view.findViewById(R.id.reqAmount);
            bankText = view.findViewById(R.id.reqBank);
            dateText = view.findViewById(R.id.reqDate);
            refText = view.findViewById(R.id.reqRef);
            statusText = view.findViewById(R.id.reqStatus);
            buttons = view.findViewById(R.id.reqButtons);
            acceptBtn = view.findViewById(R.id.acceptBtn);
            rejectBtn = view.findViewById(R.id.rejectBtn);
        }

        public void bind(final FundReqModel model) {
            idText.setText("Request ID: " + model.getID());
            nameText.setText(model.getName());
            amountText.setText("\u20b9 " + model.getAmount());
            bankText.setText(model.getBank() + " / " + model.getPaymentMode());
            dateText.setText("Deposited: " + model.getDepositDate());
            refText.setText("Ref: " + model.getRefId());
            statusText.setText(model.getStatus());
            String status = model.getStatus();
            // Matching ignores case, so "APPROVED" and "approved" get the same colour. Anything
            // that is neither approved nor rejected, pending included, gets the third colour.
            if (status.equalsIgnoreCase("approved")) {
                statusText.setBackgroundColor(Color.parseColor("#66CD00"));
            } else if (status.equalsIgnoreCase("rejected")) {
                statusText.setBackgroundColor(Color.parseColor("#D32F2F"));
            } else {
                statusText.setBackgroundColor(Color.parseColor("#C09626"));
            }
            // Buttons show only when the status is pending and buttonstatus is not "hide". With
            // the literal as receiver, a null buttonstatus counts as not hidden and shows them.
            boolean pending = status.equalsIgnoreCase("pending") && !"hide".equals(buttonstatus);
            // Set on every bind because holders are recycled; without the GONE branch, a reused
            // row could keep the buttons of an earlier pending row.
            buttons.setVisibility(pending ? View.VISIBLE : View.GONE);
            // Re-attached on each bind so a recycled holder acts on its current model's ID; the
            // listeners are set even while the buttons are hidden.
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ViewFundReq) mContext).updateRequest(model.getID(), "approve");
                }
            });
            rejectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ViewFundReq) mContext).updateRequest(model.getID(), "reject");
                }
            });
        }
    }
}
