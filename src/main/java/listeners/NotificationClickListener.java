package listeners;

import android.view.View;

/** Its view does nothing when tapped, as on the retailer home. */
public class NotificationClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
