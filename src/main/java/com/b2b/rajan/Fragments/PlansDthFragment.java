/*
 * Hosts two tabs, "Plans" from ViewDthPlanFragment and "Addon" from ViewAddonFragment, in a
 * ViewPager linked to a TabLayout. int_items (2) sets both the page count and the offscreen limit.
 * The static view fields hold whichever view was created last.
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

public class PlansDthFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Used as both count and offscreen limit. With two pages and a limit of 2, swiping never
     * destroys either page.
     */
    public static int int_items = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.home_tablayout, null);

        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        viewPager.setOffscreenPageLimit(int_items);

        // Posted so that tab titles are built from the adapter once onCreateView has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return view;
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
                    return new ViewDthPlanFragment();

                case 1 :
                    return new ViewAddonFragment();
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
                case 1 :
                    return "Addon";
            }
            return null;
        }
    }
}
