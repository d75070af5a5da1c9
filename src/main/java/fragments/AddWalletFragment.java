/*
 * Builds the wallet screen's two tabs and talks to the portal for both. createView binds the views
 * and wires up the tab listener and pay button. A non-empty amount goes to createOrder, and its
 * success reply feeds pay, which records the portal's txnid on the host activity and opens
 * Razorpay Checkout with the order id and amount the portal returned. Selecting tab 1 calls
 * loadTopups, which fills the list from the portal's reply. Both requests send the session's user
 * name, and only the order flow uses the progress dialog.
 */
package fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.AddWalletActivity;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.SessionManager;
import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallet top-up by Razorpay. Tab 0 takes the amount, gets an order from the portal and opens
 * Razorpay's Checkout on it (the key id is the manifest's com.razorpay.ApiKey); the outcome comes
 * back to AddWalletActivity. Tab 1 lists the user's top-ups with their state.
 */
public class AddWalletFragment extends Fragment {
    /**
     * This field is static and set again on every onCreateView, so it refers to the most recently
     * created fragment's tabs and stays set after that view is gone.
     */
    public static TabLayout tabs;

    public TabLayout tabLayout;
    public View addMoneyLayout;
    public TextInputLayout amountLayout;
    public EditText amountText;
    public Button payButton;
    public ListView topupList;
    public ProgressDialog progressDialog;
    public SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        tabs = tabLayout;
        return view;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_add_wallet, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.walletTabs);
        addMoneyLayout = view.findViewById(R.id.addMoneyLayout);
        amountLayout = (TextInputLayout) view.findViewById(R.id.amountLayout);
        amountText = (EditText) view.findViewById(R.id.amountText);
        payButton = (Button) view.findViewById(R.id.payBtn);
        topupList = (ListView) view.findViewById(R.id.topupList);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        // The application context is enough for SharedPreferences and isn't tied to the activity.
        session = new SessionManager(getActivity().getApplicationContext());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the history list; any other position shows the amount form.
                boolean list = tab.getPosition() == 1;
                addMoneyLayout.setVisibility(list ? View.GONE : View.VISIBLE);
                topupList.setVisibility(list ? View.VISIBLE : View.GONE);
                // The list is fetched again each time tab 1 is selected; reselecting it does
                // nothing, because onTabReselected is empty.
                if (list)
                    loadTopups();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, after trimming: "  " shows the error, while text such
                // as "0" goes to the portal as typed.
                if (amountText.getText().toString().trim().isEmpty()) {
                    amountLayout.setError("Enter amount");
                    amountText.requestFocus();
                    return;
                }
                // Clears an error left by an earlier empty attempt.
                amountLayout.setError(null);
                createOrder(amountText.getText().toString().trim());
            }
        });
        return view;
    }

    /** "upi" for the UPI screen; anything else is a Razorpay order. */
    public String payMode() {
        // Sent as pay_mode with the order request.
        return "razorpay";
    }

    /** Pays the portal's order; amount is in rupees, as "500.00". */
    public void pay(JSONObject order, String amount) throws JSONException {
        ((AddWalletActivity) getActivity()).transactionId = order.getString("txnid");
        // The txnid is stored on the host just above, before Checkout opens, so the outcome can be
        // matched to it; the cast requires the host to be AddWalletActivity.
        JSONObject options = new JSONObject();
        options.put("name", getString(R.string.app_name));
        options.put("description", "Wallet top-up");
        options.put("order_id", order.getString("order_id"));
        // This amount is the portal's own value in paise, passed as text, not the rupee string
        // given to this method.
        options.put("amount", order.getString("amount"));
        options.put("currency", "INR");
        new Checkout().open(getActivity(), options);
    }

    public void createOrder(final String amount) {
        progressDialog.setMessage("Creating order...");
        // Checked first so a dialog that is already up is left as it is.
        if (!progressDialog.isShowing())
            progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.createOrderLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes whatever the reply holds.
                hideDialog();
                Log.d("AddWallet", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "status" or "amount" throws JSONException, which is only
                    // logged: no Checkout opens and no message is shown.
                    if (jsonObject.getString("status").equals("success")) {
                        // The portal's amount moves two places left: "50000" becomes "500.00" and
                        // "12345" becomes "123.45".
                        pay(jsonObject, new BigDecimal(jsonObject.getString("amount")).movePointLeft(2).toPlainString());
                    } else {
                        Snackbar.make(payButton, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideDialog();
                Snackbar.make(payButton, "Error in Network connection", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", session.getUsername());
                params.put("amount", amount);
                params.put("pay_mode", payMode());
                return params;
            }
        };
        // A 20 s timeout with zero retries means Volley never resends the order request on its
        // own, so a slow reply doesn't lead to a second order from here.
        strReq.setRetryPolicy(new DefaultRetryPolicy(session.getTimeout(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_create_order");
    }

    /** Tab 1: one line per top-up, newest first; a refusal (no top-ups yet) is shown as the line. */
    public void loadTopups() {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.walletTopupsLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Lines added before a JSONException are kept, so a bad element still leaves the
                // earlier ones shown: if the third top-up lacks "mode", the first two appear.
                List<String> lines = new ArrayList<String>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        JSONArray topups = jsonObject.getJSONArray("message");
                        for (int i = 0; i < topups.length(); i++) {
                            JSONObject t = topups.getJSONObject(i);
                            // Each line reads date, txnid, ₹ with the amount, mode and status,
                            // separated by two spaces.
                            lines.add(t.getString("date") + "  " + t.getString("txnid") + "  \u20b9" + t.getString("amount")
                                    + "  " + t.getString("mode") + "  " + t.getString("status"));
                        }
                    } else {
                        lines.add(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply can arrive after the fragment has left its activity; getActivity is
                // then null, and the list isn't touched.
                if (getActivity() != null)
                    topupList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same guard here, because a Toast needs a context.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error in Network connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", session.getUsername());
                return params;
            }
        };
        // No retry policy is set here, so Volley's default applies (a 2.5 s timeout and one
        // retry), unlike createOrder.
        AppController.getInstance().addToRequestQueue(strReq, "req_topups");
    }

    private void hideDialog() {
        // Only a showing dialog is dismissed; both order callbacks call this.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
