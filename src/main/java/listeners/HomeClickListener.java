package listeners;

import android.view.View;

import com.b2b.rajan.Activities.SuHomeScreenActivity;

/** Clicks on the home screen's header: mode 0 (refresh icon) reloads the balance; mode 1 (money transfer) does nothing, as on the retailer home. */
public class HomeClickListener implements View.OnClickListener {
    private final SuHomeScreenActivity activity;
    private final int mode;

    public HomeClickListener(SuHomeScreenActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            activity.fetchBalance(activity.userName);
        }
    }
}
