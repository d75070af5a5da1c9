/*
 * Hosts the wallet top-up screen. It places AddWalletFragment in the container, recolors the bars
 * from the saved theme, shows pushed notifications as dialogs while the screen is resumed, and
 * receives Razorpay checkout results through PaymentResultWithDataListener. A success goes from
 * onPaymentSuccess to sendPaymentResult, which posts the order id, signature and payment id to
 * URLS.resultReceivedUrl; on a reply it refreshes the balance with loadBalance and shows the
 * server's message. An error goes from onPaymentError to sendPaymentFailure, which posts a
 * ResultRequest to the same URL. Both send methods share progressDialog and take their user data
 * and timeout from session.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b2b.rajan.AppController;
import com.b2b.rajan.R;
import android.support.design.widget.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import com.b2b.rajan.Constants.URLS;
import dialogs.AlertHelper;
import fragments.AddWalletFragment;
import helpers.BalanceErrorListener;
import helpers.BalanceRequest;
import helpers.BalanceResponseListener;
import helpers.CheckNetworkTask;
import helpers.ResultErrorListener;
import helpers.ResultRequest;
import helpers.ResultResponseListener;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Firebase.util.NotificationUtils;
import net.grandcentrix.tray.AppPreferences;
import com.b2b.rajan.helper.SessionManager;
import com.b2b.rajan.prefs.ThemePref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWalletActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    /**
     * Shared by both send methods and the success listener. The isShowing checks keep it from
     * being shown twice or dismissed when it is already hidden.
     */
    public ProgressDialog progressDialog;
    public TextView rechargeBalanceText;
    public FragmentManager fragmentManager;
    public ThemePref themePrefs;
    public AppPreferences preferences;
    public Intent intent;
    /**
     * Sent as the txnid parameter by sendPaymentResult. It is public and read when Volley builds
     * the request body, so whatever it holds at that moment is what goes out.
     */
    public String transactionId = "";
    public SessionManager session;
    /**
     * A second SessionManager on the same application context. Logout clears through this one,
     * while session is only marked logged out.
     */
    public SessionManager paymentSession;
    /**
     * Read once in onCreate and passed to loadBalance, whereas the request parameters call
     * session.getUsername() again at send time.
     */
    public String userName;
    public AppPreferences dataStore;
    public Toolbar toolbar;
    public BroadcastReceiver receiver;
    public TextView notifyText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wallet);
        progressDialog = new ProgressDialog(this);
        rechargeBalanceText = findViewById(R.id.rechargeBalanceTextView);
        fragmentManager = getSupportFragmentManager();
        themePrefs = new ThemePref(getApplicationContext());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Runs on every onCreate, so a recreated activity gets a fresh AddWalletFragment in
        // containerView.
        fragmentTransaction.replace(R.id.containerView,
                new AddWalletFragment());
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
        Log.d("MoneyActivity", "checkNetwork: ");
        // onCreate runs on the UI thread, so runOnUiThread executes CheckNetworkTask at once
        // instead of queuing it.
        runOnUiThread(new CheckNetworkTask(this));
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
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddWalletActivity.this);
                    if (title == null) {
                        builder.setTitle("Notification");
                    } else {
                        builder.setTitle(title);
                    }
                    builder.setMessage(message);
                    // The dialog is not cancelable, so it closes only through the Okay button. Its
                    // listener does nothing because a positive button already dismisses the
                    // dialog.
                    builder.setCancelable(false);
                    DialogInterface.OnClickListener dialogClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            };
                    builder.setPositiveButton("Okay", dialogClickListener);
                    builder.show();
                }
            }
        };
        // Theming needs the exact string "true". The theme name is matched case-insensitively,
        // and an unlisted name leaves colorsAsColors null so the layout colors stay.
        String themeChanged = themePrefs.getIsThemeChanged();
        String themeName = themePrefs.getThemeName();
        if ("true".equals(themeChanged)) {
            Resources resources = getResources();
            TypedArray colorsAsColors = null;
            // themeName must be non-null once the flag is "true". Example: "Dark" becomes "dark"
            // and loads R.array.dark.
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
                // bar; entry 1 is not read here. Each entry must be a string Color.parseColor
                // accepts, such as "#FF5722", or it throws.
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
        intent = getIntent();
        // Only a launch with view_type "transaction" shows the indefinite Snackbar with the
        // transMessage text; any other launch skips it.
        if (intent != null && "transaction".equals(intent.getStringExtra("view_type"))) {
            Snackbar snack = Snackbar.make(rechargeBalanceText,
                    intent.getStringExtra("transMessage"),
                    Snackbar.LENGTH_INDEFINITE);
            snack.setAction("Okay",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Selects the second tab of the fragment's static tabs, which must
                            // exist by the time the user taps.
                            AddWalletFragment.tabs.getTabAt(1).select();
                        }
                    });
            snack.show();
        }
    }
    /**
     * Reads the registration id saved under "regId" in the private "ah_firebase" preferences, and
     * logs null if none was saved.
     */
    public final void logRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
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
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    /**
     * Queues a POST BalanceRequest to URLS.userWalletBalLink under the tag "req_balance". The
     * reply and any error go to BalanceResponseListener and BalanceErrorListener, and both are
     * given the activity passed in.
     */
    public static void loadBalance(AddWalletActivity activity, String username) {
        Log.d("Get", "balance");
        BalanceRequest strReq = new BalanceRequest(activity, Request.Method.POST,
                URLS.userWalletBalLink, new BalanceResponseListener(activity),
                new BalanceErrorListener(activity), username);
        AppController.getInstance().addToRequestQueue(strReq,
                "req_balance");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.logOutBtn) {
            new ProgressDialog(this).setMessage("Logging out...");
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
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData data) {
        try {
            Log.d("MoneyActivity", "onPaymentSuccess " + razorpayPaymentId);
            Log.d("MoneyActivity", "onPaymentSuccess " + data);
            Log.d("MoneyActivity", "onPaymentSuccess " + data.getPaymentId());
            Log.d("MoneyActivity", "onPaymentSuccess " + data.getSignature());
            Log.d("MoneyActivity", "onPaymentSuccess " + data.toString());
            sendPaymentResult(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPaymentError(int code, String response, PaymentData data) {
        try {
            Log.d("MoneyActivity", "onPaymentError " + code);
            Log.d("MoneyActivity", "onPaymentError " + response);
            Log.d("MoneyActivity", "onPaymentError " + data.getPaymentId());
            Log.d("MoneyActivity", "onPaymentError " + data.getData());
            sendPaymentFailure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the loading dialog and posts a ResultRequest to URLS.resultReceivedUrl under the tag
     * "result_received". This method itself leaves the dialog showing.
     */
    public final void sendPaymentFailure() {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        Request<?> strReq = new ResultRequest(this,
                Request.Method.POST, URLS.resultReceivedUrl,
                new ResultResponseListener(this), new ResultErrorListener(this));
        // Zero retries mean a timeout after session.getTimeout() milliseconds ends in the error
        // listener instead of posting the same result again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(session.getTimeout(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "result_received");
    }
    /**
     * paymentData must be non-null. Its order id, signature and payment id are read when Volley
     * asks for the parameters, not when this method runs.
     */
    public final void sendPaymentResult(PaymentData paymentData) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        Request<String> strReq = new StringRequest(Request.Method.POST,
                URLS.resultReceivedUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so a malformed reply still clears it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The balance reload is queued before the reply is parsed, so it runs even when
                // the JSON is bad or reports a failure.
                loadBalance(AddWalletActivity.this, userName);
                Log.d("result Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    // Either status shows the server's "message" with an empty title. A missing
                    // "status" or "message" key, or a body that is not JSON, lands in the catch
                    // and shows nothing.
                    if (status.equals("success")) {
                        AlertHelper.show(AddWalletActivity.this, "", jsonObject.getString("message"));
                    } else {
                        AlertHelper.show(AddWalletActivity.this, "", jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Error" +
                        " in Network connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_name", session.getUsername());
                params.put("req_type", "result_received");
                params.put("razor_status", "success");
                params.put("txnid", transactionId);
                // Adds the "token" and "version_code" parameters from the session
                params.put("token", session.getToken());
                params.put("version_code", session.getVersionCode());
                params.put("app_token",
                        getResources().getString(R.string.def_token));
                params.put("user_mob", session.getUserMobile());
                params.put("order_id",paymentData.getOrderId());
                params.put("order_signature",paymentData.getSignature());
                params.put("razor_payment_id",paymentData.getPaymentId());
                Log.d("MoneyActivity", "getParams: " + params);
                return params;
            }
        };
        // Same no-retry policy as sendPaymentFailure, so each call posts the result once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(session.getTimeout(),
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq,
                "result_received");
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
        // Only logs the request and result codes. This screen does not act on any activity result.
        Log.d("MainActivity", "request code "+requestCode + " resultcode " +
                resultCode);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
