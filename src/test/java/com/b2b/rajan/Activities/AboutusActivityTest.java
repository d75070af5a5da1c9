/*
 * Robolectric test of the about-us screen for a signed-in retailer. The bank list starts with four
 * collapsed groups, and opening one group closes the other. Tapping an account row toasts that
 * row's text. The news ticker and the stored balance fill in once the screen's background loads
 * finish.
 */
package com.b2b.rajan.Activities;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.b2b.rajan.AppTest;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest extends AppTest {

    @Test
    public void banksOpenOneAtATimeATapToastsTheAccountAndBalanceAndTickerRefresh() {
        signIn("9000000003", "ret@1234");
        PrefManager prefs = new PrefManager(org.robolectric.RuntimeEnvironment.getApplication());
        // Blanking the stored balance lets the wait below tell when the screen has fetched a fresh
        // one.
        prefs.setBalance("");
        AboutusActivity a = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        ExpandableListView banks = a.findViewById(R.id.expandableListView1);
        assertEquals(4, banks.getExpandableListAdapter().getGroupCount());

        banks.performItemClick(null, 0, 0);        // SBI opens: SBI, its account, IOB, AXIS Bank …
        // Flat positions count the open group's child row, so position 3 now lands on the third
        // group rather than the fourth.
        banks.performItemClick(null, 3, 0);        // AXIS Bank opens, SBI closes
        assertFalse(banks.isGroupExpanded(0));
        assertTrue(banks.isGroupExpanded(2));
        // With only the third group open and it being last, position 3 is its first child row, and
        // the toast must repeat that row's text.
        banks.performItemClick(null, 3, 0);        // SBI, IOB, AXIS Bank, its account
        assertEquals(banks.getExpandableListAdapter().getChild(2, 0), ShadowToast.getTextOfLatestToast());

        TextView ticker = a.findViewById(R.id.notifyID);
        idleUntil(() -> !prefs.getBalance().isEmpty() && ticker.getText().length() > 0);
        assertEquals("EB bill payments are now open for all TNEB zones.", ticker.getText().toString());
    }
}
