/*
 * Lets the user file a complaint: it loads complaint types from the server into a spinner, checks
 * the title and description as they are typed and again on submit, and posts the form with the
 * stored user name. onCreateView wires the views, starts the type request and applies the saved
 * theme colour. The spinner is only set up once the type reply arrives, so submission is refused
 * until then. The Volley callbacks share the progress dialog and the coordinator layout that every
 * snackbar uses. The form is cleared as soon as a request is queued, because the request keeps its
 * own copies of the field values.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.b2b.rajan.prefs.ThemePref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintRegisterFragment extends Fragment {

    EditText compTitle, compDesc;
    ThemePref themePref;
    TextInputLayout titleLayout, descLayout;
    Button registerBtn;
    /**
     * Complaint type names in the order the server sent them; getTypeList appends to this list and
     * the spinner adapter wraps it directly, so index 0 is the first type returned.
     */
    ArrayList<String> typeLists;
    /**
     * Stays null until the first type arrives, because only setSpinner looks it up; validateAll
     * checks for that null.
     */
    Spinner typeSpinner;
    /**
     * Read from PrefManager at submit time and sent as the user_name parameter.
     */
    String shaname;
    PrefManager prefManager;
    /**
     * One dialog shared by all submits; showDialog and hideDialog keep it from being shown twice
     * or dismissed when hidden.
     */
    ProgressDialog progressDialog;
    /**
     * Looked up in the host activity, not in this fragment's view; every snackbar here is anchored
     * to it.
     */
    CoordinatorLayout coordinatorLayout;
    View snack;
    TextView balanceTextView;

    public ComplaintRegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_complaint_register, container, false);

        snack = view.findViewById(R.id.snackView);

        typeLists = new ArrayList<>();
        prefManager = new PrefManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        coordinatorLayout = getActivity().findViewById(R.id.coord);

        titleLayout = view.findViewById(R.id.titleLayout);
        descLayout = view.findViewById(R.id.descLayout);

        compTitle = view.findViewById(R.id.complaintTitleText);
        compDesc = view.findViewById(R.id.complaintDescText);
        registerBtn = view.findViewById(R.id.complainRegBtn);
        // Each watcher revalidates only its own field after every edit, so an error shown by a
        // failed submit goes away as soon as that field gets non-blank text.
        compTitle.addTextChangedListener(new MyTextWatcher(compTitle));
        compDesc.addTextChangedListener(new MyTextWatcher(compDesc));

        themePref = new ThemePref(getActivity().getApplicationContext());
        // The reply fills the spinner later, possibly after the view is already on screen.
        getTypeList();
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAll();
            }
        });

        checkTheme();
        return view;
    }

    /**
     * Dismisses only when showing; every reply path of doComplaint calls this.
     */
    private void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows only when not already showing, so a second submit while a request is pending reuses
     * the visible dialog.
     */
    private void showDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Checks the title first, then the description, and stops at the first failure so focus lands
     * on that field. It then requires a loaded spinner selection: if the type request failed or
     * hasn't replied, typeSpinner is still null and the user gets the connection message instead.
     * The form is sent and reset only when all three checks pass.
     */
    private void validateAll() {
        if (!validateCompTitle()) {
            return;
        }
        if (!validateDesc()) {
            return;
        }
        if (typeSpinner == null || typeSpinner.getSelectedItem() == null) {
            Snackbar.make(coordinatorLayout, "Check Your Internet Connection/Server May Down", Snackbar.LENGTH_LONG).show();
            return;
        }
        getValues();
        // Resetting here does not affect the queued request, since doComplaint has already
        // captured the strings as final parameters.
        clear();
    }

    private void getValues() {
        // The selected item is a type name from typeLists, sent as-is.
        String type = typeSpinner.getSelectedItem().toString();
        String title = compTitle.getText().toString();
        String comments = compDesc.getText().toString();
        shaname = prefManager.S_USERNAME();
        // Hides the keyboard before the progress dialog appears.
        Utility.hideKeyboard(getActivity());
        doComplaint(shaname, type, title, comments);
    }

    private void clear() {
        compDesc.setText("");
        compTitle.setText("");
        // Position 0 is the first type in server order.
        typeSpinner.setSelection(0);
        // Emptying the two fields fires each MyTextWatcher, whose validate call sets the
        // blank-field error and requests focus; these two calls then remove those errors so the
        // fresh form shows none.
        titleLayout.setError(null);
        descLayout.setError(null);
    }

    /**
     * Posts the four values as form parameters to the complaint register URL and reports the
     * outcome in a snackbar. A JSON reply with status success, or with any other status, shows the
     * server's own message. A reply that isn't JSON or lacks status or message makes getString
     * throw, and the connection message is shown instead.
     */
    private void doComplaint(final String shaname, final String type, final String title, final String comments) {
        progressDialog.setMessage("Registering your Complaint...");
        showDialog();
        // Showing progress dialog before making http request

        // Making a request to url and getting response
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.complainRegister, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Log.d("Comp Response", s);
                JSONObject myJson;
                try {
                    myJson = new JSONObject(s);
                    String status = myJson.getString("status");
                    // The comparison is exact, so only the literal string success takes this
                    // branch; the other branch shows the message the same way.
                    if (status.equals("success")) {
                        hideDialog();
                        String message = myJson.getString("message");
                        // LENGTH_INDEFINITE keeps the message until the user taps Okay; the empty
                        // click handler only has to exist for the action button to appear, and
                        // tapping it dismisses the snackbar.
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();

                    } else {
                        hideDialog();
                        String message = myJson.getString("message");
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    hideDialog();
                    Snackbar.make(coordinatorLayout, "Check Your Internet Connection/Server May Down", Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is hidden on both status branches, a reply that can't be read and on
                // network errors.
                hideDialog();
                Snackbar.make(coordinatorLayout, "Check Your Internet Connection/Server May Down", Snackbar.LENGTH_LONG).show();
                VolleyLog.d("Volley Error", volleyError.getMessage());
            }
        }) {

            /**
             * Passing the complaint form fields
             */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body and form-encodes these keys; the
                // values are the final parameters captured when doComplaint ran.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_name", shaname);
                parameters.put("type", type);
                parameters.put("title", title);
                parameters.put("comments", comments);
                return parameters;
            }
        };
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fetches complaint type names with an empty POST and appends them to typeLists. It expects
     * status success with message holding a JSON array of strings. Any other status leaves the
     * list empty and the spinner unset, and network or JSON errors are only logged, so validateAll
     * then refuses to submit.
     */
    private void getTypeList() {

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.complainsType, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply can arrive after the fragment has detached; without an activity,
                // setSpinner could neither find the spinner nor build the adapter.
                if (getActivity() == null) return;
                try {
                    JSONObject myJson = new JSONObject(s);
                    String status = myJson.getString("status");
                    if (status.equals("success")) {
                        JSONArray type = (JSONArray) myJson.get("message");
                        for (int i = 0; i < type.length(); i++) {
                            String typeName = (String) type.get(i);
                            typeLists.add(typeName);
                            // Runs once per appended name, each time building a new adapter over
                            // the whole list. With three names the adapter is set three times, and
                            // the last one covers all three.
                            setSpinner();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("Type Response:", volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                return parameters;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "tag_complain_type");
    }

    /**
     * Finds the spinner through the host activity's view tree rather than this fragment's view. It
     * wraps typeLists itself, so the adapter reads the same list that getTypeList appends to.
     */
    private void setSpinner() {
        typeSpinner = getActivity().findViewById(R.id.typeSpinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, typeLists);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        typeSpinner.setAdapter(dataAdapter);
    }


    /**
     * Whitespace-only text counts as empty: "  " fails and " a " passes. On failure it sets the
     * layout error and moves focus to the field; on success it clears the error. The watcher
     * ignores the result, and validateAll stops on false.
     */
    public boolean validateDesc() {
        if (compDesc.getText().toString().trim().isEmpty()) {
            descLayout.setError(getString(R.string.fill_comp_desc));
            requestFocus(compDesc);
            return false;
        } else {
            descLayout.setError(null);
        }
        return true;
    }

    /**
     * Same rule as validateDesc, applied to the title field and its layout.
     */
    public boolean validateCompTitle() {
        if (compTitle.getText().toString().trim().isEmpty()) {
            titleLayout.setError(getString(R.string.fill_comp_title));
            requestFocus(compTitle);
            return false;
        } else {
            titleLayout.setError(null);
        }
        return true;
    }

    /**
     * Forces the soft keyboard visible only when the view actually took focus; the mode is set on
     * the whole activity window.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Applies the saved theme only when the changed flag is exactly the string "true". The name is
     * matched case-insensitively, so "Blue" and "BLUE" both pick R.array.blue; an unknown name
     * leaves typedArray null and nothing is tinted. Entry 0 of the chosen array must be a string
     * that Color.parseColor accepts, and it tints the two field underlines, their hint colours and
     * the button background.
     */
    private void checkTheme() {
        String isChanged = themePref.getIsThemeChanged();
        String value = themePref.getThemeName();
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            switch (value.toLowerCase()) {
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (typedArray != null) {
                String color = typedArray.getString(0);
                int colorPrimary = Color.parseColor(color);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));
                ViewCompat.setBackgroundTintList(compTitle, colorStateList);
                titleLayout.setDefaultHintTextColor(colorStateList);
                ViewCompat.setBackgroundTintList(compDesc, colorStateList);
                descLayout.setDefaultHintTextColor(colorStateList);
                registerBtn.setBackgroundColor(colorPrimary);
                // The colour string was read first, because a TypedArray must not be used once it
                // has been recycled.
                typedArray.recycle();
                int[][]states = new int[][] {
                        new int[] { -android.R.attr.state_checked }, // unchecked
                        new int[] {  android.R.attr.state_checked }, // checked
                };
                int colors[] = new int[] {
                        Color.parseColor("#cccccc"), // unchecked
                        Color.parseColor(color), // checked
                };
                ColorStateList colorStateList1 = new ColorStateList(states, colors);
            }

        }
    }

    /**
     * Revalidates the one field it was created for after each edit, choosing the check by that
     * view's id; any other id does nothing.
     */
    private class MyTextWatcher implements TextWatcher {
        View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.complaintDescText:
                    validateDesc();
                    break;
                case R.id.complaintTitleText:
                    validateCompTitle();
                    break;
            }
        }
    }

}
