/*
 * Hosts a tab strip over a ViewPager whose pages depend on the activity_type extra of the host
 * activity's intent. comp_req gives the complaint register and list, fund_req gives three fund
 * pages, and fund_req_ret gives two fund pages. The pager receives FundAdapter and then
 * FundAdapterRet before the extra is read, so with no matching extra it keeps the two-page
 * FundAdapterRet and the tabs are never linked to it. Afterwards the saved theme colour, if any,
 * is painted onto the tab strip.
 */
package com.b2b.rajan.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2b.rajan.R;
import com.b2b.rajan.prefs.ThemePref;

public class ComplaintTabFragment extends Fragment {

    /**
     * Static, so the tab strip and pager of the most recently created view are reachable from the
     * class; each onCreateView overwrites both.
     */
    public static TabLayout tabLayout;
    String actType;
    public static ViewPager viewPager;
    Bundle extras;
    private ThemePref themePref;

    /**
     * Page count that MyAdapter reports; it starts at 2 to match that adapter's two cases.
     */
    public static int int_items = 2;
    Intent buttonStatusIntent;

    public ComplaintTabFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root does not take layout params from
        // container.
        View view = inflater.inflate(R.layout.home_tablayout, null);
        themePref = new ThemePref(getActivity().getApplicationContext());
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FundAdapter(getChildFragmentManager()));
        FundAdapterRet retailerAdapter = new FundAdapterRet(getChildFragmentManager());
        viewPager.setAdapter(retailerAdapter);


        // Null when the host activity was started without extras; actType then stays null and
        // matches none of the branches below.
        extras = getActivity().getIntent().getExtras();
        buttonStatusIntent = new Intent();
        buttonStatusIntent.putExtra("buttonstatus", "hide");
        ViewFundReq fragment = new ViewFundReq();
        Bundle bundle = new Bundle();
        bundle.putString("buttonstaus", extras != null ? extras.getString("Marlow") : null);
        fragment.setArguments(bundle);


        if (extras != null) {
            actType = extras.getString("activity_type");
            Log.d("Act", String.valueOf(actType));

        }

        if ("comp_req".equals(actType)) {
            // Keeps up to two pages on each side of the current one alive, so neither complaint
            // page is destroyed while swiping.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
            // Posted to the tab strip's queue, so linking runs on the main thread after
            // onCreateView returns, with the final adapter in place; setupWithViewPager takes the
            // tab labels from getPageTitle.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });

        } else if ("fund_req".equals(actType)) {
            // A limit of three covers all three fund pages from any position.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new FundAdapter(getChildFragmentManager()));
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
        } else if ("fund_req_ret".equals(actType)) {
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(new FundAdapterRet(getChildFragmentManager()));
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
        }

        checkTheme();
        return view;
    }

    /**
     * Same theme lookup as the register fragment: it applies only when the flag is the string
     * "true", matches the name case-insensitively and uses entry 0 of the array as the colour.
     * Here only the tab strip background is painted.
     */
    @SuppressLint("NewApi")
    private void checkTheme() {
        String isChanged = themePref.getIsThemeChanged();
        String value = themePref.getThemeName();
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            switch (value.toLowerCase()) {
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (typedArray != null) {
                String color = typedArray.getString(0);
                int colorPrimary = Color.parseColor(color);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));
                tabLayout.setBackgroundColor(colorPrimary);
                typedArray.recycle();
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}, // checked
                };
                int colors[] = new int[]{
                        Color.parseColor("#cccccc"), // unchecked
                        Color.parseColor(color), // checked

                };
                ColorStateList colorStateList1 = new ColorStateList(states, colors);
            }

        }
    }

    /**
     * Complaint pages: position 0 is a new register form and position 1 is the complaint list.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when it has no fragment yet for a position,
            // so each page is created once per pager and reused afterwards.
            switch (position) {
                case 0:
                    return new ComplaintRegisterFragment();
                case 1:
                    return new ViewComplaintFragment();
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
                case 0:
                    return "Register Complaint";
                case 1:
                    return "View Complaints";
            }
            return null;
        }
    }

    /**
     * Three fund pages: a request form, received requests and the user's own requests.
     */
    private class FundAdapter extends FragmentPagerAdapter {
        public FundAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FundRequest();
                case 1:
                    return new ViewFundReq();
                case 2:
                    return new FragmentVIewOwnFundReq();

            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Request fund";
                case 1:
                    return "Received Fund Request";
                case 2:
                    return "My Fund Request";
            }
            return null;
        }
    }

    /**
     * Two fund pages; the received-requests page is left out, so the user's own requests move to
     * position 1.
     */
    private class FundAdapterRet extends FragmentPagerAdapter {
        public FundAdapterRet(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FundRequest();
                case 1:
                    return new FragmentVIewOwnFundReq();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Titles line up with the getItem positions, and setupWithViewPager uses them as tab
         * labels.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Request fund";
                case 1:
                    return "My Fund Request";
            }
            return null;
        }
    }
}
