/*
 * Shows one account screen in a fragment container. The screen is the change-password fragment by
 * default, or the profile or parent-details fragment when the "request_type" extra selects it.
 * onCreate requests the wallet balance and shows the stored notification text at once, then runs a
 * background connectivity check that, on success, does both again on the UI thread. It also
 * applies the saved color theme. A local broadcast receiver, registered in onResume and removed in
 * onPause, subscribes to the "global" topic after registration and shows a dialog for each push
 * notification.
 */
package com.b2b.rajan.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Fragments.ChangePasswordFragment;
import com.b2b.rajan.Fragments.MyProfileFragment;
import com.b2b.rajan.Fragments.ParentDetailsFragment;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.Model.UserDetails;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppCompatActivity, because it uses getSupportFragmentManager and setSupportActionBar.
 */
public class AccountDetails extends AppCompatActivity{

    private static final String TAG = HomeScreenActivity.class.getSimpleName();

    /**
     * Username from PrefManager, sent by updateBalance when it runs after the network check.
     */
    String shaname;
    SQLiteHandler sqLiteHandler;

    PrefManager prefManager;
    UserDetails userDetails;
    /**
     * Intent extras; null when the activity was started without any.
     */
    Bundle bundle;
    /**
     * The fragment in containerView, either restored by tag or newly created in onCreate.
     */
    Fragment fragment;

    //View Declaration
    TextView balanceToolbar;
    private Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    TextView navigationName,userTypeNav;
    TextView notifications;
    NotificationsSQL notificationsSQL;
    private ThemePref themePref;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        // SqLite database handler
        sqLiteHandler = new SQLiteHandler(getApplicationContext());

        // May be null; the fragment choice below checks for that before reading "request_type".
        bundle = getIntent().getExtras();

        notifications = (TextView)findViewById(R.id.notifyID);

        themePref = new ThemePref(getApplicationContext());

        notifications.setSelected(true);

        // Session manager
        prefManager = new PrefManager(getApplicationContext());

        shaname = prefManager.S_USERNAME();

        notificationsSQL = new NotificationsSQL(getApplicationContext());
        // Runs before and apart from checkNetwork, so with a working connection the balance is
        // requested twice and notifications are read twice.
        updateBalance(prefManager.S_USERNAME());
        updateNotifications();
        checkNetwork();


        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation, such as a rotation, the FragmentManager restores the fragment under
        // this tag, so this lookup finds it and no second copy is added on top.
        fragment = fragmentManager.findFragmentByTag("changepasswordTag");
        // if the fragment is null, add a new
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Default screen; it stays when extras are absent, "request_type" is missing, or the
            // value is neither "my_profile" nor "parent_details".
            fragment = new ChangePasswordFragment();
            if (bundle != null) {
                String type  = bundle.getString("request_type");
                if (type != null) {
                    if ("my_profile".equals(type)) {
                        fragment = new MyProfileFragment();
                    }
                    else if ("parent_details".equals(type)) {
                        fragment = new ParentDetailsFragment();
                    }
                }
            }
            // The tag must equal the one looked up above, or recreation would stack another
            // fragment.
            fragmentTransaction.add(R.id.containerView, fragment, "changepasswordTag");
            fragmentTransaction.commit();

        }

        // checkTheme colors this toolbar, so the assignment must stay before the checkTheme call
        // at the end of onCreate.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created here and only registered in onResume, so no broadcasts arrive before the
        // activity is resumed.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    String title = intent.getStringExtra("title");


                    // Non-cancelable, so only Okay dismisses it; a missing "title" extra falls
                    // back to "Notification".
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(AccountDetails.this);
                    if(title == null){
                        mBuilder.setTitle("Notification");
                    }
                    else {
                        mBuilder.setTitle(title);
                    }
                    mBuilder.setMessage(message);
                    mBuilder.setCancelable(false);
                    mBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    mBuilder.show();

                }
            }
        };

        checkTheme();
        displayFirebaseRegId();
    }
    /**
     * Only acts when the stored flag is the string "true". The lowercased theme name selects one
     * of eleven color arrays; any other name leaves sampleColors null and nothing changes.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            Resources r = getResources();
            TypedArray sampleColors = null;
            String theme_name = theme.toLowerCase();
            switch (theme_name) {
                case "red":
                    sampleColors = r.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    sampleColors = r.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    sampleColors = r.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    sampleColors = r.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    sampleColors = r.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    sampleColors = r.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    sampleColors = r.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    sampleColors = r.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    sampleColors = r.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    sampleColors = r.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    sampleColors = r.obtainTypedArray(R.array.light);
                    break;
            }

            if (sampleColors != null) {
                // Index 0 is the primary color for the toolbar and ticker, and index 2 is the
                // status bar color; Color.parseColor throws on text it cannot parse.
                String primaryColor = sampleColors.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(primaryColor));
                notifications.setBackgroundColor(Color.parseColor(primaryColor));

                ColorStateList myList=ColorStateList.valueOf (Color.parseColor(primaryColor));

                String statusBar = sampleColors.getString(2);
                int statusBarColor = Color.parseColor(statusBar);
                // Status bar coloring needs API 21 or later; older devices keep the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(statusBarColor);
                }

                // Releases the TypedArray once its last value has been read.
                sampleColors.recycle();

                ColorStateList iColor=new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked},new int[]{android.R.attr.state_checked}},new int[]{Color.parseColor("#cccccc"),Color.parseColor(primaryColor)});

            }
        }
    }

    private void displayFirebaseRegId() {
        // Reads and logs the "regId" saved in the "ah_firebase" preferences; null when none is
        // stored.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Same receiver under two actions; the one unregister in onPause removes both
        // registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no dialog is built while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Runs the Utility checks on a new thread and reports through runOnUiThread. Success needs
     * both a connection and HTTP 200; any other code, such as 404, leads to the toast.
     */
    private void checkNetwork(){
        new Thread(new Runnable() {
            public void run() {
                boolean network = Utility.isConnected(getApplicationContext());
                int code = Utility.getCode(getApplicationContext());
                if (network && code == HttpURLConnection.HTTP_OK) {
                    updateUI(code);
                }
                else{
                    updateErrNetwork(code);
                }
            }
        }).start();
    }

    /**
     * Shows the connection-error toast on the UI thread, because the caller runs on the background
     * thread.
     */
    private void updateErrNetwork(final int code) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Moves the balance request and the notification refresh onto the UI thread, since the
     * notification refresh changes a view.
     */
    private void updateUI(final int code) {
        runOnUiThread(new Runnable() {
            public void run() {
                updateBalance(shaname);
                updateNotifications();
            }
        });

    }


    /**
     * Reads every stored user; for each one it sets the name and maps the type
     * ("super-distributor", "distributor", "retailer") to a string resource, with an empty label
     * for other types. With several users, the last one's values remain.
     */
    private void getNavName() {
        Log.d("Reading Name"," from Database");
        List<UserDetails> userList = sqLiteHandler.getAllUsers();
        for (UserDetails udDetails : userList) {
            navigationName.setText(udDetails.getUsername());
            String typeStored = udDetails.getType();
            if(typeStored.equals("super-distributor")){
                userTypeNav.setText(R.string.sudist_text);
            }

            else if(typeStored.equals("distributor")){
                userTypeNav.setText(R.string.dist_text);
            }

            else if(typeStored.equals("retailer")){
                userTypeNav.setText(R.string.retailer_text);
            }


            else{
                userTypeNav.setText("");
            }

        }

    }

    /**
     * Each message that is not null overwrites the ticker, so the last such entry in the list's
     * order is shown; an empty list leaves the text unchanged.
     */
    private void updateNotifications() {
        Log.d("Update","Notifications");
        List<NotificationModel> list = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel ndModel : list) {

            String notificationsStored = ndModel.getNotificationMsg();

            if(notificationsStored != null){
                notifications.setText(notificationsStored);

            }

        }
    }



    /**
     * POSTs user_name to the balance URL. On status "success" the "message" value is saved through
     * PrefManager, and no view is updated here. Other statuses are ignored, and bad JSON or
     * missing keys are caught and printed.
     */
    private void updateBalance(String shaname) {
        Log.d("Get","balance");
        String tag_string_req = "req_balance";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response",response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    Log.d("Status :",status);
                    if (status.equals("success")) {
                        String balResponse = jObj.getString("message");
                        Log.d("Balance :",balResponse);
                        prefManager.setBalance(balResponse);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are only logged, and the previously saved balance stays
                // unchanged.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the body; it uses the method parameter, which
                // shadows the field.
                Map<String, String> params = new HashMap<>();
                params.put("user_name",shaname);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


}
