package handlers;

import com.b2b.rajan.Activities.BankActivity;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.helper.NotificationsSQL;

import java.util.List;
import java.util.Map;

/**
 * Reads the stored news and bank list off the main thread, then shows the last news line in the
 * ticker and the banks, unless the portal's answer was shown first.
 */
public class BankListLoader implements Runnable {
    public BankActivity activity;

    public BankListLoader(BankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Map<String, List<String>> banks = activity.bankHelper.getBanks();
        final List<NotificationModel> news = new NotificationsSQL(activity).getAllNotificationDetails();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationUtils.showLastNews(activity.notifyText, news);
                if (!banks.isEmpty() && activity.listAdapter == null)
                    BankResponseListener.showBanks(activity, banks);
            }
        });
    }
}
