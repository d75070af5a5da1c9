/*
 * Hosts a two-page tab strip whose pages are a money transfer form and a list of recent money
 * transactions, both built as child fragments by a pager adapter. onCreateView inflates the
 * layout, stores the tab layout and pager in static fields, attaches the adapter, links the tabs
 * to the pager through a posted runnable, and shows or hides the host activity's transaction
 * button by page. It then colors the tab strip from the saved theme preference, and onDestroyView
 * clears the static fields.
 */
package com.b2b.rajan.Fragments;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.b2b.rajan.prefs.ThemePref;

public class MoneyTabFragment extends Fragment {

    /**
     * Public and static, so any class can read them; they point at this fragment's views only
     * between onCreateView and onDestroyView, and are null at other times.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count the adapter reports; it must stay in step with the cases in getItem and
     * getPageTitle, which cover positions 0 and 1.
     */
    public static int int_items = 2 ;
    FloatingActionButton floatingActionButton;
    private ThemePref themePref;
    /**
     *Inflate home_tablayout and setup Views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters declared on the layout's root are not
        // resolved against the container.
        View x =  inflater.inflate(R.layout.home_tablayout,null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager)x.findViewById(R.id.viewpager);
        themePref = new ThemePref(getActivity().getApplicationContext());
        // A limit of 3 is more than the two pages, so both page fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // setupWithViewPager is deferred to a posted runnable so it runs on the UI thread after
        // onCreateView has returned; it reads titles from the adapter set just above, so the
        // adapter must already be in place.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        // The button is looked up in the host activity's layout, not in this fragment's view, so
        // every host activity needs a view with the transactionFab id.
        floatingActionButton = (FloatingActionButton)getActivity().findViewById(R.id.transactionFab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page, so during a swipe from page 0
                // to page 1 position stays 0 and the button stays hidden until page 1 settles; a
                // swipe back from 1 reports 0 at once and hides it.
                if(position != 1) {
                  floatingActionButton.hide();
                }else{
                   floatingActionButton.show();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
       checkTheme();
        return x;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Static, so they would keep this view tree and its activity after it is gone.
        tabLayout = null;
        viewPager = null;
    }

    private class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Builds a new page fragment per call; FragmentPagerAdapter asks for one only when the
            // child fragment manager holds none for that position.
            switch (position){
                case 0 : return new FragmentMoneyTransfer();
                case 1 : return new FragmentMoneyLastTransactions();
            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;
        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0 :
                    return "Money Transfer";
                case 1 :
                    return "Recent Money Transactions";

            }
            return null;
        }
    }

    /**
     * Called at the end of onCreateView, so tabLayout has already been bound when it is colored
     * here.
     */
    @SuppressLint("NewApi")
    private void checkTheme() {
        // Checking the saved theme
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        // The literal is compared first, so a null flag counts like any value other than "true"
        // and no theming happens.
        if ("true".equals(isThemeChanged)) {
            Resources res = getResources();
            TypedArray ta = null;
            // The theme name is matched case-insensitively against eleven color arrays; a name
            // that matches none leaves ta null and the tab strip keeps its layout color.
            switch (themeName.toLowerCase()) {
                case "red":
                    ta = res.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    ta = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    ta = res.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    ta = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta = res.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    ta = res.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    ta = res.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    ta = res.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    ta = res.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    ta = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    ta = res.obtainTypedArray(R.array.light);
                    break;
            }
            if (ta != null) {
                // Only the first entry of the chosen array is used; it must be a color string
                // Color.parseColor accepts, such as #RRGGBB, or parsing throws
                // IllegalArgumentException.
                String hex = ta.getString(0);
                int defaultColor = Color.parseColor(hex);
                ColorStateList defaultColorStateList = ColorStateList.valueOf(Color.parseColor(hex));
                tabLayout.setBackgroundColor(defaultColor);
                // Recycled once its single string has been read, since TypedArray instances are
                // pooled and must not be used after recycle.
                ta.recycle();
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked},
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(hex),
                        }
                );
            }
        }
    }

}
