package p1;

import com.b2b.rajan.Activities.BankActivity;

import java.util.List;
import java.util.Map;

/**
 * Reads the stored bank list off the main thread and shows it, unless the portal's answer was
 * shown first.
 */
public class BankListLoader implements Runnable {
    public BankActivity activity;

    public BankListLoader(BankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Map<String, List<String>> banks = activity.bankHelper.getBanks();
        if (banks.isEmpty())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.listAdapter == null)
                    BankResponseListener.showBanks(activity, banks);
            }
        });
    }
}
