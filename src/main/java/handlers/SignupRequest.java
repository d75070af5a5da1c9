package handlers;

import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.Signup;

import java.util.HashMap;
import java.util.Map;

/**
 * Step 1 of sign-up: asks the portal to send an OTP to the mobile number (pin) for this email.
 */
public class SignupRequest extends StringRequest {
    public String pin, email;

    public SignupRequest(Signup activity, int method, String url, SignupResponseListener listener,
                         SignupErrorListener errorListener, String pin, String email) {
        super(method, url, listener, errorListener);
        this.pin = pin;
        this.email = email;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", pin);
        params.put("email", email);
        return params;
    }
}
