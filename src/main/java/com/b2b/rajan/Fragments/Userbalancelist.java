/*
 * Loads the users under the signed-in account, with agency name, mobile and recharge balance, and
 * shows them in a pull-to-refresh list. onCreateView wires the recycler and the refresh listener,
 * starts the spinner and makes the first request. Both the first load and each pull go through
 * getUsersList, whose callbacks stop the spinner. On success they refill the one list instance the
 * adapter was given.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.Adapters.UserBalanceAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.UsersListModel;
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
 * The users under the signed-in account with their recharge balances. The list loads when the page
 * opens, and a pull-to-refresh loads it again.
 */
public class Userbalancelist extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView usersRecycler;
    /**
     * Created once per view and handed to the adapter; later loads clear and refill it rather than
     * replace it, so notifyDataSetChanged is enough to redraw.
     */
    private List<UsersListModel> usersListModels;
    private UserBalanceAdapter adapter;
    PrefManager prefManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_userbalancelist, container, false);
        prefManager = new PrefManager(getActivity());
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        usersRecycler = (RecyclerView) rootView.findViewById(R.id.usersRecycler);
        usersListModels = new ArrayList<>();
        adapter = new UserBalanceAdapter(usersListModels);
        usersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        usersRecycler.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUsersList(prefManager.S_USERNAME());
            }
        });
        // Calling getUsersList directly does not fire the refresh listener or show the spinner, so
        // it is switched on by hand for the first load.
        swipeRefreshLayout.setRefreshing(true);
        getUsersList(prefManager.S_USERNAME());
        return rootView;
    }

    private void getUsersList(final String username) {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.usersList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Users Response", response);
                // Stopped before parsing so the spinner ends even when the JSON is bad or the
                // status is not "success".
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("success")) {
                        JSONArray dataArray = obj.getJSONArray("message");
                        // The clear comes after the "message" array is read. A refresh that fails
                        // before this point keeps the previous rows; one that fails on a row after
                        // it leaves a partly filled list without a notify.
                        usersListModels.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject messageObj = dataArray.getJSONObject(i);
                            UsersListModel user = new UsersListModel();
                            user.setAgencyName(messageObj.getString("agency_name"));
                            // The server's "username" field holds the value shown as the user's
                            // mobile.
                            user.setMobile(messageObj.getString("username"));
                            user.setBalance(messageObj.getString("rc_balance"));
                            usersListModels.add(user);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // The list is not cleared, so the last good rows stay on screen under the
                        // server's message.
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ends the spinner on failure too, so a pull never leaves it spinning.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "Error in Network connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the signed-in user's name is sent; the server decides which users belong
                // under it.
                params.put("user_name", username);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_user_list");
    }
}
