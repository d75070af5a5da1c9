/*
 * Shows an EBTabFragment inside a navigation drawer and fills the drawer header from the user rows
 * stored in SQLite. After a network probe succeeds, it loads the wallet balance from the server,
 * the stored notification text and the zone check. onCreate sets things up in order: views and
 * fragment, header text, the network check, drawer menu, toolbar toggle, the broadcast receiver
 * and then the saved theme colours. The receiver is registered in onResume and removed in onPause,
 * so "registrationComplete" and "pushNotification" broadcasts only reach it while the screen is in
 * the foreground. Logging out from the options menu clears the stored users and opens SignIn.
 */
package com.b2b.rajan.Activities;

import android.app.ProgressDialog;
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
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.b2b.rajan.Fragments.EBTabFragment;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.Model.UserDetails;
import com.b2b.rajan.OfflineMode.OfflineActivity;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.EbZoneSQL;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EBActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    TextView navigationName,userTypeNav,mobno,notifications,balanceText,moneybaltoolbar;
    /**
     * Found in the drawer header, not in the toolbar; updateBalance writes "Recharge Balance : ₹"
     * plus the amount into it.
     */
    TextView balanceToolbar;
    PrefManager prefManager;
    NotificationsSQL notificationsSQL;
    SQLiteHandler sqLiteHandler;
    /**
     * Username read from PrefManager in onCreate and posted as user_name by updateBalance.
     */
    String shaname;
    EbZoneSQL ebZoneSQL;
    private Toolbar toolbar;
    private ThemePref themePref;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private static final String TAG = ReportActivity.class.getSimpleName();
    /**
     * Built in onCreate and registered in onResume, so it already exists by the time the first
     * registration happens.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eb);

        balanceText = (TextView)findViewById(R.id.rechargeBalanceTextView);


        themePref = new ThemePref(getApplicationContext());


        fragmentManager = getSupportFragmentManager();
        // This transaction is committed once, a few lines below, when EBTabFragment replaces
        // whatever is in containerView; a committed transaction cannot be reused.
        fragmentTransaction = fragmentManager.beginTransaction();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        navigationView = (NavigationView) findViewById(R.id.navigation);

        View headerView = navigationView.getHeaderView(0);

        fragmentTransaction.replace(R.id.containerView, new EBTabFragment()).commit();

        navigationName  = (TextView) headerView.findViewById(R.id.nameOfUser);
        notifications = (TextView)findViewById(R.id.notifyID);
        balanceToolbar = (TextView)headerView.findViewById(R.id.rechargebalance);
        notifications.setSelected(true);
        userTypeNav = (TextView)headerView.findViewById(R.id.userType);
        mobno = (TextView)headerView.findViewById(R.id.mobnoOfUser);

        prefManager = new PrefManager(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());

        // Read before checkNetwork runs, because a successful check posts this value at once
        // through updateBalance.
        shaname = prefManager.S_USERNAME();

        ebZoneSQL = new EbZoneSQL(getApplicationContext());

        // Runs after the header views and sqLiteHandler are assigned. checkNetwork in turn needs
        // prefManager, notificationsSQL and ebZoneSQL, which are all set above.
        getNavName();
        //network status update
        checkNetwork();

        //NavigationView Handling
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers();
                // Items are tested with separate ifs, and each id is distinct, so at most one
                // branch runs per tap. Only the recharge and moneytransfer entries finish this
                // activity; the others leave it underneath the new screen.
                if (menuItem.getItemId() == R.id.recharge) {
                    Intent rechargeIntent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                    startActivity(rechargeIntent);
                    finish();
                }
                if (menuItem.getItemId() == R.id.moneytransfer) {
                    Intent moneyTransferIntent = new Intent(getApplicationContext(), ReportActivity.class);
                    startActivity(moneyTransferIntent);
                    finish();
                }
                if (menuItem.getItemId() == R.id.offlineMenu) {
                    Intent offlineIntent = new Intent(getApplicationContext(), OfflineActivity.class);
                    startActivity(offlineIntent);
                }
                if (menuItem.getItemId() == R.id.CommissionMenu) {
                    Intent commIntent = new Intent(getApplicationContext(), CommissionActivity.class);
                    startActivity(commIntent);
                }
                if (menuItem.getItemId() == R.id.fundrequest) {
                    Intent commIntent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    // Fund requests and complaints open the same ComplaintsActivity and differ
                    // only in the activity_type extra: "fund_req_ret" here, "comp_req" below.
                    commIntent.putExtra("activity_type","fund_req_ret");
                    startActivity(commIntent);
                }
                if (menuItem.getItemId() == R.id.ComplaintsMenu) {
                    Intent commIntent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    commIntent.putExtra("activity_type","comp_req");
                    startActivity(commIntent);
                }
                if (menuItem.getItemId() == R.id.AccountsettingsMenu) {
                    Intent commIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(commIntent);
                }
                if (menuItem.getItemId() == R.id.AboutusMenu) {
                    Intent commIntent = new Intent(getApplicationContext(), AboutusActivity.class);
                    startActivity(commIntent);
                }
                // Returning false keeps the tapped item from being shown as the selected drawer
                // entry.
                return false;
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Action Bar Set
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        //Firebase Process
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    // Only logs the reg id saved in the "ah_firebase" preferences; the topic
                    // subscription above happens on every registrationComplete broadcast.
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {

                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(EBActivity.this);
                    // A push without a title extra still gets a dialog, titled "Notification".
                    if(title == null){
                        alertDialog.setTitle("Notification");
                    }else {
                        alertDialog.setTitle(title);
                    }
                    alertDialog.setMessage(message);
                    // Back and outside taps do not dismiss the dialog, so only Okay closes it; its
                    // listener adds nothing to the default dismiss.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();

                }
            }
        };

        // Logs the stored reg id on every create, whether or not a registration broadcast arrives.
        // The theme step that follows must stay after the toolbar and notifications lookups,
        // because checkTheme paints both.
        displayFirebaseRegId();

        //check change theme
        checkTheme();

    }

    //checking theme
    private void checkTheme() {
        String isTheme = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        // Colours change only when the flag holds exactly "true"; a null flag falls through
        // because the literal is the receiver of equals.
        if("true".equals(isTheme)){
            Resources res = this.getResources();

            TypedArray typedArray = null;
            // themeName must be non-null whenever the flag is "true", since it is lower-cased
            // before the switch. A name outside the eleven cases leaves typedArray null, so no
            // colour is changed.
            switch (themeName.toLowerCase()){
                case "red":
                    typedArray = res.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    typedArray = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    typedArray = res.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    typedArray = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    typedArray = res.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    typedArray = res.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    typedArray = res.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    typedArray = res.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    typedArray = res.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    typedArray = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    typedArray = res.obtainTypedArray(R.array.light);
                    break;
            }

            if(typedArray!=null){
                // Index 0 colours the toolbar and the notification strip, and index 2 colours the
                // status bar. Each entry must be a string Color.parseColor accepts, such as
                // #RRGGBB, or parseColor throws IllegalArgumentException.
                String statusColor = typedArray.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(statusColor));
                notifications.setBackgroundColor(Color.parseColor(statusColor));
                ColorStateList csl = ColorStateList.valueOf(Color.parseColor(statusColor));
                int statusColorId = Color.parseColor(typedArray.getString(2));
                // setStatusBarColor exists only from API 21, and it takes effect only when
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(statusColorId);
                }
                // Releases the array back to the resources; it must not be read after this.
                typedArray.recycle();
            }
        }
    }
    // Fetches reg id from shared preferences
    // and writes it to the log
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Before any id has been saved this yields null, and the log line shows "null".
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }
    @Override
    protected void onResume() {
        // The same receiver is registered under two filters below; the single unregister call in
        // onPause removes both.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());

    }
    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so a dialog is never built
        // for a paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    //network status
    private void checkNetwork() {
        // Called from onCreate, this runs straight away on the main thread. The activity therefore
        // waits here until the check finishes or its 4000 ms connect or read timeout passes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean NetworkConnection = Utility.isConnected(getApplicationContext());
                int NetCode = Utility.getCode(getApplicationContext());
                // 5 is not an HTTP status, so if anything below throws (timeout, unknown host, bad
                // URL), responseCode stays 5 and the error branch runs.
                int responseCode=5;
                try {
                // Without permitting everything on this thread, opening the connection on the main
                // thread would throw NetworkOnMainThreadException, which the catch would swallow,
                // and the check would always fail.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL url = new URL(URLS.newsNotifLink);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setUseCaches(false);
                // Both the connect and the wait for the answer are limited to 4 s here.
                urlc.setConnectTimeout(4000);
                urlc.setReadTimeout(4000);
                urlc.connect();
                responseCode = urlc.getResponseCode();
                urlc.disconnect();

                } catch (Exception e) {
                }
                // Both tests must pass: the device reports a connection and the server answered
                // 200. For example, a connection with a 500 response, or no answer within 4 s,
                // shows the toast instead.
                if (NetworkConnection && (responseCode == HttpURLConnection.HTTP_OK)) {

                    updateUI(NetCode);
                } else {

                    updateErrNetwork(NetCode);
                }
            }
        });
    }

    private void updateErrNetwork(int NetCode) {
        // Called from the main thread, so runOnUiThread runs this at once rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"Check your Internet connection",Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void updateUI(int NetCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The balance arrives asynchronously through Volley, while the notification and
                // zone reads hit SQLite directly on this thread.
                updateBalance(shaname);
                updateNotifications();
                checkZoneExists();
            }
        });

    }



    //checking Zone exists or not
    private boolean checkZoneExists() {
        return ebZoneSQL.checkIsExists();
    }


    //Get Name from SQLite db
    private void getNavName() {

        Log.d("Reading Name"," from Database");

        List<UserDetails> userDetailsList = sqLiteHandler.getAllUsers();

        // Every stored user is written in turn, so with several rows the last one is shown; with
        // none, the header keeps its layout text.
        for (UserDetails userDetails : userDetailsList){
            navigationName.setText(userDetails.getUsername());
            String name = userDetails.getName();
            mobno.setText(name);
            String type = userDetails.getType();
            // type must be non-null; any value other than the three listed clears the label.
            if(type.equals("super-distributor")){
                userTypeNav.setText(R.string.sudist_text);
            }else if(type.equals("distributor")){userTypeNav.setText(R.string.dist_text);

            }else if(type.equals("retailer")){userTypeNav.setText(R.string.retailer_text);

            }else{userTypeNav.setText("");}

        }

    }

    //Update Notifications
    private void updateNotifications() {
        Log.d("Update","Notifications");
        List<NotificationModel> notificationModelList = notificationsSQL.getAllNotificationDetails();

        // Each non-null message overwrites the last, so the strip ends up with the last non-null
        // message in list order. An empty list leaves the text unchanged.
        for (NotificationModel notificationModel : notificationModelList){
            String msgq = notificationModel.getNotificationMsg();
            if(msgq != null) {
                notifications.setText(msgq);
            }
        }

    }
    private void updateBalance(final String SHANAME) {
        Log.d("Get","balance");
        // Posts user_name as a form field and queues the request under the tag "req_balance". A
        // reply of {"status":"success","message":"250"} stores "250" in prefManager, shows
        // "Recharge Balance : ₹250" in the header and "₹250" on the screen.
        StringRequest strBalanceRequest = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response );
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when "status" or "message" is missing, and
                    // that lands in the catch below with the same toast as a non-success status.
                    String status = jObj.getString("status");
                    Log.d("Status :",status);
                    if(status.equals("success")){
                        String balance = jObj.getString("message");
                        Log.d("Balance :",balance);
                        prefManager.setBalance(balance);
                        balanceToolbar.setText("Recharge Balance : ₹"+balance);
                        balanceText.setText("₹"+balance);
                    }else{
                        Toast.makeText(getApplicationContext(),"Problem while getting balance",Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Problem while getting balance",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged: no toast appears, and the balance views
                // keep their previous text.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        })
        {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body and encodes the map as form data.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", SHANAME);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strBalanceRequest, "req_balance");

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always goes to HomeScreenActivity, and this screen is finished rather than kept
        // underneath.
        startActivity(new Intent(getApplicationContext(),HomeScreenActivity.class));
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu, including logOutBtn, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        if (item.getItemId() == R.id.logOutBtn){
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Logging out...");

            //session management for logout
            prefManager.setRememberMe(false);
            // Removes the rows that getNavName reads, so nobody is shown in the header until a new
            // sign-in stores a user again.
            sqLiteHandler.deleteUsers();

            startActivity(new Intent(getApplicationContext(),SignIn.class));
            // Finishing here means pressing back on SignIn does not return to this logged-out
            // screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
