/*
 * Lists fund requests for the stored user. onCreateView wires a RecyclerView to a FundReqAdapter
 * over a shared list and fetches at once, and setUserVisibleHint fetches again whenever the tab
 * becomes visible after that. getFundRequests posts the user name and listType to the fund request
 * list URL. On a "success" status it rebuilds the shared list in place from the "message" array
 * and notifies the adapter; any other status shows the server's message as a toast.
 */
package com.b2b.rajan.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Adapters.FundReqAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.FundReqModel;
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
 * "My Fund Request": the signed-in user's own fund requests with their status, without the
 * accept/reject buttons. Fetched when the view is made and again each time the tab is shown.
 */
public class FragmentVIewOwnFundReq extends Fragment {

    RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    List<FundReqModel> fundReqModelList;
    FundReqAdapter fundReqAdapter;
    PrefManager prefManager;
    /** "own" or "received": which requests the portal lists. */
    String listType = "own";
    /**
     * Passed to FundReqAdapter as given when the adapter is built.
     */
    String buttonstatus = "hide";

    public FragmentVIewOwnFundReq() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_list, container, false);
        prefManager = new PrefManager(getActivity());
        fundReqModelList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fundReqAdapter = new FundReqAdapter(this, fundReqModelList, buttonstatus);
        recyclerView.setAdapter(fundReqAdapter);
        getFundRequests();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check skips calls that arrive before onCreateView has built the adapter and
        // list; that first load comes from onCreateView itself.
        if (isVisibleToUser && fundReqAdapter != null) {
            getFundRequests();
        }
    }

    void getFundRequests() {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.fundReqList, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject myJson = new JSONObject(s);
                    if (myJson.getString("status").equals("success")) {
                        JSONArray requests = myJson.getJSONArray("message");
                        // Cleared only once the status is success, so a failed reply leaves the
                        // rows already shown.
                        fundReqModelList.clear();
                        for (int i = 0; i < requests.length(); i++) {
                            JSONObject f = requests.getJSONObject(i);
                            fundReqModelList.add(new FundReqModel(f.getString("id"), f.getString("name"),
                                    f.getString("amount"), f.getString("bank"), f.getString("payment_mode"),
                                    f.getString("deposit_date"), f.getString("ref_id"), f.getString("status")));
                        }
                        fundReqAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), myJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a row missing one of the eight keys lands here; rows
                    // added before it stay in the list, and the adapter is not notified.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP failure is only logged; the list and screen stay as they were.
                VolleyLog.d("Fund Requests Response:", volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // The user name is read from PrefManager when the body is built, not cached in a
                // field.
                parameters.put("user_name", prefManager.S_USERNAME());
                parameters.put("list_type", listType);
                return parameters;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_fund_list");
    }
}
