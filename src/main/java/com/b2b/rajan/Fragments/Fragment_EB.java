/*
 * Shows an electricity-bill payment form with a name, a consumer number, an amount and a zone
 * spinner filled from a fixed list of zones. When the proceed button is pressed and validatevalues
 * passes, doebNew posts the fields through the shared Volley queue. The reply's status decides
 * whether the form is cleared and the balance refreshed, and its message always appears in an
 * indefinite Snackbar. updateBalance then fetches the wallet balance, saves it in PrefManager and
 * writes it into the activity's balance text and the navigation header. checkTheme tints the
 * inputs and button from a stored theme name, and every view field is set in onCreateView before
 * any other method can run.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.b2b.rajan.Model.EBZoneDetails;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.EbZoneSQL;
import com.b2b.rajan.prefs.ThemePref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the payment form; all state lives in view fields bound in onCreateView, so
 * requests and their callbacks rely on that method having run first.
 */
public class Fragment_EB extends Fragment {


    EditText eb__name;
    EditText eb__no;
    EditText eb__amt;
    Spinner ebzoneSpinner;
    Button eb_btn;
    PrefManager prefManager;
    ProgressDialog progressDialog;
    EbZoneSQL ebZoneSQL;
    /**
     * Spinner items; a new list is made on each onCreateView and the adapter built in setSpinner
     * reads from this same list.
     */
    ArrayList<String> ebZoneLists;
    TextInputLayout errname, errno, erramt;
    /**
     * balanceText and balanceToolbar belong to the hosting activity, not this fragment's layout,
     * so updateBalance changes views outside the fragment.
     */
    TextView balanceText, dmrbalance, balanceToolbar;
    NavigationView navigationView;
    View snackView;
    /**
     * Snapshot of the form taken at click time and handed to doebNew, so later edits do not change
     * a request already queued.
     */
    String shausername, shapassword, ebname, ebnum, ebamt, ebz;
    ThemePref themePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_eb, container, false);
        // Looked up on the activity, so the host layout must contain these ids; getHeaderView(0)
        // on the next lines also needs the NavigationView to have at least one header.
        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);
        View hView = navigationView.getHeaderView(0);
        themePref = new ThemePref(getActivity().getApplicationContext());
        balanceToolbar = (TextView) hView.findViewById(R.id.rechargebalance);

        prefManager = new PrefManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        snackView = view.findViewById(R.id.snackView);
        ebZoneLists = new ArrayList<String>();
        // Username is read once here and used as user_name for both the payment and the balance
        // requests.
        shausername = prefManager.S_USERNAME();

        ebZoneSQL = new EbZoneSQL(getActivity());


        errname = (TextInputLayout) view.findViewById(R.id.errname);
        eb__name = (EditText) view.findViewById(R.id.eb_name);

        errno = (TextInputLayout) view.findViewById(R.id.errno);
        eb__no = (EditText) view.findViewById(R.id.eb_number);

        erramt = (TextInputLayout) view.findViewById(R.id.erramount);
        eb__amt = (EditText) view.findViewById(R.id.eb_amount);

        eb_btn = (Button) view.findViewById(R.id.eb_proceed);
        ebzoneSpinner = (Spinner) view.findViewById(R.id.eboperatorInput);


        // Nothing is sent unless validatevalues returns true, and that method has already marked
        // the failing field.
        eb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validatevalues()) {
                    ebname = eb__name.getText().toString();
                    ebnum = eb__no.getText().toString();
                    ebamt = eb__amt.getText().toString();
                    // The selected spinner text is sent as the zone, e.g. "chennai north", not a
                    // numeric id.
                    ebz = ebzoneSpinner.getSelectedItem().toString();
                    doebNew(shausername, ebname, ebnum, ebamt, ebz);
                }
            }
        });

        // Zones are loaded before theming; both need the views found above to be non-null.
        getEbZoneListsNew();
        checkTheme();

        return view;
    }

    private boolean checkZoneExists() {
        return ebZoneSQL.checkIsExists();
    }

    /**
     * Posts the form to URLS.Do_TNEB with eb_number and eb_amount as keys; the response handling
     * matches doebNew step for step.
     */
    private void doeb(final String shausr, final String eb_name, final String eb_number, final String eb_amount,
                      final String ebz) {

        progressDialog.setMessage("Processing your Recharge to " + eb_number);
        progressDialog.setCancelable(true);
        progressDialog.setCancelable(true);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.Do_TNEB.replaceAll(" ", "%20"), new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Fund", "Response");
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    // Only the exact string "success" counts as success; any other status takes
                    // the else branch, and a missing key throws JSONException, which the catch
                    // below handles.
                    if (status.equals("success")) {
                        clearText();
                        hideDialog();
                        updateBalance(shausr);
                        String msg = jObj.getString("message");
                        // Html.fromHtml drops markup from the server message, so "<b>Paid</b>" is
                        // shown as "Paid".
                        String result = Html.fromHtml(msg).toString();
                        // An indefinite Snackbar stays until the user taps "Okay"; the empty
                        // listener is there only so that the action button exists.
                        Snackbar.make(snackView, result, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    } else {
                        hideDialog();
                        String msg = jObj.getString("message");
                        String result = Html.fromHtml(msg).toString();
                        Snackbar.make(snackView, result, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // The reply can arrive after the fragment is detached, when getActivity
                    // returns null, so the toast is only shown while attached.
                    if (getActivity() != null) Toast.makeText(getActivity(), "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausr);
                params.put("eb_name", eb_name);
                params.put("eb_zone", ebz);
                params.put("eb_number", eb_number);
                params.put("eb_amount", eb_amount);
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_fund");
    }

    /**
     * Sends the payment to URLS.rechargeLink using recharge_number and amount, plus the fixed
     * service_provider and request_type values the endpoint expects for this utility.
     */
    private void doebNew(final String shausr, final String eb_name, final String eb_number, final String eb_amount,
                         final String ebz) {

        progressDialog.setMessage("Processing your Recharge to " + eb_number);
        progressDialog.setCancelable(true);
        progressDialog.setCancelable(true);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.rechargeLink.replaceAll(" ", "%20"), new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("EB", "Response");
                JSONObject jObj = null;

                try {
                    jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        clearText();
                        hideDialog();
                        // The balance is refreshed only after a successful payment; this starts a
                        // second, separate request.
                        updateBalance(shausr);
                        String msg = jObj.getString("message");
                        String result = Html.fromHtml(msg).toString();
                        Snackbar.make(snackView, result, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    } else {
                        hideDialog();
                        String msg = jObj.getString("message");
                        String result = Html.fromHtml(msg).toString();
                        Snackbar.make(snackView, result, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    if (getActivity() != null) Toast.makeText(getActivity(), "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausr);
                params.put("eb_name", eb_name);
                params.put("eb_zone", ebz);
                params.put("recharge_number", eb_number);
                params.put("amount", eb_amount);
                // Constant provider value sent with every electricity payment; it is not taken
                // from the form.
                params.put("service_provider", "56");
                params.put("request_type", "utility");
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_fund");
    }

    /**
     * Posts the username to the wallet-balance URL and, on "success", reads the balance from the
     * message field; other statuses change nothing and network errors are only logged.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get", "balance");
        StringRequest request = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String bal = jsonObject.getString("message");
                        Log.d("Balance :", bal);
                        // The balance is saved before it is displayed, e.g. a message of "150.00"
                        // shows "Recharge Balance : ₹150.00" in the header and "₹150.00" in the
                        // activity text.
                        prefManager.setBalance(bal);
                        balanceToolbar.setText("Recharge Balance : ₹" + bal);
                        balanceText.setText("₹" + bal);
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
                // Posting parameters to wallet balance url
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "req_balance");
    }

    /**
     * Keyboard visibility is forced only when the view actually takes focus; the soft-input mode
     * is set on the activity's window, so it stays in force after this fragment.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Called only after a successful payment; the spinner returns to its first zone.
     */
    private void clearText() {
        eb__name.setText("");
        eb__no.setText("");
        eb__amt.setText("");
        ebzoneSpinner.setSelection(0);
    }

    /**
     * Checks run top to bottom and stop at the first failure, so at most one field shows an error
     * at a time.
     */
    public boolean validatevalues() {
        String name = eb__name.getText().toString();
        String number = eb__no.getText().toString();
        String amount = eb__amt.getText().toString();

        // A name of "ab" (length 2) fails and "abc" passes.
        if (name.isEmpty() || name.length() < 3) {
            errname.setError("Enter Valid Name");
            errno.setError(null);
            erramt.setError(null);
            requestFocus(eb__name);
            return false;
        }

        // A number of "123" fails and "1234" passes, since only lengths below 4 are rejected.
        if (number.isEmpty() || number.length() < 4) {
            errname.setError(null);
            errno.setError("Enter more than 4 values");
            erramt.setError(null);
            requestFocus(eb__no);
            return false;
        }

        // Checks run in order name, number, amount, and only the first failing field gets an error
        // and focus while the other two errors are cleared. Amounts are read as numbers of any size
        // and anything below 9 is rejected.
        if (amount.isEmpty() || Double.parseDouble(amount) < 9) {
            errname.setError(null);
            errno.setError(null);
            erramt.setError("Enter Amount More than 10");
            requestFocus(eb__amt);
            return false;
        }
        return true;
    }

    /**
     * The guard stops show being called on a dialog that is already visible.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * dismiss is only called while the dialog is visible, so an error callback after a success
     * path does nothing extra.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Each call creates a new adapter over ebZoneLists, so the spinner shows the whole list as it
     * stands at that moment.
     */
    private void setSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ebZoneLists);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        ebzoneSpinner.setAdapter(adapter);
    }

    /**
     * Builds spinner entries from the zones stored by EbZoneSQL as "id.name", e.g. ID 3 with name
     * "erode" becomes "3.erode".
     */
    private void getEbZoneLists() {

        List<EBZoneDetails> list = ebZoneSQL.getAllEBZones();
        for (EBZoneDetails zones : list) {
            String zoneName = zones.getZoneName();
            String zoneID = String.valueOf(zones.getID());
            String fetch = zoneID + "." + zoneName;
            ebZoneLists.add(fetch);
            // Entries with an empty name are still added to the list, but the adapter is rebuilt
            // only after a non-empty one.
            if (zoneName.isEmpty()) {
                continue;
            } else {
                setSpinner();
            }
        }
    }

    /**
     * Fills the spinner from eight fixed zone names; the adapter is built once after all of them
     * are added.
     */
    private void getEbZoneListsNew() {
        String[] ebZones = {"chennai north", "coimbatore",
                "erode", "madurai", "trichy", "tirunelveli", "vellore", "chennai south"};
        for (String fetch : ebZones) {
            ebZoneLists.add(fetch);
        }
        setSpinner();
    }

    /**
     * Reads the stored flag and theme name from ThemePref and applies one colour to the three
     * inputs, their hints and the proceed button.
     */
    private void checkTheme() {
        String check = themePref.getIsThemeChanged();
        String colorValue = themePref.getThemeName();
        // Tinting happens only when the stored flag is "true". Otherwise the layout's
        // default colours remain.
        if ("true".equals(check)) {

            int themeColor;
            Resources res = getResources();
            TypedArray ta;
            // The name is lowercased, so "Blue" and "blue" both choose R.array.blue; an unknown
            // name leaves ta null and nothing is tinted.
            switch (colorValue.toLowerCase()) {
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
                default:
                    ta = null;
                    break;
            }

            if (ta != null) {
                // Only the first entry of the chosen array is used, and it must be a string
                // Color.parseColor accepts, such as "#RRGGBB".
                String color = ta.getString(0);
                themeColor = Color.parseColor(color);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));

                ViewCompat.setBackgroundTintList(eb__name, colorStateList);
                errname.setDefaultHintTextColor(colorStateList);
                ViewCompat.setBackgroundTintList(eb__no, colorStateList);
                errno.setDefaultHintTextColor(colorStateList);
                ViewCompat.setBackgroundTintList(eb__amt, colorStateList);
                erramt.setDefaultHintTextColor(colorStateList);
                eb_btn.setBackgroundColor(themeColor);

                // The TypedArray is recycled once its value has been read; it must not be accessed
                // after this call.
                ta.recycle();
                // Pairs an unchecked state in light grey with a checked state in the theme colour.
                ColorStateList colorStateList1 = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked}  // checked
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(color)
                        }
                );

            }

        }

    }
}
