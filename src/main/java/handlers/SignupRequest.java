package handlers;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Step 1 of sign-up: asks the portal to send an OTP to the mobile number for this email.
 */
public class SignupRequest extends StringRequest {
    public String mobile, email;

    public SignupRequest(int method, String url, SignupResponseListener listener,
                         SignupErrorListener errorListener, String mobile, String email) {
        super(method, url, listener, errorListener);
        this.mobile = mobile;
        this.email = email;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("email", email);
        return params;
    }
}
