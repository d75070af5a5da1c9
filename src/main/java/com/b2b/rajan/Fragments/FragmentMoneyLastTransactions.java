/*
 * Shows a user's recent money-transfer transactions in a pull-to-refresh list and lets them look
 * up one transaction by ID through a dialog opened from the activity's floating button. A swipe
 * first runs a connectivity check on a background thread, then, back on the UI thread, asks the
 * server for both the recent transaction list and the wallet balance through the app's shared
 * Volley queue. The list request and the search request both rebuild the same model list that the
 * adapter displays, so whichever response is handled last decides what is shown. When a saved
 * theme is active, its first colour tints the floating button and the filter button.
 */
package com.b2b.rajan.Fragments;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Adapters.MoneyTransactionStatusAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.LatestRechargeModel;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.prefs.ThemePref;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the transaction list, the refresh spinner and the search dialog; several
 * views it uses live in the host activity rather than in its own layout.
 */
public class FragmentMoneyLastTransactions extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView latestRechargeRecycler;
    /**
     * The same list instance is handed to the adapter, so it must only be cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    private MoneyTransactionStatusAdapter adapter;
    NavigationView navigationView;
    TextView balanceTextView, dmrBalance, balanceText;
    PrefManager prefManager;
    ImageView swipehand;
    Button filterBtn;
    /**
     * Username read once when the view is created and reused for every list, search and balance
     * request afterwards.
     */
    String shausername;
    FloatingActionButton floatingActionButton;
    private ThemePref themePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's layout must contain the navigation view, balance text and floating button
        // looked up below, since they are found through getActivity() and used without null
        // checks.
        View rootView = inflater.inflate(R.layout.fragment_transaction_status, container, false);
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);
        filterBtn = (Button) rootView.findViewById(R.id.filterBtn);
        // The header view at index 0 holds the balance label that updateBalance writes to.
        View header = navigationView.getHeaderView(0);
        themePref = new ThemePref(getActivity().getApplicationContext());
        balanceTextView = (TextView) header.findViewById(R.id.rechargebalance);
        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);
        latestRechargeRecycler = (RecyclerView) rootView.findViewById(R.id.transactionStatusRecycler);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        Utility.hideKeyboard(getActivity());
        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.transactionFab);
        prefManager = new PrefManager(getActivity());
        // Cached here, so a user change in preferences is not seen until the view is created
        // again.
        shausername = prefManager.S_USERNAME();
        latestRechargeModelList = new ArrayList<>();
        // The adapter receives this fragment and the shared list; every later change to the list
        // is followed by notifyDataSetChanged so the adapter redraws.
        adapter = new MoneyTransactionStatusAdapter(FragmentMoneyLastTransactions.this, latestRechargeModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        latestRechargeRecycler.setLayoutManager(mLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);
        swipehand = (ImageView) rootView.findViewById(R.id.swipehandts);
        // Makes the swipe hint image visible and slides it down as a prompt; it is hidden again
        // once a list or search request starts.
        slidedown(swipehand);
        setHasOptionsMenu(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No data is loaded when the view opens; the list fills only after the user pulls
                // to refresh or runs a search.
                refreshContents();
            }
        });

        // block list touches while a refresh is running
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the event as consumed, so scrolling is also ignored until a
                // response handler calls setRefreshing(false).
                return swipeRefreshLayout.isRefreshing();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                final EditText edittext = new EditText(getActivity());
                // Restricts the keyboard to digits, so only numeric transaction IDs can be typed.
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                alertDialog.setTitle("Enter Transaction ID");
                alertDialog.setMessage("Transaction ID");
                alertDialog.setView(edittext);
                alertDialog.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text may be empty if the user presses Search without typing; it is
                        // still sent as txn_no unchanged.
                        String YouEditTextValue = edittext.getText().toString();
                        searchTrans(shausername, YouEditTextValue);
                    }
                });

                // The handler is empty because the dialog dismisses itself when a button is
                // pressed.
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }
        });
        // Runs last because it writes to floatingActionButton and filterBtn, which must already be
        // found.
        checkTheme();
        return rootView;
    }

    /**
     * Applies a theme colour only when the stored flag is exactly the string "true". The stored
     * name is lowercased before matching, so "Blue" selects R.array.blue; a name matching no case
     * leaves selectedTheme null and nothing is changed. The theme name must be non-null whenever
     * the flag is "true", because toLowerCase is called on it directly.
     */
    private void checkTheme() {
        String changePreference = themePref.getIsThemeChanged();
        String selectedThemeName = themePref.getThemeName();

        String selectedThemeColor = null;
        TypedArray selectedTheme = null;

        if ("true".equals(changePreference)) {
            Resources res = getResources();

            switch (selectedThemeName.toLowerCase()) {
                case "red":
                    selectedTheme = res.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    selectedTheme = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    selectedTheme = res.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    selectedTheme = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    selectedTheme = res.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    selectedTheme = res.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    selectedTheme = res.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    selectedTheme = res.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    selectedTheme = res.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    selectedTheme = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    selectedTheme = res.obtainTypedArray(R.array.light);
                    break;



            }
            if (selectedTheme != null) {
                // Entry 0 of the chosen array must be a colour string that Color.parseColor
                // accepts, such as a hex value starting with '#'.
                selectedThemeColor = selectedTheme.getString(0);
                ColorStateList fabColor = ColorStateList.valueOf(Color.parseColor(selectedThemeColor));
                selectedTheme.recycle(); //Don't forget this line! Don't leak!

                floatingActionButton.setBackgroundTintList(fabColor);
                // The string is parsed again here because only the ColorStateList form was kept
                // for the floating button.
                filterBtn.setBackgroundColor(Color.parseColor(selectedThemeColor));

            }
        }
    }

    /**
     * Does the connectivity and status-code checks off the UI thread, then hands over to updateUI
     * or updateErrNetwork, both of which post their work back to the UI thread.
     */
    private void checkNetwork() {
        new Thread(new Runnable() {
            public void run() {
                boolean isConnected;

                isConnected = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());

                // Both conditions must hold: a connection must exist and the returned code must
                // equal HTTP 200; anything else ends the refresh with an error toast.
                if (isConnected && code == HttpURLConnection.HTTP_OK) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }

            }
        }).start();
    }

    /**
     * Posts user_name to the wallet balance endpoint. On status "success", the "message" field
     * holds the balance, which is stored in preferences and shown in both the drawer header and
     * the activity's balance text. Any other status, a parse error or a network error leaves the
     * shown balance unchanged.
     */
    private void updateBalance(final String userName) {
        Log.d("Get", "balance");

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String Status = jObj.getString("status");
                    Log.d("Status :", Status);
                    if (Status.equals("success")) {

                        String total_balance = jObj.getString("message");
                        prefManager.setBalance(total_balance);
                        balanceTextView.setText("Recharge Balance : ₹" + total_balance);
                        balanceText.setText("₹" + total_balance);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only logged; the spinner is not touched here because the list request
                // controls it.
                VolleyLog.d("volleyErr", error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_name", userName);
                return params;
            }

        };

        // The tag lets queued balance requests be identified in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }

    /**
     * Runs only while the fragment is attached. The toast appears only if the spinner is still
     * showing; a swipe turns the spinner on before this runs, so a failed check after a pull
     * always stops it and shows the message.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Posts to the UI thread because getAllTransStatus changes views directly. The list and
     * balance requests are sent one after the other and complete independently.
     */
    private void updateUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getAllTransStatus(shausername);
                    updateBalance(shausername);
                }
            });
        }
    }

    /**
     * Makes the hint image visible before starting the slide animation, so the animation is seen
     * even if the image had been hidden.
     */
    public void slidedown(View v)
    {
        showimg();
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_down));

    }


    public void showimg()
    {
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the fade and then sets the view to GONE straight away in the same call.
     */
    public void Hideimg(View v)
    {
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.fade_out));
        v.setVisibility(View.GONE);

    }

    /**
     * Empties the list and shows the spinner before sending, so old rows disappear while the
     * lookup is pending. The request posts user_name and the entered txn_no; the response is
     * parsed the same way as in getAllTransStatus.
     */
    private void searchTrans(final String userName, final String transId) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        final StringRequest strReq = new StringRequest(Request.Method.POST, URLS.MT_Search_Trans, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                // The response can arrive after the fragment is detached; returning early avoids
                // touching views and toasts without a context.
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    String Status = jObj.getString("status");
                    if (Status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Cleared again because another request, such as a refresh, may have
                        // filled the list since this search started.
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        // The "message" field must be a JSON array of transaction objects here,
                        // while on failure it is read as a plain string.
                        JSONArray message = (JSONArray) jObj.get("message");
                        for (int i = 0; i < message.length(); i++) {
                            JSONObject value = message.getJSONObject(i);
                            // Every field read with getString must be present; one missing key
                            // throws JSONException, leaving the rows parsed so far in the list.
                            String ID = value.getString("id");
                            String name = value.getString("name");
                            String mobile = value.getString("mobile_number");
                            String dName = value.getString("d_name");
                            String dAcc = value.getString("d_acc_no");
                            String dCode = value.getString("d_ifc_code");
                            String dAmount = value.getString("d_amount");
                            String dStatus = value.getString("d_status");
                            String dRemark = value.getString("d_remark");
                            String batchId = value.getString("batch_id");
                            String retComm = value.getString("ret_comm");
                            String retTotDebit = value.getString("ret_tot_debit");
                            String date = value.getString("date");
                            String beforeBal = value.getString("before_bal");
                            String afterBal = value.getString("after_bal");

                            LatestRechargeModel rechargeModel = new LatestRechargeModel(ID, name, mobile, dName, dAcc, dCode, dAmount, dStatus, dRemark, batchId, retComm, retTotDebit, date, beforeBal, afterBal);
                            latestRechargeModelList.add(rechargeModel);
                            // The adapter is notified after each added row, so rows appear one by
                            // one as they are parsed.
                            adapter.notifyDataSetChanged();

                        }

                    } else {
                        // Any status other than "success" shows the server's message text in a
                        // toast.
                        swipeRefreshLayout.setRefreshing(false);
                        String message = jObj.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // On a parse error the spinner stops and no message is shown.
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only stops the spinner; the list stays empty from the
                // clear done before sending.
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                params.put("txn_no", transId);
                return params;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    private void refreshContents() {
        // Every pull-to-refresh goes through the network check first, never straight to the
        // requests.
        checkNetwork();
    }

    /**
     * Fetches the user's recent transactions. Like searchTrans, it clears the list and shows the
     * spinner first, and on "success" rebuilds the list from the "message" array. Unlike
     * searchTrans, it shows the server message only for status "failed" and a fixed
     * connection/server toast for any other status.
     */
    private void getAllTransStatus(final String userName) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        final StringRequest strReq = new StringRequest(Request.Method.POST, URLS.MT_Last25Transaction, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    String Status = jObj.getString("status");
                    if (Status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        // On success the array replaces whatever the list held, including results
                        // from an earlier search.
                        JSONArray message = (JSONArray) jObj.get("message");
                        for (int i = 0; i < message.length(); i++) {
                            JSONObject value = message.getJSONObject(i);
                            String ID = value.getString("id");
                            String name = value.getString("name");
                            String mobile = value.getString("mobile_number");
                            String dName = value.getString("d_name");
                            String dAcc = value.getString("d_acc_no");
                            String dCode = value.getString("d_ifc_code");
                            String dAmount = value.getString("d_amount");
                            String dStatus = value.getString("d_status");
                            String dRemark = value.getString("d_remark");
                            String batchId = value.getString("batch_id");
                            String retComm = value.getString("ret_comm");
                            String retTotDebit = value.getString("ret_tot_debit");
                            String date = value.getString("date");
                            String beforeBal = value.getString("before_bal");
                            String afterBal = value.getString("after_bal");

                            LatestRechargeModel rechargeModel = new LatestRechargeModel(ID, name, mobile, dName, dAcc, dCode, dAmount, dStatus, dRemark, batchId, retComm, retTotDebit, date, beforeBal, afterBal);
                            latestRechargeModelList.add(rechargeModel);
                            // Notified per row, as in searchTrans.
                            adapter.notifyDataSetChanged();

                        }

                    } else if (Status.equals("failed")) {
                        // Status "failed" means the server sent its own message, which is shown as
                        // is.
                        swipeRefreshLayout.setRefreshing(false);
                        String message = jObj.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    } else {
                        // Any status that is neither "success" nor "failed" gets the fixed text,
                        // since no message field is read in this branch.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "connection Problem / Server Problem", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // A malformed response stops the spinner without showing anything.
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only stop the spinner; no toast is shown.
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                // Sends the same parameters as searchTrans, with txn_no left blank.
                params.put("txn_no", "");
                return params;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    /**
     * Builds a new list of the models whose mobile number or ID contains the query; the input list
     * is not changed. Only the query is lowercased, and the fields are compared as they are. For
     * example, query "234" keeps a model with mobile "12345". The else-if adds a model once even
     * when both fields match. Every model must have a non-null mobile and ID, because contains is
     * called on them directly.
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> rechargeViewModels, String query) {
        query = query.toLowerCase();

        final List<LatestRechargeModel> filteredModelList = new ArrayList<>();
        for (LatestRechargeModel model : rechargeViewModels) {
            final String textMobile = model.getMobile();
            final String ID = model.getID();
            if (textMobile.contains(query)) {
                filteredModelList.add(model);
            } else if (ID.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

}
