package helpers;

import android.widget.Toast;

import com.b2b.rajan.Activities.AddWalletActivity;
import com.b2b.rajan.Utility.Utility;

import java.net.HttpURLConnection;

/**
 * Probes the portal off the main thread, then loads the balance, or says the connection is down.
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
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (network) {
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
