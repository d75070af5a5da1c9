package listeners;

import android.view.View;

import com.b2b.rajan.Activities.SuHomeScreenActivity;

/** Its view does nothing when tapped, as on the retailer home. */
public class TxnPinClickListener implements View.OnClickListener {

    public TxnPinClickListener(SuHomeScreenActivity activity, int mode) {
    }

    @Override
    public void onClick(View v) {
    }
}
