/*
 * Builds the form body of a Volley POST that reports a card top-up as failed. getParams runs when
 * Volley asks for the body, so at that moment the activity must already hold a session and a
 * transactionId. It reads the user's name, mobile, token and version code from that session, plus
 * the app token resource. The caller supplies ResultResponseListener for replies and
 * ResultErrorListener for failures.
 */
package helpers;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.AddWalletActivity;
import com.b2b.rajan.R;

import java.util.HashMap;
import java.util.Map;

/** Reports a failed or cancelled Razorpay checkout for the top-up transactionId. */
public class ResultRequest extends StringRequest {
    public AddWalletActivity activity;

    public ResultRequest(AddWalletActivity activity, int method, String url, ResultResponseListener listener,
                         ResultErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", activity.session.getUsername());
        params.put("req_type", "result_received");
        // The status sent is always failed, whatever the checkout outcome was.
        params.put("razor_status", "failed");
        params.put("txnid", activity.transactionId);
        params.put("token", activity.session.getToken());
        params.put("version_code", activity.session.getVersionCode());
        params.put("app_token", activity.getResources().getString(R.string.def_token));
        params.put("user_mob", activity.session.getUserMobile());
        Log.d("MoneyActivity", "getParams: " + params);
        return params;
    }
}
