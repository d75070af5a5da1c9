/*
 * Robolectric test that the commission screen lists one row per operator returned by the portal,
 * in the same order, each row written as name : commission %.
 */
package com.b2b.rajan.Activities;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommissionActivityTest extends AppTest {

    @Test
    public void theListIsThePortalsCommissionPerOperator() throws Exception {
        signIn("9000000003", "ret@1234");
        CommissionActivity a = Robolectric.buildActivity(CommissionActivity.class).setup().get();
        ListView list = a.findViewById(R.id.commissionList);
        idleUntil(() -> list.getAdapter().getCount() > 0);

        // The expected rows come straight from the same endpoint for the same user, so the test
        // follows whatever the stub portal holds. For example, name X with commission 2.5 must
        // read X : 2.5 %.
        JSONArray rows = post(URLS.commissionLink, "9000000003").getJSONArray("message");
        ListAdapter shown = list.getAdapter();
        assertEquals(rows.length(), shown.getCount());
        for (int i = 0; i < rows.length(); i++)
            assertEquals(rows.getJSONObject(i).getString("name") + " : " + rows.getJSONObject(i).getString("commission") + " %",
                    shown.getItem(i));
    }
}
