/*
 * Verifies a one-time code for the phone number passed in the "phnumber" extra. The code arrives
 * either through the Verify button or through messageReceived, the SmsListener callback, after the
 * activity hands itself to SmsReceiver.bindListener. Both paths meet in verifyOtp. verifyOtp
 * rejects an empty code, reads the device ID when READ_PHONE_STATE is granted, shows a progress
 * dialog and posts the number, the code and the device ID. The portal's message is toasted in
 * every case, and only a "success" status opens SignIn and closes this screen.
 */
package com.b2b.rajan.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Interface.SmsListener;
import com.b2b.rajan.R;
import com.b2b.rajan.SmsReceiver;
import com.b2b.rajan.Utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * New-device check: the portal has sent an OTP to the number signing in ("phnumber"). The OTP is
 * typed, or taken from an incoming SMS holding "OTP:", and verified; on success the device is
 * known and the user signs in again.
 */
public class otp extends AppCompatActivity implements SmsListener {
    EditText otpInput;
    String phnumber;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        phnumber = getIntent().getStringExtra("phnumber");
        progressDialog = new ProgressDialog(this);
        ((TextView) findViewById(R.id.otpMobileText)).setText("Enter the OTP sent to " + phnumber);
        otpInput = (EditText) findViewById(R.id.otpInput);
        Button verify = (Button) findViewById(R.id.verifyOtpBtn);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp(otpInput.getText().toString().trim());
            }
        });
        // SMS_RECEIVED reaches SmsReceiver only with RECEIVE_SMS, which SignIn does not ask for.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        SmsReceiver.bindListener(this);
    }

    @Override
    public void messageReceived(String messageText) {
        // Takes the first run of digits after "OTP:" and any whitespace; e.g. "Your OTP: 482913 is
        // valid" yields "482913". A message without that pattern is ignored.
        Matcher m = Pattern.compile("OTP:\\s*(\\d+)").matcher(messageText);
        if (m.find()) {
            otpInput.setText(m.group(1));
            // A matched SMS is verified at once, without waiting for the button.
            verifyOtp(m.group(1));
        }
    }

    @SuppressLint("HardwareIds")
    private void verifyOtp(final String code) {
        // Only an empty code is rejected here; its length and digits are left for the portal to
        // judge.
        if (code.isEmpty()) {
            otpInput.setError("Enter the OTP");
            return;
        }
        // Stays empty unless READ_PHONE_STATE is granted, in which case the imei form field is
        // sent as an empty string.
        String imei = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        // Copied into a final local so the anonymous request class can read it in getParams.
        final String deviceId = imei;
        progressDialog.setMessage("Verifying...");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.verifyOtpLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first on both the response and the error path, so the dialog ends with
                // the request however it ends.
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    // Any other status keeps the user here to try again; the toast above has
                    // already shown the portal's reason.
                    if (jObj.getString("status").equals("success")) {
                        startActivity(new Intent(getApplicationContext(), SignIn.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // The number is passed through Utility.sha1 rather than sent as typed; if
                    // NoSuchAlgorithmException is thrown, user_name is left out of the body.
                    params.put("user_name", Utility.sha1(phnumber));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                params.put("otp", code);
                params.put("imei", deviceId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_otp");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The response that would dismiss the dialog may arrive after this activity is gone, so a
        // dialog still showing is dismissed here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
