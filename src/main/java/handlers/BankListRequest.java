package handlers;

import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.BankActivity;

import java.util.HashMap;
import java.util.Map;

public class BankListRequest extends StringRequest {
    public BankActivity activity;

    public BankListRequest(BankActivity activity, int method, String url, BankResponseListener listener,
                           BankErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", activity.sessionManager.getUsername());
        return params;
    }
}
