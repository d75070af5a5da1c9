/*
 * Runs the main home screen for a signed-in user. It fills the header from the local user table
 * and session preferences, puts a start fragment into containerView and hands bottom-navigation
 * taps to HomeNavigationListener. It fetches the wallet balance and a news ticker from the server
 * over Volley, and applies an optional colour theme. Notification text goes from
 * fetchNotifications into the SQLite notifications table, then through showNotifications into the
 * scrolling notifyText. Every other method uses sessionManager, userDb and notificationDb, so
 * onCreate must set them up first. The broadcast receiver built in onCreate is only registered
 * between onResume and onPause.
 */
package com.b2b.rajan.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.b2b.rajan.AppController;
import com.b2b.rajan.R;
import android.support.design.widget.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.helper.SQLiteHandler;

import android.support.v7.app.AppCompatActivity;

import com.b2b.rajan.Fragments.DashBoardFragment;
import com.b2b.rajan.Fragments.SuTabFragment;

import java.util.HashMap;
import java.util.Map;

import listeners.HomeClickListener;
import listeners.HomeNavigationListener;
import listeners.NotificationClickListener;
import listeners.SecureLoginClickListener;
import listeners.TxnPinClickListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.Model.UserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.b2b.rajan.helper.SessionManager;

import com.b2b.rajan.prefs.ThemePref;

import com.b2b.rajan.Firebase.util.NotificationUtils;

/**
 * Most fields are public and filled once in onCreate, so the static showNotifications and the
 * listener classes that receive this activity can reach them.
 */
public class SuHomeScreenActivity extends AppCompatActivity {

    public TextView mobNoText;
    public ConstraintLayout toolbarLayout;
    public SessionManager sessionManager;
    public SQLiteHandler userDb;
    public SQLiteHandler tokenDb;
    public ThemePref themePrefs;
    public TextView retailerText;
    public TextView nameText;
    public TextView agencyNameText;
    public TextView rechargeBalanceText;
    public TextView txnPinStatusText, moneyTransferText;
    public ImageView secureLoginImg, emailVerifyImg, moneyTransferImg, paymentGatewayImg;
    public String userName;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later, which gives the
     * double-press-to-exit window.
     */
    public boolean backPressedOnce;
    /**
     * Holds the fragment onCreate placed in containerView.
     */
    public Fragment currentFragment;
    public BottomNavigationView bottomNav;
    public BroadcastReceiver notificationReceiver;
    public String lastSection;
    public TextView notifyText;
    public NotificationsSQL notificationDb;

    /**
     * Each stored notification with a non-null message overwrites the ticker, so the last one
     * returned by getAllNotificationDetails is the one shown. For example, rows "Offer<br>today"
     * then "Server down" leave "Server down" visible. Any "<br>" is removed because the TextView
     * shows plain text. If the table is empty, the ticker keeps its old text.
     */
    public static void showNotifications(SuHomeScreenActivity activity) {
        Log.d("Update", "Notifications");
        for (NotificationModel n : activity.notificationDb.getAllNotificationDetails()) {
            if (n.getNotificationMsg() != null) {
                activity.notifyText.setText(n.getNotificationMsg().replace("<br>", ""));
            }
        }
    }

    /**
     * Reads the Firebase registration id kept in the private "ah_firebase" preferences; it logs
     * null when none has been stored yet.
     */
    public final void logRegId() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = sharedPreferences.getString("regId", null);
        Log.e("SuHomeScreenActivity", "Firebase reg id: " + regId);
    }

    /**
     * Builds the whole screen in a fixed order: session and database helpers, view lookups, header
     * text, the notification fetch, the start fragment, the receiver object, the balance fetch,
     * the theme colours, then the feature status icons.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.su_activity_home_screen);

        tokenDb=new SQLiteHandler(getApplicationContext());
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.topConstraint);
        sessionManager = new SessionManager(getApplicationContext());
        // Records in the session that the home screen has been opened.
        sessionManager.setHomeScreenOpened(true);
        userDb = new SQLiteHandler(getApplicationContext());
        themePrefs = new ThemePref(getApplicationContext());
        userName = sessionManager.getUsername();
        CardView cardView = (CardView) findViewById(R.id.user_details_card_view);
        ((ImageView) findViewById(R.id.refreshIcon)).setOnClickListener(new HomeClickListener(this, 0));
        secureLoginImg = (ImageView) findViewById(R.id.securelogin_img);
        agencyNameText = (TextView) findViewById(R.id.agency_name_text);
        moneyTransferImg = (ImageView) findViewById(R.id.money_transfer_img);
        emailVerifyImg = (ImageView) findViewById(R.id.email_verify_img);
        paymentGatewayImg = (ImageView) findViewById(R.id.payment_gateway_img);
        txnPinStatusText = (TextView) findViewById(R.id.txn_pin_status);
        moneyTransferText = (TextView) findViewById(R.id.money_transfer);
        ((TextView) findViewById(R.id.secure_login)).setOnClickListener(new SecureLoginClickListener());
        bottomNav = (BottomNavigationView) findViewById(R.id.nav_view);
        bottomNav.setItemIconTintList(null);
        // The menu must be inflated before HomeNavigationListener is attached below, and dashboard
        // users get a different item set.
        bottomNav.inflateMenu(sessionManager.isDashboardUser() ? R.menu.bottom_nav_menu_dash : R.menu.bottom_nav_menu);
        notifyText = (TextView) findViewById(R.id.notify_text);
        notifyText.setOnClickListener(new NotificationClickListener());
        rechargeBalanceText = (TextView) findViewById(R.id.rechargeBalanceTextView);
        rechargeBalanceText = (TextView) findViewById(R.id.rechargeBalanceTextView);
        nameText = (TextView) findViewById(R.id.name_text);
        mobNoText = (TextView) findViewById(R.id.mob_no_text);
        retailerText = (TextView) findViewById(R.id.retailer_text);
        Log.d("Reading Name", " from Database");
        // The loop runs once per stored user row, so the last row's values win; with no rows, the
        // header keeps the layout's default text.
        for (UserDetails ud : userDb.getAllUsers()) {
            nameText.setText(ud.getUsername());
            agencyNameText.setText(sessionManager.pref.getString("agency", ""));
            mobNoText.setText(ud.getName());
            retailerText.setText(R.string.retailer_text);
        }
        notificationDb = new NotificationsSQL(getApplicationContext());
        // notificationDb must exist before this call, because fetchNotifications clears it right
        // away and fills it again in the response.
        fetchNotifications();
        notifyText.setSelected(true);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Dashboard users start on DashBoardFragment and everyone else on SuTabFragment.
        if (currentFragment == null) {
            // The transaction uses replace rather than add, so anything already in containerView
            // is removed before the chosen fragment goes in.
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            Fragment fragment;
            if (sessionManager.isDashboardUser()) {
                fragment = new DashBoardFragment();
            } else {
                fragment = new SuTabFragment();
            }
            currentFragment = fragment;
            transaction.replace(R.id.containerView, currentFragment);
            transaction.commit();
        }
        // The listener gets the same support FragmentManager, so its fragment swaps happen in the
        // same containerView.
        bottomNav.setOnNavigationItemSelectedListener(new HomeNavigationListener(this, supportFragmentManager));
        // The receiver is only built here; it handles nothing until onResume registers it for the
        // two actions it checks below.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Once Firebase registration finishes, the device joins the "global" topic and the
                // stored registration id is logged.
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    SuHomeScreenActivity.this.logRegId();
                    return;
                }
                // A push received while this screen is in front is shown as a dialog, with
                // "Notification" as the title when the sender gave none.
                if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    AlertDialog.Builder builder = new AlertDialog.Builder(SuHomeScreenActivity.this);
                    if (title == null) {
                        builder.setTitle("Notification");
                    } else {
                        builder.setTitle(title);
                    }
                    builder.setMessage(message);
                    // The dialog cannot be dismissed with back or an outside tap; only "Okay"
                    // closes it, because a positive button dismisses the dialog after its empty
                    // handler runs.
                    builder.setCancelable(false);
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    };
                    builder.setPositiveButton("Okay", okListener);
                    builder.show();
                }
            }
        };
        // The balance is requested for the username read from the session earlier in onCreate.
        logRegId();
        fetchBalance(userName);
        String themeEnabled = themePrefs.getIsThemeChanged();
        String theme = themePrefs.getThemeName();
        // The theme preference is stored as text, so only the exact string "true" turns theming
        // on. The theme name must then be non-null, because it is lower-cased.
        if ("true".equals(themeEnabled)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            // Each known name picks a colour array resource, and matching is case-insensitive, so
            // "Green" and "GREEN" both pick R.array.green. An unknown name leaves typedArray null
            // and keeps the layout's colours.
            switch (theme.toLowerCase()) {
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
            }
            if (typedArray != null) {
                // Index 0 holds the primary colour, used for the toolbar and the ticker.
                // Color.parseColor throws IllegalArgumentException unless the string is a colour
                // such as "#RRGGBB".
                String primaryColor = typedArray.getString(0);
                toolbarLayout.setBackgroundColor(Color.parseColor(primaryColor));
                notifyText.setBackgroundColor(Color.parseColor(primaryColor));
                // Index 2 holds the status bar colour; index 1 is not read here.
                int statusBarColor = Color.parseColor(typedArray.getString(2));
                Window window = getWindow();
                // Without this flag the window does not draw the system bar background, and
                // setStatusBarColor would have no visible effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
                // TypedArray is a pooled object, so it is recycled once both colours have been
                // read.
                typedArray.recycle();
            }
        }

        // Each status icon shows "on" only for an exact, case-sensitive match: "1" for secure
        // login, email verification and money transfer, and "Enable" for the payment gateway. A
        // missing "is_secure_login" preference defaults to "" and so shows "off".
        if (sessionManager.pref.getString("is_secure_login", "").equals("1")) {
            secureLoginImg.setImageResource(R.drawable.on);
        } else {
            secureLoginImg.setImageResource(R.drawable.off);
        }

        if (sessionManager.getEmailVerifyStatus().equals("1")) {
            emailVerifyImg.setImageResource(R.drawable.on);
        } else {
            emailVerifyImg.setImageResource(R.drawable.off);
        }
        Log.d("SuHomeScreenActivity", "onCreate: money : " + sessionManager.getMoneyTransferStatus());
        if (sessionManager.getMoneyTransferStatus().equals("1")) {
            moneyTransferImg.setImageResource(R.drawable.on);
        } else {
            moneyTransferImg.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }

        if (sessionManager.getPaymentGatewayStatus().equals("Enable")) {
            paymentGatewayImg.setImageResource(R.drawable.on);
        } else {
            paymentGatewayImg.setImageResource(R.drawable.off);
        }
        txnPinStatusText.setOnClickListener(new TxnPinClickListener());
        moneyTransferText.setOnClickListener(new HomeClickListener(this, 1));
    }

    /**
     * Handles the menu inflated from menu_new: logout, refresh, or any other item, which also
     * refetches notifications before the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Logout clears the login flag and the three stored credential keys, committing after each
        // write. It then marks the session inactive and deletes the cached users and notifications
        // before opening SignIn. finish() removes this screen, so back from SignIn does not return
        // here.
        if (itemId == R.id.logOutBtn) {
            new ProgressDialog(this).setMessage("Logging out...");
            sessionManager.setLogin(false);
            sessionManager.editor.putString("SPASSWORD", "");
            sessionManager.editor.commit();
            sessionManager.editor.putString("SUSERNAME", "");
            sessionManager.editor.commit();
            sessionManager.editor.putString("SUSERNAME_NEW", "");
            sessionManager.editor.commit();
            sessionManager.setSessionActive(false);
            userDb.deleteUsers();
            notificationDb.deleteAll();
            Intent intent = new Intent(getApplicationContext(), SignIn.class);
            startActivity(intent);
            finish();
            return true;
        } else if (itemId == R.id.refreshBtn) {
            fetchBalance(userName);
            fetchNotifications();
            return true;
        } else {
            fetchNotifications();
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Exit needs two back presses within 2000 ms: the first shows a toast and sets
     * backPressedOnce, and the second closes every activity in the task and ends the process.
     */
    @Override
    public void onBackPressed() {
        Log.d("SuHomeScreenActivity", "click");
        if (lastSection != null && lastSection.equals("Utility")) {
            lastSection = "Recharge";
            throw new NullPointerException();
        }
        // System.exit(0) ends the process, so the toast and timer below never run on the second
        // press.
        if (backPressedOnce) {
            finishAffinity();
            System.exit(0);
        }
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        // A no-argument Handler posts to the calling thread's looper, which is the main thread
        // here, so the flag is reset on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SuHomeScreenActivity.this.backPressedOnce = false;
                Log.d("SuHomeScreenActivity", "twice:" + SuHomeScreenActivity.this.backPressedOnce);
            }
        }, 2000);
        backPressedOnce = true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public void onPause() {
        // Unregistering removes the receiver from both action filters, so no dialogs can open
        // while the screen is in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.notificationReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered twice with separate filters, and onReceive tells the two
        // actions apart by name.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.notificationReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.notificationReceiver, new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    /**
     * Posts to URLS.newsNotifLink and, on a "success" status, rewrites the notifications table
     * from the "message" array and refreshes the ticker.
     */
    public final void fetchNotifications() {
        // The local table is emptied before the request goes out, so after a network error or a
        // non-success status it stays empty until a later fetch succeeds.
        notificationDb.deleteAll();
        Log.d("Update", "Notifications");
        StringRequest notificationsRequest = new StringRequest(Request.Method.POST, URLS.newsNotifLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Notifications", "Response");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status, or a body that is not JSON, leaves the table and the
                    // ticker untouched; a JSONException is only printed.
                    if (jsonObject.getString("status").equals("success")) {
                        notificationDb.deleteAll();
                        JSONArray jsonArray = (JSONArray) jsonObject.get("message");
                        // Each array element is stored as one row. The writable database is opened
                        // and closed for each insert, so n messages open the database n times.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String message = (String) jsonArray.get(i);
                            SQLiteDatabase writableDatabase = notificationDb.getWritableDatabase();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("notifications", message);
                            contentValues.put("created_at", "sample");
                            // insert returns the new row id as a long, or -1 on failure; it is
                            // only logged here.
                            int rowId = Integer.parseInt(String.valueOf(writableDatabase.insert("notifications", null, contentValues)));
                            writableDatabase.close();
                            Log.d(NotificationsSQL.TAG, "New SMS inserted into sqlite: " + rowId);
                        }
                        // The ticker is redrawn only after all rows are written, so it shows the
                        // last message of this response.
                        showNotifications(SuHomeScreenActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request shows Volley's error message as a long toast; no retry is made.
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // This request sends an empty username and relies on the session token, app token
                // and user mobile number to identify the caller.
                params.put("username", "");
                params.put("token", sessionManager.getToken());
                params.put("version_code", sessionManager.getVersionCode());
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", sessionManager.getUserMobile());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(notificationsRequest, "req_notifications");
    }

    /**
     * Posts the given username with the session credentials to URLS.userWalletBalLink. A success
     * stores and shows the balance; any other status is treated as an expired session and logs the
     * user out.
     */
    public final void fetchBalance(final String username) {
        Log.d("Get", "balance Homeactivity");
        StringRequest balanceRequest = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("updateBalance", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    // A "success" status makes "message" the balance string, which is saved in the
                    // session and shown after the rupee sign, so "250.00" shows as "₹250.00".
                    if (status.equals("success")) {
                        String balance = jsonObject.getString("message");
                        Log.d("Balance :", balance);
                        sessionManager.setBalance(balance);
                        rechargeBalanceText.setText("\u20b9" + balance);
                        return;
                    }
                    // Every non-success status runs the same logout steps as the menu's logout
                    // item. A JSON parse error is only printed and does not log the user out.
                    Toast.makeText(SuHomeScreenActivity.this, "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    new ProgressDialog(getApplicationContext()).setMessage("Logging out...");
                    sessionManager.setLogin(false);
                    sessionManager.editor.putString("SPASSWORD", "");
                    sessionManager.editor.commit();
                    sessionManager.editor.putString("SUSERNAME", "");
                    sessionManager.editor.commit();
                    sessionManager.editor.putString("SUSERNAME_NEW", "");
                    sessionManager.editor.commit();
                    sessionManager.setSessionActive(false);
                    userDb.deleteUsers();
                    notificationDb.deleteAll();
                    Intent intent = new Intent(getApplicationContext(), SignIn.class);
                    finish();
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows a short toast and keeps the session, unlike a
                // non-success reply.
                Toast.makeText(getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                // Both callers pass the userName read from the session in onCreate.
                hashMap.put("user_name", username);
                hashMap.put("token", sessionManager.getToken());
                hashMap.put("version_code", sessionManager.getVersionCode());
                hashMap.put("app_token", getResources().getString(R.string.def_token));
                hashMap.put("user_mob", sessionManager.getUserMobile());
                // The parameters carry the session and app tokens, so only the call itself is logged.
                Log.d("SuHomeScreenActivity", "getParams: getBalance");
                return hashMap;
            }
        };
        AppController.getInstance().addToRequestQueue(balanceRequest, "req_balance");
    }


}
