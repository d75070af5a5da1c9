/*
 * Shows the stored user's wallet ledger. onCreateView builds the list and pull-to-refresh and
 * loads at once only if the tab is already visible, and setUserVisibleHint loads whenever the tab
 * becomes visible once the view exists. getLedger posts the user name, plus req_type when reqType
 * is set, to the ledger URL. It fills LedgerModel rows from the "message" array on success and
 * otherwise shows the server's message. FragmentMoneyLedger reuses all of this and only sets
 * reqType in its constructor.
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
import com.b2b.rajan.Adapters.LedgerAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.LedgerModel;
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
 * The recharge wallet's ledger, newest first: each credit or debit with the balance after it.
 * Loaded each time its tab is shown, and on pull to refresh.
 */
public class LedgerFragment extends Fragment {

    PrefManager prefManager;
    String shausername;
    /**
     * The adapter holds this same list; it is cleared and refilled in place before each notify.
     */
    private List<LedgerModel> ledgerModelList;
    private LedgerAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView ledgerMessage;
    // The wallet asked for: none is the recharge wallet, "2" the money wallet.
    String reqType;

    public LedgerFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ledger, container, false);
        prefManager = new PrefManager(getActivity());
        shausername = prefManager.S_USERNAME();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        ledgerMessage = (TextView) view.findViewById(R.id.ledgerMessage);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.ledgerRecycler);

        ledgerModelList = new ArrayList<>();
        adapter = new LedgerAdapter(ledgerModelList);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLedger(shausername);
            }
        });
        // Otherwise the first load waits for setUserVisibleHint.
        if (getUserVisibleHint()) {
            getLedger(shausername);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null swipeRefreshLayout means onCreateView has not run yet, so there is no list or
        // adapter to fill.
        if (isVisibleToUser && swipeRefreshLayout != null) {
            getLedger(shausername);
        }
    }

    private void getLedger(final String shausername) {
        // The spinner is shown for every load, including those started by a tab change rather than
        // a swipe.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.ledgerLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Ledger Response", response);
                swipeRefreshLayout.setRefreshing(false);
                // Cleared before the status is checked, so a failure reply empties the list and
                // leaves only the message.
                ledgerModelList.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        ledgerMessage.setVisibility(View.GONE);
                        JSONArray jsonArray = jObj.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            // Debit and credit arrive as separate strings; all five keys must be
                            // present or getString throws into the catch, keeping the rows parsed
                            // before it.
                            ledgerModelList.add(new LedgerModel(entry.getString("date"),
                                    entry.getString("remark"), entry.getString("debit"), entry.getString("credit"),
                                    entry.getString("after_bal")));
                        }
                    } else {
                        ledgerMessage.setText(jObj.getString("message"));
                        ledgerMessage.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Notified even after a JSONException, so the partial or empty list is what shows.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error keeps the previous rows and any message; only the spinner stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                // With reqType null, as in LedgerFragment itself, the body carries only user_name;
                // FragmentMoneyLedger sends req_type "2".
                if (reqType != null) {
                    params.put("req_type", reqType);
                }
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_ledger");
    }
}
