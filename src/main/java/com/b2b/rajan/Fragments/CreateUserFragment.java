/*
 * Shows a four-field form (name, agency, email, mobile) and posts it with the stored username to
 * register a new user. Tapping the button runs the field checks in order and stops at the first
 * empty field; only a full pass reads the texts and sends the request. Each field's text watcher
 * clears that field's error while typing and checks the field again after each change. A success
 * reply locks the form and shows a snackbar whose action opens the users list; any failure shows a
 * snackbar instead. When a theme flag is stored, the fields and their hints are tinted with the
 * theme's first colour.
 */
package com.b2b.rajan.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Activities.UsersActivity;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.prefs.ThemePref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserFragment extends Fragment {

    Button registerBtn;
    EditText nameText,agencyText,emailText,mobileText;
    /**
     * Copies of the field texts, taken by getAllValues just before sending; shaname holds the
     * username read from PrefManager.S_USERNAME at that moment.
     */
    String name, agency, email, mobile,shaname;
    PrefManager prefManager;
    Activity userListActivity;
    TextInputLayout nameLayout,agencyLayout,emailLayout,mobileLayout;
    ThemePref themePref;
    /**
     * Shared by createUser and every reply path; showDialog and hideDialog check isShowing, so a
     * second show or dismiss does nothing.
     */
    ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_user, container, false);
        prefManager = new PrefManager(getActivity());
        nameText = (EditText) view.findViewById(R.id.name);
        agencyText=(EditText) view.findViewById(R.id.disagencyText);
        emailText = (EditText) view.findViewById(R.id.email);
        // The mobile number field has the id paymentmode, and MyTextWatcher switches on that same
        // id, so the two must change together.
        mobileText = (EditText) view.findViewById(R.id.paymentmode);

        registerBtn = (Button) view.findViewById(R.id.registerBtn);
        // Each watcher keeps its own field, so its callbacks can pick the matching layout by that
        // field's id.
        nameText.addTextChangedListener(new MyTextWatcher(nameText));
        agencyText.addTextChangedListener(new MyTextWatcher(agencyText));
        emailText.addTextChangedListener(new MyTextWatcher(emailText));
        mobileText.addTextChangedListener(new MyTextWatcher(mobileText));
        userListActivity= new UsersActivity();

        // The watchers write to these layouts, so the layouts must be set before any text change
        // reaches a watcher.
        nameLayout = (TextInputLayout) view.findViewById(R.id.nameTextLayout);
        agencyLayout=(TextInputLayout) view.findViewById(R.id.agencyTextLayout);
        emailLayout=(TextInputLayout) view.findViewById(R.id.emailTextLayout);
        mobileLayout=(TextInputLayout) view.findViewById(R.id.mobileTextLayout);

        themePref= new ThemePref(getActivity().getApplicationContext());
        progressDialog = new ProgressDialog(getActivity());
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the field checks in order; only a full pass reaches the network call.
                validateAll();
            }
        });
        // Runs last because it tints every field and layout found above.
        checkTheme();
        return view;
    }


    /**
     * Checks name, agency, email and mobile in that order and returns at the first failure, so
     * only that field gets an error and focus. For example, if name and email are both empty, the
     * email check never runs. A numeric name or agency passes, with its warning left on the
     * layout.
     */
    private void validateAll() {

        if (!validateName()) {
            return;
        }
        if(!validateAgency()){
            return;
        }
        if(!validateEmail()){
            return;
        }
        if(!validateMobile()){
            return;
        }
        getAllValues();
    }

    /**
     * Reads the texts untrimmed, so leading or trailing spaces are sent as typed.
     */
    private void getAllValues() {
        shaname=prefManager.S_USERNAME();
        name=nameText.getText().toString();
        agency=agencyText.getText().toString();
        email=emailText.getText().toString();
        mobile=mobileText.getText().toString();
        createUser(shaname,name,agency,email,mobile);
    }

    /**
     * Shows the progress dialog, then queues a form-encoded POST built from getParams. Volley
     * delivers the reply on the main thread to one of two listeners, and every path through them
     * closes the dialog before showing a snackbar.
     */
    private void createUser(final String shausername,final String name, final String agencyName,final String email, final String mobile) {
        progressDialog.setMessage("Creating User...");
        showDialog();

        StringRequest createUserRequest=new StringRequest(Request.Method.POST, URLS.userRegistterLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("Create user response",s);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);

                    // A reply without "status" throws JSONException here and falls into the catch
                    // below, which closes the dialog and says so.
                    if(jsonObject.getString("status").equals("success")) {
                        String messageInfo;

                        // Locking the fields and removing the button keeps the same user from
                        // being submitted again while the snackbar waits.
                        nameText.setEnabled(false);
                        agencyText.setEnabled(false);
                        emailText.setEnabled(false);
                        mobileText.setEnabled(false);
                        registerBtn.setVisibility(View.GONE);
                        hideDialog();

                        messageInfo = jsonObject.getString("message");
                        Snackbar snackbar;
                        // LENGTH_INDEFINITE keeps the message up until it is dismissed, so the
                        // user chooses when to leave through the Okay action.
                        snackbar= Snackbar.make(nameText,messageInfo,Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the users list and finishes the current activity,
                                        // so pressing back does not return to the filled-in form.
                                        Intent usersIntent=new Intent(getActivity(), UsersActivity.class);
                                        startActivity(usersIntent);
                                        getActivity().finish();
                                    }
                                });
                        snackbar.show();


                    } else {
                        // registration failed, get the error message
                        hideDialog();
                        String errorResponse;
                        // The server's own message is shown for any status other than success.
                        errorResponse = jsonObject.getString("message");
                        Snackbar.make(nameText,errorResponse,Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e)
                {e.printStackTrace();
                    hideDialog();
                    Snackbar.make(nameText,"Check Your Internet Connection/Server May Down",Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this for connection failures, timeouts and HTTP error codes, all
                // shown with the same text.
                hideDialog();
                Snackbar.make(nameText,"Check Your Internet Connection/Server May Down",Snackbar.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs as the POST body, with the keys sent exactly as
                // written.
                Map<String,String> params=new HashMap<String, String>();
                params.put("user_name",shausername);
                params.put("retailer_name", name);
                params.put("agency_name", agencyName);
                params.put("retailer_email", email);
                params.put("mobile_number", mobile);
                return params;
            }
        };
        // Sets a 20-second timeout with zero retries, so the POST is sent only once and a slow
        // server cannot receive the same registration twice from client retries.
        createUserRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag labels this request in the shared queue kept by AppController.
        AppController.getInstance().addToRequestQueue(createUserRequest,"req_user_register");
    }
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Empty or whitespace-only text sets an error, moves focus to the field and fails. Text that
     * is wholly a number, such as "42" or "-3.5", gets a warning but still returns true, so it
     * does not block sending.
     */
    public boolean validateName() {
        String name=nameText.getText().toString();
        if (nameText.getText().toString().trim().isEmpty()) {
            nameLayout.setError("Fill Name");
            requestFocus(nameText);
            return false;
        }
        else if(isNumeric(name)){
            nameLayout.setError("Name Should'nt be Number");
        }
        else {
            nameLayout.setError(null);
        }
        return true;
    }
    /**
     * Follows the same rules as validateName for the agency field: only a blank field fails, and a
     * numeric name only warns.
     */
    public boolean validateAgency() {
        String agencyname = agencyText.getText().toString();
        if (agencyText.getText().toString().trim().isEmpty()) {
            agencyLayout.setError("Fill Agency Name");
            requestFocus(agencyText);
            return false;
        }
        else if(isNumeric(agencyname)){
            agencyLayout.setError("Agency Name Should'nt be Number");

        }
        else {
            agencyLayout.setError(null);
        }
        return true;
    }
    /**
     * Only checks that the field is not blank; the address format is not checked, so "abc" passes.
     */
    public boolean validateEmail() {
        if (emailText.getText().toString().trim().isEmpty())
        {
            emailLayout.setError("Fill Email");
            requestFocus(emailText);
            return false;
        }
        else {
            emailLayout.setError(null);
        }
        return true;
    }
    /**
     * Only blank input fails; length and digits are not checked here.
     */
    public boolean validateMobile() {
        if (mobileText.getText().toString().trim().isEmpty()) {
            mobileLayout.setError("Fill Mobile number");
            requestFocus(mobileText);
            return false;
        }
        else {
            mobileLayout.setError(null);
        }
        return true;
    }
    /**
     * Matches the whole string: "12" and "-0.5" match, while "1.", ".5", "1e3", "+5" and "12a" do
     * not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
    /**
     * Links one EditText to its TextInputLayout through the view id; an id missing from the switch
     * is ignored.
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
            // Clears the field's error as soon as the user types, before afterTextChanged may set
            // it again.
            switch (view.getId()) {
                case R.id.name:
                    nameLayout.setError(null);
                    break;
                case R.id.disagencyText:
                    agencyLayout.setError(null);
                    break;
                case R.id.email:
                    emailLayout.setError(null);
                    break;
                case R.id.paymentmode:
                    mobileLayout.setError(null);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Checks only the changed field, so a field that is emptied shows its error and takes
            // focus again right away.
            switch (view.getId()) {
                case R.id.name:
                    validateName();
                    break;
                case R.id.disagencyText:
                    validateAgency();
                    break;
                case R.id.email:
                    validateEmail();
                    break;
                case R.id.paymentmode:
                    validateMobile();
                    break;
            }
        }
    }

    /**
     * Focuses the field and, if focus was taken, sets the window to keep the soft keyboard
     * showing. That mode stays on the activity window afterwards.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Tints only when the stored flag is exactly the string "true". The theme name is lower-cased,
     * so "Blue" and "blue" both pick the blue array. An unknown name leaves typedArray null and
     * keeps the default colours.
     */
    private void checkTheme(){
        String isThemeChange = themePref.getIsThemeChanged();
        String selectedColor= themePref.getThemeName();
        if("true".equals(isThemeChange)){
            Resources resources=getResources();
            TypedArray typedArray =null;
            switch (selectedColor.toLowerCase()){
                case "red":
                    typedArray=resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":   typedArray=resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":   typedArray=resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":   typedArray=resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":   typedArray=resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":   typedArray=resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":   typedArray=resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":   typedArray=resources.obtainTypedArray(R.array.grey);
                    break;
                case "brown":   typedArray=resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":   typedArray=resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":   typedArray=resources.obtainTypedArray(R.array.light);
                    break;
            }
            if(typedArray!=null){
                // Entry 0 of the chosen array is the primary colour and must be a string
                // Color.parseColor accepts, such as "#3F51B5"; otherwise it throws
                // IllegalArgumentException.
                String primaryColor=typedArray.getString(0);
                Color.parseColor(primaryColor);
                // One single-colour state list serves as the underline tint of every EditText and
                // the resting hint colour of every layout.
                ColorStateList colorList = ColorStateList.valueOf(Color.parseColor(primaryColor));
                ViewCompat.setBackgroundTintList(nameText, colorList);
                nameLayout.setDefaultHintTextColor(colorList);
                ViewCompat.setBackgroundTintList(agencyText, colorList);
                agencyLayout.setDefaultHintTextColor(colorList);
                ViewCompat.setBackgroundTintList(emailText, colorList);
                emailLayout.setDefaultHintTextColor(colorList);
                ViewCompat.setBackgroundTintList(mobileText, colorList);
                mobileLayout.setDefaultHintTextColor(colorList);

                // Once recycled, typedArray must not be read again. Its colour was already copied
                // into primaryColor.
                typedArray.recycle();
                ColorStateList cbColorList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(primaryColor)
                        }
                );
            }
        }
    }
}
