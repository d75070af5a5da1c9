/*
 * Hosts five plan tabs in a ViewPager linked to a TabLayout: Top up, Full TT, 3G, 2G and Others,
 * each a separate fragment. int_items (5) sets the page count and the offscreen limit. Starting at
 * page 0 with a limit of 5 keeps pages 0 to 5 in range, so all five pages are created up front and
 * none are destroyed on swipes. The static view fields hold the last created view.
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

public class PlansFragment extends Fragment {

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int int_items = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.home_tablayout, null);

        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        viewPager.setOffscreenPageLimit(int_items);

        // Posted so the tab strip reads the adapter's titles after onCreateView has returned.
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
                    return new TopupPlanFragment();
                case 1 :
                    return new FullTTFragment();
                case 2 :
                    return new _3GFragment();
                case 3 :
                    return new _2GFragment();
                case 4 :
                    return new OtherPlanFragment();
            }
            return null;
        }
        @Override
        public int getCount() {
            return int_items;
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position){
                case 0 :
                    return "Top up";
                case 1 :
                    return "Full TT";
                case 2 :
                    return "3G";
                case 3 :
                    return "2G";
                case 4 :
                    return "Others";
            }
            return null;
        }
    }
}
