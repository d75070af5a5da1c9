/*
 * Handles the portal's reply to a top-up result report. It closes the activity's progress dialog
 * if that dialog is open, starts a balance reload for the activity's user, and shows the reply's
 * message field in an alert.
 */
package helpers;

import android.util.Log;

import com.android.volley.Response;
import com.b2b.rajan.Activities.AddWalletActivity;

import org.json.JSONException;
import org.json.JSONObject;

import dialogs.AlertHelper;

public class ResultResponseListener implements Response.Listener<String> {
    public AddWalletActivity activity;

    public ResultResponseListener(AddWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        AddWalletActivity.loadBalance(activity, activity.userName);
        Log.d("result Response", response);
        // A reply that is not JSON, or that lacks message, only logs a stack trace, so no alert
        // appears even though the balance reload has already started.
        try {
            AlertHelper.show(activity, "", new JSONObject(response).getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
