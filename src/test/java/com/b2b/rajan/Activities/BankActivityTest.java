/*
 * Robolectric test of the bank list screen. It checks that the progress dialog is the latest
 * dialog, then waits for that dialog to close and the ticker to fill. It compares the adapter's
 * groups and account rows with fund_banks in the seed file. Finally it checks that expanding a
 * second group collapses the first.
 */
package com.b2b.rajan.Activities;

import com.b2b.rajan.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BankActivityTest extends AppTest {

    @Test
    public void showsThePortalsBanksOneOpenAtATime() throws Exception {
        JSONArray banks = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal/seed.json")), "UTF-8"))
                .getJSONArray("fund_banks");
        signIn("9000000003", "ret@1234");
        BankActivity a = Robolectric.buildActivity(BankActivity.class).setup().get();
        // assertSame confirms that the latest dialog is the screen's own progress dialog, shown
        // while the banks load.
        assertSame(a.progressDialog, ShadowDialog.getLatestDialog());
        idleUntil(() -> !a.progressDialog.isShowing() && a.notifyText.getText().length() > 0);
        assertEquals("EB bill payments are now open for all TNEB zones.", a.notifyText.getText().toString());

        assertEquals(banks.length(), a.listAdapter.getGroupCount());
        JSONObject first = banks.getJSONObject(0);
        assertEquals(first.getString("name"), a.listAdapter.getGroup(0));
        // Child 1 of each bank is its account row, which is the seed's account_no prefixed with
        // A/C NO:.
        assertEquals("A/C NO: " + first.getString("account_no"), a.listAdapter.getChild(0, 1));

        a.expandableList.expandGroup(0);
        a.expandableList.expandGroup(1);
        assertFalse(a.expandableList.isGroupExpanded(0));
        assertTrue(a.expandableList.isGroupExpanded(1));
    }
}
