package handlers;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.b2b.rajan.Activities.BankActivity;

public class BankErrorListener implements Response.ErrorListener {
    public BankActivity activity;

    public BankErrorListener(BankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        BankActivity.dismissProgress(activity);
        Toast.makeText(activity, "Error in Network connection", Toast.LENGTH_SHORT).show();
    }
}
