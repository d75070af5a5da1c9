/*
 * Fetches the stored user's commission rates from the portal and lists them one text line per
 * operator. onCreate binds an ArrayAdapter to the commissions list before it posts the request, so
 * the response handler can refill that same list and notify the adapter. A "success" status turns
 * each entry of the "message" array into a row. Any other status shows the portal's message as a
 * toast instead. A Volley error shows a connection toast and leaves the list as it was.
 */
package com.b2b.rajan.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's commission on each operator, as the portal reports it
 * ("message": [{"name", "commission"}], the commission in percent).
 */
public class CommissionActivity extends AppCompatActivity {

    ListView commissionList;
    /**
     * The adapter holds this exact list, so it is changed in place rather than replaced; a new
     * list assigned here would never reach the ListView.
     */
    List<String> commissions = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        commissionList = (ListView) findViewById(R.id.commissionList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, commissions);
        commissionList.setAdapter(adapter);

        // The request goes out on every onCreate, including after a configuration change, and the
        // list stays empty until the response arrives.
        getCommission(new PrefManager(getApplicationContext()).S_USERNAME());
    }

    private void getCommission(final String SHANAME) {
        StringRequest strReq = new StringRequest(Request.Method.POST, URLS.commissionLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Commission", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        JSONArray rows = jObj.getJSONArray("message");
                        // Cleared before refilling, so a second response does not double the rows;
                        // an empty "message" array leaves the list empty.
                        commissions.clear();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // Example: {"name":"X","commission":"2.5"} becomes "X : 2.5 %". A row
                            // missing either key throws JSONException, which is caught below and
                            // ends the loop there.
                            commissions.add(row.getString("name") + " : " + row.getString("commission") + " %");
                        }
                        // Volley delivers the response on the main thread, so the adapter can be
                        // notified directly here.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr", error.getMessage());
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so the user name goes out
                // as a form field, read from the final parameter captured by this anonymous class.
                params.put("user_name", SHANAME);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_commission");
    }
}
