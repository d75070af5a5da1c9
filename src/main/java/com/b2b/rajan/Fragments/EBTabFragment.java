/*
 * Builds a two-page ViewPager with a TabLayout. A FragmentPagerAdapter on the child fragment
 * manager creates Fragment_EB and Tneb_Transaction_Fragment as the pages. The fragment also drives
 * a floating action button owned by the host activity, hiding it at start and toggling it as pages
 * change.
 */
package com.b2b.rajan.Fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2b.rajan.R;

/**
 * The EB section's tabs: the bill form and the EB payments status list. The host's search FAB
 * belongs to the status page, so it shows only there.
 */
public class EBTabFragment extends Fragment {

    /**
     * Static, so the views of the most recently created instance can be reached from other
     * classes; each onCreateView replaces them.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count for the adapter. getItem and getPageTitle handle only positions 0 and 1, so it
     * must stay 2 unless cases are added there.
     */
    public static int int_items = 2;
    FloatingActionButton floatingActionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x = inflater.inflate(R.layout.home_tablayout, null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than the activity.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Posted to the tab layout's message queue, so tabs are linked to the pager after the view
        // has been attached and laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.ebtransactionFab);
        // Hidden up front because onPageSelected is not called for the initial page, the bill
        // form.
        floatingActionButton.hide();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only position 1, the status list, shows the FAB; swiping from 1 back to 0, for
                // example, hides it again.
                if (position != 1) {
                    floatingActionButton.hide();
                } else {
                    floatingActionButton.show();
                }
            }
        });
        return x;
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new Fragment_EB();
                case 1: return new Tneb_Transaction_Fragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "EB Bill Payment";
                case 1: return "EB Status";
            }
            return null;
        }
    }
}
