/*
 * Shows the stored user's recent recharges. onCreateView builds the list and pull-to-refresh and
 * loads at once only if the tab is already visible, while setUserVisibleHint loads whenever the
 * tab becomes visible once the view exists. getLatestRecharges posts the user name with an empty
 * transaction number to the transaction status URL and turns each object of the "message" array
 * into a LatestRechargeModel. When the status is not success, it shows the server's message in a
 * text view instead. The refresh spinner starts with each request and stops on either a reply or
 * an error.
 */
package com.b2b.rajan.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's latest recharges, newest first, with their status. Loaded each time its
 * tab is shown, and on pull to refresh.
 */
public class LatestRechargeFragment extends Fragment {

    PrefManager prefManager;
    /**
     * Read once from PrefManager in onCreateView and used for every later load.
     */
    String shausername;
    private List<LatestRechargeModel> latestRechargeModelList;
    private TransactionStatusAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView latestMessage;

    public LatestRechargeFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_recharge, container, false);
        prefManager = new PrefManager(getActivity());
        shausername = prefManager.S_USERNAME();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        latestMessage = (TextView) view.findViewById(R.id.latestMessage);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.latestRechargeRecycler);

        latestRechargeModelList = new ArrayList<>();
        // "hide": the rows are the user's own, so the retailer line is left out.
        adapter = new TransactionStatusAdapter(this, latestRechargeModelList, "hide");
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLatestRecharges(shausername);
            }
        });
        // Loads here only when the hint already says visible; otherwise the first load waits for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            getLatestRecharges(shausername);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The swipeRefreshLayout check stands for "the view exists": the hint can change before
        // onCreateView, when no views or list are there yet.
        if (isVisibleToUser && swipeRefreshLayout != null) {
            getLatestRecharges(shausername);
        }
    }

    private void getLatestRecharges(final String shausername) {
        // Starting the spinner here also shows it for loads not begun by a swipe, such as a tab
        // change.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.transactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                swipeRefreshLayout.setRefreshing(false);
                // Cleared before parsing, so a non-success status leaves an empty list with the
                // message shown in its place.
                latestRechargeModelList.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        // Hides any message left by an earlier failed load.
                        latestMessage.setVisibility(View.GONE);
                        JSONArray jsonArray = jObj.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject latestChild = jsonArray.getJSONObject(i);
                            // Each row needs all twelve keys; getString throws on a missing one,
                            // which ends the loop in the catch with the rows parsed so far.
                            latestRechargeModelList.add(new LatestRechargeModel(latestChild.getString("id"),
                                    latestChild.getString("type"), latestChild.getString("ticket"),
                                    latestChild.getString("serviceprovider"), latestChild.getString("mobilenumber"),
                                    latestChild.getString("amount"), latestChild.getString("rdate"),
                                    latestChild.getString("result"), latestChild.getString("auth_code"),
                                    latestChild.getString("ret_name"), latestChild.getString("ret_mobile"),
                                    latestChild.getString("cur_bal")));
                        }
                    } else {
                        latestMessage.setText(jObj.getString("message"));
                        latestMessage.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch too, so rows parsed before a JSONException are still shown.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner stops; the rows from the previous
                // load stay.
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The listing of the status page: an empty txn_no and no dates.
                Map<String, String> params = new HashMap<String, String>();
                // Uses the parameter captured at request time, which shadows the field of the same
                // name.
                params.put("user_name", shausername);
                params.put("txn_no", "");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }
}
