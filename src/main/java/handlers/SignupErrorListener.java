package handlers;

import android.support.design.widget.Snackbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.b2b.rajan.Activities.Signup;

public class SignupErrorListener implements Response.ErrorListener {
    public Signup activity;

    public SignupErrorListener(Signup activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Signup.dismissProgress(activity);
        Snackbar.make(activity.signupButton, "Error in Network connection", Snackbar.LENGTH_LONG).show();
    }
}
