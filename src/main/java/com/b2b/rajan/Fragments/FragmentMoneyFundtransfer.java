/*
 * Screen for moving money-wallet funds to, or back from, a user under this account. On creation a
 * background thread checks connectivity and, when Utility.getCode reports HTTP 200, fetches the
 * user list on the UI thread into three parallel lists and a searchable spinner. Picking a user
 * arms the submit button, which validates amount and type and asks for confirmation. It then
 * chains checkBalance, doFundTransfer and updateBalance, each a POST on the shared Volley queue.
 * Each step that shows the progress dialog hides it on both reply paths, and results appear as a
 * Snackbar on the user-id view.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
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
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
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
 * The money-wallet counterpart of Fundtransfer: the same flow (users under this account, balance
 * check, confirm, fundTransferLink with type 1 or 22), on the money wallet (req_type "2").
 */
public class FragmentMoneyFundtransfer extends Fragment {
    NavigationView navigationView;
    SegmentedGroup rg;
    RadioButton add, reverse;
    PrefManager prefManager;
    TextView uidTextView;
    TextView amountTextView;
    SearchableSpinner userSpinner;
    TextView balanceTextView;
    /**
     * Three parallel lists filled at the same index from each user record, so one spinner position
     * picks the name, uid and username of one user; entries must be added to all three together.
     */
    ArrayList<String> phLists;
    ArrayList<String> userID;
    ArrayList<String> usersLists;
    /**
     * Set by the segmented buttons. It stays "select" until one is picked, and submit maps that to
     * type 3 and rejects it.
     */
    String type = "select";
    ProgressDialog progressDialog;
    String username;
    String userType;
    Button submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fundtransfer, container, false);

        prefManager = new PrefManager(getActivity());
        userType = prefManager.getUsertype();
        progressDialog = new ProgressDialog(getActivity());
        submit = v.findViewById(R.id.submitFund);
        rg = v.findViewById(R.id.radiobtnrecharge);
        add = v.findViewById(R.id.addRG);
        reverse = v.findViewById(R.id.reverseRG);
        rg.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);
        // The balance label lives in the activity's navigation drawer header, not in this layout,
        // so updates made here show in the drawer.
        balanceTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.rechargebalance);

        phLists = new ArrayList<>();
        usersLists = new ArrayList<>();
        userID = new ArrayList<>();
        uidTextView = (TextView) v.findViewById(R.id.userIDText);
        amountTextView = (TextView) v.findViewById(R.id.amountFund);
        userSpinner = (SearchableSpinner) v.findViewById(R.id.spinner1);
        username = prefManager.S_USERNAME();

        // Connectivity is checked off the UI thread; both outcomes are posted back with
        // runOnUiThread before any view is touched or the request starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean internetCon = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                if (internetCon && code == HttpURLConnection.HTTP_OK) {
                    updateUI();
                } else
                    updateErrNetwork();
            }
        }).start();
        // Distributors can only add funds: with the reverse button hidden, type 22 can't be
        // chosen.
        if ("distributor".equals(userType)) {
            reverse.setVisibility(View.GONE);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Remember the selected fund transaction type
                switch (checkedId) {
                    case R.id.addRG:
                        type = "addRG";
                        break;
                    case R.id.reverseRG:
                        type = "reverseRG";
                        break;
                }
            }
        });
        return v;
    }

    private void updateErrNetwork() {
        // getActivity is null once the fragment is detached; the thread may finish after that, and
        // then nothing is shown.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void updateUI() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUserList(username);
                }
            });
    }

    private void getUserList(final String username) {
        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.usersList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    // Each entry of the message array is one user. For example, two entries give a
                    // two-item spinner, where index 1 reads usersLists[1], userID[1] and
                    // phLists[1].
                    if (obj.getString("status").equals("success")) {
                        JSONArray dataArray = (JSONArray) obj.get("message");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject messageObj = dataArray.getJSONObject(i);
                            usersLists.add(messageObj.getString("agency_name"));
                            userID.add(messageObj.getString("uid"));
                            phLists.add(messageObj.getString("username"));
                        }
                        // The spinner adapter is built only after every entry is added, so it sees
                        // the whole list.
                        setSpinner();
                    } else {
                        // A non-success status carries its reason in message, which is shown as it
                        // is.
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed list fetch leaves the spinner empty, so no user can be picked and
                // submit never gets a listener.
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_user_list");
    }

    private void setSpinner() {
        ArrayAdapter<String> users = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, usersLists);
        users.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        userSpinner.setAdapter(users);
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // A new submit listener is set on each selection, replacing the previous one and
                // capturing that selection's position; before any user is selected the button does
                // nothing.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.hideKeyboard(getActivity());
                        final String NameText = userSpinner.getSelectedItem().toString();
                        final String phoneText = phLists.get(position);
                        final String childid = userID.get(position);
                        final String amt = amountTextView.getText().toString();
                        final int typeid;
                        // Maps the radio choice to the portal's type code: add gives 1, reverse
                        // gives 22, and no choice gives 3, which serves only to trigger the prompt
                        // below.
                        switch (type) {
                            case "addRG":
                                typeid = 1;
                                break;
                            case "reverseRG":
                                typeid = 22;
                                break;
                            default:
                                typeid = 3;
                        }
                        // The amount is checked before the type, so with both missing only the
                        // amount prompt shows.
                        if (amt.equals("")) {
                            Toast.makeText(getActivity(), "Enter the Amount", Toast.LENGTH_SHORT).show();
                        } else if (typeid == 3) {
                            Toast.makeText(getActivity(), "Choose Fund Transaction Type", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Confirm?");
                            // Wording and button label follow the type: 22 reads as taking money
                            // back from the user, 1 as sending money to them.
                            builder.setMessage(typeid == 22 ? "Are you sure want to Reverse Money Wallet Amount From " + NameText + " (" + phoneText + ")"
                                    : "Are you sure for Money Fund Transfer to " + NameText + " (" + phoneText + ")");
                            builder.setPositiveButton(typeid == 22 ? "Reverse" : "Transfer", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The values were captured in finals, so clearing the amount
                                    // field right after does not change what is sent.
                                    checkBalance(username, typeid, amt, childid);
                                    amountTextView.setText("");
                                }
                            });
                            builder.setNegativeButton("Cancel", null);
                            builder.create().show();
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void doFundTransfer(final String username, final int typeid, final String amt, final String childid) {
        progressDialog.setMessage(typeid == 22 ? "Fund Reversing..." : "Fund Transferring...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.fundTransferLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    // The message may carry HTML; fromHtml turns it into plain text for the
                    // Snackbar.
                    String message = Html.fromHtml(obj.getString("message")).toString();
                    if (obj.getString("status").equals("success")) {
                        // Only a success refreshes the balance; the message is shown either way.
                        updateBalance(username);
                    }
                    // Indefinite, so the result stays until Okay is tapped; the empty action still
                    // dismisses it, as Snackbar actions do.
                    Snackbar.make(uidTextView, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getActivity(), "Error in Network", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                // 1 adds to the chosen user, and 22 takes back from them.
                params.put("type", String.valueOf(typeid));
                params.put("amount", amt);
                params.put("child_id", childid);
                params.put("remarks", "Money wallet");
                // "2" tells the portal to move the money wallet.
                params.put("req_type", "2");
                return params;
            }
        };
        // A 20-second timeout with zero retries means Volley won't resend the POST after a
        // timeout, so one confirmation yields at most one transfer request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_fund");
    }

    /** Stores the money wallet balance and shows it in the drawer header. */
    private void updateBalance(final String sUsername) {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("success")) {
                        String balance = obj.getString("money_balance");
                        // Saved to preferences first, then the drawer label is set from the same
                        // string.
                        prefManager.setMoneyBalance(balance);
                        balanceTextView.setText("Money Balance : ₹" + balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh is only logged, and the drawer keeps the older balance.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", sUsername);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    /** A transfer goes on only when the money wallet holds the amount; a reversal is checked by the portal. */
    private void checkBalance(final String username, final int typeid, final String amt, final String childid) {
        progressDialog.setMessage("Checking Balance");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("success")) {
                        // The fresh balance is stored, then read back from preferences for the
                        // comparison below.
                        prefManager.setMoneyBalance(obj.getString("money_balance"));
                        String prefBal = prefManager.getMoneyBalance();
                        // Reversals skip the local check. For a transfer, amount and balance are
                        // compared as floats: amount 150 against a balance of 200.50 passes, while
                        // 250 fails and shows the insufficient-balance Snackbar with no transfer
                        // request.
                        if (typeid == 22 || Float.parseFloat(amt) <= Float.parseFloat(prefBal)) {
                            doFundTransfer(username, typeid, amt, childid);
                        } else {
                            Snackbar.make(uidTextView, "Insufficient Balance in your Money Wallet", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Okay", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // A non-success balance reply stops the flow here, and no transfer is
                        // sent.
                        Toast.makeText(getActivity(), "Problem in Authentification or Server Maintainance", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // A network failure on the balance check ends the flow after closing the dialog;
                // nothing is transferred.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    private void showDialog() {
        // The guards let show and hide be called repeatedly without harm, since every request on
        // this screen uses this one dialog.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
