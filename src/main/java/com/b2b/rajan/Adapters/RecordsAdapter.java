/*
 * Extends ArrayAdapter so the closed spinner view and its drop-down rows carry the same label. The
 * superclass inflates or reuses the row. label then overwrites the text of the given TextView from
 * the record.
 */
package com.b2b.rajan.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.b2b.rajan.Model.MTRecordsModel;

import java.util.ArrayList;

/** The beneficiary picker: each row shows the name and, for a saved beneficiary, the account number. */
public class RecordsAdapter extends ArrayAdapter<MTRecordsModel> {

    private int textViewId;

    public RecordsAdapter(Context context, int rowLayout, int textViewId, ArrayList<MTRecordsModel> records) {
        super(context, rowLayout, textViewId, records);
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    private View label(View row, int position) {
        MTRecordsModel record = getItem(position);
        TextView text = (TextView) row.findViewById(textViewId);
        // An empty account gives just the name; name "A" with account "123" gives "A - 123".
        // getAcc must not be null here.
        text.setText(record.getAcc().isEmpty() ? record.getName() : record.getName() + " - " + record.getAcc());
        return row;
    }
}
