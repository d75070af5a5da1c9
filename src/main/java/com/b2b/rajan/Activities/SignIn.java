/*
 * Runs the sign-in screen: it checks that both fields are filled, makes sure three runtime
 * permissions are held and reads the device id, then hashes the credentials with Utility.sha1 and
 * sends two chained Volley requests, first for bundle versions and then for the login itself. On a
 * successful answer from a known device it stores the user in SQLiteHandler and PrefManager,
 * compares the stored bundle versions in AppPreferences with the fetched ones to decide whether
 * cached banks and service providers need refetching, and opens a home screen chosen by user type;
 * a new device is sent to the OTP screen instead. The progress dialog is shown from the first
 * request until a branch hides it or leaves the screen. The screen also applies a saved color
 * theme, shows a collapsible registration help list, and while resumed listens for local
 * broadcasts about Firebase registration and push messages.
 */
package com.b2b.rajan.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Adapters.aboutusAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.BundlePrefManager;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Model.EBZoneDetails;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.Model.ServiceProviderModel;
import com.b2b.rajan.Model.UserDetails;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.EbZoneSQL;
import com.b2b.rajan.helper.FundBanksSQL;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.helper.ServiceProvidersSQL;
import com.b2b.rajan.helper.SessionManager;
import com.b2b.rajan.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AppCompatActivity {
    final String TAG = this.getClass().getName();
    final String TAG1 = getClass().getName();
    EditText username;
    EditText password;
    TextInputLayout usernameLayout;
    TextInputLayout passwordLayout;
    Button signin;
    TextView terms;
    TextView forgetpassword;
    private ProgressDialog progressDialog;
    SessionManager session;
    SQLiteHandler db;
    private Toolbar toolbar;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later; a second press
     * while it is still true closes the app's task stack.
     */
    boolean twice;
    /**
     * Receives the phone number exactly as typed in the username field, not its hash, and passes
     * it to the OTP screen.
     */
    String ph;
    PrefManager prefManager;
    ServiceProvidersSQL providersSQL;
    NotificationsSQL notificationsSQL;
    EbZoneSQL ebZoneSQL;
    FundBanksSQL fundBanksSQL;
    ThemePref themePref;
    CoordinatorLayout coordinatorLayout;
    /**
     * Becomes true once the user taps a Settings action on a permission snackbar, so onPostResume
     * re-checks the three permissions when the user returns from the system settings page.
     */
    boolean sendtosettings = false;
    ExpandableListView expandablelistView;
    /**
     * Position of the currently expanded help group, or -1 before any group has been opened; used
     * to collapse the previous group when another one expands.
     */
    int last = -1;
    Map<String, List<String>> ParentListItems;
    /**
     * Group titles in display order; the constructor adds "Registration" so the title is present
     * before onCreate builds the list.
     */
    List<String> ParentList = new ArrayList<>();
    /**
     * Scratch list that each loadChild call replaces with a new instance rather than clearing, so
     * every group stored in ParentListItems keeps its own list.
     */
    List<String> ChildList;
    CheckBox rememberMe;
    /**
     * Bank and service-provider versions read from the latest bundle response; they stay "0" when
     * the bundle has no matching entry, and because they are fields they keep their last value
     * across repeated login attempts on the same screen.
     */
    String sp_version = "0", bank_version = "0";
    String TAG_ID, TAG_NAME, TAG_TYPE, TAG_SMSCODE;
    /**
     * Single child text shown under the "Registration" group.
     */
    String[] Registration = {"For Tamilnadu: \n7000000001 , 7000000002\n\nFor Maharashtra:\n7000000003 , 7000000004"};
    /**
     * Child text used for any group title other than "Registration".
     */
    String[] ByDefalutMessage = {"Loading"};
    boolean zoneBoolean = false, bankBoolean = false;

    UserDetails userDetails;
    /**
     * Device id read by getuniquenumber; it stays null until READ_PHONE_STATE is granted and is
     * sent as the "imei" login parameter.
     */
    String imei;
    /**
     * Persists the last applied bundle versions under the keys "bank_version" and "sp_version", so
     * later logins can tell whether the cached tables are current.
     */
    AppPreferences appPreferences;

    /**
     * Runs before onCreate, so the group list already holds its one title when the adapter is
     * built.
     */
    public SignIn() {
        super();
        ParentList.add("Registration");
    }

    /**
     * Handles both the "registrationComplete" and the "pushNotification" local broadcasts; it is
     * registered in onResume and removed in onPause, so it reacts only while the screen is in the
     * foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Two back presses within about two seconds leave the app. The first press shows a hint, sets
     * twice and schedules its reset; a second press while twice is still true calls
     * finishAffinity. Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms each
     * only show the hint.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "click");
        if (twice) {
            finishAffinity();
            return;
        }
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        twice = false;
                        Log.d(TAG, "twice:" + twice);
                    }
                }, 2000);
        // Assigned after the reset is scheduled; the delayed task runs later on the main thread,
        // so it clears the flag only after this assignment.
        twice = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        themePref = new ThemePref(getApplicationContext());

        // Asks for SMS, phone state and contacts together under request code 1; the answer arrives
        // in onRequestPermissionsResult, which closes the app for any other request code.
        ActivityCompat.requestPermissions(SignIn.this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS}, 1);

        userDetails = new UserDetails();
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        appPreferences = new AppPreferences(getApplicationContext());

        ebZoneSQL = new EbZoneSQL(getApplicationContext());
        fundBanksSQL = new FundBanksSQL(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coord);
        session = new SessionManager(getApplicationContext());
        providersSQL = new ServiceProvidersSQL(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        // One dialog instance is reused by showDialog and hideDialog across the bundle, login and
        // provider requests.
        progressDialog = new ProgressDialog(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rememberMe = (CheckBox) findViewById(R.id.rememberMeCheck);

        setSupportActionBar(toolbar);

        usernameLayout = (TextInputLayout) findViewById(R.id.usernameInputLayout);
        passwordLayout = (TextInputLayout) findViewById(R.id.passwordInputLayout);
        username = (EditText) findViewById(R.id.userNameInput);
        password = (EditText) findViewById(R.id.passwordInput);
        signin = (Button) findViewById(R.id.signinBtn);

        // The watchers re-run the matching validator after every edit, so an error shown on an
        // empty field clears as soon as text is typed.
        username.addTextChangedListener(new MyTextWatcher(username));
        password.addTextChangedListener(new MyTextWatcher(password));

        terms = (TextView) findViewById(R.id.textView14);
        forgetpassword = (TextView) findViewById(R.id.forgetpassword);
        forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.recharge-portal.example/portal/ws/forgetpassword.php"));
                startActivity(i);
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.recharge-portal.example/portal/privacy-policy.php"));
                startActivity(i);
            }
        });
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(SignIn.this);
                // The stored user row is cleared on every sign-in tap, before permissions or input
                // are checked, so a failed attempt leaves no user row behind.
                db.deleteUsers();
                // permissioncheck also reads the device id into imei when all three permissions
                // are held; without them the login is not attempted and a snackbar points to the
                // app settings.
                if (permissioncheck()) {
                    try {
                        // validateSignIn checks the username and then the password and only then
                        // starts the network chain; the checked exception comes from hashing in
                        // doLogin and is only printed.
                        validateSignIn();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();

                    }


                }


            }
        });
        /*list*/
        expandablelistView = (ExpandableListView) findViewById(R.id.expandableListView2);

        //this code for not expand listview when scrollview scrools.
        expandablelistView.setOnTouchListener(new View.OnTouchListener() {
            // Stops the enclosing scroll container from taking touch events between ACTION_DOWN
            // and ACTION_UP, so a drag inside the list moves the list rather than the page; the
            // event is then forwarded to the list and true marks it as consumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        // This Listener is used to get notification if a group is expanded
        expandablelistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: when a different group expands, the one recorded
                // in last is collapsed first. Example: with group 0 open (last = 0), expanding
                // group 1 collapses group 0 and sets last to 1.
                if (last != -1 && groupPosition != last) {
                    //close the group at which item is open
                    expandablelistView.collapseGroup(last);
                }
                last = groupPosition;
            }
        });
        /*Populate Item for List View*/
        ParentListItems = new LinkedHashMap<String, List<String>>();
        // Builds one child list per group title; with ParentList holding only "Registration", the
        // map ends up with one entry whose child is the Registration text. LinkedHashMap keeps the
        // groups in ParentList order for the adapter.
        for (String key : ParentList) {

            switch (key) {
                case "Registration":
                    loadChild(Registration);
                    break;
                default:
                    loadChild(ByDefalutMessage);
                    break;
            }
            ParentListItems.put(key, ChildList);
        }
        // The adapter gets the titles and the map; the same adapter instance is used by the child
        // click listener below to look up the tapped text.
        final ExpandableListAdapter expListAdapter = new aboutusAdapter(this, ParentList, ParentListItems);
        expandablelistView.setAdapter(expListAdapter);

        expandablelistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Tapping a child shows its full text in a long toast; returning true tells the
                // list the click was handled.
                final String selected = (String) expListAdapter.getChild(groupPosition, childPosition);

                Toast.makeText(getBaseContext(), selected, Toast.LENGTH_LONG).show();

                return true;
            }
        });
        // Created once in onCreate and reused by every onResume registration, so the same instance
        // can later be removed in onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration done, subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // After subscribing to the "global" topic, the stored registration id is only
                    // written to the log.
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    // A missing title falls back to "Notification"; the dialog cannot be dismissed
                    // by back or by an outside tap, only with the Okay button, whose listener adds
                    // nothing to the default close.
                    String title = intent.getStringExtra("title");

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SignIn.this);
                    if (title == null) {
                        alertDialog.setTitle("Notification");
                    } else {
                        alertDialog.setTitle(title);
                    }
                    alertDialog.setMessage(message);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(
                            "Okay",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                    alertDialog.show();

                }
            }
        };
        // Theme colors are applied after all views are looked up, because checkTheme tints the
        // toolbar, fields, button and checkbox directly.
        checkTheme();
        displayFirebaseRegId();

    }

    /**
     * Recolors the screen only when ThemePref reports "true" for a theme change. The lower-cased
     * theme name picks a typed-array resource; entry 0 is the main color for toolbar, button,
     * field tints, hints and checkbox, and entry 2 is the status bar color from API 21 up. A name
     * outside the listed cases leaves ta null, so the default look stays. Color.parseColor throws
     * IllegalArgumentException if an entry is not a valid color string.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            Resources res = getResources();
            TypedArray ta = null;

            switch (themeName.toLowerCase()) {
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
            }
            if (ta != null) {
                String color = ta.getString(0);
                ta.getString(1);

                toolbar.setBackgroundColor(Color.parseColor(color));
                signin.setBackgroundColor(Color.parseColor(color));
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));
                ViewCompat.setBackgroundTintList(username, colorStateList);
                ViewCompat.setBackgroundTintList(password, colorStateList);
                usernameLayout.setDefaultHintTextColor(colorStateList);
                passwordLayout.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(rememberMe, colorStateList);

                int primaryDarkColor = Color.parseColor(ta.getString(2));
                // setStatusBarColor exists only from Lollipop, hence the version check; the flag
                // lets the window draw its own status bar background so the color shows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(primaryDarkColor);
                }
                // color already holds entry 0 as a String, so the tint list built below can still
                // use it after the array is recycled.
                ta.recycle();

                // Two-state tint: an unchecked box is light grey and a checked box takes the theme
                // color; the negated attribute matches the state where state_checked is false.
                ColorStateList tintList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),//unchecked
                                Color.parseColor(color) //checked
                        }
                );
                CompoundButtonCompat.setButtonTintList(rememberMe, tintList);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hideDialog dismisses only when the activity is not finishing and the dialog is showing.
        hideDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the one sent from onCreate. grantResults[0] belongs to the first
        // permission asked, SEND_SMS; if that was granted, all three are re-checked and the device
        // id is read when all are held, otherwise an indefinite snackbar offers this app's system
        // details page. Any other request code closes the app.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                        getuniquenumber();

                    } else {
                        Snackbar.make(coordinatorLayout, "You Must Allow All Permissions To Access For Login", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Settings", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        // Marks the trip to settings so onPostResume re-checks the
                                        // permissions when the user comes back.
                                        sendtosettings = true;

                                    }
                                })
                                .show();
                    }

                } else {
                    Snackbar.make(coordinatorLayout, "Recharge Portal needs permissions to access recharge application", Snackbar.LENGTH_INDEFINITE)
                            .setAction("setting", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This action opens the same settings page but does not set
                                    // sendtosettings, so returning from here is not re-checked by
                                    // onPostResume.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                }
                            })
                            .show();
                }
                break;
            default:
                finishAffinity();
                break;
        }

    }


    /**
     * Stores the device id from TelephonyManager in imei and returns early, leaving imei
     * unchanged, when READ_PHONE_STATE is not granted; the annotation silences the lint warning
     * about reading a hardware identifier.
     */
    @SuppressLint("HardwareIds")
    private void getuniquenumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        imei = telephonyManager.getDeviceId();

    }

    private void displayFirebaseRegId() {
        // Reads the value kept under "regId" in the private "ah_firebase" preferences and only
        // logs it; null is logged when nothing has been saved yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver is registered twice, once per action;
        // LocalBroadcastManager.unregisterReceiver in onPause removes every filter registered for
        // that receiver with one call.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    //Method to load Child Items
    private void loadChild(String[] ChildTexts) {

        // Copies the given texts into a fresh ChildList; the caller stores that reference in the
        // map, so reusing one list for all groups would make every group show the texts of the
        // last one loaded.
        ChildList = new ArrayList<>();
        for (String model : ChildTexts) {
            ChildList.add(model);
        }
    }

    /**
     * Stops at the first empty field so only one error and one focus request are shown at a time;
     * the username is checked before the password.
     */
    private void validateSignIn() throws NoSuchAlgorithmException {
        if (!validateUsername()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }
        doLogin();

    }

    private void doLogin() throws NoSuchAlgorithmException {

        // Both fields are sent only as their Utility.sha1 digests, taken untrimmed, and the
        // password digest is also what checkLogin stores in the local user row. The validators
        // trim only for the empty check, so leading or trailing spaces become part of the hash.
        String uname = username.getText().toString();
        String pass = password.getText().toString();

        getBundleVersions(Utility.sha1(uname), Utility.sha1(pass));

    }

    // The bundle versions the login answer is checked against are fetched and stored first.
    private void getBundleVersions(final String unameVal, final String pwdVal) {
        // The dialog shown here stays up through checkLogin, which reuses it; this request posts
        // no parameters of its own.
        progressDialog.setMessage("Logging In...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.bundleVersionLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response body is saved before the login request is sent, so the
                // user-type branches in checkLogin can read bundle versions from BundlePrefManager
                // without another request; checkLogin runs only after this request succeeds.
                new BundlePrefManager(getApplicationContext()).setJsonData(response);
                checkLogin(unameVal, pwdVal);
            }
        }, new Response.ErrorListener() {
            // On a network or server error the chain stops here: the dialog is hidden and
            // checkLogin is not called.
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getApplicationContext(),
                        "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(strReq, "req_bundle");
    }

    /**
     * Posts the hashed username, the hashed password and the device id, then acts on the reply's
     * "status" and "mode". Any "success" stores the user and account flags; "olddevice" also marks
     * the session logged in and routes by user type; "newdevice" hands off to OTP; any other case
     * shows the server's "message" in a snackbar. A malformed reply or missing field lands in the
     * JSONException catch, which hides the dialog and shows the connection toast.
     */
    private void checkLogin(final String unameVal, final String pwdVal) {
        Log.d("Check", "Login Method");
        progressDialog.setMessage("Logging In...");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.loginLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response:" + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws if "status" is absent, which sends the reply to the catch
                    // below; optString returns an empty string for a missing "mode", so a success
                    // without a mode matches neither device branch and falls through to the final
                    // else.
                    String statusRes = jObj.getString("status");
                    String mode = jObj.optString("mode");

                    if (statusRes.equals("success")) {
                        JSONObject jbResult = jObj.getJSONObject("message");
                        String idtb = jbResult.getString("id");
                        String nametb = jbResult.getString("name");
                        String mobiletb = jbResult.getString("mobile");
                        String usertypetb = jbResult.getString("type");
                        String moneyTransfertb = jbResult.getString("money_transfer");
                        String fundreqtb = jbResult.getString("fund_req");
                        String sdstb = jbResult.getString("sds");
                        String distb = jbResult.getString("dis");

                        // deleteUsers before newUser keeps a single user row; the stored password
                        // is the hash received from doLogin.
                        db.deleteUsers();
                        UserDetails details = new UserDetails(idtb, nametb, mobiletb, usertypetb, pwdVal);
                        db.newUser(details);

                        prefManager.setUserType(usertypetb);


                        try {
                            // The mobile number is stored only as its SHA-1 digest; if hashing
                            // fails the exception is printed and no value is written.
                            prefManager.setSUSERNAME(Utility.sha1(mobiletb));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        prefManager.setSdsId(sdstb);
                        prefManager.setDisId(distb);
                        prefManager.setMoneyTransfer(moneyTransfertb);
                        prefManager.setFundReq(fundreqtb);

                    }

                    // Repeats part of the storage above for a known device and then records the
                    // remember-me choice; session.setLogin(true) is set only on this path, not for
                    // a new device.
                    if (statusRes.equals("success") && mode.equals("olddevice")) {
                        if (rememberMe.isChecked()) {
                            prefManager.setRememberMe(true);
                        } else prefManager.setRememberMe(false);

                        JSONObject jbResult = jObj.getJSONObject("message");
                        String idtb = jbResult.getString("id");
                        String nametb = jbResult.getString("name");
                        String mobiletb = jbResult.getString("mobile");
                        String usertypetb = jbResult.getString("type");
                        String moneyTransfertb = jbResult.getString("money_transfer");

                        // The same message fields are read again, so this write replaces the row
                        // stored above with the same values.
                        db.deleteUsers();
                        db.newUser(new UserDetails(idtb, nametb, mobiletb, usertypetb, pwdVal));
                        prefManager.setUserType(usertypetb);


                        try {
                            prefManager.setSUSERNAME(Utility.sha1(mobiletb));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        prefManager.setMoneyTransfer(moneyTransfertb);


                        session.setLogin(true);

                        // Notifications are fetched only when the local table reports "0" rows or
                        // an empty count; that request runs in the background and does not hold up
                        // navigation.
                        String notificationsCount = notificationsSQL.getRowsCount();
                        if (notificationsCount.equals("0") || notificationsCount.isEmpty()) {
                            updateNotifications();
                        }

                        // super-distributor and distributor follow the same steps and both open
                        // SuHomeScreenActivity; only retailer also refreshes service providers and
                        // opens HomeScreenActivity. Any other type shows "Not available" and stays
                        // on this screen.
                        if (usertypetb.equals("super-distributor")) {

                            BundlePrefManager bundlePrefManager = new BundlePrefManager(getApplicationContext());
                            Log.d(TAG, "onResponse: " + bundlePrefManager.getJsonData());
                            String json = bundlePrefManager.getJsonData();
                            int i = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if ("success".equals(jsonObject.getString("status"))) {
                                    // Scans every bundle entry and keeps the version of the one
                                    // named "bank"; if several share that name, the last one wins.
                                    JSONArray bundle_data = (JSONArray) jsonObject.get("message");
                                    for (i = 0; i < bundle_data.length(); i++) {
                                        JSONObject obj = bundle_data.getJSONObject(i);
                                        String bundleName = obj.optString("name");
                                        String bundleVersion = obj.optString("version");
                                        Log.d(TAG, "bundleName: " + bundleName);
                                        if ("bank".equals(bundleName))
                                            bank_version = bundleVersion;
                                    }
                                    // A missing stored version counts as "0". Example: stored null
                                    // becomes "0" and fetched "3" gives 3 > 0, so the bank table
                                    // is cleared, "3" is saved and banks are refetched; on the
                                    // next login 3 > 3 is false and nothing is fetched. The
                                    // versions must be decimal integers, since parseInt throws
                                    // NumberFormatException otherwise and this catch handles only
                                    // JSONException.
                                    String bankVersion = appPreferences.getString("bank_version", null);

                                    if (bankVersion == null)
                                        bankVersion = String.valueOf(Integer.parseInt("0"));

                                    if (Integer.parseInt(bank_version) > Integer.parseInt(bankVersion)) {
                                        Log.d(TAG, "Bank Update");
                                        fundBanksSQL.deleteAll();
                                        // The new version is saved before the refetch starts, so
                                        // it is recorded even if the bank request later fails.
                                        appPreferences.put("bank_version", bank_version);
                                        updateFundBanks();

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Navigation does not wait for the bank refresh started above and also
                            // happens when the bundle JSON could not be parsed.
                            hideDialog();
                            Intent intent = new Intent(getApplicationContext(), SuHomeScreenActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (usertypetb.equals("distributor")) {
                            // Same bank-version check as the super-distributor branch above.
                            BundlePrefManager bundlePrefManager = new BundlePrefManager(getApplicationContext());
                            Log.d(TAG, "onResponse: " + bundlePrefManager.getJsonData());
                            String json = bundlePrefManager.getJsonData();
                            int i = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if ("success".equals(jsonObject.getString("status"))) {
                                    JSONArray bundle_data = (JSONArray) jsonObject.get("message");
                                    for (i = 0; i < bundle_data.length(); i++) {
                                        JSONObject obj = bundle_data.getJSONObject(i);
                                        String bundleName = obj.optString("name");
                                        String bundleVersion = obj.optString("version");
                                        Log.d(TAG, "bundleName: " + bundleName);
                                        if ("bank".equals(bundleName))
                                            bank_version = bundleVersion;
                                    }
                                    String bankVersion = appPreferences.getString("bank_version", null);

                                    if (bankVersion == null)
                                        bankVersion = String.valueOf(Integer.parseInt("0"));

                                    if (Integer.parseInt(bank_version) > Integer.parseInt(bankVersion)) {
                                        Log.d(TAG, "Bank Update");
                                        fundBanksSQL.deleteAll();
                                        appPreferences.put("bank_version", bank_version);
                                        updateFundBanks();

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            hideDialog();
                            Intent intent = new Intent(getApplicationContext(), SuHomeScreenActivity.class);
                            startActivity(intent);
                            finish();

                        } else if (usertypetb.equals("retailer")) {
                            {
                                BundlePrefManager bundlePrefManager = new BundlePrefManager(getApplicationContext());
                                Log.d(TAG, "onResponse: " + bundlePrefManager.getJsonData());
                                String json = bundlePrefManager.getJsonData();
                                int i = 0;
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    if ("success".equals(jsonObject.getString("status"))) {
                                        JSONArray bundle_data = (JSONArray) jsonObject.get("message");
                                        for (i = 0; i < bundle_data.length(); i++) {
                                            JSONObject obj = bundle_data.getJSONObject(i);
                                            String bundleName = obj.optString("name");
                                            String bundleVersion = obj.optString("version");
                                            Log.d(TAG, "bundleName: " + bundleName);
                                            // Retailers track two bundles, "service_provider" and
                                            // "bank", each compared with its own stored key below.
                                            if ("service_provider".equals(bundleName))
                                                sp_version = bundleVersion;
                                            if ("bank".equals(bundleName))
                                                bank_version = bundleVersion;
                                        }
                                        String serviceProviderVersion = appPreferences.getString("sp_version", null);
                                        String bankVersion = appPreferences.getString("bank_version", null);

                                        if (serviceProviderVersion == null)
                                            serviceProviderVersion = String.valueOf(Integer.parseInt("0"));
                                        if (bankVersion == null)
                                            bankVersion = String.valueOf(Integer.parseInt("0"));

                                        // A newer provider bundle saves its version first and then
                                        // refreshes providers with isUpdate false, which does not
                                        // navigate; navigation is decided by the row count check
                                        // further down. Example: stored "sp_version" "2" and
                                        // fetched "5" give 5 > 2, so "5" is saved and
                                        // getProviders(false) starts.
                                        if (Integer.parseInt(sp_version) > Integer.parseInt(serviceProviderVersion)) {
                                            Log.d(TAG, "SP Update");
                                            appPreferences.put("sp_version", sp_version);
                                            Log.d(TAG, "startActivity: version");
                                            getProviders(false);

                                        }
                                        if (Integer.parseInt(bank_version) > Integer.parseInt(bankVersion)) {
                                            Log.d(TAG, "Bank Update");
                                            appPreferences.put("bank_version", bank_version);
                                            updateFundBanks();

                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Row counts are compared as strings, and "0" or an empty string
                                // counts as an empty table. An empty bank table triggers a bank
                                // fetch. An empty provider table hands navigation to
                                // getProviders(true), which opens the home screen once its request
                                // ends, so the dialog stays up meanwhile; otherwise the home
                                // screen opens at once.
                                String providersCount = providersSQL.getRowsCount();
                                String banksCount = fundBanksSQL.getRowsCount();

                                if (banksCount.equals("0") || banksCount.isEmpty()) {
                                    updateFundBanks();
                                }

                                if (providersCount.equals("0") || providersCount.isEmpty()) {
                                    Log.d(TAG, "startActivity: if");
                                    getProviders(true);
                                } else {

                                    hideDialog();
                                    Log.d(TAG, "startActivity: else");
                                    Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);

                                    startActivity(intent);
                                    finish();
                                }

                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Not available", Toast.LENGTH_SHORT).show();
                            hideDialog();
                        }

                    } else if (statusRes.equals("success") && mode.equals("newdevice")) {
                        // The OTP screen gets the phone number as typed, not hashed, under the
                        // extra "phnumber"; this screen finishes so back does not return here.
                        ph = username.getText().toString();
                        hideDialog();
                        // New device: verify it with an OTP
                        Intent intent = new Intent(getApplicationContext(), otp.class);
                        intent.putExtra("phnumber", ph);
                        startActivity(intent);
                        finish();
                    } else {

                        // The server's "message" is shown in an indefinite snackbar whose Okay
                        // action only closes it.
                        String errorMsg = jObj.getString("message");

                        hideDialog();

                        Snackbar.make(coordinatorLayout, errorMsg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getApplicationContext(),
                            "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            // Network or server failure of the login request: the dialog is hidden and the
            // connection toast is shown, and nothing is stored.
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(getApplicationContext(),
                        "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this to build the form body; imei is null here if the device id was
            // never read.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", unameVal);
                params.put("password", pwdVal);
                params.put("imei", imei);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Clears the bank table at once and then refills it from the response with one EBZoneDetails
     * row per entry. A failed request is ignored and a non-success status adds nothing, so either
     * case leaves the table empty.
     */
    private void updateFundBanks() {
        fundBanksSQL.deleteAll();
        Log.d("Update", "Banks");

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.FUND_BANKS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Banks", "Response");


                try {
                    JSONObject jObj = new JSONObject(response);
                    String statusRes = jObj.getString("status");

                    if (statusRes.equals("success")) {
                        JSONArray bankResultArray = (JSONArray) jObj.get("message");
                        for (int i = 0; i < bankResultArray.length(); i++) {
                            JSONObject jbResult = bankResultArray.getJSONObject(i);
                            String id = jbResult.getString("id");
                            String name = jbResult.getString("name");

                            // EBZoneDetails carries the bank id and name here, the same shape the
                            // zone refresh uses for zones.
                            fundBanksSQL.addDetails(new EBZoneDetails(id, name));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the banks url
                Map<String, String> params = new HashMap<String, String>();

                // The same fixed "pin" value is posted by updateEBZone, and both requests share
                // the "req_eb_zone" tag.
                params.put("pin", "105");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_eb_zone");

    }

    /**
     * Refills the zone table the same way updateFundBanks does for banks, but from the zones link
     * and reading "zone_name"; it sets zoneBoolean once any row is added and shows the Volley
     * error message as a toast on failure.
     */
    private void updateEBZone() {
        ebZoneSQL.deleteAll();
        Log.d("Update", "EB Zones");

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.TNEB_Zones, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("EB Zone", "Response " + response);


                try {
                    JSONObject jObj = new JSONObject(response);
                    String statusRes = jObj.getString("status");

                    if (statusRes.equals("success")) {
                        JSONArray bankResultArray = (JSONArray) jObj.get("message");
                        for (int i = 0; i < bankResultArray.length(); i++) {
                            JSONObject jbResult = bankResultArray.getJSONObject(i);
                            String id = jbResult.getString("id");
                            String zone_name = jbResult.getString("zone_name");

                            ebZoneSQL.addDetails(new EBZoneDetails(id, zone_name));
                            zoneBoolean = true;


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the zones url
                Map<String, String> params = new HashMap<String, String>();

                params.put("pin", "105");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_eb_zone");

    }

    /**
     * Fetches news messages and appends each string in the "message" array as one
     * NotificationModel row; unlike the bank and zone refreshes it does not clear the table first,
     * and checkLogin calls it only when the table is empty. An empty username is posted.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.newsNotifLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Notifications", "Response");


                try {
                    JSONObject jObj = new JSONObject(response);
                    String statusRes = jObj.getString("status");

                    if (statusRes.equals("success")) {
                        JSONArray notifsResultsArray = (JSONArray) jObj.get("message");
                        for (int i = 0; i < notifsResultsArray.length(); i++) {
                            // Each array element is cast straight to String, so the server is
                            // expected to send plain strings here.
                            String notifMsg = (String) notifsResultsArray.get(i);

                            notificationsSQL.addNotification(new NotificationModel(notifMsg));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the notifications url
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", "");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_notifications");
    }

    /**
     * Resets the provider table to three placeholder "Select ..." rows before requesting the real
     * list. With isUpdate true this method owns the rest of the login: on success, on a
     * non-success status, on a parse error and on a network error it opens HomeScreenActivity and
     * finishes; with false it refreshes silently and leaves navigation to the caller.
     */
    private void getProviders(final boolean isUpdate) {
        providersSQL.deleteAll();
        Log.d("Get Providers", "method");
        providersSQL.addDetails(new ServiceProviderModel("200", "1", "Select Prepaid Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("300", "2", "Select Postpaid Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("400", "3", "Select DTH Operator", "nosms"));

        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.serviceProvidersLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String statusRes = jObj.getString("status");


                    // Check for error node in json
                    if (statusRes.equals("success")) {
                        // The server's "version" from this reply is stored in prefManager,
                        // separately from the "sp_version" kept in AppPreferences by checkLogin.
                        prefManager.setServiceproviderVersion(jObj.getString("version"));
                        JSONArray jbResultArray = (JSONArray) jObj.get("message");
                        for (int i = 0; i < jbResultArray.length(); i++) {
                            JSONObject jbResult = jbResultArray.getJSONObject(i);
                            String providerId = jbResult.getString("id");
                            String providerType = jbResult.getString("type");
                            String providerName = jbResult.getString("name");
                            String providerSmsCode = jbResult.getString("smscode");

                            new ServiceProviderModel(providerId, providerType, providerName, providerSmsCode);
                            providersSQL.addDetails(new ServiceProviderModel(providerId, providerType, providerName, providerSmsCode));

                        }
                    } else {
                        Log.d("Get SP", "Failed");
                    }
                    // Navigation also happens when the status was not success, in which case the
                    // table holds only the three placeholder rows.
                    if (isUpdate) {
                        Log.d(TAG, "startActivity: getProviders");
                        Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure with isUpdate true still opens the home screen, after hiding
                    // the dialog and showing the connection toast.
                    if (isUpdate) {
                        hideDialog();
                        Toast.makeText(getApplicationContext(),
                                "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
                        finish();
                    }
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is handled like a parse failure: only the isUpdate caller gets
                // the toast and the navigation.
                if (isUpdate) {
                    hideDialog();
                    Toast.makeText(getApplicationContext(),
                            "Check Your Internet Connection/Server May Down", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
                    finish();
                }
            }
        });
        // A 20-second timeout with zero retries: a slow server fails once after 20 s instead of
        // the request being sent again.
        strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Both guards avoid touching the dialog while the activity is finishing and skip a redundant
     * dismiss or show, so any branch can call these without checking the dialog state first.
     */
    private void hideDialog() {
        if (!isFinishing() && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showDialog() {
        if (!isFinishing() && !progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Trims only to test for emptiness, so a password made of spaces fails. On failure it shows
     * the string-resource error, focuses the field and returns false; otherwise it clears any
     * earlier error. Called from validateSignIn and from the text watcher after every edit.
     */
    private boolean validatePassword() {
        if (password.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(getString(R.string.fill_password));
            requestFocus(password);
            return false;
        } else {
            passwordLayout.setError(null);
        }

        return true;
    }

    /**
     * Forces the soft keyboard visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Same rule as validatePassword, applied to the username field with its own error text.
     */
    public boolean validateUsername() {
        if (username.getText().toString().trim().isEmpty()) {
            usernameLayout.setError(getString(R.string.fill_username));
            requestFocus(username);
            return false;
        } else {
            usernameLayout.setError(null);
        }

        return true;
    }

    /**
     * Runs after each resume; once the user has tapped a Settings action it re-checks all three
     * permissions, reading the device id if they are now held or showing the snackbar again
     * otherwise. sendtosettings is not reset to false, so every later resume repeats the check.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (sendtosettings) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                getuniquenumber();
            } else {
                Snackbar.make(coordinatorLayout, "You Must Allow All Permissions To Access For Login", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                sendtosettings = true;
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Returns true and refreshes imei only when all three permissions are held; otherwise it shows
     * the indefinite Settings snackbar and returns false, which stops the sign-in tap before any
     * validation.
     */
    public boolean permissioncheck() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            getuniquenumber();
            return true;

        } else {
            Snackbar.make(coordinatorLayout, "You Must Allow All Permissions To Access For Login", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            sendtosettings = true;
                        }
                    })
                    .show();
            return false;
        }
    }

    /**
     * Remembers which field it was attached to, so afterTextChanged can run the validator for that
     * field by its view id.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Only this callback does work; a view id other than the two input fields is ignored.
         */
        public void afterTextChanged(Editable editable) {
            int id = view.getId();

            if (id == R.id.passwordInput) {
                validatePassword();
            } else if (id == R.id.userNameInput) {
                validateUsername();
            }
        }
    }
}
