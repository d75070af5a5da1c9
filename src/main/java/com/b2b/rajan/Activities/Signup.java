/*
 * Collects a registration form, checks each field as the user types, and checks the fields again
 * in a fixed order when signup is pressed. When every check passes, it posts a Volley request with
 * the mobile number and email to the register URL. The verify button copies every field into the
 * public members and sends a VerifyRequest that receives this activity. The request classes,
 * listeners and error tasks all take the activity itself, so they work on its public fields and
 * dialog. Gender is set only by the segmented group listener. Both requests share one progress
 * dialog, a 20-second timeout with no retries, and the queue tag "req_user_register".
 */
package com.b2b.rajan.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.b2b.rajan.AppController;
import com.b2b.rajan.R;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;

import com.b2b.rajan.Constants.URLS;

import handlers.EmailErrorTask;
import handlers.MobileErrorTask;
import handlers.NameErrorTask;
import handlers.SignupErrorListener;
import handlers.SignupRequest;
import handlers.SignupResponseListener;
import handlers.VerifyErrorListener;
import handlers.VerifyRequest;
import handlers.VerifyResponseListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class Signup extends AppCompatActivity {
    public EditText mobileEditText, usernameEditText, emailEditText,agencyEditText,addressEditText,cityEditText,pincodeEditText,
            stateEditText,passwordEditText,confirmPasswordEditText;
    /**
     * Each layout shows the error text for its matching field. genderLayout carries the error when
     * no gender is picked.
     */
    public TextInputLayout emailLayout, mobileLayout, usernameLayout,agencyLayout,addressLayout, cityLayout,pincodeLayout,
    stateLayout,passwordLayout,confirmPasswordLayout,genderLayout;
    /**
     * Filled only inside the click handlers. gender is the exception: the group listener sets it,
     * and it stays null until a segment is checked.
     */
    public String mobileNumber, email, agencyName,address,stateId,state,city,pincode,gender,password,confirmPassword,username;
    public RadioButton maleRadio,femaleRadio,otherRadio;
    public SegmentedGroup genderGroup;
    public Button signupButton;
    public ProgressDialog progressDialog;
    public ScrollView scrollView;

    public LinearLayout step1Layout, step2Layout;

    public Button verifyButton;
    public EditText verifyMobileEditText;
    public EditText otpEditText;
    /**
     * Read from the OTP field on each verify click.
     */
    public String otp;



    /**
     * Tests the whole string against an optional minus, digits, and an optional fraction. "123"
     * and "-4.5" match, while "12a", " 12" and "" do not. The name-like validators use it to
     * reject purely numeric text.
     */
    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
    /**
     * Static and keyed on the passed activity, so the listener classes can close the shared
     * dialog. It does nothing if the dialog is already hidden.
     */
    public static void dismissProgress(Signup activity) {
        if(activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        scrollView = (ScrollView) findViewById(R.id.scroll_bar);
        mobileEditText = (EditText) findViewById(R.id.mobilenumber);
        usernameEditText = (EditText) findViewById(R.id.username);
        agencyEditText = (EditText) findViewById(R.id.agency);
        addressEditText = (EditText) findViewById(R.id.address);
        cityEditText=(EditText)findViewById(R.id.city);
        pincodeEditText=(EditText)findViewById(R.id.pincode);
        stateEditText=(EditText)findViewById(R.id.state);
        passwordEditText=(EditText)findViewById(R.id.password);
        confirmPasswordEditText=(EditText)findViewById(R.id.confirmregisterpassword);
        emailEditText = (EditText) findViewById(R.id.email);
        genderGroup=(SegmentedGroup)findViewById(R.id.radiogender);
        maleRadio= (RadioButton) findViewById(R.id.male);
        femaleRadio= (RadioButton) findViewById(R.id.female);
        otherRadio= (RadioButton) findViewById(R.id.other);
        otpEditText = (EditText) findViewById(R.id.otp);

        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbars);
        emailLayout = (TextInputLayout) findViewById(R.id.emailInputLayout);
        mobileLayout = (TextInputLayout) findViewById(R.id.mobileInputLayout);
        usernameLayout = (TextInputLayout) findViewById(R.id.usernameInputLayout);
        agencyLayout=(TextInputLayout)findViewById(R.id.agencyInputLayout);
        addressLayout=(TextInputLayout)findViewById(R.id.addressInputLayout);
        cityLayout=(TextInputLayout)findViewById(R.id.cityInputLayout);
        pincodeLayout=(TextInputLayout)findViewById(R.id.pincodeInputLayout);
        stateLayout=(TextInputLayout)findViewById(R.id.stateInputLayout);
        passwordLayout=(TextInputLayout)findViewById(R.id.passwordInputLayout);
        confirmPasswordLayout=(TextInputLayout)findViewById(R.id.conpasswordInputLayout);
        genderLayout=(TextInputLayout)findViewById(R.id.genderLayout);
        TextInputLayout otpTextInputLayout = (TextInputLayout) findViewById(R.id.otpInputLayout);
        signupButton = (Button) findViewById(R.id.signupBtn);

        // Each watcher clears its own field's error while typing and then re-runs that field's
        // validator, so the error always reflects the current text.
        usernameEditText.addTextChangedListener(new FieldWatcher(usernameEditText));
        mobileEditText.addTextChangedListener(new FieldWatcher(mobileEditText));
        agencyEditText.addTextChangedListener(new FieldWatcher(agencyEditText));
        addressEditText.addTextChangedListener(new FieldWatcher(addressEditText));
        cityEditText.addTextChangedListener(new FieldWatcher(cityEditText));
        pincodeEditText.addTextChangedListener(new FieldWatcher(pincodeEditText));
        stateEditText.addTextChangedListener(new FieldWatcher(stateEditText));
        passwordEditText.addTextChangedListener(new FieldWatcher(passwordEditText));
        confirmPasswordEditText.addTextChangedListener(new FieldWatcher(confirmPasswordEditText));
        emailEditText.addTextChangedListener(new FieldWatcher(emailEditText));

        signupButton = (Button) findViewById(R.id.signupBtn);
        verifyButton = (Button) findViewById(R.id.verifyBtn);

        // One dialog serves both the signup and verify flows. Its message is reset before each
        // show.
        progressDialog = new ProgressDialog(this);

        step1Layout = (LinearLayout) findViewById(R.id.step1_signup);
        step2Layout = (LinearLayout) findViewById(R.id.step2_signup);

        verifyMobileEditText = (EditText) findViewById(R.id.verifymobile);
        // A second call replaces the toolbar set earlier, so R.id.toolbars is the action bar from
        // here on.
        setSupportActionBar(toolbar1);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile field is checked only for being blank here. Its watcher clears the
                // error, but no validator runs for it after typing.
                boolean mobileValidated = true;
                if(mobileEditText.getText().toString().trim().isEmpty()){
                    mobileLayout.setError("Must fill mobile number");
                    focusAndShowKeyboard(mobileEditText);
                    mobileValidated = false;
                } else {
                    mobileLayout.setError(null);
                }
                if(!mobileValidated) {
                    // A Handler created on the UI thread posts to the main looper, so the error
                    // task runs after this click handler returns.
                    Handler handler = new Handler();
                    handler.post(new MobileErrorTask(Signup.this));
                    return;
                }

                // The checks run in a fixed order: name, email, agency, shop (address), city,
                // pincode, state, password, confirm, match, then gender. Each validator focuses
                // its field on failure, and the first failure returns early, so only that field
                // takes focus.
                if (!validateName()) {
                    Handler handler = new Handler();
                    handler.post(new NameErrorTask(Signup.this));
                    return;
                }
                if(!validateEmail())
                {
                    Handler handler = new Handler();
                    handler.post(new EmailErrorTask(Signup.this));
                    return;
                }

                if(!validateAgencyName())
                {
                    return;
                }
                if(!validateShopName())
                {
                    return;
                }
                if(!validateCity())
                {
                    return;
                }
                if(!validatePincode())
                {
                    return;
                }
                if(!validateState())
                {
                    return;
                }

                if(!validatePassword())
                {
                    return;
                }

                if(!validateConfirmPassword())
                {
                    return;
                }


                // This check is what blocks a mismatch. validateConfirmPassword returns true for
                // any non-blank confirmation, even one that differs.
                if(!passwordsMatch())
                {
                    return;
                }
                // Gender stays null until a segment is checked, so an untouched group stops signup
                // here.
                if(gender==null)
                {
                    genderLayout.setError("Select Gender");
                    return;
                }

                else{
                    genderLayout.setError(null);
                    // Only the mobile number and email go to SignupRequest. The response listener
                    // also receives the mobile number.
                    mobileNumber = mobileEditText.getText().toString();
                    email = emailEditText.getText().toString();

                    progressDialog.setMessage("Creating User...");
                    if(!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                    Request<?> stringRequest = new SignupRequest(Request.Method.POST, URLS.registerUrl, new SignupResponseListener(Signup.this, mobileNumber), new SignupErrorListener(Signup.this), mobileNumber, email);
                    // The timeout is 20000 ms with 0 retries. The backoff multiplier only matters
                    // between retries, so it has no effect here.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(stringRequest, "req_user_register");

                }
            }
        });



        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is copied into a member before the request is built. toString() on
                // the field text yields a string, possibly empty, so of the checked values only
                // gender can be null, and empty fields pass.
                username = usernameEditText.getText().toString();
                mobileNumber = mobileEditText.getText().toString();
                agencyName = agencyEditText.getText().toString();
                address = addressEditText.getText().toString();
                password = passwordEditText.getText().toString();
                confirmPassword = confirmPasswordEditText.getText().toString();
                maleRadio.getText().toString();
                femaleRadio.getText().toString();
                otherRadio.getText().toString();
                state = stateEditText.getText().toString();
                email = emailEditText.getText().toString();
                city = cityEditText.getText().toString();
                pincode = pincodeEditText.getText().toString();
                otp = otpEditText.getText().toString();

                if (username !=null
                        && mobileNumber !=null && gender !=null && agencyName !=null && address !=null
                        && password !=null  && confirmPassword !=null
                        && state !=null && email !=null
                        && city !=null && pincode !=null)
                {

                    // The same shared dialog and message as the signup flow.
                    progressDialog.setMessage("Creating User...");
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                    // Posts to the same register URL as step one, with this activity passed in
                    // rather than individual values.
                    Request<?> stringRequest = new VerifyRequest(Signup.this, Request.Method.POST, URLS.registerUrl, new VerifyResponseListener(Signup.this), new VerifyErrorListener(Signup.this));
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(stringRequest, "req_user_register");


                }

                else
                {
                    // Shown, anchored on the OTP field, when the null check fails, which in
                    // practice means no gender was chosen.
                    Snackbar.make(otpEditText, "can't create your account,try again ", Snackbar.LENGTH_LONG).show();
                }
            }

        });



        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked segment to the string sent as gender. An unknown id leaves the
                // previous value in place.
                switch (checkedId)
                {
                    case R.id.male:gender="Male";
                        break;
                    case R.id.female:gender="Female";
                        break;
                    case R.id.other:gender="Other";
                        break;
                    default:
                        break;
                }

            }
        });

    }

    /**
     * One instance per field, dispatching on the watched view's id. The confirm-password field is
     * revalidated after a change but not cleared first, and the mobile field is cleared but never
     * revalidated.
     */
    public class FieldWatcher implements TextWatcher {

        public View view;

        public FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the error as soon as the text changes. afterTextChanged may set it again
            // right after.
            switch (view.getId()) {
                case R.id.mobilenumber:
                    mobileLayout.setError(null);
                    break;
                case R.id.username:
                    usernameLayout.setError(null);
                    break;
                case R.id.agency:
                    agencyLayout.setError(null);
                    break;
                case R.id.address:
                    addressLayout.setError(null);
                    break;
                case R.id.city:
                    cityLayout.setError(null);
                    break;
                case R.id.pincode:
                    pincodeLayout.setError(null);
                    break;
                case R.id.state:
                    stateLayout.setError(null);
                    break;
                case R.id.password:
                    passwordLayout.setError(null);
                    break;
                case R.id.email:
                    emailLayout.setError(null);
                    break;


                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-runs the field's validator after each edit. A failing validator also refocuses
            // the field and forces the keyboard open.
            switch (view.getId()) {
                case R.id.username:
                    validateName();
                    break;
                case R.id.agency:
                    validateAgencyName();
                    break;
                case R.id.address:
                    validateShopName();
                    break;
                case R.id.city:
                    validateCity();
                    break;
                case R.id.email:
                    validateEmail();
                    break;
                case R.id.pincode:
                    validatePincode();
                    break;
                case R.id.state:
                    validateState();
                    break;
                case R.id.password:
                    validatePassword();
                    break;
                case R.id.confirmregisterpassword:
                    validateConfirmPassword();
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * Returns false only when the confirmation is blank. If password is "abc" and confirm is
     * "abd", passwordsMatch shows "Password doesn't  Match" and this method still returns true.
     */
    public boolean validateConfirmPassword()
    {
        if(confirmPasswordEditText.getText().toString().trim().isEmpty())
        {
            confirmPasswordLayout.setError("Must Fill  password");
            focusAndShowKeyboard(confirmPasswordEditText);
            return false;
        }
        else if(passwordsMatch())
        {
            confirmPasswordLayout.setError(null);
        }

        return true;
    }

    /**
     * Validates the address field under the shop-name wording. "12345" is rejected as numeric,
     * while "Shop 12" passes.
     */
    public boolean validateShopName()
    {
        String shopName = addressEditText.getText().toString();
        if(addressEditText.getText().toString().trim().isEmpty())
        {
            addressLayout.setError(" Must Fill Shop  Name");
            focusAndShowKeyboard(addressEditText);
            return false;
        }
        else if(isNumeric(shopName))
        {
            addressLayout.setError("Shop  Name Should'nt be Number");
            return false;
        }
        else{
            addressLayout.setError(null);
        }

        return true;
    }
    /**
     * Any non-blank text passes. No digit or length rule is applied here.
     */
    public boolean validatePincode()
    {
        if(pincodeEditText.getText().toString().trim().isEmpty())
        {
            pincodeLayout.setError("Must Enter Pincode");
            focusAndShowKeyboard(pincodeEditText);
            return false;

        }
        else{
            pincodeLayout.setError(null);

        }

        return true;
    }
    /**
     * Only blank input fails. A numeric city name is accepted, unlike the name, agency and state
     * fields.
     */
    public boolean validateCity()
    {
        if(cityEditText.getText().toString().trim().isEmpty())
        {
            cityLayout.setError("Must Enter city");
            focusAndShowKeyboard(cityEditText);

            return false;

        }
        else{
            cityLayout.setError(null);


        }

        return true;
    }
    /**
     * Blank text fails and focuses the field. Text such as "-3.5" fails as numeric without moving
     * focus.
     */
    public boolean validateAgencyName()
    {
        String agencyText = agencyEditText.getText().toString();
        if(agencyEditText.getText().toString().trim().isEmpty())
        {
            agencyLayout.setError(" Must Fill Agency  Name");
            focusAndShowKeyboard(agencyEditText);

            return false;


        }
        else if(isNumeric(agencyText))
        {
            agencyLayout.setError("Agency  Name Should'nt be Number");
            return false;
        }
        else{
            agencyLayout.setError(null);

        }

        return true;
    }

    /**
     * The same shape as the agency check: blank input fails with focus, and purely numeric input
     * fails with an error only.
     */
    public boolean validateState()
    {
        String stringNewState = stateEditText.getText().toString();
        if(stateEditText.getText().toString().trim().isEmpty())
        {
            stateLayout.setError("Must Fill State  Name");
            focusAndShowKeyboard(stateEditText);

            return false;


        }
        else if(isNumeric(stringNewState))
        {
            stateLayout.setError("State  Name Should'nt be Number");
            return false;
        }
        else{
            stateLayout.setError(null);

        }

        return true;
    }
    /**
     * Also re-checks the match, so editing the password can set or clear the mismatch error on the
     * confirm field. For example, typing "abc" with confirm still empty shows the mismatch error
     * there, but this still returns true.
     */
    public boolean validatePassword()
    {
        if(passwordEditText.getText().toString().trim().isEmpty())
        {
            passwordLayout.setError(" Must Fill password");
            focusAndShowKeyboard(passwordEditText);

            return false;


        }
        if(passwordsMatch())
        {
            confirmPasswordLayout.setError(null);

        }
        passwordLayout.setError(null);


        return true;
    }
    /**
     * Compares the raw, untrimmed, case-sensitive text. It sets the mismatch error but never
     * clears it, so callers clear it when the passwords agree.
     */
    public boolean passwordsMatch()
    {   String passwordText=passwordEditText.getText().toString();
        if(!confirmPasswordEditText.getText().toString().equals(passwordText))
        {
            confirmPasswordLayout.setError("Password doesn't  Match");

            return false;

        }
        return true;
    }

    /**
     * Blank text fails and focuses the field. A number such as "42" fails without moving focus.
     */
    public boolean validateName()
    {
        String stringNewName = usernameEditText.getText().toString();
        if(usernameEditText.getText().toString().trim().isEmpty())
        {
            usernameLayout.setError("Must fill  Name");
            focusAndShowKeyboard(usernameEditText);
            return false;


        }
        else if(isNumeric(stringNewName))
        {
            usernameLayout.setError("Name Should'nt be Number");
            return false;
        }
        else{
            usernameLayout.setError(null);

        }

        return true;
    }
    public boolean validateEmail()
    {
        String email = emailEditText.getText().toString();

        if(emailEditText.getText().toString().trim().isEmpty())
        {
            emailLayout.setError("Must Enter Email Address");
            focusAndShowKeyboard(emailEditText);
            return false;
        }
        else {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailLayout.setError(null);
                return true;
            } else {
                emailLayout.setError("enter valid email address");
                focusAndShowKeyboard(emailEditText);
            }
            return  false;

        }
    }
    /**
     * If the view cannot take focus, the keyboard mode is left as it was. Otherwise the window
     * keeps SOFT_INPUT_STATE_ALWAYS_VISIBLE from then on.
     */
    public final void focusAndShowKeyboard(View view) {
        if(view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
