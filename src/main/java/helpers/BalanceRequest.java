package helpers;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class BalanceRequest extends StringRequest {
    public Activity activity;
    public String username;

    public BalanceRequest(Activity activity, int method, String url, Response.Listener<String> listener,
                          BalanceErrorListener errorListener, String username) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.username = username;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        SessionManager session = new SessionManager(activity);
        params.put("user_name", username);
        params.put("token", session.getToken());
        params.put("version_code", session.getVersionCode());
        params.put("app_token", activity.getResources().getString(R.string.def_token));
        params.put("user_mob", session.getUserMobile());
        return params;
    }
}
