/*
 * Shows a form for asking the server to credit funds: amount, remark, deposit date, payee bank,
 * payment mode, reference id and a request type picked on a two-segment control. onCreateView
 * finds the views, fills both spinners with a placeholder first (banks from the local FundBanksSQL
 * store, modes from a fixed list), puts today's date in the date field and wires the submit
 * button, date picker and segment listener. Submitting runs getvalues, which validates field by
 * field; if all pass, proceedvalues reads the inputs and fundrequest posts them with Volley. The
 * server's message is shown in a Snackbar, and on success the form is cleared.
 */
package com.b2b.rajan.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.ComplaintsActivity;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.EBZoneDetails;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.FundBanksSQL;
import com.b2b.rajan.prefs.ThemePref;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FundRequest extends Fragment {
    /**
     * Snapshot of the inputs, taken by proceedvalues just before the request and passed straight
     * on to fundrequest; nothing else reads them.
     */
    String shamob, remarkstng, referenceidstng, datestng, amountstng, payeebankstng, paymentmodestng;
    EditText remark, referenceid, depositeddate, amount;
    Spinner payeebank, paymentmode;
    Button submit;
    PrefManager prefManager;
    TextInputLayout dd, amt, refid, paymod, payb, rem;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog progressDialog;
    ArrayList<String> bankLists;
    List<EBZoneDetails> bankDetailsList;
    ArrayList<String> paymentModeLists;
    ThemePref themePref;
    FundBanksSQL fundBanksSQL;
    RadioButton dmr,rch;
    SegmentedGroup reqTypeGroup;
    /**
     * Sent as req_type. It stays "0" until a segment is tapped, then becomes "1" for rc or "2" for
     * dm; any other checked id gives an empty string.
     */
    String reqtypestng="0";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fundrequest, container, false);
        prefManager = new PrefManager(getActivity());
        ((ComplaintsActivity) getActivity()).setActionBarTitle("Fund Request");
        progressDialog = new ProgressDialog(getActivity());
        fundBanksSQL = new FundBanksSQL(getActivity().getApplicationContext());
        bankLists = new ArrayList<>();
        paymentModeLists = new ArrayList<>();
        remark = (EditText) view.findViewById(R.id.remark);
        referenceid = (EditText) view.findViewById(R.id.referenceid);
        depositeddate = (EditText) view.findViewById(R.id.date1);
        amount = (EditText) view.findViewById(R.id.dep_bank);
        payeebank = (Spinner) view.findViewById(R.id.payeebank);
        paymentmode = (Spinner) view.findViewById(R.id.paymentmode);
        themePref = new ThemePref(getActivity().getApplicationContext());

        submit = (Button) view.findViewById(R.id.registerBtn);
        // The Snackbar anchor is looked up in the host activity's layout, not in this fragment's
        // view, so every Snackbar below depends on the activity holding that id.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coord);
        rem = (TextInputLayout)view.findViewById(R.id.remarkTextLayout);
        refid = (TextInputLayout) view.findViewById(R.id.referenceidTextLayout);
        dd = (TextInputLayout) view.findViewById(R.id.dateTextLayout);
        amt = (TextInputLayout) view.findViewById(R.id.amountTextLayout);
        payb = (TextInputLayout) view.findViewById(R.id.payeebankTextLayout);
        paymod = (TextInputLayout) view.findViewById(R.id.paymentmodeTextLayout);
        // The lists were created just above and must exist before these calls. Each call appends
        // to its list, so the placeholder always ends up at index 0, ahead of the real entries.
        prepareBankSpinner();
        preparePaymentMode();

        reqTypeGroup = (SegmentedGroup) view.findViewById(R.id.radiobtnfundreq);
        rch = (RadioButton) view.findViewById(R.id.rc);
        dmr = (RadioButton) view.findViewById(R.id.dm);
        // Default segment colours; checkTheme, run at the end of this method, may replace the tint
        // when a saved theme is active.
        reqTypeGroup.setTintColor(Color.parseColor("#391856"),Color.parseColor("#FFFFFF"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvalues();
            }
        });
        // The field starts at today, and the picker's opening year, month and day are captured
        // once here, so it opens on this day even after the user has picked another.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Written as the date picker writes it, month padded: March is "03".
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        String datemsg = df.format(c.getTime());
        depositeddate.setText(datemsg);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        depositeddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datePicker, int year,
                                          int month,
                                          int dayOfMonth) {

                        // set day of month , month and year value in the edit text
                        String year1 = String.valueOf(year);
                        // Calendar months are zero-based, so one is added, then day and month are
                        // padded to two digits: picker month 8 and day 7 become 09 and 07, giving
                        // 07-09-yyyy.
                        String monthOfYear = String.valueOf(month + 1);
                        String dayOfMonth1 = String.valueOf(dayOfMonth);
                        if (Integer.parseInt(monthOfYear) < 10) {
                            monthOfYear = "0" + monthOfYear;
                        }
                        if (Integer.parseInt(dayOfMonth1) < 10) {
                            dayOfMonth1 = "0" + dayOfMonth1;
                        }
                        depositeddate.setText(dayOfMonth1 + "-" + monthOfYear + "-" + year1);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        reqTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The choice is only stored here; it is read when the request is built on submit.
                switch (checkedId) {
                    case R.id.rc:
                        reqtypestng="1";
                        break;
                    case R.id.dm:
                        reqtypestng="2";
                        break;
                    default:
                        reqtypestng="";
                }
            }
        });

        checkTheme();

        return view;
    }
    /**
     * Moves focus to the given view and, only when focus is granted, asks the window to keep the
     * soft keyboard shown.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Runs the checks in a fixed order (amount, remark, date, bank, mode, reference id) and stops
     * at the first failure, so only that field gets a new error while fields checked before it
     * have theirs cleared. The request is sent only when all six pass.
     */
    public void getvalues() {
        if(!valuecheckamt()){
            return ;
        }
        if(!valuecheckremark()){
            return ;
        }
        if(!valuecheckdd()){
            return ;
        }
        if(!valuecheckpayeb()){
            return ;
        }
        if(!valuecheckpaymod()){
            return ;
        }
        if(!valuecheckrefid()){
            return ;
        }
        proceedvalues();
    }
    private void proceedvalues(){
        // The user name comes from PrefManager, not from the form.
        shamob = prefManager.S_USERNAME();
        remarkstng = remark.getText().toString();
        referenceidstng = referenceid.getText().toString();
        datestng = depositeddate.getText().toString();
        amountstng = amount.getText().toString();
        // getSelectedItem is not null here: valuecheckpayeb and valuecheckpaymod have already
        // confirmed a selected item exists and is not a placeholder.
        payeebankstng = payeebank.getSelectedItem().toString();
        paymentmodestng = paymentmode.getSelectedItem().toString();
        fundrequest(shamob, remarkstng, referenceidstng, datestng, amountstng, payeebankstng, paymentmodestng,reqtypestng);

    }
    /**
     * Called after a successful request. Text fields are emptied and both spinners go back to
     * their placeholders; the date and the request type keep their values.
     */
    private void clearfields() {
        remark.setText("");
        referenceid.setText("");
        amount.setText("");
        payeebank.setSelection(0);
        paymentmode.setSelection(0);
    }
    /**
     * Index 0 is a placeholder that valuecheckpaymod rejects by its exact text, so the two strings
     * must stay identical. The request sends the chosen label itself.
     */
    private void preparePaymentMode(){

        String PaymentMode = "Choose Payment Mode";
        paymentModeLists.add(PaymentMode);
        PaymentMode = "Cash Deposit";
        paymentModeLists.add(PaymentMode);
        PaymentMode = "Fund Transfer";
        paymentModeLists.add(PaymentMode);
        PaymentMode = "RTGS";
        paymentModeLists.add(PaymentMode);
        PaymentMode = "NEFT";
        paymentModeLists.add(PaymentMode);
        PaymentMode = "Check Deposit";
        paymentModeLists.add(PaymentMode);
        PaymentMode = "IMPS";
        paymentModeLists.add(PaymentMode);
        PaymentMode = "UPI";
        paymentModeLists.add(PaymentMode);
        setPaymentmodeSpinner();
    }
    private void prepareBankSpinner() {

        // With no rows in the table the spinner holds only the placeholder, and every submission
        // then fails the bank check. Only names go into the list, so the request sends the bank's
        // name, not its id.
        List<EBZoneDetails> bankDetails = fundBanksSQL.getAllBanks();
        // Placeholder rejected by valuecheckpayeb through an exact text match; a real bank stored
        // under this same name would be refused too.
        String BankName = "Choose Bank";
        bankLists.add(BankName);
        for (EBZoneDetails details : bankDetails) {
            BankName = details.getZoneName();
            String BankID = details.getID();
            bankLists.add(BankName);
            if (BankName.isEmpty()) {

            }
        }
        setSpinner();
    }
    private void setSpinner() {
        // The adapter is built over bankLists, which prepareBankSpinner has already filled.
        ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, bankLists);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        payeebank.setAdapter(bankAdapter);

    }
    private void setPaymentmodeSpinner() {
        ArrayAdapter<String> paymentModeAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, paymentModeLists);
        paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        paymentmode.setAdapter(paymentModeAdapter);

    }
    /**
     * Posts the form as form parameters to URLS.fund_req through the app's shared Volley queue;
     * Volley delivers both callbacks on the main thread.
     */
    private void fundrequest(final String shaname, final String remarks, final String referenceid, final String date, final String amount, final String payebank, final String paymentmode, final String reqtype) {
        progressDialog.setMessage("Sending Fund Request...");
        showDialog();
        // The dialog cannot be dismissed by the user. Every path below calls hideDialog (success,
        // other status, JSON error, network error), so the screen is always released; an answer
        // that comes after the page has gone is dropped.
        progressDialog.setCancelable(false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.fund_req, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Comp Response", response);
                // The reply can arrive after the fragment is detached; returning here keeps the
                // code below from touching an absent activity, which the Toast needs.
                if (getActivity() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when "status" or "message" is missing. The
                    // catch hides the dialog and says so.
                    String status = jObj.getString("status");
                    // Any status other than exactly "success" counts as a refusal: its message is
                    // shown but the form is left filled, so the user can correct it and submit
                    // again.
                    if (status.equals("success")) {
                        hideDialog();
                        clearfields();
                        String msg = jObj.getString("message");
                        // The indefinite Snackbar stays until the user taps Okay; the empty
                        // handler means the tap only dismisses it.
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                        snackbar.show();
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        hideDialog();
                        String msg = jObj.getString("message");
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    hideDialog();
                    Snackbar.make(coordinatorLayout, "Check Your Internet Connection/Server May Down", Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures and HTTP error statuses all arrive here as a
                // VolleyError.
                hideDialog();
                Snackbar.make(coordinatorLayout, "Check Your Internet Connection/Server May Down", Snackbar.LENGTH_LONG).show();
                VolleyLog.d("Volley Error", error.getMessage());
            }
        }) {
            // Volley calls this when building the POST body. The values are the final parameters
            // captured at the call and go as typed, so the amount is sent as unparsed text.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("our_bank", payebank);
                params.put("payment_mode", paymentmode);
                params.put("date", date);
                params.put("ref_id", referenceid);
                params.put("remarks", remarks);
                params.put("amount", amount);
                params.put("req_type", reqtype);
                return params;
            }
        };
        // 20000 ms timeout with zero retries, so Volley never sends the same fund request a second
        // time on its own.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Each valuecheck method puts its error on the wrapping TextInputLayout and returns false on
     * empty input; trim makes input of only spaces count as empty, and passing clears an earlier
     * error.
     */
    public boolean valuecheckremark() {
        if (remark.getText().toString().trim().isEmpty()) {
            rem.setError("Enter any comment");
            requestFocus(remark);
            return false;
        } else {
            rem.setError(null);
        }
        return true;
    }
    public boolean valuecheckdd() {
        if (depositeddate.getText().toString().trim().isEmpty()) {
            dd.setError("enter the depositeddate");
            requestFocus(depositeddate);
            return false;
        } else {
            dd.setError(null);
        }
        return true;
    }
    public boolean valuecheckamt() {
        if (amount.getText().toString().trim().isEmpty()) {
            amt.setError("enter the amount");
            requestFocus(amount);

            return false;
        } else {
            amt.setError(null);
        }
        return true;
    }
    public boolean valuecheckrefid() {
        if (referenceid.getText().toString().trim().isEmpty()) {
            refid.setError("enter the Id");
            requestFocus(referenceid);

            return false;
        } else {
            refid.setError(null);
        }
        return true;
    }
    public boolean valuecheckpayeb() {
        // getSelectedItem is null only when the adapter is empty; since the bank list always holds
        // its placeholder, the text comparison below is the usual path. No focus is moved for this
        // field.
        if (payeebank.getSelectedItem() == null){
            payb.setError("Choose the bank");
            return false;
        }else {
            String payeebanks = payeebank.getSelectedItem().toString();
            if (payeebanks != null && !"Choose Bank".equals(payeebanks)) {
                payb.setError(null);
            } else {
                payb.setError("Choose the bank");

                return false;
            }
        }
        return true;
    }
    public boolean valuecheckpaymod(){
        String paymentods;
        if (paymentmode.getSelectedItem() == null){
            paymod.setError("Choose the payment mode");
            return false;
        }else {
            paymentods = paymentmode.getSelectedItem().toString();
            // Compared by exact text with the first entry added in preparePaymentMode.
            if ( paymentods != null && !"Choose Payment Mode".equals(paymentods)) {
                paymod.setError(null);
            } else {
                paymod.setError("Enter the Payment mode");
                requestFocus(paymentmode);
                return false;
            }
        }
        return true;
    }
    //progress Dialog
    private void showDialog() {
        // Both guards check isShowing, so hideDialog can be called from any callback path even
        // when the dialog is already closed.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Does nothing unless the saved flag is the string "true". The theme name is lowercased and
     * matched against eleven array resources; an unknown name leaves typedArray null and the
     * layout's own colours stay.
     */
    private void checkTheme() {
        String isChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        ColorStateList bcolorList, tcolorList;
        int titleColor;
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            switch (theme.toLowerCase()) {
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (typedArray != null) {
                // Only the first entry of the theme array is used, read as a colour string for
                // Color.parseColor such as #RRGGBB. It tints the four text fields' underlines and
                // all six hint labels, fills the submit button and retints the segments.
                String mainColor = typedArray.getString(0);
                titleColor = Color.parseColor(mainColor);
                bcolorList = ColorStateList.valueOf(Color.parseColor(mainColor));
                ViewCompat.setBackgroundTintList(remark, bcolorList);
                rem.setDefaultHintTextColor(bcolorList);
                ViewCompat.setBackgroundTintList(referenceid, bcolorList);
                refid.setDefaultHintTextColor(bcolorList);
                ViewCompat.setBackgroundTintList(depositeddate, bcolorList);
                dd.setDefaultHintTextColor(bcolorList);
                ViewCompat.setBackgroundTintList(amount, bcolorList);
                amt.setDefaultHintTextColor(bcolorList);
                payb.setDefaultHintTextColor(bcolorList);
                paymod.setDefaultHintTextColor(bcolorList);
                submit.setBackgroundColor(titleColor);
                reqTypeGroup.setTintColor(titleColor);
                // Recycled once its single value has been read; mainColor was copied out as a
                // String first, so the uses after this point do not depend on the array.
                typedArray.recycle();
                // Two-state list keyed on the checked state: light grey when unchecked, the theme
                // colour when checked.
                tcolorList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // un-checked
                                new int[]{android.R.attr.state_checked}   // checked
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(mainColor)
                        }
                );
            }
        }
    }
}
