/*
 * Shows the parent accounts of the signed-in user: one card filled from "sds_details" and, for a
 * retailer, a second card filled from "dis_details". After the view is built, a background thread
 * checks connectivity and a status code. On success it moves to the UI thread, loads the stored
 * name and password into fields, and posts them with ids from PrefManager through the app-wide
 * Volley queue. The response callback fills the cards, or hides them behind an error panel, and
 * any failure ends in a toast. The fields shaname, password and userType are shared between that
 * loading step, getParams and the callbacks.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentDetailsFragment extends Fragment {
    ProgressDialog progressDialog;
    /**
     * SHA-1 of the stored user name, sent as user_name; stays empty until getSHAPassword has read
     * at least one row.
     */
    String shaname = "";
    String password = "";
    RelativeLayout superProfile, errorRelative;
    TextView sdsNameText, sdsAgencyText, sdsMobileText, sdsEmailText, sdsUserNameText, sdsAddressText, sdsCityText,
            disNameText, disAgencyText, disMobileText, disEmailText, disUserNameText, disAddressText, disCityText,errorTextView;
    CardView distributorCard, superCard;
    PrefManager prefManager;
    /**
     * Read once in onCreateView. The values "distributor" and "retailer" decide card visibility,
     * whether disid is sent and whether dis_details is parsed.
     */
    String userType;
    SQLiteHandler sqLiteHandler;

    /**
     * The log tag comes from UserDetails, so this fragment's entries appear under that class's
     * simple name.
     */
    private final String TAG = UserDetails.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_parents, container, false);

        // One dialog per view, reused by showDialog and hideDialog for the single request this
        // screen makes.
        progressDialog = new ProgressDialog(getActivity());

        initViews(view);

        prefManager = new PrefManager(getActivity().getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getActivity());

        distributorCard = (CardView) view.findViewById(R.id.disCard);
        superProfile = (RelativeLayout) view.findViewById(R.id.super_profile);
        userType = prefManager.getUsertype();
        Log.d(TAG, "userType: " + userType);
        // A distributor never sees the second card. For a retailer it is shown only in onResponse,
        // and other types keep the layout's default visibility.
        if ("distributor".equals(userType)) {
            distributorCard.setVisibility(View.GONE);
        }

        // Starts the check on its own thread and returns at once, so the view is shown before any
        // data arrives.
        checkNetwork();
        return view;
    }

    private void initViews(View view) {

        sdsNameText = (TextView) view.findViewById(R.id.nameText);
        sdsAgencyText = (TextView) view.findViewById(R.id.agencyText);
        sdsMobileText = (TextView) view.findViewById(R.id.mobileText);
        sdsEmailText = (TextView) view.findViewById(R.id.emailText);
        sdsUserNameText = (TextView) view.findViewById(R.id.usernameText);
        sdsAddressText = (TextView) view.findViewById(R.id.addressText);
        sdsCityText = (TextView) view.findViewById(R.id.cityText);

        disNameText = (TextView) view.findViewById(R.id.disnameText);
        disAgencyText = (TextView) view.findViewById(R.id.disagencyText);
        disMobileText = (TextView) view.findViewById(R.id.dismobileText);
        disEmailText = (TextView) view.findViewById(R.id.disemailText);
        disUserNameText = (TextView) view.findViewById(R.id.disusernameText);
        disAddressText = (TextView) view.findViewById(R.id.disaddressText);
        disCityText = (TextView) view.findViewById(R.id.discityText);
        errorRelative = (RelativeLayout) view.findViewById(R.id.errorRelative);
        errorTextView = (TextView) view.findViewById(R.id.error_message);

    }

    /**
     * Walks every stored user, and each row overwrites both fields, so the last row wins. With no
     * rows, both fields keep their earlier values, which are empty on first use. If SHA-1 is not
     * available, the catch leaves shaname holding the plain name assigned just before the hash.
     */
    public void getSHAPassword() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> ud = sqLiteHandler.getAllUsers();

        for (UserDetails cn : ud) {
            shaname = cn.getName();
            try {
                shaname = Utility.sha1(shaname);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = cn.getPassword();
        }
    }

    private void checkNetwork() {

        // Both checks run on a new thread, so onCreateView does not wait for them. Only a
        // connected device with a code of 200 leads to the request; any other code, such as 503,
        // shows the network toast instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean netStatus = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                if (netStatus && code == HttpURLConnection.HTTP_OK)
                    updateUI();
                else
                    updateErrNetwork();
            }
        }).start();

    }

    private void updateUI() {

        // getSHAPassword must run before getParentDetails because getParams reads shaname and
        // password when Volley builds the request. Both run on the UI thread since the request
        // path shows a dialog and sets views. A screen left before the check ended gets nothing.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSHAPassword();
                getParentDetails();
            }
        });

    }

    /**
     * Shows a dialog that cannot be cancelled and queues a POST. Each callback hides the dialog
     * again unless the fragment has already been detached.
     */
    private void getParentDetails() {

        progressDialog.setMessage("Fetching parent details");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.PARENT_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                // A reply that arrives after the fragment has left its activity is dropped before
                // any view or the dialog is touched.
                if (getActivity() == null) return;
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // optString returns an empty string for a missing key, so a reply without
                    // "status" falls through to the generic error branch.
                    String status = jObj.optString("status");

                    if ("success".equals(status)) {
                        // sds_details is fetched as a string and parsed again. A missing key
                        // throws JSONException, which shows the error text in a toast; fields
                        // set before it keep their values and the rest stay at layout defaults.
                        JSONObject sds = new JSONObject(jObj.getString("sds_details"));
                        sdsNameText.setText(sds.getString("name"));
                        sdsAgencyText.setText(sds.getString("agency_name"));
                        sdsMobileText.setText(sds.getString("mobile"));
                        sdsEmailText.setText(sds.getString("email"));
                        sdsUserNameText.setText(sds.getString("username"));
                        sdsAddressText.setText(sds.getString("address"));
                        sdsCityText.setText(sds.getString("city"));

                        // The second card is made visible only after all seven dis fields have
                        // parsed, so a missing key leaves it at its previous visibility.
                        if ("retailer".equals(userType)) {
                            JSONObject dis = new JSONObject(jObj.getString("dis_details"));

                            disNameText.setText(dis.getString("name"));
                            disAgencyText.setText(dis.getString("agency_name"));
                            disMobileText.setText(dis.getString("mobile"));
                            disEmailText.setText(dis.getString("email"));
                            disUserNameText.setText(dis.getString("username"));
                            disAddressText.setText(dis.getString("address"));
                            disCityText.setText(dis.getString("city"));
                            distributorCard.setVisibility(View.VISIBLE);

                        }

                    } else if("failed".equals(status)){
                        superProfile.setVisibility(View.GONE);
                        distributorCard.setVisibility(View.GONE);
                        errorRelative.setVisibility(View.VISIBLE);
                        errorTextView.setText(jObj.optString("message"));
                    }
                    else {
                        superProfile.setVisibility(View.GONE);
                        distributorCard.setVisibility(View.GONE);
                        errorRelative.setVisibility(View.VISIBLE);
                        errorTextView.setText(getString(R.string.parent_error_text));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.parent_error_text, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed network call only toasts; the cards keep whatever the layout showed.
                if (getActivity() == null) return;
                hideDialog();
                Toast.makeText(getActivity(), "Error while updating details", Toast.LENGTH_SHORT).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to parent details url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("password", password);
                params.put("sdsid", prefManager.getSdsId());
                if ("retailer".equals(userType)) {
                    params.put("disid", prefManager.getDisId());
                }
                params.put("utype", userType);

                // Only the parameter names are logged, never the credentials
                Log.d(TAG, "getParams: " + params.keySet());

                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,
                "parent_details");
    }

    /**
     * A Toast needs a thread with a Looper, so the message is posted to the UI thread. It is
     * skipped if the fragment has no activity by then.
     */
    private void updateErrNetwork() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The isShowing guards make showDialog and hideDialog harmless to call twice.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }
}
