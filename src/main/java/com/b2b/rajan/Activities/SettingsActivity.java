/*
 * Settings screen that hosts a single settings fragment and recolors its toolbar, notification
 * banner and status bar from the saved theme. A background connectivity check decides between an
 * error toast and filling the banner from stored notifications. While resumed, one local broadcast
 * receiver handles both the registration-complete and push-message actions, and going back opens
 * one of two home screens depending on the saved user type.
 */
package com.b2b.rajan.Activities;

import android.annotation.TargetApi;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.b2b.rajan.Firebase.util.NotificationUtils;
import com.b2b.rajan.Fragments.SettingsFragment;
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
import java.util.ArrayList;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    private Toolbar toolbar;
    TextView notifications;
    @SuppressWarnings("unused")
    SQLiteHandler sqLiteHandler;
    NotificationsSQL notificationsSQL;
    Fragment fragment;
    ThemePref themePref;
    UserDetails userDetails;
    PrefManager prefManager;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        themePref = new ThemePref(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notifications = (TextView) findViewById(R.id.notifyID);
        // A marquee-ellipsized TextView only scrolls while selected, so the banner is selected as
        // soon as it is found.
        notifications.setSelected(true);

        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());

        // The background thread started here ends up calling updateNotifications, which reads
        // notificationsSQL and notifications, so both must be assigned before this call.
        checkNetwork();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the tagged fragment itself,
        // so looking it up first keeps a second SettingsFragment from being stacked in the
        // container.
        fragment = fragmentManager.findFragmentByTag("SettingsTag");
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new SettingsFragment();
            fragmentTransaction.add(R.id.containerView, fragment, "SettingsTag");
            fragmentTransaction.commit();
        }

        // The receiver is only built here; it is registered in onResume and unregistered in
        // onPause, so broadcasts arrive only while the screen is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context context, Intent intent) {
                // Objects.equals needs API 19, so on older devices every broadcast is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(intent.getAction(), "registrationComplete")) {
                        // Once registration completes the device is subscribed to the "global"
                        // topic before the stored id is checked again.
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                        displayFirebaseRegId();
                    } else if (Objects.equals(intent.getAction(), "pushNotification")) {
                        String message = intent.getStringExtra("message");
                        String title = intent.getStringExtra("title");

                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        // A push broadcast without a title extra still gets a dialog, headed
                        // "Notification".
                        if (title == null) {
                            builder.setTitle("Notification");
                        } else {
                            builder.setTitle(title);
                        }
                        builder.setMessage(message);
                        // Non-cancelable, so the dialog can only be closed with the Okay button,
                        // whose listener adds nothing beyond the default dismissal.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.show();
                    }
                }
            }
        };
        // Runs after the toolbar and banner views are looked up, since it sets their background
        // colors.
        checkTheme();
        displayFirebaseRegId();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. Any user type other than "retailer",
        // including null, opens SuHomeScreenActivity.
        super.onBackPressed();
        if ("retailer".equals(prefManager.getUsertype())) {
            Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), SuHomeScreenActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void checkTheme() {
        //check whether theme changed or not
        String flag = themePref.getIsThemeChanged();
        //selected theme name
        String theme = themePref.getThemeName();
        String primaryColor, statusBarColor;
        // Any flag other than the exact string "true", including null, leaves the default theme in
        // place; when the flag is "true" the theme name must be non-null because it is lowercased.
        if ("true".equals(flag)) {
            TypedArray colorTheme = null;
            Resources resources = getResources();
            // Matching is case-insensitive, so "Blue" picks R.array.blue; an unknown name leaves
            // colorTheme null and nothing is recolored.
            switch (theme.toLowerCase()) {
                case "red":
                    colorTheme = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    colorTheme = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    colorTheme = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    colorTheme = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    colorTheme = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    colorTheme = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    colorTheme = resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    colorTheme = resources.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    colorTheme = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    colorTheme = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    colorTheme = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (colorTheme != null) {
                // Entry 0 of the theme array is the toolbar and banner color and entry 2 the
                // status bar color; each must be a string Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                primaryColor = colorTheme.getString(0);
                statusBarColor = colorTheme.getString(2);
                toolbar.setBackgroundColor(Color.parseColor(primaryColor));
                notifications.setBackgroundColor(Color.parseColor(primaryColor));
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(primaryColor));
                int intColor;
                intColor = Color.parseColor(statusBarColor);
                // Window.setStatusBarColor exists only from Lollipop on, and the status bar
                // background is painted only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so older
                // devices keep their status bar color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(intColor);
                }
                // Returns the TypedArray to the resource system; it must not be read after this.
                colorTheme.recycle();
            }
        }
    }

    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // An absent key gives null, which the log line reports as false; only the presence of the
        // id is logged, never its value.
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id received: " + (regId != null));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the activity is resumed
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // A single unregister call removes the receiver from both the registration and push
        // filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void checkNetwork() {
        // The connectivity and code checks run off the main thread; each outcome reaches the views
        // only through runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isNetwork = Utility.isConnected(getApplicationContext());
                int code = Utility.getCode(getApplicationContext());
                // Both a missing connection and any code other than 200 count as failure, so a
                // connected device that gets 503 still sees the error toast.
                if (!isNetwork || code != HttpURLConnection.HTTP_OK) {
                    updateErrNetwork();
                } else {
                    updateUI();
                }
            }
        });
        thread.start();
    }

    private void updateErrNetwork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context is used because the toast may be posted after the
                // activity has finished.
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting through runOnUiThread lets this touch the banner TextView, which may
                // only be changed on the main thread.
                updateNotifications();
            }
        });
    }

    private void updateNotifications() {
        Log.d("Update", "Notifications");
        // The database is read on the main thread, since this is only called from the runnable
        // posted in updateUI.
        ArrayList<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        // Each non-null message overwrites the previous one, so the banner ends with the last
        // non-null message in list order; an empty list or one with only null messages leaves the
        // text as it was.
        for (NotificationModel notificationModel : notificationModels) {
            String message = notificationModel.getNotificationMsg();
            if (message != null) {
                notifications.setText(message);
            }
        }
    }
}
