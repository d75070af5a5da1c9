/*
 * Shows a bank list screen. onCreate builds an expandable list that keeps one group open at a
 * time, starts a BankListLoader thread, and tints the toolbar, banner and status bar from a saved
 * theme. It then shows a blocking progress dialog and queues a POST request to the bank URL, whose
 * response and error listeners both receive this activity. dismissProgress is the static hook for
 * closing that dialog. A local broadcast receiver, active only between onResume and onPause,
 * subscribes to the "global" topic once registration completes and shows each pushed message in a
 * dialog.
 */
package com.b2b.rajan.Activities;

import android.app.Activity;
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
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.b2b.rajan.AppController;
import com.b2b.rajan.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.b2b.rajan.helper.SessionManager;
import handlers.BankErrorListener;
import handlers.BankListLoader;
import handlers.BankListRequest;
import handlers.BankResponseListener;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.helper.BankHelper;
import com.b2b.rajan.prefs.ThemePref;

public class BankActivity extends Activity {

    public Toolbar toolbar;

    public String userId;
    public SessionManager sessionManager;

    public static final int DEFAULT_INDEX = 0;

    public List<String> groupNames;
    public List<String> items = new ArrayList<>();
    /**
     * Maps each group name to its child rows. It is created in onCreate as a LinkedHashMap, so
     * iteration follows insertion order.
     */
    public Map<String, List<String>> childItems;
    public ExpandableListAdapter listAdapter;
    public ExpandableListView expandableList;

    /**
     * -1 means no group has been expanded yet; otherwise this holds the position of the group
     * currently open.
     */
    public int expandedGroup = -1;

    public BankHelper bankHelper;

    public TextView notifyText;

    /**
     * Shown at the end of onCreate and closed through dismissProgress.
     */
    public ProgressDialog progressDialog;

    /**
     * Created in onCreate, but it only receives broadcasts between onResume and onPause.
     */
    public BroadcastReceiver mNotificationReceiver;

    public ThemePref themeSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        progressDialog = new ProgressDialog(this);

        toolbar = findViewById(R.id.toolbar);
        sessionManager = new SessionManager(getApplicationContext());
        themeSettings = new ThemePref(getApplicationContext());
        userId = sessionManager.getUserId();

        // create bank helper
        bankHelper = new BankHelper(this.getApplicationContext());

        // ** expandable bank list view
        notifyText = (TextView)findViewById(R.id.notifyID);
        expandableList = (ExpandableListView) findViewById(R.id.expandableListView1);
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // keep only one group expanded at a time
                if (expandedGroup != -1 && groupPosition != expandedGroup)
                    expandableList.collapseGroup(expandedGroup);
                // Records the new group so the next expansion can collapse it. For example,
                // opening group 2 and then group 5 collapses 2 and stores 5.
                expandedGroup = groupPosition;
            }
        });

        notifyText.setSelected(true);
        // we use the Map to have items
        childItems = new LinkedHashMap<String, List<String>>();

        // start background loader
        Thread viewThread = new Thread(new BankListLoader(this));
        // The loader is given this activity and runs off the main thread. It starts before the
        // theme is applied and the request is queued, and nothing in onCreate waits for it.
        viewThread.start();

        // for push notification
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // firebase registration completed
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    logFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    // Built on the activity context because a dialog needs a window. Each push
                    // opens its own dialog.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BankActivity.this);

                    // A push without a title falls back to "Notification".
                    if (title == null) {
                        alertDialogBuilder.setTitle("Notification");
                    } else {
                        alertDialogBuilder.setTitle(title);
                    }
                    alertDialogBuilder.setMessage(message);

                    // Not cancelable, so only the Okay button closes it. Its empty listener is
                    // enough because the button dismisses the dialog by itself.
                    alertDialogBuilder.setCancelable(false);
                    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    };
                    alertDialogBuilder.setPositiveButton("Okay", quitListener);
                    alertDialogBuilder.show();
                }
            }
        };


        String appTheme = themeSettings.getIsThemeChanged();
        String themeName = themeSettings.getThemeName();

        // Only a stored "true" flag triggers theming. The constant-first comparison means a null
        // flag simply skips this block.
        if ("true".equals(appTheme)) {
            int resId = -1;
            Resources resources = getResources();

            // Lower-casing lets "Green" match "green". Once the flag is "true", the theme name
            // must be non-null here.
            themeName = themeName.toLowerCase();

            TypedArray colors = null;

            // Each known name selects its color array. An unknown name leaves colors null, so
            // nothing is restyled.
            switch (themeName) {
                case "green":
                    resId = R.array.green;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "blue":
                    resId = R.array.blue;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "red":
                    resId = R.array.red;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "orange":
                    resId = R.array.orange;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "light":
                    resId = R.array.light;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "lime":
                    resId = R.array.lime;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "grey":
                    resId = R.array.grey;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "dark":
                    resId = R.array.dark;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "pink":
                    resId = R.array.pink;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "purple":
                    resId = R.array.purple;
                    colors = resources.obtainTypedArray(resId);
                    break;
                case "brown":
                    resId = R.array.brown;
                    colors = resources.obtainTypedArray(resId);
                    break;
                default:
                    break;
            }

            if (colors != null) {

                // Entry 0 colors the toolbar and banner, and entry 2 colors the status bar. Both
                // must be strings that Color.parseColor accepts, such as #RRGGBB; anything else
                // throws IllegalArgumentException.
                String barColor = colors.getString(0);
                int statusBarColor = Color.parseColor(colors.getString(2));

                toolbar.setBackgroundColor(Color.parseColor(barColor));
                notifyText.setBackgroundColor(Color.parseColor(barColor));
                ColorStateList toolbarColorStateList = ColorStateList.valueOf(Color.parseColor(barColor));
                ColorStateList tabColorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(barColor)
                        }
                );
                // Setting the status bar color requires API 21 or later.
                Window window = getWindow();
                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(statusBarColor);

                // release the typed array
                colors.recycle();
            }
        }


        // Logs whatever id is stored now, which is null until "regId" has been saved.
        logFirebaseRegId();

        // Not cancelable, so the screen stays blocked until dismissProgress runs.
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        if (!progressDialog.isShowing())
            progressDialog.show();

        // The response and error listeners are built with this activity so they can act on it.
        BankListRequest bankRequest = new BankListRequest(this, Request.Method.POST,
                URLS.bankUrl, new BankResponseListener(this), new BankErrorListener(this));

        // "request_bank" is the tag this request carries in the shared application queue.
        AppController.getInstance().addToRequestQueue(bankRequest, "request_bank");

    }

    /**
     * Static, and guarded by isShowing, so calling it when the dialog is already closed does
     * nothing.
     */
    public static void dismissProgress(BankActivity activity) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    /**
     * Reads the id from the private "ah_firebase" preferences. It is called once in onCreate and
     * again whenever registration completes.
     */
    public final void logFirebaseRegId() {
        // getString returns null until "regId" has been stored.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e("HomeActivity", "Firebase reg id: " + regId);
    }

    @Override
    public void onPause() {
        // One unregister call removes the receiver for both actions. Doing this before
        // super.onPause keeps push dialogs from being raised while the activity is in the
        // background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same receiver is registered once per action, and onReceive tells the two apart by
        // the intent action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }


}
