package handlers;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.b2b.rajan.Activities.BankActivity;
import com.b2b.rajan.Adapters.aboutusAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each bank of the answer becomes a group (its name) with its account details as child lines.
 * The list is shown and stored for the next opening.
 */
public class BankResponseListener implements Response.Listener<String> {
    public BankActivity activity;

    public BankResponseListener(BankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        BankActivity.dismissProgress(activity);
        Log.d("BankActivity", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.getString("status").equals("success")) {
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray banks = jsonObject.getJSONArray("message");
            Map<String, List<String>> bankList = new LinkedHashMap<String, List<String>>();
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                List<String> details = new ArrayList<String>();
                details.add("Name: " + bank.getString("account_name"));
                details.add("A/C NO: " + bank.getString("account_no"));
                details.add("IFSC CODE: " + bank.getString("ifsc"));
                details.add("BRANCH: " + bank.getString("branch"));
                bankList.put(bank.getString("bank_name"), details);
            }
            showBanks(activity, bankList);
            activity.bankHelper.saveBanks(bankList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showBanks(BankActivity activity, Map<String, List<String>> banks) {
        activity.childItems.clear();
        activity.childItems.putAll(banks);
        activity.groupNames = new ArrayList<String>(banks.keySet());
        activity.listAdapter = new aboutusAdapter(activity, activity.groupNames, activity.childItems);
        activity.expandableList.setAdapter(activity.listAdapter);
    }
}
