/*
 * Builds a five-page tabbed home screen: recharge, dashboard, latest recharge, ledger reports and
 * transaction status. A saved preference decides whether the dashboard or the recharge page comes
 * first. onCreateView reads that preference, attaches a pager adapter backed by the child fragment
 * manager and links the tab strip to the pager once the view is returned. A scroll listener shows
 * the host activity's floating button only on the last page. checkTheme recolours the tab strip
 * from the saved theme. The tab and pager references are static fields that each onCreateView
 * overwrites.
 */
package com.b2b.rajan.Fragments;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.prefs.ThemePref;

public class TabFragment extends Fragment
{


    public static TabLayout tabLayout ;
    public static ViewPager viewPager ;
    /**
     * Number of pages reported by getCount. getItem and getPageTitle cover positions 0 to 4, and
     * any other position returns null.
     */
    public static int int_items = 5 ;
    FloatingActionButton floatingActionButton;
    PrefManager prefManager;
    /**
     * Read in onCreateView before the adapter is built. Both getItem and getPageTitle use it to
     * decide which of pages 0 and 1 holds the dashboard.
     */
    boolean isDashboardFront;
    private ThemePref themePref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.home_tablayout,null);
        // Built from the activity itself, while PrefManager below gets the application context.
        themePref = new ThemePref(getActivity());
        tabLayout=(TabLayout)layout.findViewById(R.id.tabs);
        floatingActionButton =(FloatingActionButton)getActivity().findViewById(R.id.transactionFab);
        prefManager=new PrefManager(getActivity().getApplicationContext());
        // True puts the dashboard at position 0 and recharge at position 1. False puts recharge
        // first.
        isDashboardFront=prefManager.getDashboardFront();

        viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        // A limit of four on five pages keeps every page alive once created. From page 0, pages 1
        // to 4 are all built up front.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // The runnable runs on the UI thread after onCreateView returns. setupWithViewPager then
        // creates one tab per adapter title.
        tabLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
             // position is the leftmost visible page, so it is 4 only when the last page fills the
             // screen. Swiping from 3 to 4 shows the button once page 4 settles. Swiping back
             // hides it as soon as position drops to 3.
             if(position!=4)
             {
                 floatingActionButton.hide();
             }
            else
             {
                floatingActionButton.show();
           }
            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        checkTheme();
        return layout;
    }

    /**
     * Runs at the end of onCreateView, after tabLayout has been assigned. It changes only the tab
     * strip background.
     */
    @SuppressLint("NewApi")
    private void checkTheme()
    {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();


        // Recolouring happens only when the saved flag is exactly "true". Otherwise the layout's
        // colours stay.
        if("true".equals(isThemeChanged))
        {

            Resources resources = getResources();
            TypedArray appliedColor = null;
            // The lower-cased name picks one of eleven colour arrays. An unknown name leaves
            // appliedColor null, so the block below is skipped.
            switch (themeName.toLowerCase()) {
                case "red":
                    appliedColor = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    appliedColor = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    appliedColor = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    appliedColor = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    appliedColor = resources.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    appliedColor = resources.obtainTypedArray(R.array.orange);
                    break;
                case "brown":
                    appliedColor = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    appliedColor = resources.obtainTypedArray(R.array.dark);
                    break;
                case "lime":
                    appliedColor = resources.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    appliedColor = resources.obtainTypedArray(R.array.light);
                    break;
                case "grey":
                    appliedColor = resources.obtainTypedArray(R.array.grey);
                    break;
            }

            if (appliedColor != null) {
                // Only index 0 is read, and it must be a colour string accepted by
                // Color.parseColor, such as "#RRGGBB". Otherwise parseColor throws
                // IllegalArgumentException.
                String primary5 = appliedColor.getString(0);

                int primColor = Color.parseColor(primary5);
                ColorStateList accentColor = ColorStateList.valueOf(Color.parseColor(primary5));

                tabLayout.setBackgroundColor(primColor);
                // Recycling returns the array to the resources pool. It is safe here because the
                // colour string was already copied into primary5.
                appliedColor.recycle();
                ColorStateList colorstatelist=new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked}  // checked
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),// unchecked
                                Color.parseColor(primary5) // checked
                        }
                );

            }
        }
    }

    /**
     * Keeps created pages in the child fragment manager keyed by position. getItem is called only
     * for positions not yet created, and it must return a new fragment each time.
     */
    private class MyAdapter extends FragmentPagerAdapter
    {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position)
        {
            switch (position){
                // Example: with isDashboardFront true, position 0 returns DashBoardFragment and
                // position 1 returns MobileRechargeFragment.
                case 0 :
                    if(!isDashboardFront) {
                        return new MobileRechargeFragment();
                    }
                    else
                        return new DashBoardFragment();


                case 1 :
                    if(isDashboardFront) {
                        return new MobileRechargeFragment();
                    }
                    else return new DashBoardFragment();

                case 2 :
                    return new LatestRechargeFragment();
                case 3 :
                    return new LedgerFragment();
                case 4 :
                    return new TransactionStatusFragment();

            }
            // Reached only for positions outside 0 to 4.
            return null;
        }

        @Override
        public int getCount() {
            // Returns the shared static count. It must stay at 5 to match the cases in getItem and
            // getPageTitle.
            return int_items;

        }


        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {
            // Mirrors the swap in getItem so each tab title matches its page. Example: with
            // isDashboardFront false, tab 0 is "Recharge" and tab 1 is "Dashboard".
            switch (position){
                case 0 :
                    if(!isDashboardFront){
                        return "Recharge";
                    }
                    else
                        return "Dashboard";

                case 1 :
                    if(isDashboardFront){
                        return "Recharge";
                    }
                    else return "Dashboard";
                case 2 :
                    return "Latest Recharge";
                case 3 :
                    return "Ledger Reports";
                case 4 :
                    return "Transaction Status";

            }
            return null;
        }
    }


}
