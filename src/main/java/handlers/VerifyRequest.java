package handlers;

import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.Signup;
import com.b2b.rajan.Utility.Utility;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Step 2 of sign-up: every field of the form with the OTP. The password goes as its SHA-1, as
 * SignIn sends it.
 */
public class VerifyRequest extends StringRequest {
    public Signup activity;

    public VerifyRequest(Signup activity, int method, String url, VerifyResponseListener listener,
                         VerifyErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("name", activity.username);
        params.put("mobile", activity.mobileNumber);
        params.put("agency_name", activity.agencyName);
        params.put("address", activity.address);
        params.put("city", activity.city);
        params.put("pincode", activity.pincode);
        params.put("state", activity.state);
        params.put("email", activity.email);
        params.put("gender", activity.gender);
        params.put("otp", activity.otp);
        try {
            params.put("password", Utility.sha1(activity.password));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return params;
    }
}
