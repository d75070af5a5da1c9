/*
 * Loads a list of users from the server into a searchable spinner and lets the current user add
 * funds to, or reverse funds from, the chosen one. onCreateView binds the views and starts a
 * worker-thread connectivity probe. On success, updateUI moves to the UI thread and calls
 * getUserList, which fills parallel lists that setSpinner binds to the spinner. Choosing a user
 * installs the submit handler, which maps the checked segment to a type id and asks for
 * confirmation. It then calls checkBalance, which calls doFundTransfer only when the fresh wallet
 * balance covers the amount; a successful transfer then calls updateBalance to refresh both
 * balance labels. All requests go through the shared Volley queue, and the single progressDialog
 * is shown and hidden through showDialog and hideDialog.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.ComonModel;
import com.b2b.rajan.Model.UserDetails;
import com.b2b.rajan.Model.UsersListModel;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.Comon;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.prefs.ThemePref;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many views are looked up in the host activity rather than in the inflated fragment layout, so
 * the activity's layout must contain those ids; the navigation header must contain the balance
 * label.
 */
public class Fundtransfer extends Fragment {
    private static String TAG;
    SQLiteHandler sqLiteHandler;
    NavigationView navigationView;
    SegmentedGroup rg;
    RadioButton add, reverse;
    PrefManager prefManager;
    Comon comon;
    ComonModel comonModel;
    UserDetails userDetails;
    TextView uidTextView;
    TextView amountTextView;
    SearchableSpinner userSpinner;
    Spinner spinner2;
    TextView balanceTextView;
    /**
     * users, usersLists, userID and phLists get one entry each per element of the server's user
     * array, in the same order, so a spinner position indexes the same user in every list.
     */
    ArrayList<UsersListModel> users;
    ArrayList<String> uidLists;
    ArrayList<String> phLists;
    ArrayList<String> userID;
    ArrayList<String> usersLists;
    /**
     * Holds the id name of the checked segment; it stays "select" until a segment is checked, and
     * the submit handler maps that default to type id 3, which it rejects.
     */
    String type = "select";
    UsersListModel userModel;
    /**
     * One dialog is shared by the list load, the balance check and the transfer, so each step
     * replaces the previous step's message.
     */
    ProgressDialog progressDialog;
    /**
     * Read once from PrefManager in onCreateView and posted as user_name in the list, balance and
     * transfer requests.
     */
    String username;
    String userType;
    /**
     * Balance label in the activity layout; balanceTextView is the separate one in the drawer
     * header, and updateBalance writes to both.
     */
    TextView balanceText;
    ThemePref themePref;
    Button submit;
    TextInputLayout amountInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fundtransfer, container, false);


        // Taken from the activity, not from v, because this label belongs to the host screen;
        // updateBalance later writes the refreshed balance into it.
        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);

        comonModel = new ComonModel();
        comon = new Comon();
        prefManager = new PrefManager(getActivity());
        themePref = new ThemePref(getActivity().getApplicationContext());
        userType = prefManager.getUsertype();
        progressDialog = new ProgressDialog(getActivity());
        amountInputLayout = getActivity().findViewById(R.id.amountInputLayout);
        submit = v.findViewById(R.id.submitFund);
        rg = v.findViewById(R.id.radiobtnrecharge);
        add =  v.findViewById(R.id.addRG);
        reverse =  v.findViewById(R.id.reverseRG);
        // Initial tint for the segmented control; checkTheme may later replace it with the theme's
        // primary colour.
        rg.setTintColor(Color.parseColor("#391856"),Color.parseColor("#FFFFFF"));
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);
        // getHeaderView(0) needs the drawer to have at least one header view, and that header must
        // contain the rechargebalance label.
        balanceTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.rechargebalance);

        sqLiteHandler = new SQLiteHandler(getActivity());
        uidLists = new ArrayList<>();
        phLists = new ArrayList<>();
        usersLists = new ArrayList<>();
        users = new ArrayList<>();
        userID = new ArrayList<>();
        // Also used as the anchor view for every Snackbar in this fragment, so it must be found
        // before any transfer result arrives.
        uidTextView = (TextView) getActivity().findViewById(R.id.userIDText);
        Log.d("Reading Name", " from Database");
        username = prefManager.S_USERNAME();

        // The probe runs on a worker thread so onCreateView returns without waiting; both outcomes
        // are posted back to the UI thread by updateUI or updateErrNetwork.
        Thread networkCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean internetCon = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                // The user list is requested only when a connection is reported and the probe code
                // is exactly HTTP 200; any other code, for example 503, shows the connection toast
                // instead.
                if (internetCon && code == HttpURLConnection.HTTP_OK) {
                    updateUI();
                } else
                    updateErrNetwork();
            }
        });
        networkCheckThread.start();
        // Distributor accounts do not see the Reverse segment, so for them type can only become
        // "addRG" or stay "select".
        if("distributor".equals(userType)){
            reverse.setVisibility(View.GONE);
        }


        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Remember the selected fund transaction type
                switch (checkedId) {
                    case R.id.addRG:
                        type="addRG";
                        break;
                    case R.id.reverseRG:
                        type="reverseRG";
                        break;
                }
            }
        });


        // Runs after rg and submit are bound, because it recolours both.
        checkTheme();

        return v;
    }

    /**
     * Called from the worker thread; the null check skips the toast when the fragment has already
     * detached.
     */
    private void updateErrNetwork() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * getUserList touches the dialog and views, so it is posted to the UI thread instead of
     * running on the probe thread.
     */
    private void updateUI() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUserList(username);
                }
            });
    }

    /**
     * Posts user_name to the user-list endpoint. On status success, each element of the message
     * array appends its agency name, uid and username to the parallel lists, and setSpinner then
     * binds them. Any other status shows the server's message as a toast, and unparsable JSON
     * shows a generic network toast.
     */
    private void getUserList(final String username) {
        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();
        Log.d("Get", "Userlists");
        // Tag used to cancel the request
        String cancel_req_tag = "req_user_list";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.usersList, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // Drops the response once the fragment is detached, since the toasts and
                // setSpinner need the activity.
                if (getActivity() == null) return;

                // JSON Response
                JSONObject obj;
                try {

                    obj = new JSONObject(response);
                    String status = obj.getString("status");

                    if (status.equals("success")) {
                        hideDialog();
                        String agencyName, agencyPh, uid;
                        // On success the message field is an array of user objects; on the other
                        // branch it is read as a plain string.
                        JSONArray dataArray = (JSONArray) obj.get("message");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject messageObj = dataArray.getJSONObject(i);

                            // getString throws JSONException when a key is missing, which sends
                            // the whole response to the catch block, so one incomplete entry stops
                            // the list from being bound.
                            uid = messageObj.getString("uid");
                            String Type = messageObj.getString("type");
                            String name = messageObj.getString("name");
                            agencyName = messageObj.getString("agency_name");
                            agencyPh = messageObj.getString("username");

                            userModel = new UsersListModel();
                            userModel.setAgencyName(agencyName);
                            userModel.setUID(uid);
                            users.add(userModel);
                            usersLists.add(agencyName);
                            userID.add(uid);
                            phLists.add(agencyPh);

                            if (usersLists.isEmpty()) {
                                hideDialog();
                                usersLists.add("No User Loaded");
                                userID.add("0");
                            } else {

                                hideDialog();
                            }
                        }
                        // Runs after the loop even when the array was empty, which leaves the
                        // spinner with an adapter over an empty list.
                        setSpinner();
                    } else {
                        String message = obj.getString("message");
                        hideDialog();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    hideDialog();
                    Toast.makeText(getActivity(), "Error in Network", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // A transport failure only closes the dialog; the spinner is not bound and no message
            // is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the user list url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);

    }

    /**
     * Called from the confirm buttons right after checkBalance is queued. The amount was already
     * captured in amt, so clearing the field does not change the pending request.
     */
    private void clearFund() {
        amountTextView.setText("");
    }

    /**
     * Re-finds the uid label, amount field and spinner in the activity layout. The adapter wraps
     * usersLists itself, so the spinner shows agency names in the same order as userID and
     * phLists.
     */
    private void setSpinner() {

        uidTextView = (TextView) getActivity().findViewById(R.id.userIDText);
        amountTextView = (TextView) getActivity().findViewById(R.id.amountFund);
        userSpinner = (SearchableSpinner) getActivity().findViewById(R.id.spinner1);
        ArrayAdapter<String> usersAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, usersLists);
        usersAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        userSpinner.setAdapter(usersAdapter);
        String[] fundTypes = {"Add", "Reverse"};
        // The submit click listener is set again on every selection, replacing the previous one.
        // Submit therefore does nothing until a first selection fires, and afterwards it uses the
        // position of the latest selection.
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                 String userID1 = userID.get(position);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utility.hideKeyboard(getActivity());
                        // The spinner label and the phone number from the same position are used
                        // only in the confirmation text.
                        final String NameText = userSpinner.getSelectedItem().toString();
                        final String phoneText = phLists.get(position);
                        // This uid, taken from userID at the selected position, is sent as
                        // child_id.
                        final String childid = userID.get(position);
                        final String amt = amountTextView.getText().toString();
                        final int typeid;
                        // Example: with Reverse checked, type is "reverseRG" and typeid becomes
                        // 22; with nothing checked, type is still "select" and typeid falls
                        // through to 3.
                        switch (type) {
                            case "addRG": {
                                typeid = 1;
                                break;
                            }
                            case "reverseRG": {
                                typeid = 22;
                                break;
                            }

                            default:
                                typeid = 3;
                        }

                        // The amount check comes before the type check, so when both are missing
                        // the user sees the amount prompt first.
                        if(amt.equals("")) {
                            Toast.makeText(getActivity(), "Enter the Amount", Toast.LENGTH_SHORT).show();
                        } else {

                            // Reverse gets its own dialog wording and button label, but both
                            // confirm paths make the same checkBalance call.
                            if (typeid == 22) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Confirm?");
                                builder.setMessage("Are you sure want to Reverse Amount From " + NameText + " (" + phoneText + ")");
                                builder.setPositiveButton("Reverse",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The balance check and transfer start only when the
                                                // positive button is pressed; Cancel leaves the
                                                // amount field as it is.
                                                checkBalance(username, typeid, amt, childid, "");
                                                clearFund();
                                            }
                                        });
                                builder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // User cancelled the dialog
                                            }
                                        });
                                AlertDialog alert1 = builder.create();
                                alert1.show();
                            } else {
                                // Type id 3 means no segment was checked, so no request is sent.
                                if (typeid == 3) {
                                    Toast.makeText(getActivity(), "Choose Fund Transaction Type", Toast.LENGTH_SHORT).show();

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Confirm?");
                                    builder.setMessage("Are you sure for Fund Transfer to " + NameText + " (" + phoneText + ")");
                                    builder.setPositiveButton("Transfer",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    checkBalance(username, typeid, amt, childid, "");
                                                    clearFund();
                                                }
                                            });
                                    builder.setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // User cancelled the dialog
                                                }
                                            });
                                    AlertDialog alert1 = builder.create();
                                    alert1.show();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Posts the transfer with the type id, amount, child uid and remarks; the shown callers pass
     * an empty remarks string. On success it refreshes the wallet with updateBalance and shows the
     * server's message in an indefinite Snackbar, which stays until Okay is tapped. A non-success
     * status shows its message the same way, without a balance refresh.
     */
    private void doFundTransfer(final String username, final int typeid, final String amt, final String childid, final String
                                remarks) {

        Log.d("Fund", "Transfer");
        // Tag used to cancel the request
        String cancel_req_tag = "req_fund";
        // The progress text depends on the type id: 22 shows the reversing message, and any other
        // id shows the transferring message.
        if (typeid == 22) {
            progressDialog.setMessage("Fund Reversing...");
            progressDialog.setCancelable(false);
            showDialog();
        } else {
            progressDialog.setMessage("Fund Transferring...");
            progressDialog.setCancelable(false);
            showDialog();
        }
        // Spaces in the configured URL are replaced with %20 before Volley uses it.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.fundTransferLink.replaceAll(" ", "%20"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Fund", "Response");
                if (getActivity() == null) return;

                JSONObject obj;

                try {

                    obj = new JSONObject(response);
                    String status = obj.getString("status");

                    if (status.equals("success")) {
                        hideDialog();
                        // Html.fromHtml turns markup or entities in the server message into plain
                        // text for the Snackbar.
                        String message = Html.fromHtml(obj.getString("message")).toString();
                        // The balance is refreshed for the username stored in PrefManager, not for
                        // the method's username parameter.
                        updateBalance(prefManager.S_USERNAME());
                        Snackbar.make(uidTextView, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();

                    } else {
                        hideDialog();
                        String message = Html.fromHtml(obj.getString("message")).toString();
                        Snackbar.make(uidTextView, message , Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();
                    }

                } catch (JSONException e) {
                    hideDialog();
                    Toast.makeText(getActivity(), "Error in Network", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A detached fragment has no context for the toast, so the error is dropped.
                if (getActivity() == null) return;
                hideDialog();
                Toast.makeText(getActivity(), "Error in Network", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the fund transfer url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                params.put("type", String.valueOf(typeid));
                params.put("amount", amt);
                params.put("child_id", childid);
                params.put("remarks", remarks);

                return params;
            }
        };


        // 20 second timeout, no retries
        DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);

    }

    /**
     * Fetches the wallet balance with the same endpoint and parameter as checkBalance. On status
     * success it stores the value in PrefManager and writes it to both balance labels. It shows no
     * dialog and ignores any other status; a transport error is only logged.
     */
    private void updateBalance(final String sUsername) {
        Log.d("Get", "balance");
        // Tag used to cancel the request
        String cancel_req_tag = "req_balance";

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);

                        // JSON Response
                        JSONObject obj;
                        try {

                            obj = new JSONObject(response);

                            String status = obj.getString("status");
                            Log.d("Status :", status);
                            if (status.equals("success")) {

                                String balance = obj.getString("message");
                                Log.d("Balance :", balance);
                                prefManager.setBalance(balance);
                                // The drawer header label and the activity label get different
                                // text prefixes around the same balance string.
                                balanceTextView.setText("Recharge Balance : ₹" + balance);
                                balanceText.setText("₹" + balance);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the wallet balance url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", sUsername);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }
    /**
     * Gate before doFundTransfer. It fetches the current wallet balance, stores it, and calls
     * doFundTransfer only when the amount does not exceed it; otherwise an Insufficient Balance
     * Snackbar is shown. A non-success status or unparsable JSON shows the authentication or
     * maintenance toast.
     */
    private void checkBalance(final String username, final int typeid, final String amt, final String childid, final String remarks) {
        Log.d("Get", "balance");
        // Tag used to cancel the request
        String cancel_req_tag = "req_balance";
        progressDialog.setMessage("Checking Balance");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        if (getActivity() == null) return;

                        // JSON Response
                        JSONObject obj;
                        try {

                            obj = new JSONObject(response);

                            String status = obj.getString("status");
                            Log.d("Status :", status);
                            if (status.equals("success")) {
                                // The dialog is hidden before the decision, so doFundTransfer can
                                // show it again with its own message.
                                hideDialog();
                                String balance = obj.getString("message");
                                Log.d("Balance :", balance);
                                prefManager.setBalance(balance);
                                // The comparison below uses the value read back from PrefManager
                                // right after storing it.
                                String prefBal=prefManager.getBalance();

                                // An exact string match skips the float parse. Example: amount
                                // "500" and balance "500" match here. With balance "500.00", the
                                // strings differ, but the next branch compares 500.0 <= 500.0 and
                                // also proceeds.
                                if(amt.equals(prefBal)){
                                    doFundTransfer(username, typeid, amt, childid, remarks);
                                }
                                else if(Float.parseFloat(amt)<=Float.parseFloat(prefBal)){
                                    doFundTransfer(username, typeid, amt, childid, remarks);
                                }
                                else{
                                    // The indefinite Snackbar needs Okay to dismiss it; the dialog
                                    // was already hidden above.
                                    Snackbar.make(uidTextView, "Insufficient Balance in your Wallet" , Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Okay", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            })
                                            .show();
                                }
                            }
                            else {
                                hideDialog();
                                Toast.makeText(getActivity(),"Problem in Authentification or Server Maintainance",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hideDialog();
                            Toast.makeText(getActivity(),"Problem in Authentification or Server Maintainance",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // A transport failure only closes the dialog and logs; no transfer is attempted and no
            // message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the wallet balance url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }


    /**
     * The isShowing guard lets consecutive steps call showDialog without showing the dialog twice;
     * hideDialog is guarded the same way.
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
     * Only when the stored flag equals "true" is a colour array looked up by the lowercased theme
     * name. A name that matches no case leaves typedArray null, and the default tint from
     * onCreateView stays. The array's first item becomes the tint of the segmented group and the
     * background of the submit button.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        // if theme changed, then we need to check latest theme name and load respective color theme from array.xml
        // otherwise, we'll simply apply default theme
        if ("true".equals(isThemeChanged)) {

            // primary color
            String primaryColor = "";
            // accessing the arrays.xml file
            Resources res = getResources();
            TypedArray typedArray = null;

            switch (themeName.toLowerCase()) {
                case "red":
                    typedArray = res.obtainTypedArray(R.array.red);
                    break;

                case "pink":
                    typedArray = res.obtainTypedArray(R.array.pink);
                    break;

                case "purple":
                    typedArray = res.obtainTypedArray(R.array.purple);
                    break;

                case "blue":
                    typedArray = res.obtainTypedArray(R.array.blue);
                    break;

                case "green":
                    typedArray = res.obtainTypedArray(R.array.green);
                    break;

                case "lime":
                    typedArray = res.obtainTypedArray(R.array.lime);
                    break;

                case "orange":
                    typedArray = res.obtainTypedArray(R.array.orange);
                    break;

                case "grey":
                    typedArray = res.obtainTypedArray(R.array.grey);
                    break;

                case "brown":
                    typedArray = res.obtainTypedArray(R.array.brown);
                    break;

                case "dark":
                    typedArray = res.obtainTypedArray(R.array.dark);
                    break;

                case "light":
                    typedArray = res.obtainTypedArray(R.array.light);
                    break;

            }

            // getting color code for selected theme
            if (typedArray != null) {
                // Item 0 of each theme array is read as the primary colour string;
                // Color.parseColor throws IllegalArgumentException if that string is not a colour
                // it can parse.
                primaryColor = typedArray.getString(0);

                // using color code and applying it to the segmented group and submit button
                int color = Color.parseColor(primaryColor);
                rg.setTintColor(color);

                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(primaryColor));

                rg.setTintColor(color);
                submit.setBackgroundColor(color);

                // recycling the array
                typedArray.recycle();
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked state
                        new int[]{android.R.attr.state_checked}  // checked state

                };
                int[] colors = new int[]{
                        Color.parseColor("#cccccc"),
                        Color.parseColor(primaryColor)

                };

                ColorStateList myList = new ColorStateList(states, colors);
            }

        }
    }
}
