/*
 * Builds a four-page tabbed screen whose pages are money fund transfer, ledger reports, recent
 * money transactions and a status page. onCreateView inflates the tab layout, attaches a pager
 * adapter built from this fragment's child fragment manager, and links the tab strip to the pager.
 * A scroll listener shows one of two floating buttons owned by the host activity, depending on the
 * page in view. checkTheme then recolours the tab strip from the saved theme. The static tab and
 * pager references are set in onCreateView and cleared in onDestroyView.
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

public class SuMoneyTabFragment extends Fragment
{


	public static TabLayout tabLayout ;
	public static ViewPager viewPager ;
	/**
	 * Page count that getCount returns. It must match the cases in getItem and getPageTitle,
	 * because any other position gets null.
	 */
	public static int int_items = 4 ;
	/**
	 * Both buttons belong to the host activity, not to this fragment's layout, so this fragment
	 * only shows and hides them.
	 */
	FloatingActionButton floatingActionButton,ebFloatingActionButton;
	private ThemePref themePref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no parent passed, the root view's XML layout params are not applied until the
		// fragment manager adds the view.
		View layout = inflater.inflate(R.layout.home_tablayout,null);
		themePref = new ThemePref(getActivity().getApplicationContext());
		// Looked up in the activity's view tree, so the activity's layout must contain both button
		// ids for the scroll listener to work.
		ebFloatingActionButton=(FloatingActionButton)getActivity().findViewById(R.id.ebtransactionFab);
		tabLayout=(TabLayout)layout.findViewById(R.id.tabs);
		viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
		floatingActionButton =(FloatingActionButton)getActivity().findViewById(R.id.transactionFab);
		// A limit of three with four pages keeps every page alive once created, so swiping back
		// never rebuilds a page.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
		// Posting defers the linking to a later turn of the UI thread, after onCreateView has
		// returned the view. setupWithViewPager then builds one tab per adapter title.
		tabLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				tabLayout.setupWithViewPager(viewPager);
			}
		});
		(viewPager).addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// position is the leftmost page in view. Dragging from page 2 toward 3 keeps
				// position at 2 until page 3 settles, so the second button appears only then.
				// Dragging back from 3 drops position to 2 at once. Pages 0 and 1 hide both
				// buttons.
				switch (position)
				{
					case 2:
						ebFloatingActionButton.hide();
						floatingActionButton.show();
						break;
					case 3:
						ebFloatingActionButton.show();
						floatingActionButton.hide();
						break;
					default:
						floatingActionButton.hide();
						ebFloatingActionButton.hide();
						break;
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

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Static, so they would keep this view tree and its activity after it is gone.
		tabLayout = null;
		viewPager = null;
	}

	/**
	 * Recolours the tab strip only when the saved flag is the string "true". Any other flag value
	 * or unknown theme name leaves the layout's own colours unchanged.
	 */
	@SuppressLint("NewApi")
	private void checkTheme()
	{
		String isThemeChanged = themePref.getIsThemeChanged();
		String themeName = themePref.getThemeName();


		if("true".equals(isThemeChanged))
		{

			Resources resources = getResources();
			TypedArray appliedColor = null;
			// The name is lower-cased, so "Blue" and "BLUE" both pick the blue array. A name
			// matching none of the eleven cases leaves appliedColor null.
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
				// Only the first entry of the theme array is used. Color.parseColor throws
				// IllegalArgumentException unless it is a string like "#RRGGBB" or "#AARRGGBB".
				String primary5 = appliedColor.getString(0);

				int primColor = Color.parseColor(primary5);
				ColorStateList accentColor = ColorStateList.valueOf(Color.parseColor(primary5));

				tabLayout.setBackgroundColor(primColor);
				// The array is released after its one entry has been copied into primary5, so
				// nothing below reads it again.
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
	 * FragmentPagerAdapter calls getItem only when no fragment for a position is already held by
	 * the child fragment manager, so each call must return a new instance.
	 */
	private class MyAdapter extends FragmentPagerAdapter
	{
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0 :
					return new FragmentMoneyFundtransfer();
				case 1 :
					return new FragmentMoneyLedger();
				case 2 :
					return new FragmentMoneyLastTransactions();
				case 3 :
					return new Tneb_Transaction_Fragment();

			}
			// Reached for any position outside 0 to 3.
			return null;
		}

		@Override
		public int getCount()
		{
			return int_items;

		}


		/**
		 * This method returns the title of the tab according to the position.
		 */

		@Override
		public CharSequence getPageTitle(int position) {

			switch (position){
				case 0 :
					return "Money Fund Transfer";
				case 1 :
					return "Moneytransfer Ledger Reports";
				case 2 :
					return "Recent Money Transactions";
				case 3 :
					return "TNEB Status";
			}
			return null;
		}
	}


}
