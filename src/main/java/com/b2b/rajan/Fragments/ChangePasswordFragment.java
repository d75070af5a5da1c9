/*
 * Screen with three password fields and a button. A click runs validate, which checks the fields
 * in order and, when all pass, hashes the old and new values and hands them to changePassword.
 * That method posts the request through the shared Volley queue behind a blocking progress dialog.
 * On a success status it rewrites the locally stored user rows with the new hash and empties the
 * fields. The portal's message is toasted whatever the status.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.UserDetails;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.SQLiteHandler;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's password: the portal checks the old password's SHA-1 and stores
 * the new one's.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    Button changePasswordButton;
    ProgressDialog progressDialog;
    PrefManager prefManager;
    SQLiteHandler sqLiteHandler;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        progressDialog = new ProgressDialog(getActivity());
        prefManager = new PrefManager(getActivity().getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getActivity());
        oldPasswordEdit = (EditText) v.findViewById(R.id.oldPasswordEdit);
        newPasswordEdit = (EditText) v.findViewById(R.id.newPasswordEdit);
        confirmPasswordEdit = (EditText) v.findViewById(R.id.confirmPasswordEdit);
        changePasswordButton = (Button) v.findViewById(R.id.changePasswordBtn);
        changePasswordButton.setOnClickListener(this);
        return v;
    }

    /**
     * Checks stop at the first problem, so only one field shows an error at a time: empty old,
     * then empty new, then a confirmation that differs.
     */
    private void validate() {
        String oldVal = oldPasswordEdit.getText().toString();
        String newVal = newPasswordEdit.getText().toString();
        if (oldVal.isEmpty()) {
            oldPasswordEdit.setError("Enter your old password");
        } else if (newVal.isEmpty()) {
            newPasswordEdit.setError("Enter a new password");
        } else if (!newVal.equals(confirmPasswordEdit.getText().toString())) {
            confirmPasswordEdit.setError("Passwords do not match");
        } else {
            try {
                // Both hashes are computed here, once, so the request parameters and the rewritten
                // stored row use the same value. If the digest algorithm is unavailable, the
                // exception is printed and no request is sent.
                changePassword(Utility.sha1(oldVal), Utility.sha1(newVal));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    private void changePassword(final String oldPassword, final String newPassword) {
        progressDialog.setMessage("Changing Password...");
        // Not cancelable, so the dialog can't be dismissed while the request is in flight; both
        // reply paths below dismiss it.
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.CHANGE_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed reply still closes the dialog.
                hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString does not throw on a missing status; a reply without one counts as
                    // a failure and leaves the stored rows and fields untouched.
                    if ("success".equals(jsonObject.optString("status"))) {
                        // The stored row keeps the password the other screens send.
                        for (UserDetails user : sqLiteHandler.getAllUsers()) {
                            sqLiteHandler.deleteUsers();
                            sqLiteHandler.newUser(new UserDetails(user.getId(), user.getUsername(), user.getName(),
                                    user.getType(), newPassword));
                        }
                        oldPasswordEdit.setText("");
                        newPasswordEdit.setText("");
                        confirmPasswordEdit.setText("");
                    }
                    // Shown for success and failure alike. A reply without a message key throws
                    // JSONException, which is printed, and no toast appears.
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // A network or HTTP error leaves the fields as typed, so the same values can be
                // sent again.
                Toast.makeText(getActivity(), "Error while changing password", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The account is named by the username kept in PrefManager; both passwords go as
                // their hashes.
                params.put("user_name", prefManager.S_USERNAME());
                params.put("password", oldPassword);
                params.put("new_password", newPassword);
                return params;
            }
        };
        // The tag lets pending change-password requests be cancelled by name through the shared
        // queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "change_password");
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changePasswordBtn:
                validate();
                break;
        }
    }
}
