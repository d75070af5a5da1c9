/*
 * Runs a recharge form whose operator list depends on the chosen type: the radio group sets
 * operatorType, and setOperators reloads the spinner from ServiceProvidersSQL for that type and
 * closes any open plans. The plans button puts one of three plan fragments into plansContainer as
 * a child fragment in place of the form, and closePlans removes it and brings the form back. The
 * recharge button validates operator, number and amount in that order, then doRecharge posts the
 * request. On a success status the form is cleared, and updateBalance fetches the wallet balance
 * into PrefManager and the host activity's balance text.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.b2b.rajan.Model.ServiceProviderModel;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.ServiceProvidersSQL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recharge form: prepaid, postpaid or DTH, the operator, the number and the amount. Its plan
 * browser (for the chosen operator) opens in place of the number and amount, and a tapped plan
 * fills the amount.
 */
public class MobileRechargeFragment extends Fragment {

    RadioGroup rechargeTypeGroup;
    Spinner operatorSpinner;
    TextView errOperator, balanceText;
    TextInputLayout errnumber, erramount;
    EditText rechargeNumber, rechargeAmount;
    Button plansBtn, rechargeBtn;
    View snackView, rechargeDetails, plansContainer;
    PrefManager prefManager;
    ProgressDialog progressDialog;
    ServiceProvidersSQL providersSQL;
    /**
     * Parallel to the spinner's rows: position n in the spinner is operators.get(n), which
     * getOperatorId relies on.
     */
    List<ServiceProviderModel> operators;
    String shausername;
    // "1" prepaid, "2" postpaid, "3" DTH: the operator types ServiceProvidersSQL holds.
    String operatorType = "1";

    public MobileRechargeFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_recharge, container, false);
        // The balance view belongs to the host activity.
        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);
        prefManager = new PrefManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        providersSQL = new ServiceProvidersSQL(getActivity());
        shausername = prefManager.S_USERNAME();

        snackView = view.findViewById(R.id.snackView);
        rechargeTypeGroup = (RadioGroup) view.findViewById(R.id.rechargeTypeGroup);
        operatorSpinner = (Spinner) view.findViewById(R.id.operatorSpinner);
        errOperator = (TextView) view.findViewById(R.id.erroperator);
        errnumber = (TextInputLayout) view.findViewById(R.id.errnumber);
        rechargeNumber = (EditText) view.findViewById(R.id.rechargeNumber);
        erramount = (TextInputLayout) view.findViewById(R.id.erramount);
        rechargeAmount = (EditText) view.findViewById(R.id.rechargeAmount);
        plansBtn = (Button) view.findViewById(R.id.plansBtn);
        rechargeBtn = (Button) view.findViewById(R.id.rechargeBtn);
        rechargeDetails = view.findViewById(R.id.rechargeDetails);
        plansContainer = view.findViewById(R.id.plansContainer);

        rechargeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the postpaid or DTH radio counts as prepaid, so a
                // change to the prepaid radio sets "1".
                operatorType = checkedId == R.id.postpaidRadio ? "2" : checkedId == R.id.dthRadio ? "3" : "1";
                // DTH takes a customer ID instead of a phone number, matching the length rule in
                // validatevalues.
                errnumber.setHint(operatorType.equals("3") ? "Customer ID" : "Mobile Number");
                // The old operators belong to the old type, so the spinner is rebuilt, which also
                // closes any open plans.
                setOperators();
            }
        });

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Plans shown were the previous operator's.
                closePlans();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        plansBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button opens the browser, and closes it while it is open.
                if (plansContainer.getVisibility() == View.VISIBLE) {
                    closePlans();
                } else if (checkOperator()) {
                    showPlans();
                }
            }
        });

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validatevalues()) {
                    // request_type is the checked radio button's label lowercased, not
                    // operatorType; for example, a label reading "Postpaid" is sent as "postpaid".
                    String type = ((RadioButton) rechargeTypeGroup.findViewById(rechargeTypeGroup.getCheckedRadioButtonId()))
                            .getText().toString().toLowerCase();
                    // getOperatorId is reached only after validatevalues has rejected positions 0
                    // and below, so it never picks operators.get(0).
                    doRecharge(shausername, rechargeNumber.getText().toString(), rechargeAmount.getText().toString(),
                            getOperatorId(), type);
                }
            }
        });

        setOperators();
        return view;
    }

    private void setOperators() {
        // Replaces the list the spinner positions index into; the names list is built from it in
        // the same order.
        operators = providersSQL.getProviders(operatorType);
        List<String> names = new ArrayList<String>();
        for (ServiceProviderModel operator : operators) {
            names.add(operator.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        operatorSpinner.setAdapter(adapter);
        // Plans on screen were for the previous type, so they are removed.
        closePlans();
    }

    /** The chosen operator's id. */
    public String getOperatorId() {
        // Indexes operators by spinner position, so it depends on setOperators having built both
        // from the same list.
        return operators.get(operatorSpinner.getSelectedItemPosition()).getId();
    }

    /** A tapped plan: its amount goes into the form and the browser closes. */
    public void setPlanAmount(String amount) {
        // Clearing the amount error here drops a stale "Enter Amount" message, since the new value
        // is not checked again until the recharge button is pressed.
        rechargeAmount.setText(amount);
        erramount.setError(null);
        closePlans();
    }

    private void showPlans() {
        // DTH uses PlansDthFragment, postpaid PlansApiFragment, and prepaid PlansFragment; replace
        // swaps out any plan fragment already in the container.
        Fragment plans = operatorType.equals("3") ? new PlansDthFragment()
                : operatorType.equals("2") ? new PlansApiFragment() : new PlansFragment();
        rechargeDetails.setVisibility(View.GONE);
        plansContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.plansContainer, plans).commit();
    }

    private void closePlans() {
        // Looking the child up by container id finds whichever plan fragment showPlans added; when
        // none is there, only the visibility is reset.
        Fragment plans = getChildFragmentManager().findFragmentById(R.id.plansContainer);
        if (plans != null) {
            getChildFragmentManager().beginTransaction().remove(plans).commit();
        }
        plansContainer.setVisibility(View.GONE);
        rechargeDetails.setVisibility(View.VISIBLE);
    }

    // Position 0 is the "Select … Operator" row.
    private boolean checkOperator() {
        // A position of -1, when the spinner has no rows, fails the same check as the placeholder.
        if (operatorSpinner.getSelectedItemPosition() <= 0) {
            errOperator.setText("Select Operator");
            errOperator.setVisibility(View.VISIBLE);
            return false;
        }
        errOperator.setVisibility(View.GONE);
        return true;
    }

    public boolean validatevalues() {
        String number = rechargeNumber.getText().toString();
        String amount = rechargeAmount.getText().toString();

        // Each failing check clears the other fields' errors, so at most one error is shown at a
        // time.
        if (!checkOperator()) {
            errnumber.setError(null);
            erramount.setError(null);
            return false;
        }

        // DTH IDs need at least 6 characters and phone numbers exactly 10, counted as typed:
        // "12345" fails for DTH, "123456" passes, and a 9-character number fails for prepaid.
        if (operatorType.equals("3") ? number.length() < 6 : number.length() != 10) {
            errnumber.setError(operatorType.equals("3") ? "Enter valid Customer ID" : "Enter 10 digit Mobile Number");
            erramount.setError(null);
            rechargeNumber.requestFocus();
            return false;
        }

        // The empty check comes first so parseInt never sees an empty string; "9" fails and "10"
        // passes.
        if (amount.isEmpty() || Integer.parseInt(amount) < 10) {
            errnumber.setError(null);
            erramount.setError("Enter Amount of 10 or more");
            rechargeAmount.requestFocus();
            return false;
        }
        errnumber.setError(null);
        erramount.setError(null);
        return true;
    }

    private void doRecharge(final String shausr, final String number, final String amount, final String operatorId,
                            final String type) {
        // Cancelable, so the user can dismiss the dialog; the request itself keeps running.
        progressDialog.setMessage("Processing your Recharge to " + number);
        progressDialog.setCancelable(true);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.rechargeLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Recharge", "Response");
                // Hidden before parsing, so the dialog closes even if the reply is not valid JSON.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        // Only a success status clears the form and refreshes the balance; a
                        // failure keeps the entries for another try.
                        clearText();
                        updateBalance(shausr);
                    }
                    // The message is shown for both outcomes, with HTML markup stripped to plain
                    // text by Html.fromHtml.
                    String result = Html.fromHtml(jObj.getString("message")).toString();
                    // An indefinite Snackbar stays until dismissed; the Okay action's empty
                    // handler is enough, since tapping an action dismisses the Snackbar.
                    Snackbar.make(snackView, result, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // Any Volley error, including the 20 second timeout with no retry, is reported as
                // a connection problem; the form is kept.
                Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausr);
                params.put("recharge_number", number);
                params.put("amount", amount);
                params.put("service_provider", operatorId);
                params.put("request_type", type);
                return params;
            }
        };

        // A recharge is never sent twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The timeout is 20000 ms with zero retries, so a slow reply surfaces as an error rather
        // than a resend.
        AppController.getInstance().addToRequestQueue(strReq, "req_recharge");
    }

    private void updateBalance(final String SHANAME) {
        StringRequest request = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-success reply leaves both the stored balance and the displayed one
                    // unchanged.
                    if (jsonObject.getString("status").equals("success")) {
                        String bal = jsonObject.getString("message");
                        // The balance is saved to PrefManager and written into the host activity's
                        // view as "₹" followed by the server's string, e.g. "₹250.00".
                        prefManager.setBalance(bal);
                        balanceText.setText("₹" + bal);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the displayed balance keeps its old value.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "req_balance");
    }

    private void clearText() {
        rechargeNumber.setText("");
        rechargeAmount.setText("");
        // Back to the placeholder row, so the next recharge must pick an operator again.
        operatorSpinner.setSelection(0);
    }

    /**
     * The isShowing guards here and in hideDialog keep repeat calls from showing or dismissing the
     * dialog twice.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
