/*
 * Shows the dashboard: recharge counts and sales for three periods, registration counts for
 * accounts that are not retailers, a news line in the host activity, and a swipe hint. On creation
 * it animates the hint, requests the news and hides the three cards. A pull-to-refresh waits three
 * seconds, then sends separate requests for the dashboard figures, the news and the wallet
 * balance. The dashboard reply shows the recharge and sales cards and, unless the stored user type
 * is retailer, the registration card. The balance reply is stored in PrefManager, not shown here.
 */
package com.b2b.rajan.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {

    /**
     * Hint image animated on creation and faded out whenever the dashboard figures are requested.
     */
    private ImageView swipehand;

    TextView todayRegisterText,lastweekRegisterText,totalRegisterText,
            rechargeTodayCountText,yesterdayRechargeCount,lastMonthRechargeCount,
            rechargeTodaySales,yesterdayRechargeSales,
            lastMonthRechargeSales;

    /**
     * Stored account type; any value other than "retailer", including null, makes the registration
     * card appear.
     */
    String userType;
    PrefManager prefManager;
    String shausername;
    TextView balanceTextView,notifications,notificationsView;
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    CardView registerCardView,rechargeCardView,salesCardView;

    String tag_string_req = "req_notifications";
    String tag_balance = "req_balance";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        prefManager = new PrefManager(getActivity());
        registerCardView=(CardView)view.findViewById(R.id.usersCardView);
        rechargeCardView=(CardView)view.findViewById(R.id.rechargeCardView);
        salesCardView=(CardView)view.findViewById(R.id.salesCardView);


        userType=prefManager.getUsertype();
        // Looked up in the activity's view, not in this fragment's, so the news text is part of
        // the host layout; it is null if that layout has no such id.
        notificationsView=(TextView)getActivity().findViewById(R.id.notifyID);

        // Recharge details text view
        rechargeTodayCountText=(TextView) view.findViewById(R.id.rechargeTodayCount);
        yesterdayRechargeCount=(TextView) view.findViewById(R.id.yesterdayCount);
        lastMonthRechargeCount=(TextView) view.findViewById(R.id.lastMonthCount);
        rechargeTodaySales=(TextView) view.findViewById(R.id.salesTodayCount);
        yesterdayRechargeSales=(TextView) view.findViewById(R.id.salesYesterdayCount);
        lastMonthRechargeSales=(TextView) view.findViewById(R.id.salesLastMonthCount);

        // Register details text view
        totalRegisterText=(TextView) view.findViewById(R.id.registeredUsersCountTotal);
        todayRegisterText=(TextView) view.findViewById(R.id.registeredUsersTodayCount);
        lastweekRegisterText=(TextView) view.findViewById(R.id.lastWeekCount);
        swipehand=(ImageView)view.findViewById(R.id.swipehandlr);


        // Read once here and sent by getDashboardDetails; updateBalance reads the preference again
        // at refresh time.
        shausername=prefManager.S_USERNAME();

        // Shows the hint and starts its slide; only getDashboardDetails hides it again.
        slidedown(swipehand);
        // Only the news is fetched on creation; the dashboard figures and the balance wait for the
        // first pull-to-refresh.
        updateNotifications();
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        // All three cards start hidden and appear only after a success reply, so a pending or
        // failed request leaves them hidden.
        rechargeCardView.setVisibility(View.GONE);
         salesCardView.setVisibility(View.GONE);
         registerCardView.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               refreshContent();
            }
        });
        return view;
    }
    private void slidedown(View view)
    {
        showimg();
        Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_down);
        view.startAnimation(animation);
    }

    private void  showimg(){
        swipehand.setVisibility(View.VISIBLE);
    }
    public void Hideimg(View view){
        Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        view.startAnimation(animFadeOut);
        view.setVisibility(View.GONE);
    }

    /**
     * Waits 3000 ms on a Handler of the calling main thread, then sends three separate requests
     * whose replies may arrive in any order. The activity check skips them if the fragment was
     * detached during the wait.
     */
    private void refreshContent(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                getDashboardDetails();
                updateNotifications();
                updateBalance(prefManager.S_USERNAME());
            }
        },3000);
    }

    /**
     * Hides the swipe hint, then posts the stored username to the dashboard endpoint. Reply
     * handling stops once the fragment has no activity, because the views and toasts need it.
     */
    private void getDashboardDetails(){
        Log.d("Get","DashboardDetails");
        Hideimg(swipehand);

        StringRequest dashboardRequest = new StringRequest(Request.Method.POST, URLS.app_dash, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null) return;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    // A reply without status, or with a rech_info that does not parse as an
                    // object, throws JSONException and is only logged, leaving the cards
                    // unchanged.
                    String status =jsonObject.getString("status");
                    Log.d("Status :",status);
                    if(status.equals("success")){
                        rechargeCardView.setVisibility(View.VISIBLE);
                        salesCardView.setVisibility(View.VISIBLE);

                        // rech_info is read as a string and parsed again, so a nested object and
                        // an object sent as JSON text both work.
                        String message = jsonObject.getString("rech_info");
                        JSONObject msgObject = new JSONObject(message);
                        String total_cout_saletop_today = msgObject.optString("today_info");
                        Log.d("Today : ",total_cout_saletop_today);
                        String total_cout_saletop_yesterday = msgObject.optString("yesterday_info");
                        // The views named for last month are filled from the lastweek_info key.
                        String total_cout_saletop_lastmonth = msgObject.optString("lastweek_info");

                        // Each value has the form "count~sales": "12~3450" gives count 12 and
                        // sales 3450. A value with no '~' (or a missing one) shows no sales.
                        String[] todayData = total_cout_saletop_today.split("~");
                        String [] yesterdayDataList=total_cout_saletop_yesterday.split("~");
                        String [] previousDataList=total_cout_saletop_lastmonth.split("~");
                        Log.d("Today : ",todayData[0]);
                        // split always returns at least one element, even for an empty string, so
                        // index 0 cannot throw here.
                        rechargeTodayCountText.setText(todayData[0]);
                        yesterdayRechargeCount.setText(yesterdayDataList[0]);
                        lastMonthRechargeCount.setText(previousDataList[0]);
                        rechargeTodaySales.setText(todayData.length > 1 ? todayData[1] : "");
                        yesterdayRechargeSales.setText(yesterdayDataList.length > 1 ? yesterdayDataList[1] : "");
                        lastMonthRechargeSales.setText(previousDataList.length > 1 ? previousDataList[1] : "");

                        if(!"retailer".equals(userType)){
                            registerCardView.setVisibility(View.VISIBLE);
                            String message1 = jsonObject.optString("reg_info");
                            // A missing reg_info gives an empty string from optString, which
                            // JSONObject cannot parse. That reply then ends in the catch block
                            // after the recharge and sales cards are already filled.
                            JSONObject reg_msgObject = new JSONObject(message1);

                            String total_register = reg_msgObject.optString("total_register");
                            String today_register = reg_msgObject.optString("today_register");
                            reg_msgObject.optString("yesterday_register");
                            String lastweek_register = reg_msgObject.optString("lastweek_register");
                            totalRegisterText.setText(total_register);
                            todayRegisterText.setText(today_register);
                            lastweekRegisterText.setText(lastweek_register);
                        }


                    }else {
                        // optString gives an empty string when message is missing, so the toast
                        // may be blank.
                        String errorMessage= jsonObject.optString("message");
                        Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Error in Network connection",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> user_param = new HashMap<String, String>();
                user_param.put("username",shausername);
                return user_param;
            }
        };
        AppController.getInstance().addToRequestQueue(dashboardRequest,"get_dash");
    }

    /**
     * Posts the given username to the wallet endpoint and, on success, stores the message text as
     * the balance in PrefManager. Nothing on this screen changes, and failures are only logged.
     */
    private void updateBalance(final String username){
        Log.d("Get","balance dashboard");
        StringRequest strBalance = new StringRequest(Request.Method.POST, URLS.userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("Response dashboard", s);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    String balanceMessage;
                    String status =jsonObject.getString("status");
                    Log.d("Status :",status);
                    if(status.equals("success")){
                        balanceMessage = jsonObject.getString("message");
                        Log.d("Balance :",balanceMessage);
                        prefManager.setBalance(balanceMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("Error", volleyError);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> user_param = new HashMap<String, String>();
                user_param.put("user_name",username);
                return user_param;
            }
        };
        AppController.getInstance().addToRequestQueue(strBalance,tag_balance);
    }

    /**
     * Each entry of the message array overwrites the text, so only the last one stays on screen.
     * Any reply or a network error stops the refresh spinner.
     */
    private void updateNotifications(){
        Log.d("Update","Notifications");
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.newsNotifLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("Notifications", "Response");
                // Stopped before parsing, so the spinner ends even when the reply is not valid
                // JSON.
                swipeRefreshLayout.setRefreshing(false);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    if(jsonObject.getString("status").equals("success")){
                        JSONArray JArray = (JSONArray) jsonObject.get("message");
                        String news_one=null;
                        // An empty array leaves the previous news text unchanged.
                        for ( int i=0;i< JArray.length();i++)
                        {
                          news_one = (String) JArray.get(i);
                            notificationsView.setText(news_one);
                          swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Runs before the activity check, so the spinner stops even after the fragment is
                // detached.
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Error in Network connection",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> localmap = new HashMap<String, String>();
                // The username field is sent as an empty string, not the stored username.
                String un="";
                localmap.put("username", un);
                return localmap;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }
}
