package listeners;

import android.view.View;

import com.b2b.rajan.Activities.SuHomeScreenActivity;

/** Its view does nothing when tapped, as on the retailer home. */
public class SecureLoginClickListener implements View.OnClickListener {

    public SecureLoginClickListener(SuHomeScreenActivity activity, int mode) {
    }

    @Override
    public void onClick(View v) {
    }
}
