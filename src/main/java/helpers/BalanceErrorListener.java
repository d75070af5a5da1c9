package helpers;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.b2b.rajan.Activities.AddWalletActivity;

public class BalanceErrorListener implements Response.ErrorListener {
    public AddWalletActivity activity;

    public BalanceErrorListener(AddWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity.getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();
    }
}
