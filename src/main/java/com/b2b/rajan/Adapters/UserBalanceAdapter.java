/*
 * Binds a list of user records to RecyclerView rows. Each row view is inflated from
 * card_user_balance once per holder, and its three text views are looked up once in that holder.
 * Each bind then writes one record's name, mobile and balance into them, and the row count is the
 * list's size.
 */
package com.b2b.rajan.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2b.rajan.Model.UsersListModel;
import com.b2b.rajan.R;

import java.util.List;

/** Rows of the user balance list: agency name, mobile and recharge balance of each user. */
public class UserBalanceAdapter extends RecyclerView.Adapter<UserBalanceAdapter.MyViewHolder> {
    private List<UsersListModel> usersListModels;

    /**
     * Keeps the caller's list itself rather than a copy, so rows follow later changes to it once
     * the RecyclerView is told through a notify call.
     */
    public UserBalanceAdapter(List<UsersListModel> usersListModels) {
        this.usersListModels = usersListModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_balance, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UsersListModel user = usersListModels.get(position);
        holder.agencyNameText.setText(user.getAgencyName());
        holder.mobileText.setText(user.getMobile());
        // A rupee sign goes in front of the balance: a balance of 250.50 shows as ₹250.50.
        holder.balanceText.setText("₹" + user.getBalance());
    }

    @Override
    public int getItemCount() {
        return usersListModels.size();
    }

    /**
     * Finds the three views once per inflated row, so binding a recycled row only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView agencyNameText, mobileText, balanceText;

        public MyViewHolder(View view) {
            super(view);
            agencyNameText = view.findViewById(R.id.agencyNameText);
            mobileText = view.findViewById(R.id.mobileText);
            balanceText = view.findViewById(R.id.balanceText);
        }
    }
}
