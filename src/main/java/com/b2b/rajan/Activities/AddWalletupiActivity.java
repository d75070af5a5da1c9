/*
 * Hosts the UPI wallet top-up screen. It places AddWalletUpiFragment in the container, runs
 * UpiActivityTask, applies the saved theme colors and shows pushed notifications as dialogs while
 * the screen is resumed. It makes no network calls of its own. The one payment step here is
 * onActivityResult: a result for request code 100 with RESULT_OK switches the fragment to its
 * second tab. Logout clears the sessions and returns to SignIn.
 */
package com.b2b.rajan.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b2b.rajan.R;
import com.google.firebase.messaging.FirebaseMessaging;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import fragments.AddWalletUpiFragment;
import helpers.OkayClickListener;
import helpers.UpiActivityTask;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import net.grandcentrix.tray.AppPreferences;
import com.b2b.rajan.helper.SessionManager;
import com.b2b.rajan.prefs.ThemePref;

public class AddWalletupiActivity extends AppCompatActivity {
    public TextView rechargeBalanceText;
    public FragmentManager fragmentManager;
    public ThemePref themePrefs;
    public AppPreferences preferences;
    public SessionManager session;
    /**
     * A second SessionManager on the same application context. Logout clears through this one,
     * while session is only marked logged out.
     */
    public SessionManager paymentSession;
    public String userName;
    public AppPreferences dataStore;
    public Toolbar toolbar;
    public BroadcastReceiver receiver;
    public TextView notifyText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_walletupi);
        rechargeBalanceText = findViewById(R.id.rechargeBalanceTextView);
        fragmentManager = getSupportFragmentManager();
        themePrefs = new ThemePref(getApplicationContext());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Runs on every onCreate, so a recreated activity gets a fresh AddWalletUpiFragment in
        // containerView.
        fragmentTransaction.replace(R.id.containerView, new AddWalletUpiFragment());
        fragmentTransaction.commit();
        preferences = new AppPreferences(
                                  getApplicationContext());
        notifyText = findViewById(R.id.notifyID);
        // A TextView only runs a marquee while it is selected, so this starts the scroll if the
        // layout asks for marquee.
        notifyText.setSelected(true);
        session = new SessionManager(getApplicationContext());
        paymentSession = new SessionManager(getApplicationContext());
        userName = session.getUsername();
        dataStore = new AppPreferences(getApplicationContext());
        // onCreate runs on the UI thread, so runOnUiThread executes UpiActivityTask at once
        // instead of queuing it.
        runOnUiThread(new UpiActivityTask(this,0));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Registered for both actions in onResume and removed in onPause, so broadcasts sent while
        // the screen is in the background never reach it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On registrationComplete the device joins the "global" topic and the stored
                // registration id is logged again.
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    logRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddWalletupiActivity.this);
                    if (title == null) {
                        builder.setTitle("Notification");
                    } else {
                        builder.setTitle(title);
                    }
                    builder.setMessage(message);
                    // The dialog is not cancelable, so it closes only through the Okay button,
                    // which dismisses it on its own and then calls the shared OkayClickListener.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Okay", OkayClickListener.INSTANCE);
                    builder.show();
                }
            }
        };
        // Theming needs the exact string "true", and an unknown theme name leaves colorsAsColors
        // null so the layout colors stay. Keep this switch in step with AddWalletActivity.
        String themeChanged = themePrefs.getIsThemeChanged();
        String themeName = themePrefs.getThemeName();
        if ("true".equals(themeChanged)) {
            Resources resources = getResources();
            TypedArray colorsAsColors = null;
            // themeName must be non-null once the flag is "true". Example: "Purple" becomes
            // "purple" and loads R.array.purple.
            switch (themeName.toLowerCase())
            {
                case "orange":
                    colorsAsColors =
            resources.obtainTypedArray(R.array.orange);
                    break;
                case "light":
                    colorsAsColors = resources.obtainTypedArray(R.array.light);
                    break;
                case "pink":
                    colorsAsColors = resources.obtainTypedArray(R.array.pink);
                    break;
                case "dark":
                    colorsAsColors = resources.obtainTypedArray(R.array.dark);
                    break;
                case "purple":
                    colorsAsColors =
            resources.obtainTypedArray(R.array.purple);
                    break;
                case "green":
                    colorsAsColors = resources.obtainTypedArray(R.array.green);
                    break;
                case "blue":
                    colorsAsColors = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    colorsAsColors = resources.obtainTypedArray(R.array.brown);
                    break;
                case "red":
                    colorsAsColors = resources.obtainTypedArray(R.array.red);
                    break;
                case "grey":
                    colorsAsColors = resources.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    colorsAsColors = resources.obtainTypedArray(R.array.lime);
                    break;
            }
            if (colorsAsColors != null) {
                String argb = colorsAsColors.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(argb));
                notifyText.setBackgroundColor(Color.parseColor(argb));
                // Entry 0 colors the toolbar and the notice strip, and entry 2 colors the status
                // bar. Each entry must parse with Color.parseColor or it throws.
                int darkColor = Color.parseColor(colorsAsColors.getString(2));
                Window window = getWindow();
                // The status bar color set next takes effect only while the window draws the
                // system bar backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(darkColor);
                // Releases the typed array, which must not be read after this.
                colorsAsColors.recycle();
            }
        }
        logRegId();
        getIntent();
    }
    /**
     * Mode 0 is Context.MODE_PRIVATE. The method logs null when no "regId" was saved in
     * "ah_firebase".
     */
    public final void logRegId() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(
                        "ah_firebase", 0);
        String regId = pref.getString("regId",
                null);
        Log.d("MoneyActivity", "Firebase reg id: " + regId);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered twice, one action per filter. The single
        // unregisterReceiver in onPause drops both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(
        receiver,
        new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));
        // Runs on every resume, not only the first one.
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logOutBtn) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Logging out...");
            // Marks the user logged out and clears the payment session before SignIn opens. finish
            // removes this screen so Back does not return to it.
            session.setLogin(false);
            paymentSession.clear();
            startActivity(new Intent(getApplicationContext(), SignIn.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        // Unregisters before the superclass pause, undoing the registration done in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MainActivity", "request code "+requestCode + " resultcode " +
                resultCode);
        // Only request code 100 with RESULT_OK moves the fragment's static tabs to index 1. Any
        // other code or result only gets logged, and tabs must exist when this runs.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Log.d("MoneyActivity", "onActivityResult: google_pay");
                AddWalletUpiFragment.tabs.getTabAt(1).select();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
