/*
 * Lists the fund requests received from lower users and lets this user approve or reject them. The
 * constructor sets the inherited listType to "received" and buttonstatus to "show". updateRequest
 * posts the decision behind a modal dialog and shows the server's message in a snackbar that stays
 * until dismissed. It then reloads through the inherited getFundRequests so the row shows its new
 * status.
 */
package com.b2b.rajan.Fragments;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.rajan.AppController;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Received Fund Request": the requests made by the users under the signed-in distributor. A
 * pending row shows accept/reject; accepting moves the amount from this user's wallet to the
 * requester's.
 */
public class ViewFundReq extends FragmentVIewOwnFundReq {

    /**
     * Replaced on every updateRequest; the callbacks dismiss whichever dialog the field holds when
     * they run.
     */
    ProgressDialog progressDialog;

    public ViewFundReq() {
        listType = "received";
        buttonstatus = "show";
    }

    /** action is "approve" or "reject". */
    public void updateRequest(final String reqId, final String action) {
        // Not cancellable, so the user cannot start another decision until this one answers or
        // fails.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Updating Fund Request...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.fund_req, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject myJson = new JSONObject(s);
                    // Anchored to the activity's R.id.coord view and LENGTH_INDEFINITE, so it
                    // stays until "Okay" is tapped. The empty listener is enough, since tapping a
                    // Snackbar action dismisses it.
                    Snackbar.make(getActivity().findViewById(R.id.coord), myJson.getString("message"),
                            Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the answer was not valid JSON, so the list still reloads from the
                // server after any answer.
                getFundRequests();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the dialog closes but nothing is shown to the user and the
                // list is not reloaded.
                progressDialog.dismiss();
                VolleyLog.d("Volley Error", volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_name", prefManager.S_USERNAME());
                // "approve" or "reject", passed through as given.
                parameters.put("action", action);
                parameters.put("req_id", reqId);
                return parameters;
            }
        };
        // No retry: a slow answer must not send the decision twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added without a tag, unlike the list requests.
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
