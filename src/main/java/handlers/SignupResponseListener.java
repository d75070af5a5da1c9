package handlers;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.b2b.rajan.Activities.Signup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On success the form switches to step 2, the OTP form, with the mobile number filled in.
 */
public class SignupResponseListener implements Response.Listener<String> {
    public Signup activity;
    public String mobile;

    public SignupResponseListener(Signup activity, String mobile) {
        this.activity = activity;
        this.mobile = mobile;
    }

    @Override
    public void onResponse(String response) {
        Signup.dismissProgress(activity);
        Log.d("Signup", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            if (jsonObject.getString("status").equals("success")) {
                activity.step1Layout.setVisibility(View.GONE);
                activity.step2Layout.setVisibility(View.VISIBLE);
                activity.verifyMobileEditText.setText(mobile);
            }
            Snackbar.make(activity.signupButton, message, Snackbar.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
