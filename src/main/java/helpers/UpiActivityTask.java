/*
 * Runs one step of the UPI top-up screen's start-up check, chosen by id. Step 0 starts a worker
 * thread that counts the network as up only if the device is connected and getCode returns HTTP
 * 200. It then posts step 1 or step 2 back through runOnUiThread, because both of those steps
 * touch views. Step 1 fills the news ticker from the last stored notification and posts a balance
 * request. Any other id shows a connection toast.
 */
package helpers;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.b2b.rajan.Activities.AddWalletupiActivity;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.NotificationsSQL;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * AddWalletupiActivity's balance, by id: 0 probes the portal off the main thread and then runs 1
 * (show the last stored news line in the ticker and load the balance) or 2 (say the connection is
 * down) on the main thread.
 */
public class UpiActivityTask implements Runnable {
    public AddWalletupiActivity activity;
    public int id;

    public UpiActivityTask(AddWalletupiActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
                new Thread(new Runnable() {
                    public void run() {
                        // The && short-circuits, so getCode is not called when the device reports
                        // no connection.
                        boolean network = Utility.isConnected(activity.getApplicationContext())
                                && Utility.getCode(activity.getApplicationContext()) == HttpURLConnection.HTTP_OK;
                        activity.runOnUiThread(new UpiActivityTask(activity, network ? 1 : 2));
                    }
                }).start();
                break;
            case 1:
                NotificationUtils.showLastNews(activity.notifyText, new NotificationsSQL(activity).getAllNotificationDetails());
                loadBalance();
                break;
            default:
                Toast.makeText(activity.getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Queues a POST for the user's wallet balance under the tag req_balance. On a success status,
     * the message field is saved in the session and shown with a rupee sign, so message 250.00
     * shows ₹250.00. Any other status changes nothing, and failures go to BalanceErrorListener.
     */
    public void loadBalance() {
        BalanceRequest strReq = new BalanceRequest(activity, Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("updateBalance", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        activity.session.setBalance(jsonObject.getString("message"));
                        activity.rechargeBalanceText.setText("\u20b9" + jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BalanceErrorListener(activity), activity.userName);
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }
}
