/*
 * Shows complaint records as card rows in a RecyclerView, inflating one card_complaint view per
 * holder and filling its text fields and a status colour from each ComplaintModel. The adapter
 * keeps a reference to the list it was given, and animateTo reconciles that list with a new one
 * through three passes (removals, additions, moves). Each pass edits the list in place and fires
 * the matching item-level notify call, so RecyclerView can animate each change. Each holder reads
 * the theme preference once, when it is created, and may tint its card frame from a colour array
 * resource.
 */
package com.b2b.rajan.Adapters;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.b2b.rajan.Fragments.ViewComplaintFragment;
import com.b2b.rajan.Model.ComplaintModel;
import com.b2b.rajan.R;
import com.b2b.rajan.prefs.ThemePref;

import java.util.List;

public class ViewComplaintAdapter extends RecyclerView.Adapter<ViewComplaintAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, so removeItem, addItem and moveItem also change the caller's
     * list; adapter positions are indices into it.
     */
    private List<ComplaintModel> complaintModelLists;

    /**
     * Typed as Fragment, but the constructor only accepts ViewComplaintFragment; holders use it
     * for the activity and for resources.
     */
    private Fragment mContext;

    public ViewComplaintAdapter(ViewComplaintFragment mContext, List<ComplaintModel> complaintModelList) {
        this.mContext = mContext;
        this.complaintModelLists = complaintModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_complaint, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from RecyclerView and indexes the held list directly.
        ComplaintModel complaintModel = complaintModelLists.get(position);
        holder.bind(complaintModel);

    }

    @Override
    public int getItemCount() {
        return complaintModelLists.size();
    }


    /**
     * Order matters: removals leave only surviving items, additions insert new ones at their
     * target index, then moves fix the order. Example: old [A,B,C], new [A,C,D]: B removed gives
     * [A,C], D added at 2 gives [A,C,D], no moves. Membership uses ComplaintModel's equals.
     */
    public void animateTo(List<ComplaintModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ComplaintModel> newModels) {
        // Walks backwards so removing index i never shifts the indices still to be visited.
        for (int i = complaintModelLists.size() - 1; i >= 0; i--) {
            final ComplaintModel model = complaintModelLists.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ComplaintModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ComplaintModel model = newModels.get(i);
            if (!complaintModelLists.contains(model)) {
                // i is the model's index in the new list; this lines up because removals have
                // already run.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ComplaintModel> newModels) {
        // Each model's current position is found with indexOf, which returns the first equal
        // entry.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ComplaintModel model = newModels.get(toPosition);
            final int fromPosition = complaintModelLists.indexOf(model);
            // A fromPosition of -1 means the model is absent from the held list, so it is skipped.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public ComplaintModel removeItem(int position) {
        // The list changes before notifyItemRemoved so the count RecyclerView reads already
        // matches.
        final ComplaintModel model = complaintModelLists.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ComplaintModel model) {
        complaintModelLists.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // The list is one shorter between remove and add, so toPosition is an index in the final
        // list: [A,B,C] moving 0 to 2 gives [B,C,A].
        final ComplaintModel model = complaintModelLists.remove(fromPosition);
        complaintModelLists.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Non-static inner class so it can reach the adapter's mContext.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout framecomplaint;
        ThemePref themePref;

        TextView descText, titleText,idText, compDateText, statusText, typeText,replyCommentText,replyDateText;


        public MyViewHolder(View view) {
            super(view);
            idText = view.findViewById(R.id.id);
            compDateText = view.findViewById(R.id.compDate);
            titleText = view.findViewById(R.id.titleText);
            descText = view.findViewById(R.id.descText);
            typeText = view.findViewById(R.id.typeText);
            statusText = view.findViewById(R.id.compStatus);
            replyDateText = view.findViewById(R.id.replyDate);
            replyCommentText = view.findViewById(R.id.compreply);
            // getActivity returns null when the fragment is not attached, so holders must be
            // created while it is attached.
            themePref = new ThemePref(mContext.getActivity());
            framecomplaint = view.findViewById(R.id.frame_complaint);
            // The theme is applied here rather than in bind, so a change to the preference only
            // affects holders created afterwards.
            checkTheme();
        }

        private void checkTheme() {

            String theme_status = themePref.getIsThemeChanged();
            String theme_name = themePref.getThemeName();

            // Only the exact string "true" turns theming on; otherwise the frame keeps the
            // layout's background.
            if ("true".equals(theme_status)) {

                final Resources resources = mContext.getResources();
                TypedArray ta = null;
                // Lowercasing lets "Blue" match; a name with no case leaves ta null, and nothing
                // is tinted.
                switch (theme_name.toLowerCase()) {
                    case "grey":
                        ta = resources.obtainTypedArray(R.array.grey);
                        break;
                    case "red":
                        ta = resources.obtainTypedArray(R.array.red);
                        break;

                    case "pink":
                        ta = resources.obtainTypedArray(R.array.pink);
                        break;

                    case "purple":
                        ta = resources.obtainTypedArray(R.array.purple);
                        break;

                    case "blue":
                        ta = resources.obtainTypedArray(R.array.blue);
                        break;

                    case "green":
                        ta = resources.obtainTypedArray(R.array.green);
                        break;

                    case "lime":
                        ta = resources.obtainTypedArray(R.array.lime);
                        break;

                    case "orange":
                        ta = resources.obtainTypedArray(R.array.orange);
                        break;

                    case "brown":
                        ta = resources.obtainTypedArray(R.array.brown);
                        break;

                    case "dark":
                        ta = resources.obtainTypedArray(R.array.dark);
                        break;

                    case "light":
                        ta = resources.obtainTypedArray(R.array.light);
                        break;
                }


                if (ta != null) {


                    // Entry 0 of the theme array is read as a colour string; parseColor throws
                    // IllegalArgumentException if it cannot be parsed.
                    String c = ta.getString(0);
                    int colorcode = Color.parseColor(c);
                    framecomplaint.setBackgroundColor(colorcode);
                    final ColorStateList navigationviewmenuitems = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked}, // unchecked
                                    new int[]{android.R.attr.state_checked}  // checked
                            },
                            new int[]{
                                    Color.parseColor("#cccccc"),
                                    Color.parseColor(c)
                            }
                    );
                    final ColorStateList redcol = ColorStateList.valueOf(Color.parseColor(c));
                    // Returns the TypedArray for reuse; ta must not be read after this.
                    ta.recycle();
                }
            }
        }


        public void bind(ComplaintModel complaintModel) {
            idText.setText(complaintModel.getID());
            compDateText.setText(complaintModel.getCompDate());
            titleText.setText(complaintModel.getTitle());
            descText.setText(complaintModel.getDesc());
            typeText.setText(complaintModel.getType());
            statusText.setText(complaintModel.getStatus());
            String custstatus = complaintModel.getStatus();
            replyDateText.setText(complaintModel.getReplyDate());
            replyCommentText.setText(complaintModel.getreplyComments());

            // Status must be non-null and is compared case-insensitively. Statuses other than
            // these two get the layout's grey, so a reused row loses the last row's colour.
            if (custstatus.equalsIgnoreCase("solved")) {
                statusText.setBackgroundColor(Color.parseColor("#66CD00"));
            } else if (custstatus.equalsIgnoreCase("processing")) {
                statusText.setBackgroundColor(Color.parseColor("#C09626"));
            } else {
                statusText.setBackgroundColor(Color.parseColor("#757575"));
            }
        }
    }
}
