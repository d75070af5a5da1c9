/*
 * Checks the connection away from the main thread, then updates the wallet screen on it. Each call
 * to run starts a new thread and returns at once, so repeated calls start separate probes. The
 * thread's result is handed to the UI thread, where it either shows the news and starts a balance
 * load or shows a toast.
 */
package helpers;

import android.widget.Toast;

import com.b2b.rajan.Activities.AddWalletActivity;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.NotificationsSQL;

import java.net.HttpURLConnection;

/**
 * Probes the portal off the main thread, then shows the last stored news line in the ticker and
 * loads the balance, or says the connection is down.
 */
public class CheckNetworkTask implements Runnable {
    public AddWalletActivity activity;

    public CheckNetworkTask(AddWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new Thread(new Runnable() {
            public void run() {
                final boolean network = Utility.isConnected(activity.getApplicationContext())
                        && Utility.getCode(activity.getApplicationContext()) == HttpURLConnection.HTTP_OK;
                // Views and the activity are touched only here, on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (network) {
                            // A new NotificationsSQL is opened on every successful check to read
                            // the stored notifications.
                            NotificationUtils.showLastNews(activity.notifyText, new NotificationsSQL(activity).getAllNotificationDetails());
                            AddWalletActivity.loadBalance(activity, activity.userName);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
