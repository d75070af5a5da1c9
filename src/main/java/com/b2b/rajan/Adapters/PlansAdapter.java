/*
 * Binds plan models to card_plan rows showing amount, validity and description. Each row's click
 * passes that plan's amount to PlanPageFragment.selectPlan. The page, not the adapter, decides
 * what choosing a plan does.
 */
package com.b2b.rajan.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2b.rajan.Fragments.PlanPageFragment;
import com.b2b.rajan.Model.PlanModel;
import com.b2b.rajan.R;

import java.util.List;

/**
 * Plan rows; tapping one hands its amount to the page.
 */
public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.MyViewHolder> {
    private List<PlanModel> planModelList;
    /**
     * Typed as PlanPageFragment rather than Fragment, so selectPlan is called with no cast.
     */
    private PlanPageFragment mContext;

    public PlansAdapter(PlanPageFragment mContext, List<PlanModel> planModelList) {
        this.mContext = mContext;
        this.planModelList = planModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_plan, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PlanModel model = planModelList.get(position);
        holder.planAmount.setText("₹" + model.getAmount());
        holder.planValidity.setText(model.getValidity());
        holder.planDesc.setText(model.getDescription());
        // Set on every bind because rows are recycled. The final model captured here is the one
        // now at this position, so a reused row never selects an older plan.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.selectPlan(model.getAmount());
            }
        });
    }

    @Override
    public int getItemCount() {
        return planModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView planAmount, planValidity, planDesc;

        public MyViewHolder(View view) {
            super(view);
            planAmount = (TextView) view.findViewById(R.id.planAmount);
            planValidity = (TextView) view.findViewById(R.id.planValidity);
            planDesc = (TextView) view.findViewById(R.id.planDesc);
        }
    }
}
