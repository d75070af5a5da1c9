/*
 * Shows a retailer's TNEB transaction rows fetched from a server and lets the user refresh or
 * search them. Pull-to-refresh runs a connectivity check on a background thread, then hops to the
 * UI thread to POST the user name to the report URL. The floating button's dialog POSTs to the
 * same URL with an extra search number. Both requests clear the shared list, show the spinner,
 * hide the swipe hint and refill the list from the JSON reply through the same adapter. Everything
 * is wired in onCreateView, which must run before any refresh, search or theme tint can work.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Adapters.TnebAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.LatestRechargeModel;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.prefs.ThemePref;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tneb_Transaction_Fragment extends Fragment {


    /**
     * User name read once from PrefManager in onCreateView and sent as user_name by both requests;
     * a later change to the stored name is seen only when the view is recreated.
     */
    String shausername;
    ProgressDialog progressDialog;
    RecyclerView latestRechargeRecycler;
    /**
     * balanceText is looked up in the host activity's layout, not in this fragment's view.
     */
    TextView balanceText,dmrbalance;
    NavigationView navigationView;
    PrefManager prefManager;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hint image that slides in when the view is created and is hidden as soon as any fetch
     * starts.
     */
    ImageView  swipehand;
    /**
     * Found through getActivity(), so the host activity's layout must contain ebtransactionFab;
     * checkTheme tints this same button.
     */
    FloatingActionButton floatingActionButton;

    /**
     * Holds the theme flag and theme name that checkTheme reads.
     */
    private ThemePref themePref;
    public Tneb_Transaction_Fragment() {
        // Required empty public constructor
    }

    /**
     * The adapter keeps this same list object, and both requests clear and refill it in place, so
     * it must be mutated rather than reassigned or the adapter would keep showing the old rows.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    private TnebAdapter adapter;



    /**
     * Order matters: views and the adapter are set up first, then the listeners that use them, and
     * checkTheme runs last because it tints the floating button found earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tneb_transaction, container, false);
        themePref = new ThemePref(getActivity().getApplicationContext());



        // These two lookups read the activity's views, so this fragment only works inside an
        // activity that has these ids.
        balanceText = (TextView) getActivity().findViewById(R.id.rechargeBalanceTextView);
        navigationView = (NavigationView) getActivity().findViewById(R.id.navigation);
        navigationView.getHeaderView(0);
        latestRechargeRecycler = (RecyclerView) view.findViewById(R.id.tnepreportrecyclerView);
        prefManager = new PrefManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        shausername = prefManager.S_USERNAME();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        floatingActionButton=(FloatingActionButton )getActivity().findViewById(R.id.ebtransactionFab);

        latestRechargeModelList = new ArrayList<>();
        // The adapter receives the fragment and the live list; rows appear in it only once a
        // request fills the list.
        adapter = new TnebAdapter(this, latestRechargeModelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        latestRechargeRecycler.setLayoutManager(mLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);
        swipehand=(ImageView)view.findViewById(R.id.swipehandtnts);
        // Makes the hint visible and plays the slide-down animation, inviting the first
        // pull-to-refresh; nothing is fetched until then.
        slidedown(swipehand);
        setHasOptionsMenu(true);




        // A swipe leads to refreshContents, then checkNetwork's thread, then updateUI or
        // updateErrNetwork.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });
        // block list touches while a refresh is running
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the list ignores taps and scrolls while
                // the spinner shows; returning false lets them through normally.
                return swipeRefreshLayout.isRefreshing();
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                final EditText edittext = new EditText(getActivity());
                // Number input allows digits only, so the search term is limited to numeric IDs or
                // phone numbers.
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setTitle("TNEB Search");
                alert.setMessage("Transaction ID / EB No. / Retailer Mobile No." );
                alert.setView(edittext);
                alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is sent as typed, with no check, so an empty box posts an empty
                        // txn_no.
                        String number = edittext.getText().toString();
                        SearchTrans(shausername,number);

                    }
                });
                // The Cancel handler does nothing; the dialog just closes and the list is left as
                // it is.
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        });

        checkTheme();
        return view;
    }
    /**
     * Tints the floating button only when the stored flag is exactly the string "true". The theme
     * name is lowercased first, so "Blue" and "blue" both pick R.array.blue. A name outside the
     * eleven cases leaves typedArray null, and the button keeps its default colour.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themename = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {

            Resources resources = getActivity().getResources();
            TypedArray typedArray = null;

            switch (themename.toLowerCase()) {
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
            }

            if (typedArray != null) {
                // change color for floating action button
                String colorAccent = typedArray.getString(0);



                // floating action button
                ColorStateList fabColorStateList = ColorStateList.valueOf(Color.parseColor(colorAccent));
                floatingActionButton.setBackgroundTintList(fabColorStateList);

                // free memory
                typedArray.recycle();

                new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc")
                                , Color.parseColor(colorAccent)
                        }
                );
            }
        }
    }
    /**
     * The check runs on a new thread, off the main thread. Fresh data is requested only when the
     * device is connected and Utility.getCode returns HTTP 200; any other code, such as 404, leads
     * to the error path.
     */
    private void checkNetwork() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stateConnected = Utility.isConnected(getActivity());
                int code = Utility.getCode(getActivity());
                if (stateConnected && code == HttpURLConnection.HTTP_OK) {
                    // Network Available
                    // now update all contents
                    updateUI();
                } else {
                    // Network Not Available
                    updateErrNetwork();
                }
            }
        });
        mThread.start();
    }

    /**
     * The activity may be gone by the time the background thread finishes, so the null check
     * avoids a crash. The toast appears only if the spinner was actually showing, and stopping it
     * ends the swipe.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Moves back to the UI thread because getAllTransStatus touches the list, the adapter and the
     * spinner.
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
     * Sets the view visible first so the slide animation is seen.
     */
    public void slidedown(View V) {
        showimg();
        Animation Slide = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_down);
        V.startAnimation(Slide);
    }
    public void showimg() {

        swipehand.setVisibility(View.VISIBLE);
    }
    /**
     * Starts the fade and at once sets the view to GONE, so it takes no space in the layout from
     * this point.
     */
    public void Hideimg(View V) {
        Animation Slide1 = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_out);
        V.startAnimation(Slide1);

        V.setVisibility(View.GONE);
    }



    /**
     * POSTs user_name to URLS.TNEB_Report. On a "status" of "success", the "message" array becomes
     * the rows; any other status has "message" read as a string and shown in a toast.
     */
    private void getAllTransStatus(final String shausername) {
        // Clearing first makes each fetch replace the previous rows instead of appending.
        latestRechargeModelList.clear();
        // Tells the adapter right away so the old rows vanish while the request is running.
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.TNEB_Report, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                // If the fragment is detached when the reply arrives, nothing is parsed and the
                // spinner is left as it was.
                if (getActivity() == null) return;

                try {
                    // Parsing json object response
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    // Must match "success" exactly; any other value, in any case, goes to the
                    // toast branch.
                    if (status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clears again in case rows were added after the first clear, so only this
                        // reply's rows are shown.
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        JSONArray jsonarray = (JSONArray) jsonObj.get("message");
                        // Every key below is required; a missing one makes getString throw into
                        // the catch, and rows already added stay. For example, if the third row
                        // lacks "e_remark", two rows are shown.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObjAll = jsonarray.getJSONObject(i);
                            String id = jsonObjAll.getString("id");
                            String e_name = jsonObjAll.getString("e_name");
                            String e_amount = jsonObjAll.getString("e_amount");
                            String region_code = jsonObjAll.getString("region_code");
                            String e_status = jsonObjAll.getString("e_status");
                            String e_number = jsonObjAll.getString("e_number");
                            String ret_tot_debit = jsonObjAll.getString("ret_tot_debit");
                            String ret_name = jsonObjAll.getString("ret_name");
                            String mobile_number = jsonObjAll.getString("mobile_number");
                            String before_bal = jsonObjAll.getString("before_bal");
                            String e_remark = jsonObjAll.getString("e_remark");
                            String batch_id = jsonObjAll.getString("batch_id");
                            String date = jsonObjAll.getString("date");
                            String after_bal = jsonObjAll.getString("after_bal");
                            String ret_comm = jsonObjAll.getString("ret_comm");
                            // Arguments follow the constructor's order, not the order the fields
                            // are read, and the literal "tneb" is passed last.
                            LatestRechargeModel cm = new LatestRechargeModel(ret_name, mobile_number,before_bal,id,e_name,region_code,e_number,e_amount,date,e_status,ret_tot_debit ,batch_id,ret_comm,after_bal,e_remark ,"tneb");

                            // adding transaction to the list
                            latestRechargeModelList.add(cm);

                            // notifying adapter about data changes, so that it will render the list with new data
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        swipeRefreshLayout.setRefreshing(false);
                        // On a non-success status, "message" must be a string; if it is missing,
                        // getString throws into the catch and no toast appears.
                        String Message = jsonObj.getString("message");
                        Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    swipeRefreshLayout.setRefreshing(false);
                    // Bad JSON only stops the spinner and logs the trace; the user gets no
                    // message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a transport error the spinner stops, the list stays cleared and the user is
                // told to check the connection.
                swipeRefreshLayout.setRefreshing(false);
                // The spinner is stopped before the detach check, so it stops even when no toast
                // can be shown.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // user_name is the only field posted, so the server picks which rows to return for
                // this user.
                params.put("user_name", shausername);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }
    /**
     * Works like getAllTransStatus, with the same clear, spinner, hint and parsing steps, but also
     * sends the typed number as txn_no to the same URL. How rows are filtered by that number is
     * left to the server.
     */
    private void SearchTrans(final String shausername, final String txn_no) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URLS.TNEB_Report, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                if (getActivity() == null) return;

                try {
                    // Parsing json object response
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    if (status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        JSONArray jsonarray = (JSONArray) jsonObj.get("message");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObjAll = jsonarray.getJSONObject(i);
                            String id = jsonObjAll.getString("id");
                            String e_name = jsonObjAll.getString("e_name");
                            String e_amount = jsonObjAll.getString("e_amount");
                            String region_code = jsonObjAll.getString("region_code");
                            String e_status = jsonObjAll.getString("e_status");
                            String e_number = jsonObjAll.getString("e_number");
                            String ret_tot_debit = jsonObjAll.getString("ret_tot_debit");
                            String ret_name = jsonObjAll.getString("ret_name");
                            String mobile_number = jsonObjAll.getString("mobile_number");
                            String before_bal = jsonObjAll.getString("before_bal");
                            String e_remark = jsonObjAll.getString("e_remark");
                            String batch_id = jsonObjAll.getString("batch_id");
                            String date = jsonObjAll.getString("date");
                            String after_bal = jsonObjAll.getString("after_bal");
                            String ret_comm = jsonObjAll.getString("ret_comm");
                            LatestRechargeModel cm = new LatestRechargeModel(ret_name, mobile_number,before_bal,id,e_name,region_code,e_number,e_amount,date,e_status,ret_tot_debit ,batch_id,ret_comm,after_bal,e_remark,"tneb" );

                            // adding transaction to the list
                            latestRechargeModelList.add(cm);

                            // notifying adapter about data changes, so that it will render the list with new data
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        swipeRefreshLayout.setRefreshing(false);
                        String Message = jsonObj.getString("message");
                        Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // As in the report request, the spinner is stopped before the detach check.
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                // Sent as entered, so it may be an empty string.
                params.put("txn_no", txn_no);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }
    /**
     * Only the swipe listener calls this, so each refresh first goes through the network check.
     */
    private void refreshContents() {
        checkNetwork();
    }
}
