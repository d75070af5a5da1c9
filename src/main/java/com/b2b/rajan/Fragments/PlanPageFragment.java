/*
 * Fetches one category of recharge plans for the operator chosen in the enclosing recharge form
 * and shows them as a list. onCreateView builds an empty list and adapter and starts getPlans.
 * getPlans posts the user name, operator id and category, and its response callback appends rows
 * to that same list and refreshes the adapter. getForm walks up the parent fragments to the
 * MobileRechargeFragment. Both the initial load (for the operator id) and selectPlan (to write
 * back the tapped amount) depend on that walk.
 */
package com.b2b.rajan.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.b2b.rajan.Adapters.PlansAdapter;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Model.PlanModel;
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
 * One tab of a plan browser: the plans of one category ("" = all) of the operator chosen in the
 * recharge form that opened the browser. Tapping a plan puts its amount into that form.
 */
public class PlanPageFragment extends Fragment {

    /**
     * Fixed by each subclass's constructor and sent verbatim as the "category" field;
     * ViewPlanFragment passes "" and the others pass names such as "topup" or "2g".
     */
    private final String category;
    /**
     * The adapter holds this same instance. Responses only append to it and never clear it, so
     * each onCreateView starts over with a fresh list.
     */
    private List<PlanModel> planModelList;
    private PlansAdapter adapter;
    /**
     * Hidden only after a successful load; otherwise it stays visible and shows either the
     * server's message or the network text.
     */
    TextView plansMessage;

    public PlanPageFragment(String category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_page, container, false);
        RecyclerView plansRecycler = (RecyclerView) view.findViewById(R.id.plansRecycler);
        plansMessage = (TextView) view.findViewById(R.id.plansMessage);

        planModelList = new ArrayList<>();
        adapter = new PlansAdapter(this, planModelList);
        plansRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        plansRecycler.setAdapter(adapter);

        // getForm is called here, so the fragment must already sit, at any depth, under a
        // MobileRechargeFragment when its view is created.
        getPlans(new PrefManager(getActivity()).S_USERNAME(), getForm().getOperatorId());
        return view;
    }

    /** The recharge form this browser was opened from. */
    private MobileRechargeFragment getForm() {
        Fragment fragment = getParentFragment();
        // Stops at the first ancestor of that type. There is no null check, so the walk assumes
        // such an ancestor exists.
        while (!(fragment instanceof MobileRechargeFragment)) {
            fragment = fragment.getParentFragment();
        }
        return (MobileRechargeFragment) fragment;
    }

    /**
     * Hands the amount string to the form unchanged; nothing here parses or checks it.
     */
    public void selectPlan(String amount) {
        getForm().setPlanAmount(amount);
    }

    private void getPlans(final String shausername, final String operatorId) {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.plansLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Plans Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any status other than "success" takes the else branch. A missing amount,
                    // validity or description key throws inside the loop, leaving rows added so
                    // far unnotified and the message still showing.
                    if (jObj.getString("status").equals("success")) {
                        JSONArray jsonArray = jObj.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject plan = jsonArray.getJSONObject(i);
                            planModelList.add(new PlanModel(plan.getString("amount"), plan.getString("validity"),
                                    plan.getString("description")));
                        }
                        adapter.notifyDataSetChanged();
                        // Only reached after every plan parsed, so the list replaces the message
                        // view only on a full success.
                        plansMessage.setVisibility(View.GONE);
                    } else {
                        // The list is left untouched; the server's reason for the failure is shown
                        // in place of plans.
                        plansMessage.setText(jObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The network error's details are discarded; the user sees only this fixed text.
                plansMessage.setText("Check your Internet connection");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("service_provider", operatorId);
                // Sent as given, including "" for the all-plans tab.
                params.put("category", category);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_plans");
    }
}
