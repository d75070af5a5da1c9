/*
 * Answers every bottom-navigation selection the same way, whichever item was chosen. It builds a
 * fresh DashBoardFragment for dashboard users, or a SuTabFragment otherwise, records it as the
 * activity's currentFragment, and replaces the container's content with it.
 */
package listeners;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.b2b.rajan.Activities.SuHomeScreenActivity;
import com.b2b.rajan.Fragments.DashBoardFragment;
import com.b2b.rajan.Fragments.SuTabFragment;
import com.b2b.rajan.R;

/** Bottom navigation of the distributor home: any item shows a new dashboard or home fragment, by the dashboard flag. */
public class HomeNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    private final SuHomeScreenActivity activity;
    private final FragmentManager fragmentManager;

    public HomeNavigationListener(SuHomeScreenActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        if (activity.sessionManager.isDashboardUser()) {
            fragment = new DashBoardFragment();
        } else {
            fragment = new SuTabFragment();
        }
        activity.currentFragment = fragment;
        fragmentManager.beginTransaction().replace(R.id.containerView, fragment).commit();
        // Returning true tells the navigation bar to show the tapped item as selected.
        return true;
    }
}
