package handlers;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.b2b.rajan.Activities.SignIn;
import com.b2b.rajan.Activities.Signup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On success the new user is sent to SignIn; otherwise the portal's message is shown.
 */
public class VerifyResponseListener implements Response.Listener<String> {
    public Signup activity;

    public VerifyResponseListener(Signup activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        Signup.dismissProgress(activity);
        Log.d("Signup", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
            if (jsonObject.getString("status").equals("success")) {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                activity.startActivity(new Intent(activity.getApplicationContext(), SignIn.class));
                activity.finish();
            } else {
                Snackbar.make(activity.otpEditText, message, Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
