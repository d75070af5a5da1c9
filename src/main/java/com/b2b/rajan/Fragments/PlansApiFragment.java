/*
 * Hosts a single "Plans" tab, backed by ViewPlanFragment, inside a ViewPager linked to a
 * TabLayout. int_items sets both the page count and the offscreen limit, so it must match the
 * cases in getItem and getPageTitle. The static view fields are reset each time the view is built
 * and cleared when it is destroyed.
 */
package com.b2b.rajan.Fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2b.rajan.R;

public class PlansApiFragment extends Fragment {

    /**
     * Static, so every instance of this class shares the most recently created tab layout and
     * pager.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int int_items = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the layout's root layout parameters are not resolved against
        // a container.
        View view = inflater.inflate(R.layout.home_tablayout, null);

        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // The child fragment manager ties the pages' lifetime to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        viewPager.setOffscreenPageLimit(int_items);

        // Linking runs as a posted task on the UI queue, after onCreateView has returned and the
        // pager has its adapter.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views are released with the view, so they keep no old screen alive.
        tabLayout = null;
        viewPager = null;
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0 :
                    return new ViewPlanFragment();
            }
            return null;
        }
        @Override
        public int getCount()
        {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position){
                case 0 :
                    return "Plans";
            }
            return null;
        }
    }
}
