/*
 * Shows the DTH recharge screen by inflating its layout, with no other logic or state.
 */
package com.b2b.rajan.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2b.rajan.R;

public class DTHRechargeFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dth, container, false);
    }

}
