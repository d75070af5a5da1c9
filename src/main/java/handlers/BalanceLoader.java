package handlers;

import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.ReportActivity;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.NotificationsSQL;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The money screen's balance on open: the network check runs off the main thread, then the ticker
 * shows the last stored news line and the wallet balance of the signed-in user is requested and
 * shown in the toolbar as "₹…".
 */
public class BalanceLoader implements Runnable {

    private final ReportActivity activity;

    public BalanceLoader(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new Thread(new Runnable() {
            public void run() {
                final boolean connected = Utility.isConnected(activity) && Utility.getCode(activity) == HttpURLConnection.HTTP_OK;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (connected) {
                            NotificationUtils.showLastNews(activity.notifyTextView, new NotificationsSQL(activity).getAllNotificationDetails());
                            loadBalance(activity.userSession.getUsername());
                        } else {
                            Toast.makeText(activity, "Check your Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void loadBalance(final String username) {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        String balance = jObj.getString("message");
                        activity.userSession.setBalance(balance);
                        activity.rechargeBalanceView.setText("₹" + balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Error in Network connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }
}
