package helpers;

import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.AddWalletActivity;
import com.b2b.rajan.R;

import java.util.HashMap;
import java.util.Map;

public class BalanceRequest extends StringRequest {
    public AddWalletActivity activity;
    public String username;

    public BalanceRequest(AddWalletActivity activity, int method, String url, BalanceResponseListener listener,
                          BalanceErrorListener errorListener, String username) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.username = username;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", username);
        params.put("token", activity.session.getToken());
        params.put("version_code", activity.session.getVersionCode());
        params.put("app_token", activity.getResources().getString(R.string.def_token));
        params.put("user_mob", activity.session.getUserMobile());
        return params;
    }
}
