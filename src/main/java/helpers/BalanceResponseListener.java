/*
 * Handles the portal's string reply to a wallet balance request for one AddWalletActivity. The
 * reply is parsed as JSON, and its "status" field decides the path. On "success", "message" goes
 * to the session and the balance label. Any other status clears the login flag and the payment
 * session, then opens SignIn.
 */
package helpers;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.b2b.rajan.Activities.AddWalletActivity;
import com.b2b.rajan.Activities.SignIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the recharge wallet balance, as "₹150.00". An answer other than success means the session
 * is over: the user is logged out to SignIn.
 */
public class BalanceResponseListener implements Response.Listener<String> {
    public AddWalletActivity activity;

    public BalanceResponseListener(AddWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        Log.d("updateBalance", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply that is not JSON or has no "status" throws JSONException, so the screen and
            // session stay as they were.
            if (jsonObject.getString("status").equals("success")) {
                String balance = jsonObject.getString("message");
                // The message is stored as the raw text sent, without any number parsing or
                // formatting.
                activity.session.setBalance(balance);
                activity.rechargeBalanceText.setText("\u20b9" + balance);
                // Returning here keeps the logout steps below for non-success answers only.
                return;
            }
            Toast.makeText(activity.getApplicationContext(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
            activity.session.setLogin(false);
            activity.paymentSession.clear();
            activity.startActivity(new Intent(activity.getApplicationContext(), SignIn.class));
            // Finishing after starting SignIn takes this screen off the back stack.
            activity.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
