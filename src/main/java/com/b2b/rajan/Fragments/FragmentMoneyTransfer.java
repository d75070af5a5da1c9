/*
 * Runs a three-step domestic money transfer screen in which each step's RelativeLayout is swapped
 * for the next only after a server call reports success. Step one validates the remitter mobile
 * and amount, fetches a deduction message from MT_Ret_comm and, once the user confirms, asks Do_MT
 * to send an OTP, which returns an id and a session. Step two posts that OTP, id and session with
 * the remitter name, then fills a beneficiary spinner from the returned records. Step three posts
 * every collected value with the chosen IMPS/NEFT type to make the transfer and, on success,
 * refreshes the wallet balance. Values pass between steps only through the String fields, so each
 * request depends on the earlier steps having filled them.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.ReportActivity;
import com.b2b.rajan.Adapters.RecordsAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.MTRecordsModel;
import com.b2b.rajan.Model.UserDetails;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.prefs.ThemePref;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds views, the values gathered across the three steps and the server-issued transfer id and
 * session, all as instance fields shared by the click handlers and Volley callbacks.
 */
public class FragmentMoneyTransfer extends Fragment {
    /**
     * Segmented IMPS/NEFT selector; its checked-change listener is the only place transaction_type
     * is set.
     */
    SegmentedGroup trans_type;
    Button otp_btn, validate_otp, moneytransferbtn;
    RelativeLayout step1, step2, step3;
    TextView dmrBalance, balanceText;
    EditText accname, accno, ifsccode, amount, comments, remittermobile, otp, remittername, address, trnsamt;
    RadioButton imps, neft;
    TextInputLayout errmobile, errotp, errifsccode, erraccno, errname, erramount, errremname, erraddress;
    SQLiteHandler sqLiteHandler;
    String username, password;
    NavigationView navigationView;
    ProgressDialog progressDialog;
    /**
     * Only transaction_type starts as an empty string; the others stay null until the matching
     * step fills them: tmobile and tamount at step one, remotp and remname at step two, tr_id and
     * dmr_session from the send_otp reply, dmr_bid from the spinner, and the beneficiary fields at
     * step three.
     */
    String shaname,sdsid, tname, taccno, taddress, tmobile, tamount, tifsc, tcomments, remname, remotp, tr_id, dmr_session, dmr_bid,
            transaction_type = "";
    PrefManager prefManager;

    ArrayList<String> recordsLists;
    /**
     * Backs the beneficiary spinner; index 0 is always the placeholder "New" entry added by
     * generateRecordsLists, so spinner positions map directly onto this list.
     */
    List<MTRecordsModel> mtRecordsModelsList;
    Spinner recordsSpinner;

    /**
     * Log tag borrowed from ReportActivity's simple class name, so this fragment's log lines
     * appear under that tag.
     */
    final String TAG = ReportActivity.class.getSimpleName();

    /**
     * Anchor view for every Snackbar this fragment shows.
     */
    View snackView;
    ThemePref themePref;

    /**
     * Inflates the layout, binds all views, wires the three step buttons and the type selector,
     * and applies the saved theme. balanceText and navigationView are looked up in the host
     * activity, not in this fragment's layout, so the host must contain those ids.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_money_transfer, container, false);

        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);

        themePref = new ThemePref(getActivity().getApplicationContext());

        recordsSpinner = (Spinner) rootView.findViewById(R.id.recordInput);
        recordsLists = new ArrayList<>();
        imps = (RadioButton) rootView.findViewById(R.id.imps);
        neft = (RadioButton) rootView.findViewById(R.id.neft);

        remittermobile = (EditText) rootView.findViewById(R.id.rem_mobile);
        otp = (EditText) rootView.findViewById(R.id.otp_dmr);
        remittername = (EditText) rootView.findViewById(R.id.remitter_name);
        address = (EditText) rootView.findViewById(R.id.address);
        accname = (EditText) rootView.findViewById(R.id.benefname);
        accno = (EditText) rootView.findViewById(R.id.mnytrnsaccno);
        ifsccode = (EditText) rootView.findViewById(R.id.mnytrnsifsc);
        amount = (EditText) rootView.findViewById(R.id.mnytrnsamnt);
        trnsamt = (EditText) rootView.findViewById(R.id.benefamt);
        comments = (EditText) rootView.findViewById(R.id.mnytrnscomment);
        sqLiteHandler = new SQLiteHandler(getActivity());
        //----------------Error set------------------------//
        errmobile = (TextInputLayout) rootView.findViewById(R.id.errmobile);
        errotp = (TextInputLayout) rootView.findViewById(R.id.errotp);
        errremname = (TextInputLayout) rootView.findViewById(R.id.err_remname);
        erraddress = (TextInputLayout) rootView.findViewById(R.id.erraddress);
        errname = (TextInputLayout) rootView.findViewById(R.id.errbenefname);
        erraccno = (TextInputLayout) rootView.findViewById(R.id.erraccno);
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);

        // getHeaderView's result is discarded; the call only makes a null navigationView fail with
        // an exception while the view is being created.
        navigationView.getHeaderView(0);
        errifsccode = (TextInputLayout) rootView.findViewById(R.id.errifsc);
        erramount = (TextInputLayout) rootView.findViewById(R.id.erramount);
        prefManager = new PrefManager(getActivity());
        otp_btn = (Button) rootView.findViewById(R.id.otpbutton);
        validate_otp = (Button) rootView.findViewById(R.id.validate_otp);
        step1 = (RelativeLayout) rootView.findViewById(R.id.step1);
        step2 = (RelativeLayout) rootView.findViewById(R.id.step2);
        step3 = (RelativeLayout) rootView.findViewById(R.id.step3);

        trans_type = (SegmentedGroup) rootView.findViewById(R.id.radiobtndmrtype);
        moneytransferbtn = (Button) rootView.findViewById(R.id.mnybutton);
        snackView = rootView.findViewById(R.id.snackView);

        progressDialog = new ProgressDialog(getActivity());
        // shaname is the user name sent with every Do_MT request and to the balance refresh; sdsid
        // is sent only with the deduction-info request.
        shaname = prefManager.S_USERNAME();
        sdsid = prefManager.getSdsId();

        // Sets the segmented control's default colours; checkTheme, called at the end of this
        // method, can replace the tint with the theme's primary colour.
        trans_type.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));

        // Step one: after validation, saves mobile and amount into the shared fields before the
        // deduction lookup, because the confirm dialog's Proceed handler reads tmobile and tamount
        // rather than the views.
        otp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step1validate()) {
                    tmobile = remittermobile.getText().toString();
                    tamount = amount.getText().toString();
                    showDeductInfos(tamount);
                }
            }
        });

        // Step two: saves the OTP and remitter name into fields that doMoneyTransfer sends again
        // later, and copies the step-one amount, prefixed with the rupee sign, into the read-only
        // amount field of step three.
        validate_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step2validate()) {
                    remotp = otp.getText().toString();
                    remname = remittername.getText().toString();
                    trnsamt.setText("₹" + tamount);
                    validate_otp2process(remotp, remname, tmobile, tamount);
                }
            }
        });

        // Maps the checked segment to the dmr_type value sent by doMoneyTransfer; any id other
        // than the two radio buttons resets it to an empty string, which is also its value if the
        // user never touches the selector.
        trans_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.imps:
                        transaction_type = "IMPS";
                        break;
                    case R.id.neft:
                        transaction_type = "NEFT";
                        break;
                    default:
                        transaction_type = "";
                        break;
                }

            }
        });


        // Step three: reads the beneficiary fields only after step3validate passes, then starts
        // the transfer; mobile, amount, OTP and session come from the earlier steps' fields.
        moneytransferbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step3validate()) {
                    tname = accname.getText().toString();
                    taccno = accno.getText().toString();
                    taddress = address.getText().toString();
                    tifsc = ifsccode.getText().toString();
                    tcomments = comments.getText().toString();
                    doMoneyTransfer(tname, taccno, tifsc, taddress, tcomments);
                }
            }
        });

        // check the theme
        checkTheme();

        return rootView;
    }

    /**
     * Asks Do_MT with req_type send_otp to send an OTP to the remitter. On success it hides step
     * one, shows step two and keeps the returned id and session in tr_id and dmr_session, which
     * both later requests send back.
     */
    private void send_otp1process(final String rem_mob, final String trns_amount) {

        progressDialog.setMessage("Generate OTP");
        progressDialog.setCancelable(false);

        showDialog();

        // Volley delivers the response and error callbacks on the main thread, so the views and
        // fields can be touched directly inside them.
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.Do_MT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    hideDialog();
                    JSONObject json_response = new JSONObject(response);
                    String json_status = json_response.getString("status");
                    // Status is lowercased before matching, so "Success" and "SUCCESS" both count
                    // as success; any status other than success or failed only shows a "No
                    // response" toast.
                    String lcstatus = json_status.toLowerCase();
                    switch (lcstatus) {
                        case "success":
                            hide_layout(step1);
                            show_layout(step2);
                            String msg = json_response.getString("message");
                            // getString throws JSONException when id or session is missing; the
                            // catch below only prints the stack trace, the step layouts have
                            // already been swapped and tr_id or dmr_session stays at its previous
                            // value.
                            tr_id = json_response.getString("id");
                            dmr_session = json_response.getString("session");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            break;

                        case "failed":
                            final String err_msg = json_response.getString("message");
                            // Indefinite Snackbar that stays until the user taps Okay; the empty
                            // action handler still lets the tap dismiss it, and the user stays on
                            // step one to retry.
                            final Snackbar snackbar = Snackbar.make(snackView, err_msg, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            snackbar.show();
                            break;
                        default:
                            Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // The dialog is hidden first; the toast is skipped when the fragment is no longer
                // attached, since getActivity then returns null.
                if (getActivity() != null) Toast.makeText(getActivity(), "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls getParams when it encodes the POST body, so the fields and
            // getSHAPassword are read at send time, not when the request is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("test", "Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "send_otp");
                params.put("customer_number", rem_mob);
                params.put("amount", trns_amount);

                return params;
            }
        };

        // A 60000 ms timeout with zero retries means Volley never resends this POST; a timeout
        // reaches the error listener once instead of triggering a second OTP request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "do_otp_process ");

    }

    /**
     * Sends the OTP and remitter name with the id and session from send_otp1process using req_type
     * verify_otp. It must run only after a successful send_otp, otherwise dmr_id and dmr_session
     * are null.
     */
    private void validate_otp2process(final String otp_id, final String rem_name, final String mob, final String amt) {

        progressDialog.setMessage("Validate Remitter Name");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.Do_MT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    hideDialog();
                    JSONObject json_response = new JSONObject(response);
                    String json_status = json_response.getString("status");
                    String lcstatus = json_status.toLowerCase();

                    switch (lcstatus) {
                        case "success":
                            // Order matters: the spinner is filled from the same response before
                            // step three becomes visible, so its first selection callback already
                            // has mtRecordsModelsList available.
                            hide_layout(step2);
                            generateRecordsLists(response);
                            show_layout(step3);
                            String msg = json_response.getString("message");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                            break;

                        case "failed":
                            String err_msg = json_response.getString("message");
                            Snackbar snackbar = Snackbar.make(snackView, err_msg, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            snackbar.show();
                            break;

                        default:
                            Toast.makeText(getActivity(), "No response", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                if (getActivity() != null) Toast.makeText(getActivity(), "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("test", "Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "verify_otp");
                params.put("customer_number", mob);
                params.put("amount", amt);
                params.put("dmr_otp_number", otp_id);
                params.put("rmtt_name", rem_name);
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "do_validate_otp_process ");

    }

    /**
     * Builds the beneficiary list from the verify_otp response: a placeholder "New" entry first,
     * then one model per element of records, and binds it to the spinner. The status check here
     * compares exactly, so the spinner is filled only when the server sends the lowercase word
     * "success".
     */
    private void generateRecordsLists(String response){
        try {
            JSONObject json_response = new JSONObject(response);
            String status =  json_response.getString("status");
            Toast.makeText( getActivity(), "Status : " + status,Toast.LENGTH_SHORT).show();
            if("success".equals(status)){
                // A missing records key throws JSONException and leaves the spinner without a
                // list; the cast throws ClassCastException, which this catch does not handle, if
                // the value is not a JSON array.
                JSONArray records = (JSONArray) json_response.get("records");
                MTRecordsModel mtRecordsModel;
                mtRecordsModelsList = new ArrayList<MTRecordsModel>();
                // Placeholder with id "0", the name "New" and empty details; selecting it clears
                // the beneficiary fields and sets dmr_bid to "0".
                mtRecordsModel = new MTRecordsModel("0","New","","","","");
                mtRecordsModelsList.add(mtRecordsModel);
                // An empty records array leaves only the placeholder, so a remitter with no saved
                // beneficiaries still gets a one-item spinner.
                if(records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject JResponse = records.getJSONObject(i);
                        // All six keys are required; the first element missing any of them aborts
                        // the loop through the catch below, and setSpinner is then never reached.
                        String accountNo = JResponse.getString("beneficiaryAccountNo");
                        String name = JResponse.getString("beneficiaryName");
                        String ifsc = JResponse.getString("beneficiaryIFSC");
                        String id = JResponse.getString("bid");
                        String address = JResponse.getString("beneficiaryAddress");
                        String mobile = JResponse.getString("beneficiaryMobile");
                        mtRecordsModel = new MTRecordsModel( id, name, accountNo, ifsc, address, mobile);
                        mtRecordsModelsList.add(mtRecordsModel);
                    }
                }
                setSpinner();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * RecordsAdapter takes an ArrayList, hence the cast; mtRecordsModelsList is always created as
     * an ArrayList in generateRecordsLists.
     */
    private void setSpinner(){
        RecordsAdapter recordsAdapter =  new RecordsAdapter(getActivity(), R.layout.mt_spinner_layout,
				R.id.txt, (ArrayList<MTRecordsModel>) mtRecordsModelsList);
		recordsSpinner.setAdapter(recordsAdapter);
		recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());
    }

    /**
     * Copies the selected beneficiary into the editable step-three fields and records its id in
     * dmr_bid, which doMoneyTransfer sends as dmr_bid.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemSelected: pos:" + position);
			// A non-null name yields the model's id. For example, position 0 gives "0", and a
			// record with bid 17 gives "17". A null name falls back to "0".
			dmr_bid = mtRecordsModelsList.get(position).getName() != null ? mtRecordsModelsList.get(position).getID() : "0";
            // The placeholder's name "New" is shown as an empty field so the user types a new
            // beneficiary. Account, IFSC and address fall back to empty strings when null. The
            // beneficiary mobile is parsed but not copied to any field.
            String name = mtRecordsModelsList.get(position).getName() != null && !mtRecordsModelsList.get(position).getName().equals("New") ? mtRecordsModelsList.get(position).getName() : "" ;
			String acno = mtRecordsModelsList.get(position).getAcc() != null ? mtRecordsModelsList.get(position).getAcc() : "";
			String ifsc = mtRecordsModelsList.get(position).getIFSC() != null ? mtRecordsModelsList.get(position).getIFSC() : "";
            String addr = mtRecordsModelsList.get(position).getAddress() != null ? mtRecordsModelsList.get(position).getAddress() : "";
            accname.setText(name);
            accno.setText(acno);
            ifsccode.setText(ifsc);
            address.setText(addr);
        }

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
    }

    /**
     * Submits the transfer with req_type make_trans. It combines the beneficiary values passed in
     * with the shared fields from steps one and two, plus dmr_bid and transaction_type. Success
     * refreshes the wallet balance and shows the server message in a Snackbar.
     */
    private void doMoneyTransfer(final String tname, final String taccno, final String tifsc, final String address, final String comment) {

        Toast.makeText(getActivity(), "bid : " + dmr_bid, Toast.LENGTH_SHORT).show();
        progressDialog.setMessage("Money Transfer Loading...");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.Do_MT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so an unparsable response leaves no spinner
                // on screen, only a printed stack trace.
                hideDialog();

                try {
                    JSONObject json_response = new JSONObject(response);
                    String status = json_response.getString("status").toLowerCase();

                    // Unlike the OTP steps, success here does not hide step three or clear its
                    // fields, so the same form stays visible after the message.
                    if ("success".equals(status)) {
                        String msg = json_response.getString("message");
                        updateBalance(shaname);
                        Snackbar snackbar = Snackbar.make(snackView, msg, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        snackbar.show();
                    } else if ("failed".equals(status)) {
                        String err_msg = json_response.getString("message");
                        final Snackbar snackbar = Snackbar.make(snackView, err_msg, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Okay", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                        snackbar.show();
                    } else {
                        // For any other status the raw response text is shown as a toast.
                        Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                if (getActivity() != null) Toast.makeText(getActivity(), "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("test", "Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("dmr_name", tname);
                params.put("req_type", "make_trans");
                params.put("dmr_acc", taccno);
                params.put("dmr_ifsc", tifsc);
                // dmr_bid stays null if no spinner item was ever selected; transaction_type is an
                // empty string if no IMPS/NEFT segment was chosen.
                params.put("dmr_bid", dmr_bid);
                // Mobile, amount, comments, OTP and remitter name are read from fields, not
                // parameters; the comment parameter is not used here, but tcomments holds the same
                // text because the click handler set both.
                params.put("customer_number", tmobile);
                params.put("dmr_address", address);
                params.put("amount", tamount);
                params.put("dmr_type", transaction_type);
                params.put("t_comments", tcomments);
                params.put("dmr_otp_number", remotp);
                params.put("rmtt_name", remname);
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                return params;
            }
        };

        // The transfer uses a shorter 20000 ms timeout; zero retries again means a timed-out
        // transfer is never resent automatically.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "do_mt");

    }

    /**
     * Posts the amount and sdsid to MT_Ret_comm and, on success, shows the returned message in a
     * confirm dialog whose title repeats the amount. Only that dialog's Proceed button moves on to
     * send_otp1process.
     */
    private void showDeductInfos(final String actamount) {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        showDialog();

        // No retry policy is set on this request, so Volley's default timeout and retry count
        // apply.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.MT_Ret_comm, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    hideDialog();

                    JSONObject json_response = new JSONObject(response);
                    String status = json_response.getString("status").toLowerCase();
                    // A status other than success or failed only hides the dialog, leaving the
                    // user on step one with no message.
                    if (status.equals("success")) {
                        String moneyMsg = json_response.getString("message");
                        showAlert("To Transfer ₹" + actamount + " ?", moneyMsg);

                    } else if ("failed".equals(status)) {
                        String msg = json_response.getString("message");
                        Snackbar snackbar = Snackbar.make(snackView, msg, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                if (getActivity() != null) Toast.makeText(getActivity(), "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("amount", actamount);
                params.put("sds", sdsid);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "deduct_amount_info");

    }


    // Returns the password of the last user stored in the local database
    public String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        // Walks every stored user and keeps only the last one's values: username ends up holding
        // the SHA-1 of that user's name, and the returned value is that user's stored password.
        // With no stored users it returns the field's previous value, null on first use. A missing
        // SHA-1 algorithm only prints a stack trace, leaving username as the plain name.
        for (UserDetails u : sqLiteHandler.getAllUsers()) {
            username = u.getName();

            try {
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = u.getPassword();
        }

        return password;
    }

    /**
     * Moves focus to the invalid field; only when focus is granted does it ask the window to keep
     * the soft keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fetches the wallet balance for the given user. On success it saves the message value through
     * prefManager and shows it in the host activity's balance view. Network errors are ignored
     * silently, so the balance simply stays stale.
     */
    private void updateBalance(final String sUsername) {
        Log.d("Get", "balance");
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject json_response = new JSONObject(response);
                    String status = json_response.getString("status");
                    Log.d("Status :", status);
                    // The status compared here is not lowercased, so only an exact "success"
                    // updates the stored and shown balance.
                    if (status.equals("success")) {
                        String moneybal = json_response.getString("message");
                        Log.d("Moneybal:", moneybal);

                        prefManager.setBalance(moneybal);
                        balanceText.setText("Balance : ₹" + moneybal);
                        balanceText.setText("₹" + moneybal);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", sUsername);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    /**
     * Checks the remitter mobile before the amount and reports only the first failure, clearing
     * the other field's error. The mobile needs at least 10 characters with no upper limit or
     * digit check. The amount must parse as an integer of at least 30. For example, a 10-character
     * mobile with amount 25 sets only the amount error.
     */
    public boolean step1validate() {
        String mnumber = remittermobile.getText().toString();
        String tamount = amount.getText().toString();
        /*------Valiate the mobile Number------*/
        if (!mnumber.isEmpty() && mnumber.length() >= 10) {
            // parseInt throws an uncaught NumberFormatException for text such as "30.5" or a value
            // beyond int range; for non-empty input the empty check only decides the order of
            // evaluation.
            if (!tamount.isEmpty() && Integer.parseInt(tamount) >= 30) {
                return true;
            } else {
                errmobile.setError(null);
                erramount.setError("Enter Amount more than 30₹");
                requestFocus(amount);
                return false;
            }
        } else {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);
            return false;
        }
    }

    /**
     * Accepts an OTP of five or more characters and a remitter name of five or more characters.
     * For example, a four-character OTP fails first, so only the OTP error is set and the name
     * error is cleared.
     */
    public boolean step2validate() {
        String otp_number = otp.getText().toString();
        String rem_name = remittername.getText().toString();

        if (!otp_number.isEmpty() && otp_number.length() > 4) {
            if (!rem_name.isEmpty() && rem_name.length() >= 5) {
                return true;
            } else {
                errotp.setError(null);
                errremname.setError("Enter Remitter Name more than 5 letters");
                requestFocus(remittername);
                return false;
            }
        } else {
            errotp.setError("Enter valid OTP");
            errremname.setError(null);
            requestFocus(otp);
            return false;
        }
    }


    /**
     * Checks the beneficiary fields in a fixed order: name of at least 5 characters, account of at
     * least 5, IFSC of at least 3, address of at least 4. The first failure sets that field's
     * error, clears some of the others and moves focus there, so one tap reports one problem.
     */
    public boolean step3validate() {
        String benname = accname.getText().toString();
        String benacc = accno.getText().toString();
        String benifsc = ifsccode.getText().toString();
        String adr = address.getText().toString();
        if (!benname.isEmpty() && benname.length() >= 5) {
            if (!benacc.isEmpty() && benacc.length() > 4) {
                if (!benifsc.isEmpty() && benifsc.length() >= 3) {
                    if (!adr.isEmpty() && adr.length() > 3) {
                        return true;
                    } else {
                        erraccno.setError(null);
                        errname.setError(null);
                        erramount.setError(null);
                        erraddress.setError("Enter Valid Address or city name");
                        requestFocus(address);
                        return false;

                    }
                } else {
                    erraccno.setError(null);
                    errname.setError(null);
                    erramount.setError(null);
                    errifsccode.setError("Enter Valid IFSC code");
                    requestFocus(ifsccode);
                    return false;
                }
            } else {
                erraccno.setError("Enter Valid Account Number");
                errname.setError(null);
                erramount.setError(null);
                errifsccode.setError(null);
                requestFocus(accno);
                return false;
            }
        } else {
            errname.setError("Enter Valid Name more than 5 letters");
            errifsccode.setError(null);
            erramount.setError(null);
            erraccno.setError(null);
            requestFocus(accname);
            return false;
        }
    }

    /**
     * The single ProgressDialog is reused by every request, and each caller sets its message
     * first; the isShowing checks make repeated show or hide calls harmless.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Confirm dialog for step one: Proceed requests the OTP and clears the beneficiary fields,
     * while Cancel only closes the dialog and leaves step one as it was.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Uses tmobile and tamount saved by the otp_btn handler, so the OTP request
                // carries the values that were validated, even if the text boxes were edited while
                // the deduction lookup ran.
                send_otp1process(tmobile, tamount);
                clearFields();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Clears only the beneficiary name, account, IFSC and comments; remitter mobile, amount and
     * address keep their text.
     */
    private void clearFields() {
        accname.setText("");
        accno.setText("");
        ifsccode.setText("");
        comments.setText("");
    }

    /**
     * Recolours the input fields, their hints, the transfer button and the segmented control with
     * the theme's primary colour, but only when the theme preference says it changed. A theme name
     * outside the listed cases leaves ta null, and the defaults set in onCreateView remain.
     */
    private void checkTheme(){
        String isThemeChanged = themePref.getIsThemeChanged();
        String currentTheme = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            ColorStateList colorStateList;
            Resources res = getResources();
            TypedArray ta = null;

            switch (currentTheme.toLowerCase()) {

                case "red":
                    ta = res.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    ta = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    ta = res.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    ta = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta = res.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    ta = res.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    ta = res.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    ta = res.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    ta = res.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    ta = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    ta = res.obtainTypedArray(R.array.light);
                    break;
            }

            if(ta != null){
                // Index 0 of each theme array is taken as the primary colour string;
                // Color.parseColor throws IllegalArgumentException if it is not a valid colour.
                String primaryColor = ta.getString(0);

                int btnPrimaryColor = Color.parseColor(primaryColor);

                int markingPrimaryColor = Color.parseColor(primaryColor);
                int markingUnselectedColor = Color.parseColor("#cccccc");

                colorStateList = ColorStateList.valueOf(Color.parseColor(primaryColor));       // Color Primary

                ViewCompat.setBackgroundTintList(accname, colorStateList);
                errname.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(accno, colorStateList);
                erraccno.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(ifsccode, colorStateList);
                errifsccode.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(amount, colorStateList);
                erramount.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(comments, colorStateList);

                // This is for button
                moneytransferbtn.setBackgroundColor(btnPrimaryColor);

                // This is for segment group
                trans_type.setTintColor(markingPrimaryColor);

                // The TypedArray is recycled once its value has been read; obtainTypedArray
                // results must be released this way.
                ta.recycle();
                ColorStateList csl = new ColorStateList(
                    new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked},
                    },
                    new int[]{
                        markingUnselectedColor,
                        markingPrimaryColor,
                    });
            }

        }
    }

    //----Show and Hide--------//
    public void show_layout(RelativeLayout rl) {
        // Shows the layout only when it is INVISIBLE; a layout that is GONE stays GONE, so a step
        // can appear only if it starts INVISIBLE.
        if (rl.getVisibility() == View.INVISIBLE) {
            rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a finished step gives up its space, and show_layout
     * cannot bring it back later.
     */
    public void hide_layout(RelativeLayout rl) {
        if (rl.getVisibility() == View.VISIBLE) {
            rl.setVisibility(View.GONE);
        }
    }

}
