/*
 * Shows the signed-in user's complaints, each with its status and reply, by posting the user name
 * to the complaint list URL. onCreateView sets up prefManager, the list and the adapter, then
 * fetches once. setUserVisibleHint fetches again whenever the tab becomes visible after that.
 * Every successful response clears and refills the shared list, so repeated or overlapping fetches
 * replace rows instead of duplicating them.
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
import com.b2b.rajan.Adapters.ViewComplaintAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.ComplaintModel;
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
 * The signed-in user's complaints with the portal's status and reply. The list is fetched when
 * the view is made and again each time the tab is shown, so a complaint just registered appears.
 */
public class ViewComplaintFragment extends Fragment {

    /**
     * Assigned in onCreateView; the four fields are null until then.
     */
    RecyclerView recyclerView;
    List<ComplaintModel> complaintModelList;
    ViewComplaintAdapter viewComplaintAdapter;
    PrefManager prefManager;

    public ViewComplaintFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_list, container, false);
        prefManager = new PrefManager(getActivity());
        complaintModelList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewComplaintAdapter = new ViewComplaintAdapter(this, complaintModelList);
        recyclerView.setAdapter(viewComplaintAdapter);
        // Covers the first display, when the visibility hint may have arrived before the view
        // existed.
        getComplaints();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. Then the adapter and prefManager are still null
        // and getParams would fail, so the fetch is skipped and left to onCreateView. When both
        // run, two requests go out and the later response's rows win.
        if (isVisibleToUser && viewComplaintAdapter != null) {
            getComplaints();
        }
    }

    private void getComplaints() {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.complainList, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject myJson = new JSONObject(s);
                    if (myJson.getString("status").equals("success")) {
                        JSONArray complaints = myJson.getJSONArray("message");
                        // Cleared before refilling, so each visit to the tab shows one copy of
                        // each complaint.
                        complaintModelList.clear();
                        for (int i = 0; i < complaints.length(); i++) {
                            JSONObject c = complaints.getJSONObject(i);
                            // Each complaint must carry all eight keys, in the constructor's
                            // order. One missing key throws and stops the loop with the list
                            // partly filled and not redrawn.
                            complaintModelList.add(new ComplaintModel(c.getString("id"), c.getString("date"),
                                    c.getString("title"), c.getString("comments"), c.getString("type"),
                                    c.getString("status"), c.getString("reply_date"), c.getString("reply")));
                        }
                        viewComplaintAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-success status the old rows stay and the server's message is
                        // toasted.
                        Toast.makeText(getActivity(), myJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure is only logged; the user gets no message and the list keeps
                // its last contents.
                VolleyLog.d("Complaints Response:", volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // Read when the request is sent, not when it is built.
                parameters.put("user_name", prefManager.S_USERNAME());
                return parameters;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_complaints");
    }
}
