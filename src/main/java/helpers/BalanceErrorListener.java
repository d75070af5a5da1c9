package helpers;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BalanceErrorListener implements Response.ErrorListener {
    public Activity activity;

    public BalanceErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity.getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();
    }
}
