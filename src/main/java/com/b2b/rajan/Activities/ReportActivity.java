/*
 * Shows a tabbed money screen, choosing its content fragment from the stored user type, and
 * recolors the toolbar, ticker text and status bar from a saved theme. onCreate wires the views,
 * sessions, balance loader and broadcast receiver. onResume registers that receiver for the
 * registration and push actions, and onPause unregisters it. Pressing back opens the home screen,
 * and logging out opens sign-in. Both clear the session or leave, and both finish this activity.
 */
package com.b2b.rajan.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.google.firebase.messaging.FirebaseMessaging;

import com.b2b.rajan.Fragments.MoneyTabFragment;
import com.b2b.rajan.Fragments.SuMoneyTabFragment;

import handlers.BalanceLoader;

import com.b2b.rajan.Firebase.util.NotificationUtils;

import com.b2b.rajan.helper.SessionManager;

import net.grandcentrix.tray.AppPreferences;

import com.b2b.rajan.prefs.ThemePref;

/**
 * Hosts the money tabs, shows incoming push messages as dialogs while this screen is in front, and
 * tints the bars from the stored theme.
 */
public class ReportActivity extends AppCompatActivity {
    public static final int NO_REQUEST = 0;
    public TextView rechargeBalanceView;
    /**
     * Reads the login and home-screen flags and the user id. sessionCleaner is a second instance
     * on the application context that is used only to clear the session on logout.
     */
    public SessionManager userSession;
    public ThemePref themeSettings;
    public FragmentTransaction fragmentTransaction;
    public String userId;
    public SessionManager sessionCleaner;
    public Toolbar toolbar;
    public TextView notifyTextView;
    /**
     * Built in onCreate, registered in onResume under both action filters, and unregistered in
     * onPause.
     */
    public BroadcastReceiver registrationReceiver;
    public AppPreferences dataStore;

    public AppPreferences localCache;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both branches of the session flag lead to the retailer home screen. finish() then drops
        // this screen, so back from home does not return here.
        if (userSession.isHomeScreenEnabled()) {
            Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        rechargeBalanceView = findViewById(R.id.rechargeBalanceTextView);

        themeSettings = new ThemePref(getApplicationContext());
        // A FragmentTransaction can be committed only once. Any later fragment change needs a
        // fresh beginTransaction() rather than this field.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        localCache = new AppPreferences(getApplicationContext());

        // MoneyTabFragment (a retailer) or SuMoneyTabFragment (any other user type) fills
        // R.id.containerView on every create, including re-creation.
        fragmentTransaction.replace(R.id.containerView, "retailer".equals(new PrefManager(getApplicationContext()).getUsertype())
                ? new MoneyTabFragment() : new SuMoneyTabFragment());
        fragmentTransaction.commit();

        notifyTextView = findViewById(R.id.notifyID);
        // Selecting the view lets a marquee-ellipsized TextView scroll without holding focus, if
        // the layout sets marquee ellipsizing.
        notifyTextView.setSelected(true);
        userSession = new SessionManager(getApplicationContext());
        sessionCleaner = new SessionManager(getApplicationContext());

        // Captured once per create, so a user id changed later in the session is not seen here
        // until the activity is recreated.
        userId = userSession.getUserId();
        dataStore = new AppPreferences(getApplicationContext());

        // onCreate already runs on the UI thread, so runOnUiThread executes the loader immediately
        // and synchronously, before the toolbar is set up.
        runOnUiThread(new BalanceLoader(this));
        // Both theme values are read up front. The tint itself is applied only at the end of
        // onCreate.
        String themeEnabled = themeSettings.getIsThemeChanged();
        String selectedThemeName = themeSettings.getThemeName();
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // These action strings must match the two IntentFilters registered in onResume, or
                // the broadcast never reaches this receiver.
                if (intent.getAction().equals("registrationComplete")) {
                    // On registration, the device joins the "global" topic, then the stored reg id
                    // is logged.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    logFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    // Uses the activity rather than the application context, because a dialog
                    // needs an activity window. Being non-cancelable, it closes only through its
                    // Okay button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
                    // A push without a title falls back to "Notification".
                    if (title == null) {
                        builder.setTitle("Notification");
                    } else {
                        builder.setTitle(title);
                    }
                    builder.setMessage(message);
                    builder.setCancelable(false);

                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.show();

                }
            }
        };

        // Runs on every create, so the value logged here may be null if registration has not
        // stored one yet.
        logFirebaseRegId();

        // The literal comes first, so a null flag simply skips theming. Only the exact string
        // "true" enables it.
        if ("true".equals(themeEnabled)) {
            TypedArray arr = null;
            Resources resources = getResources();
            // When theming is on, the name is expected to be non-null. Matching ignores case, so
            // "Blue" selects R.array.blue, and an unknown name leaves arr null and skips all
            // tinting.
            switch(selectedThemeName.toLowerCase()) {
                case "red":
                    arr =  resources.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    arr =  resources.obtainTypedArray(R.array.blue);
                    break;
                case "dark":
                    arr =  resources.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    arr =  resources.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    arr =  resources.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    arr =  resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    arr =  resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    arr =  resources.obtainTypedArray(R.array.green);
                    break;
                case "purple":
                    arr =  resources.obtainTypedArray(R.array.purple);
                    break;
                case "light":
                    arr =  resources.obtainTypedArray(R.array.light);
                    break;
                case "orange":
                    arr =  resources.obtainTypedArray(R.array.orange);
                    break;
                default:
                    break;
            }
            if (arr!=null) {
                // Index 0 is the primary color for the toolbar and ticker, and index 2 is the
                // status bar color. Each must be a string Color.parseColor accepts, such as
                // "#RRGGBB", or it throws IllegalArgumentException.
                String colorPrimary = arr.getString(0);

                toolbar.setBackgroundColor(Color.parseColor(colorPrimary));
                notifyTextView.setBackgroundColor(Color.parseColor(colorPrimary));
                int statusBarColor = Color.parseColor(arr.getString(2));

                Window window = getWindow();
                // setStatusBarColor has an effect only while the window draws the system bar
                // backgrounds, so the flag is added first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
                // Recycled only after both colors are read, since reading a recycled TypedArray
                // throws.
                arr.recycle();
            }
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout marks the session logged out, clears it, opens SignIn, and finishes so back does
        // not return here.
        if (id == R.id.logOutBtn) {

            ProgressDialog logOutDialog = new ProgressDialog(this);
            logOutDialog.setMessage("Logging out...");

            userSession.setLogin(false);
            sessionCleaner.clear();
            Intent intent = new Intent(getApplicationContext(), SignIn.class);
            startActivity(intent);
            finish();
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregistering before leaving the foreground stops push dialogs from being built on a
        // paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver is registered under two filters. LocalBroadcastManager.unregisterReceiver
        // removes every registration of that receiver, so the single call in onPause undoes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter("pushNotification"));

        // Runs on every resume, clearing posted notifications whenever this screen comes to the
        // front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    // Reads the Firebase reg id from shared preferences and logs it
    public final void logFirebaseRegId() {
        // regId is null if nothing was ever stored under that key.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        // Logged at error level under the tag "MoneyActivity", so filter on that tag rather than
        // the class name.
        Log.e("MoneyActivity", "Firebase reg id: " + regId);

    }
}
