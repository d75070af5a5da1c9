/*
 * Shows a fixed list of bank account details as an expandable list, with one group per bank, and
 * keeps at most one group open at a time; tapping a detail row shows its text in a toast. onCreate
 * builds the group names and child rows, applies the saved color theme, and starts a background
 * connectivity check. Only when that check passes are the wallet balance requested and the
 * scrolling notification text refreshed from the local notifications database. A local broadcast
 * receiver is registered in onResume and removed in onPause. It subscribes to the "global" topic
 * when registration completes and shows a dialog for each push notification.
 */
package com.b2b.rajan.Activities;

import android.app.Activity;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Adapters.aboutusAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Model.NotificationModel;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain Activity whose only user actions are expanding bank groups and tapping rows; everything
 * else runs on its own from onCreate and the broadcast receiver.
 */
public class AboutusActivity extends Activity {

    private static final String TAG = HomeScreenActivity.class.getSimpleName();
    private Toolbar toolbar;
    TextView balanceText,notificationsText;
    ExpandableListView expandablelistView;
    String notifications,balance;
    NotificationsSQL notificationsSQL;
    PrefManager prefManager;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Username read from PrefManager in onCreate, later sent as the user_name POST parameter by
     * updateBalance.
     */
    String shaname;
    /**
     * Scratch list that loadChild replaces on every call; onCreate stores it in ParentListItems
     * right away, so each bank group keeps its own list.
     */
    List<String> childList;
    /**
     * LinkedHashMap so iteration order matches the insertion order of Product_collection, which is
     * also the display order of the groups.
     */
    Map<String, List<String>> ParentListItems;
    /**
     * Index of the currently open group, or -1 while no group has been expanded yet.
     */
    int lastExpandedPosition = -1;

    /**
     * Group titles in display order; each must match a case label in onCreate's switch exactly, or
     * its group gets the default "Loading" row.
     */
    List<String> Product_collection = new ArrayList<String>();
    private ThemePref themePref;

    /**
     * Each array holds a single string whose embedded newlines make one multi-line child row, so
     * every bank group has exactly one child.
     */
    String[] sbi = {"Name: A.SAMPLE\n" + "A/C NO: 00000000000000001\n" + "IFSC CODE: SBIN0000001"};
    String[] iob = {"Name: A.SAMPLE\n" + "A/C NO: 000000000000002\n" + "IFSC CODE: IOBA0000002\n" + "MIRCCODE: 000000002"};
    String[] axis = {"Name: EXAMPLE TRADERS\n" + "A/C NO: 000000000000003\n" + "IFSC CODE: UTIB0000003\n" + "ADDRESS: SAMPLETOWN"};
    String[] ib = {"Name: B.SAMPLE\n" + "A/C NO: 00000000004\n" + "IFSC CODE: IDIB0000004\n" + "ADDRESS: SAMPLETOWN"};
    /**
     * Fallback child rows for any group name that has no matching case in onCreate.
     */
    String[] ByDefalutMessage = {"Loading"};
    /**
     * Fills the group titles at construction so they already exist when onCreate iterates them.
     */
    public AboutusActivity() {
        Product_collection.add("SBI");
        Product_collection.add("IOB");
        Product_collection.add("AXIS Bank");
        Product_collection.add("INDIAN Bank");

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefManager = new PrefManager(getApplicationContext());
        themePref = new ThemePref(getApplicationContext());
        shaname = prefManager.S_USERNAME();
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        notifications = "Loading";
        balance = "Loading";

        notificationsText = (TextView)findViewById(R.id.notifyID);

        expandablelistView = (ExpandableListView) findViewById(R.id.expandableListView1);

        // This method is called when group item is expanded
        expandablelistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: group 0 is open and the user expands group 2, so group 0 is collapsed
                // and 2 is recorded; expanding the same group again skips the collapse.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expandablelistView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // Selecting the TextView is what lets marquee-ellipsized text scroll; whether marquee
        // applies is set by the layout.
        notificationsText.setSelected(true);

        // Initialize Product collection
        ParentListItems = new LinkedHashMap<String, List<String>>();
        // loadChild must run before put, because put stores whatever list childList points to at
        // that moment.
        for (String product : Product_collection) {

            switch (product) {
                case "SBI":
                    loadChild(sbi);
                    break;
                case "IOB":
                    loadChild(iob);
                    break;
                case "AXIS Bank":
                    loadChild(axis);
                    break;
                case "INDIAN Bank":
                    loadChild(ib);
                    break;
                default:
                    loadChild(ByDefalutMessage);
                    break;
            }
            ParentListItems.put(product, childList);
        }
       // Final so the child-click listener below can read rows back through the same adapter that
       // displays them.
       final ExpandableListAdapter expListAdapter = new aboutusAdapter(this, Product_collection, ParentListItems);
        expandablelistView.setAdapter(expListAdapter);

        expandablelistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning true marks the click as handled, so the list view does no default
                // handling of its own.
                final String product = (String) expListAdapter.getChild(groupPosition,childPosition);
                Toast.makeText(getBaseContext(),product, Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // Returns at once; the check finishes on another thread and then loads the balance and
        // notifications, or shows a toast.
        checkNetwork();

        // Created here but not yet registered; onResume registers it, so no broadcasts arrive
        // while the activity is paused.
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


                    // Non-cancelable, so only the Okay button closes it; a missing "title" extra
                    // falls back to "Notification".
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(AboutusActivity.this);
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


        // Must run after toolbar and notificationsText are looked up, since it colors both views.
        checkTheme();
        displayFirebaseRegId();

    }

    /**
     * Applies a theme only when the stored flag equals "true"; the lowercased name picks one of
     * eleven color arrays, and an unknown name leaves sampleColors null so nothing changes.
     * Example: "Blue" becomes "blue" and loads R.array.blue.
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
                // Index 0 holds the primary color and index 2 holds the status bar color; both
                // must be strings Color.parseColor accepts, such as "#RRGGBB", or it throws
                // IllegalArgumentException.
                String primaryColor = sampleColors.getString(0);
                String statusBar = sampleColors.getString(2);
                int statusBarColor = Color.parseColor(statusBar);

                toolbar.setBackgroundColor(Color.parseColor(primaryColor));
                notificationsText.setBackgroundColor(Color.parseColor(primaryColor));

                ColorStateList myList=ColorStateList.valueOf (Color.parseColor(primaryColor));

                // Window.setStatusBarColor exists only from API 21, so older devices keep the
                // default status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(statusBarColor);
                }
                // Releases the TypedArray after its last read; it must not be used after this
                // call.
                sampleColors.recycle();

                ColorStateList iColor=new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked},new int[]{android.R.attr.state_checked}},new int[]{Color.parseColor("#cccccc"),Color.parseColor(primaryColor)});

            }
        }
    }


    // Firebase instance ID
    private void displayFirebaseRegId() {
        // Reads the stored registration id from the "ah_firebase" preferences and only logs it;
        // the value is null when nothing has been saved.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is registered under two filters, and the single unregister call in onPause
        // removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Clears shown notifications each time the activity comes to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Runs both Utility checks on a new thread, off the UI thread, and passes the result back
     * through runOnUiThread. Both conditions must hold: connected with code 200 loads data, while
     * connected with 500 still only shows the toast.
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
     * Posts the connection-error toast to the UI thread, since it is called from the background
     * thread in checkNetwork.
     */
    private void updateErrNetwork(final int code) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Posts the work to the UI thread, because updateNotifications changes a view and checkNetwork
     * calls this from a background thread.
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
     * Copies each array element into a fresh list assigned to childList; an empty array produces a
     * group with no rows.
     */
    private void loadChild(String[] productName) {
        childList = new ArrayList<String>();
        for (String model : productName)
            childList.add(model);
    }

    /**
     * Each stored message that is not null overwrites the text, so the last such entry in the
     * list's order is the one shown; an empty list leaves the text as it was.
     */
    private void updateNotifications() {
        Log.d("Update","Notifications");
        List<NotificationModel> list = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel ndModel : list) {

            String notificationsStored = ndModel.getNotificationMsg();

            if(notificationsStored != null){
                notificationsText.setText(notificationsStored);

            }

        }
    }

    /**
     * Posts user_name to the wallet balance URL. On status "success" it saves the "message" field
     * through PrefManager without touching any view. Other statuses are ignored, and malformed
     * JSON or a missing key ends in the JSONException catch.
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
                // Network and server failures are only logged; the stored balance stays unchanged.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name",shaname);
                return params;
            }
        };
        // The "req_balance" tag groups this request in AppController's queue.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

}
