/*
 * Runs the home screen. On creation it loads the stored user into the header, puts a dashboard or
 * tab fragment in the container according to the session type, colours the toolbar and status bar
 * from a saved theme, and sets the feature-status icons from session values. Two Volley POST
 * requests refresh the wallet balance and the scrolling notice text: fetchNotifications writes
 * each notice into the local notifications table, and updateNotifications reads that table back
 * into notifyText. A local broadcast receiver, registered in onResume and unregistered in onPause,
 * subscribes to the global topic when registration completes and shows an alert for each push
 * message. Logging out from the menu and a non-success balance reply both clear stored
 * credentials, users and notices, then open SignIn.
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
import android.view.View;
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
import android.support.v7.app.AppCompatActivity;

import com.b2b.rajan.AppController;
import com.b2b.rajan.R;
import android.support.design.widget.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.Fragments.DashBoardFragment;
import com.b2b.rajan.Fragments.TabFragment;
import com.b2b.rajan.helper.SessionManager;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.Model.UserDetails;
import com.b2b.rajan.prefs.ThemePref;
import com.b2b.rajan.Firebase.util.NotificationUtils;

/**
 * Views and helpers are public fields so that the anonymous listeners and the static
 * updateNotifications can reach them. All of them are assigned in onCreate, so every callback that
 * uses them depends on onCreate having run first.
 */
public class HomeScreenActivity extends AppCompatActivity {

    public TextView nameText;
    public TextView mobNoText;
    public TextView retailerText;
    public TextView notifyText;
    public TextView rechargeBalanceText;
    public TextView txnPinStatus;
    public SessionManager session;
    public SQLiteHandler appDatabase;
    public NotificationsSQL notificationDb;
    public ImageView secureLoginImg;
    public ImageView emailVerifyImg;
    public ImageView moneyTransferImg;
    public ImageView paymentGatewayImg;
    public ConstraintLayout toolbar;
    public SQLiteHandler userDb;
    public TextView agencyNameText;

    public String userName;
    public TextView moneyTransferText;

    /**
     * Holds the fragment last placed in containerView. It is null only until the first transaction
     * in onCreate, and that transaction checks for null.
     */
    public Fragment currentFragment;
    public BroadcastReceiver broadcastReceiver;
    public BottomNavigationView bottomNav;
    /**
     * Read by onBackPressed. Within this class it is assigned only in that method.
     */
    public String currentSection;
    public ThemePref themePrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        appDatabase = new SQLiteHandler(getApplicationContext());
        toolbar = (ConstraintLayout)findViewById(R.id.toolbar);
        ConstraintLayout topConstraint = (ConstraintLayout)findViewById(R.id.topConstraint);
        session = new SessionManager(getApplicationContext());
        userDb = new SQLiteHandler(getApplicationContext());
        themePrefs = new ThemePref(getApplicationContext());
        // The username is read once here. Balance refreshes from the icon and from the menu both
        // send this cached value, so a session username changed after creation is not used.
        userName = session.getUsername();
        CardView userCardView = (CardView)findViewById(R.id.user_details_card_view);
        ImageView refreshIcon = (ImageView)findViewById(R.id.refreshIcon);
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The refresh icon re-requests only the balance. The refresh menu item fetches
                // both the balance and the notices.
                fetchBalance(userName);
            }
        });

        secureLoginImg =  (ImageView) findViewById(R.id.securelogin_img);
        agencyNameText = (TextView)findViewById(R.id.agency_name_text);
        moneyTransferImg =  (ImageView) findViewById(R.id.money_transfer_img);
        emailVerifyImg =  (ImageView) findViewById(R.id.email_verify_img);
        paymentGatewayImg =  (ImageView) findViewById(R.id.payment_gateway_img);
        txnPinStatus = (TextView) findViewById(R.id.txn_pin_status);
        moneyTransferText = (TextView)findViewById(R.id.money_transfer);
        TextView secureLoginTextView = (TextView)findViewById(R.id.secure_login);
        secureLoginTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

                bottomNav =  findViewById(R.id.nav_view);
                // Passing null removes the default tint, so the menu icons show their own colours.
                bottomNav.setItemIconTintList(null);

                // The session type that picks the menu is tested again when the fragment is
                // created and on each item selection, so the menu and the content always match.
                if (session.isDashboardUser()) {

                    bottomNav.inflateMenu(R.menu.bottom_nav_menu_dash);
                } else {
                    bottomNav.inflateMenu(R.menu.bottom_nav_menu);
                }


        notifyText = (TextView) findViewById(R.id.notify_text);
        notifyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        rechargeBalanceText = (TextView) findViewById(R.id.rechargeBalanceTextView);
        rechargeBalanceText = (TextView) findViewById(R.id.rechargeBalanceTextView);
        nameText = (TextView) findViewById(R.id.name_text);
        mobNoText = (TextView) findViewById(R.id.mob_no_text);
        retailerText = (TextView) findViewById(R.id.retailer_text);
        Log.d("Reading Name", " from Database");
        // Every row writes to the same views, so the last user returned sets the header. With no
        // rows, the header keeps its layout text. nameText receives getUsername and mobNoText
        // receives getName.
        List < UserDetails > user = userDb.getAllUsers();
        for (UserDetails cn: user) {
            nameText.setText(cn.getUsername());
            agencyNameText.setText(session.pref.getString("agency", ""));
            mobNoText.setText(cn.getName());
            retailerText.setText(R.string.retailer_text);
        }

        // notificationDb must be created before fetchNotifications, which clears the table through
        // it at once.
        notificationDb = new NotificationsSQL(getApplicationContext());

        fetchNotifications();
        // Selecting the text view lets a TextView with marquee ellipsizing scroll its text.
        notifyText.setSelected(true);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The field starts null on each new activity instance, so this branch runs on every
        // creation. On a recreated activity, replace swaps out any fragment the manager restored.
        if (this.currentFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragment;
            if (this.session.isDashboardUser()) {
                fragment = new DashBoardFragment();
            } else {
                fragment = new TabFragment();
            }

            this.currentFragment = fragment;
            ft.replace(R.id.containerView, fragment);
            ft.commit();

        }
        this.bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The selected item's id is never read. Any item builds a fresh fragment
                        // of the session-determined type and replaces the container. Returning
                        // true marks the item as selected.
                        final FragmentTransaction ft = fragmentManager.beginTransaction();
                        Fragment fragment;
                        if (session.isDashboardUser()) {
                            fragment = new DashBoardFragment();
                        } else {
                            fragment = new TabFragment();
                        }
                        // Insert the fragment by replacing any existing fragment
                        HomeScreenActivity.this.currentFragment = fragment;
                        ft.replace(R.id.containerView, fragment);
                        ft.commit();
                        return true;
                    }
                });

        // One receiver serves both intent filters registered in onResume and branches on the
        // action string.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    // Logs the stored id again after registration completes, as well as at
                    // startup.
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);

                     // A push without a title extra gets the fallback title "Notification".
                     if(title == null){
                         builder.setTitle("Notification");
                     }else{
                         builder.setTitle(title);
                     }

                    builder.setMessage(message);
                    // Because the dialog is not cancelable, back presses and outside touches do
                    // not close it. Only the Okay button, whose listener does nothing beyond the
                    // default dismiss, closes it.
                    builder.setCancelable(false);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };

                    // Set the alert dialog positive button click listener
                    builder.setPositiveButton("Okay", dialogClickListener);
                    // The receiver is registered only between onResume and onPause, so these
                    // alerts appear only while this screen is in the foreground.
                    builder.show();

                }
            }
        };

        displayFirebaseRegId();
        fetchBalance(this.userName);
        // The saved flag is compared as the string "true" with the literal first, so a missing
        // value simply counts as disabled.
        String themeEnabled = themePrefs.getIsThemeChanged();
        String theme = themePrefs.getThemeName();

        if ("true".equals(themeEnabled)) {

            Resources res = getResources();

            // Retrieve the values
            TypedArray customColor = null;
            // The theme name is lowercased, so "Blue" and "BLUE" pick the same array. A name
            // outside these eleven cases leaves customColor null, and the default colours stay.
            switch (theme.toLowerCase()) {
                case "blue":
                    customColor = res.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    customColor = res.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    customColor = res.obtainTypedArray(R.array.dark);
                    break;
                case "lime":
                    customColor = res.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    customColor = res.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    customColor = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    customColor = res.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    customColor = res.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    customColor = res.obtainTypedArray(R.array.green);
                    break;
                case "light":
                    customColor = res.obtainTypedArray(R.array.light);
                    break;
                case "grey":
                    customColor = res.obtainTypedArray(R.array.grey);
                    break;

            }

            // Get the values from the TypedArray
            if (customColor != null) {
                // Each theme array holds colour strings. Index 0 colours the toolbar and the
                // notice bar, index 2 colours the status bar, and index 1 is not read here.
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                String primaryColor = customColor.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(primaryColor));
                notifyText.setBackgroundColor(Color.parseColor(primaryColor));
                int tertiaryColor = Color.parseColor(customColor.getString(2));


                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect. The typed array is recycled only on this path, after its last read.
                Window window = getWindow();

// let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
                window.setStatusBarColor(tertiaryColor);
                // Recycle the typed array

                customColor.recycle();
            }

        }

        // A missing key reads as "" and shows the off icon. Secure login, email verification and
        // money transfer count as on when the value is "1". The payment gateway counts as on only
        // when the value is "Enable".
        if (session.pref.getString("is_secure_login", "").equals("1")) {
            secureLoginImg.setImageResource(R.drawable.on);
        } else {
            secureLoginImg.setImageResource(R.drawable.off);
        }

        if (session.getEmailVerifyStatus().equals("1")) {
            emailVerifyImg.setImageResource(R.drawable.on);
        }
        else {
            emailVerifyImg.setImageResource(R.drawable.off);
        }

        Log.d("HomeScreenActivity", "onCreate: money : "+ session.getMoneyTransferStatus());

        if (session.getMoneyTransferStatus().equals("1")) {
            moneyTransferImg.setImageResource(R.drawable.on);
        }
        else {
            moneyTransferImg.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }
        if (session.getPaymentGatewayStatus().equals("Enable")) {
            paymentGatewayImg.setImageResource(R.drawable.on);
        } else {
            paymentGatewayImg.setImageResource(R.drawable.off);
        }

        txnPinStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        moneyTransferText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

    }
    /**
     * The first back press sets this to true, and a Runnable posted 2000 ms later resets it.
     * Example: presses at 0 s and 1.5 s exit the app. Presses at 0 s and 2.5 s show the toast
     * twice.
     */
    public boolean backPressedOnce = false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.logOutBtn) {
            ProgressDialog progressDialog = new ProgressDialog(HomeScreenActivity.this);

            progressDialog.setMessage("Logging out...");

            // Logout clears the login flag, blanks the three stored credential keys (committing
            // each one separately) and marks the session inactive. It then deletes the stored
            // users and notices, so the next login starts with empty tables.
            session.setLogin(false);
            session.editor.putString("SPASSWORD", "");
            session.editor.commit();
            session.editor.putString("SUSERNAME", "");
            session.editor.commit();
            session.editor.putString("SUSERNAME_NEW", "");
            session.editor.commit();
            session.setSessionActive(false);
            userDb.deleteUsers();
            notificationDb.deleteAll();
            // SignIn is started before finish, so this screen is not left under the login screen.
            Intent loginIntent = new Intent(getApplicationContext(), SignIn.class);
            startActivity(loginIntent);
            finish();
            return true;

        } else if (id == R.id.refreshBtn) {
            // The two requests are independent and their replies may arrive in either order.
            fetchBalance(this.userName);
            fetchNotifications();
            return true;
        } else {

            // Any other item, including the home or up item, also refetches notices before the
            // default handling runs.
            fetchNotifications();
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed()
    {
        Log.d("HomeScreenActivity", "click");
        if (this.currentSection != null && this.currentSection.equals("Utility")) {
            // leaving the utility section resets it to recharge and is not handled further
            this.currentSection = "Recharge";
            throw new NullPointerException();
        }
        // check if back button was pressed twice
        if (backPressedOnce)
        {
            // finishAffinity closes this activity and every activity below it with the same
            // affinity. System.exit then ends the process, so no later line runs.
            this.finishAffinity();
            System.exit(0);
        }

        // if the back button wasn't pressed twice, show a toast
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

        // now, we need to wait for 2 seconds to see
        // if back button is pressed twice or not

        // post delay is a method used to wait for given milliseconds
        // when the time is out, it runs on runnable
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // after two seconds, we will change the value of backpressed to false
                // which means that back button wasn't pressed twice
                backPressedOnce = false;
                Log.d("HomeScreenActivity", "twice:"+ backPressedOnce);
            }
        }, 2000);

        // but if back button was pressed in less
        // than 2 seconds, we need to set the boolean to true
        backPressedOnce = true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with both registrations in onResume, so no
        // alert is built for a paused activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // LocalBroadcastManager delivers only broadcasts sent inside this process. The same
        // receiver is registered once per action.
        super.onResume();
        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
    }


    // Logs the Firebase reg id stored in shared preferences
    public final void displayFirebaseRegId() {
        // regId logs as null until something stores it under "ah_firebase".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("HomeScreenActivity", "Firebase reg id: " + regId);
    }

    /**
     * The table is cleared before the request is sent, so the notices shown afterwards come only
     * from the server reply. On a "success" status the method clears the table again, inserts each
     * message string and calls updateNotifications. Any other status, or a JSONException, leaves
     * the table empty and notifyText unchanged. A network failure shows the Volley error message
     * in a long toast.
     */
    public final void fetchNotifications() {
            notificationDb.deleteAll();
            Log.d("Update", "Notifications");
            Response.Listener<String> notificationsListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("Notifications", "Response");
                    try {
                        // Creating JSON Object
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {
                            // Clearing again here stops overlapping requests, such as the one from
                            // onCreate and one from the refresh menu, from both appending their
                            // lists. Volley delivers replies one at a time on the main thread.
                            notificationDb.deleteAll();
                            JSONArray msgArray = (JSONArray) jsonObject.get("message");

                            for (int i = 0; i < msgArray.length(); i++) {
                                // Each element of the message array must be a JSON string for this
                                // cast to work.
                                String message = (String) msgArray.get(i);

                                // A writable database is opened and closed once per message, so
                                // every row is written before the loop moves to the next one.
                                SQLiteDatabase db = notificationDb.getWritableDatabase();

                                ContentValues values = new ContentValues();
                                values.put("notifications", message);
                                values.put("created_at", "sample");

                                // Inserting Row
                                int noti_id = Integer.parseInt(String.valueOf(db.insert("notifications", null, values)));
                                db.close();

                                // SQLiteDatabase.insert returns the new row id, or -1 if the
                                // insert failed, and that value is what gets logged.
                                Log.d(NotificationsSQL.TAG, "New SMS inserted into sqlite: " + noti_id);
                            }
                            // Runs only after every row has been inserted, so the text is built
                            // from the complete list.
                            updateNotifications(HomeScreenActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            };

            StringRequest notificationsRequest = new StringRequest(Request.Method.POST,
                    URLS.newsNotifLink, notificationsListener, errorListener) {

                @Override
                public Map < String, String > getParams() {

                    // Volley calls getParams when it sends the request, so the session token,
                    // version code and mobile are read at send time, not when fetchNotifications
                    // was called.
                    Map < String, String > params = new HashMap < String, String > ();
                    params.put("username", "");
                    params.put("token", session.getToken());
                    params.put("version_code", session.getVersionCode());
                    params.put("app_token", getResources().getString(R.string.def_token));
                    params.put("user_mob", session.getUserMobile());
                    return params;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(notificationsRequest, "req_notifications");
    }
    /**
     * Walks every stored notice and overwrites notifyText each time, so the last non-null message,
     * in the order getAllNotificationDetails returns them, is the one shown. Each "<br>" is
     * removed without a replacement, so "Offer<br>today" becomes "Offertoday". Null messages are
     * skipped, and an empty table leaves the text unchanged.
     */
    public static void updateNotifications(HomeScreenActivity activity) {

        Log.d("Update", "Notifications");
        ArrayList < NotificationModel > notifications = activity.notificationDb.getAllNotificationDetails();
        for(NotificationModel notification : notifications ) {
            if (notification.getNotificationMsg() != null) {
                activity.notifyText.setText(notification.getNotificationMsg().replace("<br>", ""));
            }
        }
    }
    /**
     * Posts the username together with the session token. On "success" the message string is the
     * balance: it is saved to the session and shown after a currency sign. Any other status is
     * treated as an expired session, which gets a toast, clears the stored credentials, users and
     * notices, and opens SignIn. A network error shows only a short toast and leaves the shown
     * balance as it was.
     */
    public final void fetchBalance(final String username) {
        Log.d("Get", "balance Homeactivity");
        Response.Listener<String> balanceListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("updateBalance", response);
                try {
                    // Creating JSON Object
                    JSONObject jsonObject = new JSONObject(response);
                    String flag = jsonObject.getString("status");
                    Log.d("Status :", flag);
                    if (flag.equals("success")) {
                        String balance = jsonObject.getString("message");
                        Log.d("Balance :", balance);
                        session.setBalance(balance);
                        rechargeBalanceText.setText("\u20b9"+balance);

                    } else{
                        Toast.makeText(HomeScreenActivity.this, "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();

                        ProgressDialog progressDialog = new ProgressDialog(getApplicationContext());

                        progressDialog.setMessage("Logging out...");

                        session.setLogin(false);
                        session.editor.putString("SPASSWORD", "");
                        session.editor.commit();
                        session.editor.putString("SUSERNAME", "");
                        session.editor.commit();
                        session.editor.putString("SUSERNAME_NEW", "");
                        session.editor.commit();
                        session.setSessionActive(false);
                        userDb.deleteUsers();
                        notificationDb.deleteAll();
                        Intent loginIntent = new Intent(getApplicationContext(), SignIn.class);
                        // finish only marks this activity to close, so the startActivity call that
                        // follows still opens SignIn.
                        finish();
                        startActivity(loginIntent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();
            }
        };

        StringRequest balanceRequest = new StringRequest(Request.Method.POST,
                URLS.userWalletBalLink, balanceListener, errorListener) {

            @Override
            public Map < String, String > getParams() {

                Map < String, String > params = new HashMap < String, String > ();
                // The username comes from the final parameter captured when the request was built,
                // while the other fields are read from the session when Volley sends the request.
                params.put("user_name", username);
                params.put("token", session.getToken());
                params.put("version_code", session.getVersionCode());
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", session.getUserMobile());
                Log.d("HomeScreenActivity", "getParams: getBalance " + params.keySet());
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(balanceRequest, "req_balance");
    }
}
