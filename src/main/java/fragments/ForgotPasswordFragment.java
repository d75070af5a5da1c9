package fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Forgot password: the registered mobile number goes to the portal, which sets a new password
 * and sends it to that number by SMS.
 */
public class ForgotPasswordFragment extends Fragment {
    public EditText mobileText;
    public TextInputLayout mobileLayout;
    public Button sendButton;
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        mobileText = (EditText) view.findViewById(R.id.forgotMobile);
        mobileLayout = (TextInputLayout) view.findViewById(R.id.forgotMobileLayout);
        sendButton = (Button) view.findViewById(R.id.forgotBtn);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileText.getText().toString().trim().isEmpty()) {
                    mobileLayout.setError("Enter your registered mobile number");
                    mobileText.requestFocus();
                    return;
                }
                mobileLayout.setError(null);
                resetPassword(mobileText.getText().toString().trim());
            }
        });
        return view;
    }

    public void resetPassword(final String mobile) {
        progressDialog.setMessage("Please wait...");
        if (!progressDialog.isShowing())
            progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.forgotPasswordLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                Log.d("ForgotPassword", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Snackbar.make(sendButton, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideDialog();
                Snackbar.make(sendButton, "Error in Network connection", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_forgot_password");
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
