/*
 * Shows and edits the signed-in user's profile through two POST requests to the same user-details
 * endpoint. When the view is created, a background thread checks connectivity and a status code,
 * then on the UI thread reads the stored user from SQLite, hashes the name with SHA-1 and fetches
 * the profile to fill the form, or shows a toast when the check fails. The update button copies
 * the form into string fields and posts them with the same hashed name and password. shaname,
 * password and genderVal are shared between the fetch, the gender listener and the update.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import info.hoang8f.android.segmented.SegmentedGroup;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment implements View.OnClickListener{

    EditText usernameEdit,nameEdit,agencyNameEdit,emailEdit,mobileEdit,altMobileEdit,shopAddressEdit,residentAddressEdit,
            cityEdit,stateEdit,pinCodeEdit,aadharEdit,panEdit, gstEdit;
    RadioButton maleRadio,femaleRadio,otherRadio;
    /**
     * Set by getSHAPassword and read by both requests' getParams; they keep their empty defaults
     * until a stored user has been read.
     */
    String shaname = "";
    String password = "";
    String usernameVal,nameVal,agencyNameVal,emailVal,mobileVal,altMobileVal,shopAddressVal,residentAddressVal;
    /**
     * Only genderVal gets an initializer here; the other Val fields start null until getValues
     * fills them.
     */
    String cityVal,stateVal,pinCodeVal,aadharVal,panVal,gstVal,genderVal = "";
    Button updateProfileButton;
    ProgressDialog progressDialog;
    private final String TAG = UserDetails.class.getSimpleName();
    RelativeLayout errorRelativeLayout,profileRelative;
    SegmentedGroup segmentedGroup;
    TextView errorTextView;
    PrefManager prefManager;
    SQLiteHandler sqLiteHandler;
    public MyProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container without attaching, because the framework attaches the
        // view that onCreateView returns.
        View v = inflater.inflate(R.layout.fragment_my_profile, container,false);
        progressDialog = new ProgressDialog(getActivity());
        prefManager = new PrefManager(getActivity().getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getActivity());
        errorRelativeLayout = (RelativeLayout)v.findViewById(R.id.errorRelative);
        profileRelative = (RelativeLayout)v.findViewById(R.id.user_profile);
        errorTextView = (TextView)v.findViewById(R.id.error_message);
        initEditTexts(v);
        segmentedGroup = (SegmentedGroup)v.findViewById(R.id.radiobtngendertype);
        maleRadio = (RadioButton)v.findViewById(R.id.male);
        femaleRadio = (RadioButton)v.findViewById(R.id.female);
        otherRadio = (RadioButton)v.findViewById(R.id.other);
        updateProfileButton = (Button)v.findViewById(R.id.updateProfileBtn);
        updateProfileButton.setOnClickListener(this);
        // Keeps genderVal in step with the checked segment; setChecked on a button in this group
        // while the profile loads also fires this, so a fetched gender is sent back unchanged on
        // update unless the user picks another.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.male :
                        genderVal = "Male";
                        break;
                    case R.id.female :
                        genderVal = "Female";
                        break;
                    case R.id.other :
                        genderVal = "Other";
                        break;
                }
            }
        });
        // Started last, after every view reference above is bound, because the fetch it leads to
        // writes into those views.
        checkNetwork();
        return v;
    }

    private void initEditTexts(View v) {
        usernameEdit = (EditText)v.findViewById(R.id.usernameEdit);
        nameEdit = (EditText)v.findViewById(R.id.nameEdit);
        agencyNameEdit = (EditText)v.findViewById(R.id.agencyNameEdit);
        emailEdit = (EditText)v.findViewById(R.id.emailEdit);
        mobileEdit = (EditText)v.findViewById(R.id.mobileEdit);
        altMobileEdit = (EditText)v.findViewById(R.id.altmobileEdit);
        shopAddressEdit = (EditText)v.findViewById(R.id.shopaddressEdit);
        residentAddressEdit = (EditText)v.findViewById(R.id.residentAddressEdit);
        cityEdit = (EditText)v.findViewById(R.id.cityEdit);
        stateEdit = (EditText)v.findViewById(R.id.stateEdit);
        pinCodeEdit = (EditText)v.findViewById(R.id.pincodeEdit);
        aadharEdit = (EditText)v.findViewById(R.id.aadharEdit);
        panEdit = (EditText)v.findViewById(R.id.panEdit);
        gstEdit = (EditText)v.findViewById(R.id.gstEdit);
    }

    /**
     * Iterates every stored user, so with several rows the last row's name and password win, and
     * with no rows both fields keep their earlier values; for a single row, the name is replaced
     * by its Utility.sha1 digest and the password is copied as stored.
     */
    public void getSHAPassword() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> names = sqLiteHandler.getAllUsers();
        for (UserDetails nm : names) {
            String log = nm.getName();
            shaname = log;
            try {
                shaname = Utility.sha1(shaname);
            } catch (NoSuchAlgorithmException e) {
                // When SHA-1 is unavailable, shaname keeps the plain name, and that value is what
                // getParams later sends as user_name.
                e.printStackTrace();
            }
            password = nm.getPassword();
        }
    }

    /**
     * Checking the network connection and updating the UI with the API.
     */
    private void checkNetwork() {
        // Both checks run on this new thread, off the UI thread; the profile is fetched only when
        // connected and the code equals HTTP_OK (200), so a code of 500, for example, leads to the
        // connection toast.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean network = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                if(network && code == HttpURLConnection.HTTP_OK){
                    updateUI();
                }else{
                    updateErrNetwork();
                }
            }
        });
        thread.start();
    }

    /**
     * Updating the UI with the user details fetched from the API.
     */
    private void updateUI() {
        // The background check can finish after the fragment is detached, when getActivity returns
        // null; returning here skips all UI work.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because getUserDetails shows a dialog and its callbacks
                // write into views; credentials are read first so getParams sees them.
                getSHAPassword();
                getUserDetails(shaname,password);
            }
        });
    }
    /**
     * Informing that there is no network or code is not 200
     */
    private void updateErrNetwork() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),"Check your Internet connection",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getUserDetails(final String shaname, final String password) {
        progressDialog.setMessage("Fetching your details");
        showDialog();
        // Volley delivers both listeners on the main thread, so the views can be written directly
        // from them.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.USER_DETAILS_PROCESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // optString gives an empty string for a missing status, which falls to the
                    // else branch; message is read as a string and parsed again, which also works
                    // for a nested object because getString returns its JSON text.
                    if("success".equals(responseObject.optString("status"))){
                        JSONObject message = new JSONObject(responseObject.getString("message"));
                        // optString yields an empty string for any missing key, so a field absent
                        // from the response clears its box.
                        usernameEdit.setText(message.optString("username"));
                        nameEdit.setText(message.optString("name"));
                        agencyNameEdit.setText(message.optString("agency_name"));
                        emailEdit.setText(message.optString("email"));
                        mobileEdit.setText(message.optString("mobile"));
                        altMobileEdit.setText(message.optString("alt_mobile"));
                        shopAddressEdit.setText(message.optString("address"));
                        residentAddressEdit.setText(message.optString("address2"));
                        cityEdit.setText(message.optString("city"));
                        stateEdit.setText(message.optString("state"));
                        pinCodeEdit.setText(message.optString("pincode"));
                        aadharEdit.setText(message.optString("Aadhar"));
                        panEdit.setText(message.optString("pan_no"));
                        gstEdit.setText(message.optString("gst_no"));
                        String gender = message.optString("gender");
                        // Compared in lower case, so Male, MALE and male all match; any other
                        // value leaves the radio buttons as they were.
                        if("female".equals(gender.toLowerCase())) {
                            femaleRadio.setChecked(true);
                        } else if("male".equals(gender.toLowerCase())){
                            maleRadio.setChecked(true);
                        } else if("other".equals(gender.toLowerCase())){
                            otherRadio.setChecked(true);
                        }
                    }else{
                        // On any other status the form is hidden and the server's message fills
                        // the error panel; a missing message makes getString throw into the catch
                        // below.
                        profileRelative.setVisibility(View.GONE);
                        errorTextView.setText(responseObject.getString("message"));
                        errorRelativeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) Toast.makeText(getActivity(),"Try again Later",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns before touching the dialog or showing a toast when the fragment is no
                // longer attached.
                if (getActivity() == null) return;
                hideDialog();
                Toast.makeText(getActivity(),"Check your Internet connection",Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The name is sent as its SHA-1 digest and the password as stored; beyond these
                // two, only the fixed type value, edu here and kudu in updateProfile, is posted.
                params.put("user_name",shaname);
                params.put("password", password);
                params.put("type", "edu");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "req_user_details");

    }
    /**
     * Getting the user done updated details.
     */
    private void getValues() {
        // Snapshots every box into fields because getParams runs later, on Volley's thread, and
        // reads these fields rather than the views.
        usernameVal = usernameEdit.getText().toString();
        nameVal = nameEdit.getText().toString();
        agencyNameVal = agencyNameEdit.getText().toString();
        emailVal = emailEdit.getText().toString();
        mobileVal = mobileEdit.getText().toString();
        altMobileVal = altMobileEdit.getText().toString();
        shopAddressVal = shopAddressEdit.getText().toString();
        residentAddressVal = residentAddressEdit.getText().toString();
        cityVal = cityEdit.getText().toString();
        stateVal = stateEdit.getText().toString();
        pinCodeVal = pinCodeEdit.getText().toString();
        aadharVal = aadharEdit.getText().toString();
        panVal = panEdit.getText().toString();
        gstVal = gstEdit.getText().toString();
        // Sending starts only after all values are captured, so the request carries the form
        // exactly as it was at the click.
        updateProfile();
    }
    /**
     * Updating user updated details.
     */
    private void updateProfile() {
        progressDialog.setMessage("Updating Profile...");
        // Set on the shared dialog and never reset, so the dialog stays non-cancelable for the
        // rest of this view's life.
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.USER_DETAILS_PROCESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    // Both success and failed carry a server message, shown in a snackbar that
                    // stays until dismissed; its Okay action has an empty handler, and tapping it
                    // dismisses the snackbar. Any other status gives a generic toast.
                    if("success".equals(status) || "failed".equals(status)){
                            Snackbar snackbar = Snackbar
                                    .make(nameEdit, jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Okay", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });
                            snackbar.show();

                    } else {
                        Toast.makeText(getActivity(),"Try again Later",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged; the dialog was already hidden above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                hideDialog();
                Toast.makeText(getActivity(),"Error while updating details",Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name",shaname);
                params.put("password", password);
                params.put("type", "kudu");
                // Keys differ from the fetch response: the resident address goes as area, the
                // alternate mobile as alt_mob, and panVal and gstVal as pan and gst.
                params.put("agency_name",agencyNameVal);
                params.put("email",emailVal);
                params.put("alt_mob",altMobileVal);
                params.put("address", shopAddressVal);
                params.put("area", residentAddressVal);
                params.put("city", cityVal);
                params.put("state", stateVal);
                params.put("pincode",pinCodeVal);
                params.put("pan", panVal);
                params.put("gst", gstVal);
                // An empty string when no gender segment has been checked in this fragment.
                params.put("gender",genderVal);
                params.put("aadhar",aadharVal);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "update_profile");
    }

    /**
     * Both dialog helpers check isShowing first, so a repeated show or hide call never shows the
     * dialog twice or dismisses one that is already gone.
     */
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
        // Only the update button registers this listener; any other id is ignored.
        switch (v.getId()){
            case R.id.updateProfileBtn :
                getValues();
                break;
        }
    }
}
