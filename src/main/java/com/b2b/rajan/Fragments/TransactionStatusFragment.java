/*
 * Shows the stored user's recharge transactions as a vertical list, fetched by POST from one
 * server link in three ways: a date-range filter button, a number search started from the floating
 * action button, and pull-to-refresh, which first checks connectivity on a background thread. Each
 * request sends form fields and reads a JSON reply whose "status" picks the branch and whose
 * "message" holds either the rows or an error text. Every path fills the one
 * latestRechargeModelList that the adapter draws. The refresh spinner is switched on before each
 * request and off again in every reply branch and in the error listener, unless the fragment has
 * already lost its activity. A swipe-hand hint is slid in when the view is created and faded out
 * when a request starts.
 */
package com.b2b.rajan.Fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Adapters.TransactionStatusAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.LatestRechargeModel;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.prefs.ThemePref;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no saved state of its own. The list, the date labels and the spinner are rebuilt each time
 * onCreateView runs.
 */
public class TransactionStatusFragment extends Fragment {


    PrefManager prefManager;
    /**
     * Read once in onCreateView and passed as user_name to every request this fragment makes.
     */
    String shausername;

    /**
     * The same list instance is handed to the adapter, so clearing or adding here and then calling
     * notifyDataSetChanged is what changes the rows on screen.
     */
    private List<LatestRechargeModel> latestRechargeModelList;

    RecyclerView latestRechargeRecycler;
    private TransactionStatusAdapter adapter;
    FrameLayout moneyfram;
    ImageView swipehand;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Looked up in the host activity's views, not in this fragment's layout, so the activity must
     * contain transactionFab for the click listener and the theme tint to work.
     */
    FloatingActionButton floatingActionButton;

    /**
     * Each holds a zero-padded day-month-year string, and the filter button sends that text
     * unchanged as s_date and e_date.
     */
    TextView fromDate,toDate;
    Button filterbtn;
    private ThemePref themePref;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TransactionStatusFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The preference and theme helpers built next must exist before checkTheme runs at the end
        // of this method.
        View rootView = inflater.inflate(R.layout.fragment_transaction_status, container, false);
        prefManager=new PrefManager(getActivity());

        themePref = new ThemePref(getActivity().getApplicationContext());

        latestRechargeRecycler=(RecyclerView)rootView.findViewById(R.id.transactionStatusRecycler);
        swipehand=(ImageView)rootView.findViewById(R.id.swipehandts);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh);
        fromDate=(TextView)rootView.findViewById(R.id.fromDateID);
        toDate=(TextView)rootView.findViewById(R.id.toDateID);
        filterbtn=(Button)rootView.findViewById(R.id.filterBtn);
        Utility.hideKeyboard(getActivity());
        floatingActionButton=(FloatingActionButton)getActivity().findViewById(R.id.transactionFab);


        //getting Shared username that will be used to get latest Recharges
        shausername=prefManager.S_USERNAME();

        latestRechargeModelList=new ArrayList<>();

        // The adapter receives this fragment and the shared list.
        adapter=new TransactionStatusAdapter(TransactionStatusFragment.this,latestRechargeModelList,"show");

        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
        latestRechargeRecycler.setLayoutManager(layoutManager);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        latestRechargeRecycler.setAdapter(adapter);

        // slidedown makes the hand image visible and then plays the slide animation, so the hint
        // shows before any data is loaded.
        slidedown(swipehand);
        setHasOptionsMenu(true);

        // A pull gesture turns the spinner on by itself; refreshContents then starts the
        // connectivity check that may lead to the request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });

        // Returning true while the spinner runs consumes every touch, so the list can't be
        // scrolled or tapped mid-load. Returning false otherwise lets the list handle touches as
        // usual.
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built anew on each tap, so the text field starts empty every time.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final EditText edittext = new EditText(getActivity());
                // Number input brings up a digit keyboard, which fits all three kinds of number
                // the prompt asks for.
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setTitle("Recharge Search");
                builder.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");
                builder.setView(edittext);

                // Whatever was typed, even an empty string, goes straight to searchTrans with no
                // check.
                builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String searchTrans = edittext.getText().toString();
                        searchTrans(shausername,searchTrans);
                    }
                });

                // The cancel button only closes the dialog; no request is made.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                builder.show();
            }
        });

        //Getting current Date
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The same day-month-year form, zero-padded, that the pickers write.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        // Both labels start at today, so pressing the filter without picking dates asks for
        // today's transactions only.
        String formattedDate1 = df.format(c.getTime());
        String formattedDate2 = df.format(c.getTime());
        fromDate.setText(formattedDate1);
        toDate.setText(formattedDate2);

        // Captured as finals for the picker listeners. Both pickers therefore always open on the
        // day the view was created, not on the date a label currently shows.
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);

        fromDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String yearText=String.valueOf(year);
                        // The picker's month counts from zero, so one is added. For example,
                        // monthOfYear 2 becomes "3" before padding.
                        String monthText=String.valueOf(monthOfYear+1);
                        String dayText=String.valueOf(dayOfMonth);
                        // The texts are parsed back to ints only to test for a single digit. Day 7
                        // with monthOfYear 2 becomes dayText "07" and monthText "03", matching the
                        // format used for today's date.
                        int monthNumber=Integer.parseInt(monthText);
                        int dayNumber=Integer.parseInt(dayText);

                        if (monthNumber<10){
                            monthText= "0"+monthText;
                        }

                        if(dayNumber<10){
                            dayText= "0"+dayText;
                        }
                        // Written in the same day-month-year order as the starting text, so the
                        // server gets one format either way.
                        fromDate.setText(dayText+"-"+monthText+"-"+yearText);
                    }
                }, mYear, mMonth, mDay);
                dialog.show();
            }
        });


        // Same steps as the from-date picker but writing the to-date label. If the format changes,
        // both listeners and the SimpleDateFormat pattern must change together.
        toDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String yearText=String.valueOf(year);
                        String monthText=String.valueOf(monthOfYear+1);
                        String dayText=String.valueOf(dayOfMonth);
                        int monthNumber=Integer.parseInt(monthText);
                        int dayNumber=Integer.parseInt(dayText);

                        if (monthNumber<10){
                            monthText= "0"+monthText;
                        }

                        if(dayNumber<10){
                            dayText= "0"+dayText;
                        }
                        toDate.setText(dayText+"-"+monthText+"-"+yearText);
                    }
                }, mYear, mMonth, mDay);
                dialog.show();
            }
        });

        // Sends the two labels as shown. Nothing here checks that the start date comes before the
        // end date.
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hideimg(swipehand);
                String s_date=fromDate.getText().toString();
                String e_date=toDate.getText().toString();
                getAllTransStatusByDate(shausername,s_date,e_date);
            }
        });
        // Runs last because it tints the floating action button and the filter button, which must
        // already be found.
        checkTheme();

        return rootView;
    }

    /**
     * Changes colours only when the stored flag is exactly "true"; any other value, or none, keeps
     * the layout's default colours. A theme name not in the switch leaves colors null, so nothing
     * is tinted.
     */
    private void checkTheme() {
        String isChanged = themePref.getIsThemeChanged();
        String name = themePref.getThemeName();
        if ("true".equals(isChanged)) {
            Resources resources = getActivity().getResources();
            TypedArray colors = null;
            String colorCode;
            int valueColorPrimary;
            // The stored name is lowercased, so "Blue" and "blue" pick the same array.
            switch (name.toLowerCase()) {
                case "red":
                    colors = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    colors = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    colors = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    colors = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    colors = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    colors = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    colors = resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    colors = resources.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    colors = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    colors = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    colors = resources.obtainTypedArray(R.array.light);
                    break;
            }

            if (colors != null) {
                // Only the first entry of the chosen array is used. It must be a colour string
                // that Color.parseColor accepts, or that call throws IllegalArgumentException.
                colorCode = colors.getString(0);
                valueColorPrimary = Color.parseColor(colorCode);

                ColorStateList fab = ColorStateList.valueOf(Color.parseColor(colorCode));
                floatingActionButton.setBackgroundTintList(fab);
                filterbtn.setBackgroundColor(valueColorPrimary);

                // Frees the typed array after its last read. Reading from it after this call is
                // not allowed.
                colors.recycle();
            }
        }
    }

    /**
     * Date-range query. It posts user_name, s_date, e_date and an empty txn_no, and on success
     * replaces the list with the returned rows.
     */
    private void getAllTransStatusByDate( final String shausername,final String fdate,final String edate) {

        // Showing refresh animation before making http call
        swipeRefreshLayout.setRefreshing(true);
        // Hides the hand hint so it doesn't sit over the incoming rows. The filter button has
        // already done this, but the call also covers any other caller.
        Hideimg(swipehand);

        // Making volley request
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.transactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response.toString());
                // A reply that comes after the fragment was detached has no screen to show.
                if (getActivity() == null) return;

                JSONObject jObj= null;
                try {
                    jObj = new JSONObject(response);
                    // A reply without a "status" key throws here and ends in the catch below with
                    // the generic toast.
                    String status=jObj.getString("status");
                    if(status.equals("success")){
                        // Clearing only on success means a failed or broken reply leaves the
                        // earlier rows on screen.
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        // On success, "message" must be a JSON array of row objects rather than
                        // text.
                        JSONArray jsonArray=(JSONArray)jObj.get("message");

                        // Each row must carry all twelve keys read below. A missing key throws
                        // JSONException, which stops the loop, keeps the rows added so far and
                        // shows the generic toast.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject latestChild=jsonArray.getJSONObject(i);
                            String trancId=latestChild.getString("id");
                            String type=latestChild.getString("type");
                            String operator=latestChild.getString("serviceprovider");
                            String mobile=latestChild.getString("mobilenumber");
                            String amount=latestChild.getString("amount");
                            String retName=latestChild.getString("ret_name");
                            String retMobile=latestChild.getString("ret_mobile");
                            String curBal=latestChild.getString("cur_bal");
                            String date=latestChild.getString("rdate");
                            String ticket=latestChild.getString("ticket");
                            String status1=latestChild.getString("result");
                            String authCode=latestChild.getString("auth_code");
                            // initialize models
                            LatestRechargeModel model=new LatestRechargeModel(trancId,type,ticket,operator,mobile,amount,date,status1,authCode,retName,retMobile,curBal);
                            latestRechargeModelList.add(model);
                            adapter.notifyDataSetChanged();

                        }
                    } else if(status.equals("failed")){
                        swipeRefreshLayout.setRefreshing(false);
                        String message=jObj.getString("message");
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                    else {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to transaction status url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("s_date", fdate);
                params.put("e_date",edate);
                // An empty txn_no is sent with the dates, unlike the search, which sends only a
                // number.
                params.put("txn_no", "");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }



    @Override
    public void setMenuVisibility(final boolean visible) {
        // Only passes the call to the base class.
        super.setMenuVisibility(visible);
    }
    /**
     * Both checks run on a new thread, and the result is handed to updateUI or updateErrNetwork,
     * which switch back to the main thread. A request goes out only when the device is connected
     * and getCode returns HTTP 200.
     */
    private void checkNetwork() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                if (isConnected && code == HttpURLConnection.HTTP_OK) {
                    updateUI();
                } else
                    updateErrNetwork();
            }
        });

        thread.start();
    }

    /**
     * Shows the toast only while the spinner is on. After a pull gesture that is the case, so the
     * user sees one message and the spinner stops. Nothing happens if the fragment has lost its
     * activity.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                       Toast.makeText(getActivity(),"Check your Internet connection",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * getAllTransStatus touches views and queues the request, so it is posted to the UI thread
     * from the checking thread.
     */
    private void updateUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAllTransStatus(shausername);
                }
            });
        }
    }

    /**
     * Unlike the other two requests, this one clears the list before sending. A failed or empty
     * search therefore leaves the list empty rather than showing the previous rows.
     */
    private void searchTrans(final String shausername, final String query){
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        // Showing refresh animation before making http call
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        // Making volley request
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.transactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response.toString());
                if (getActivity() == null) return;

                JSONObject jObj= null;
                try {
                    jObj = new JSONObject(response);
                    String status=jObj.getString("status");
                    // No second clear is needed here because the list was emptied before the
                    // request.
                    if(status.equals("success")){
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray jsonArray=(JSONArray)jObj.get("message");

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject latestChild=jsonArray.getJSONObject(i);
                            String trancId=latestChild.getString("id");
                            String type=latestChild.getString("type");
                            String operator=latestChild.getString("serviceprovider");
                            String mobile=latestChild.getString("mobilenumber");
                            String amount=latestChild.getString("amount");
                            String retName=latestChild.getString("ret_name");
                            String retMobile=latestChild.getString("ret_mobile");
                            String curBal=latestChild.getString("cur_bal");
                            String date=latestChild.getString("rdate");
                            String status1=latestChild.getString("result");
                            String authCode=latestChild.getString("auth_code");
                            String ticket=latestChild.getString("ticket");
                            // initialize models
                            LatestRechargeModel model=new LatestRechargeModel(trancId,type,ticket,operator,mobile,amount,date,status1,authCode,retName,retMobile,curBal);
                            latestRechargeModelList.add(model);
                            adapter.notifyDataSetChanged();

                        }
                    }
                    else {
                        swipeRefreshLayout.setRefreshing(false);
                        String message=jObj.getString("message");
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();                    }


                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to transaction status url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                // One field carries whatever digits were typed, whether a transaction ID or a
                // mobile number. No date fields are sent.
                params.put("txn_no", query);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }


    /**
     * Makes the hand image visible through showimg, whatever view is passed, then plays the slide
     * animation on the given view.
     */
    public void slidedown(View im) {
        showimg();
        Animation topAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        im.startAnimation(topAnim);
    }


    // Refresh all the contents of the list
    private void refreshContents() {
        // The spinner is already on from the pull gesture; the request itself waits for the
        // connectivity result.
        checkNetwork();
    }


    /**
     * Unfiltered query with only user_name and an empty txn_no. In the code shown, it is reached
     * only through pull-to-refresh after the connectivity check passes.
     */
    private void getAllTransStatus( final String shausername) {

        // Showing refresh animation before making http call
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        // Making volley request
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.transactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response.toString());
                if (getActivity() == null) return;

                JSONObject jObj= null;
                try {
                    jObj = new JSONObject(response);
                    String status=jObj.getString("status");
                    if(status.equals("success")){
                        // As with the date query, rows are replaced only on success, so errors
                        // keep the previous list.
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray jsonArray=(JSONArray)jObj.get("message");

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject latestChild=jsonArray.getJSONObject(i);
                            String trancId=latestChild.getString("id");
                            String type=latestChild.getString("type");
                            String operator=latestChild.getString("serviceprovider");
                            String mobile=latestChild.getString("mobilenumber");
                            String amount=latestChild.getString("amount");
                            String retName=latestChild.getString("ret_name");
                            String retMobile=latestChild.getString("ret_mobile");
                            String curBal=latestChild.getString("cur_bal");
                            String date=latestChild.getString("rdate");
                            String ticket=latestChild.getString("ticket");
                            String status1=latestChild.getString("result");
                            String authCode=latestChild.getString("auth_code");
                            // initialize models
                            LatestRechargeModel model=new LatestRechargeModel(trancId,type,ticket,operator,mobile,amount,date,status1,authCode,retName,retMobile,curBal);
                            latestRechargeModelList.add(model);
                            adapter.notifyDataSetChanged();

                        }
                    } else if(status.equals("failed")){
                        swipeRefreshLayout.setRefreshing(false);
                        String message=jObj.getString("message");
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                    else {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to transaction status url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("txn_no", "");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    /**
     * Only the query is lowercased, not the model fields, so matching is case-sensitive for any
     * letters in the data. The else-if adds each model at most once, checking the mobile first and
     * then the ID; for example, query "98" keeps a model whose mobile or ID contains "98". An
     * empty query matches every model, because contains("") is true.
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> models, String query) {
        query = query.toLowerCase();
        final List<LatestRechargeModel> filteredModelList = new ArrayList<>();
        for (LatestRechargeModel model : models) {

            final String text = model.getMobile();
            final String text2 = model.getID();

            if (text.contains(query)) {
                filteredModelList.add(model);
            } else if (text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the fade-out on the given view and sets it GONE at once, so it no longer takes space
     * in the layout. showimg is what makes the hand visible again.
     */
    public void Hideimg(View im) {
        Animation fadeOut = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
        im.startAnimation(fadeOut);
        im.setVisibility(View.GONE);
    }

}
