/*
 * Tests the super-distributor's fund transfer page end to end. Each test signs in and opens the
 * home screen, then picks the seed user in the spinner, chooses add or reverse and an amount, and
 * confirms the dialog. Results are checked in the texts the page shows and against the balances
 * the portal itself reports through AppTest.post. A transfer must really move the amount, and a
 * refusal must move nothing.
 */
package com.b2b.rajan.Fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2b.rajan.Activities.SuHomeScreenActivity;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.b2b.rajan.Activities.UsersActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The Fund Transfer page of the super-distributor's home, moving the recharge wallet to and from a user under it. */
@RunWith(RobolectricTestRunner.class)
public class FundtransferTest extends AppTest {

    /**
     * USER is an agency name, matched against the spinner's items and against agency_name in the
     * portal's user list.
     */
    private static final String SD = "9000000001", USER = "Raman Mobiles";
    private AppCompatActivity home;

    @Before
    public void openFundTransfer() {
        signIn(SD, "sd@1234");
        home = Robolectric.buildActivity(SuHomeScreenActivity.class).setup().get();
        // The page fills its user list and wires Submit only after the portal answers, so setup
        // waits for both before any test taps.
        idleUntil(() -> home.findViewById(R.id.spinner1) != null && ((Spinner) home.findViewById(R.id.spinner1)).getCount() > 0
                && home.findViewById(R.id.submitFund).hasOnClickListeners());
    }

    /** Picks the user, the type (0: none) and the amount, and taps Submit. */
    private void submit(int type, String amount) {
        Spinner users = home.findViewById(R.id.spinner1);
        // If several items carry the name, the last one ends up selected; the wait after the loop
        // lets the selection settle.
        for (int i = 0; i < users.getCount(); i++) {
            if (USER.equals(users.getItemAtPosition(i))) users.setSelection(i);
        }
        idleUntil(() -> USER.equals(users.getSelectedItem()));
        // type is a radio button id such as R.id.addRG or R.id.reverseRG.
        if (type != 0) home.findViewById(type).performClick();
        ((TextView) home.findViewById(R.id.amountFund)).setText(amount);
        home.findViewById(R.id.submitFund).performClick();
    }

    /**
     * Taps the latest dialog's positive button, then searches every text in the window for
     * message.
     */
    private void confirmAndWaitFor(String message) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> texts(home.getWindow().getDecorView()).contains(message));
    }

    /** The parent's and the user's recharge balances as the portal answers them. */
    private static BigDecimal[] balances() throws Exception {
        // Both values come straight from the portal, not from the app. user stays null when no row
        // of the list has the agency name.
        BigDecimal parent = new BigDecimal(post(URLS.userWalletBalLink, SD).getString("message")), user = null;
        JSONArray list = post(URLS.usersList, SD).getJSONArray("message");
        for (int i = 0; i < list.length(); i++) {
            if (USER.equals(list.getJSONObject(i).getString("agency_name"))) user = new BigDecimal(list.getJSONObject(i).getString("rc_balance"));
        }
        return new BigDecimal[]{parent, user};
    }

    @Test
    public void transferMovesTheAmountToTheUserAndReversalMovesItBack() throws Exception {
        BigDecimal[] before = balances();
        BigDecimal amount = new BigDecimal("150");
        submit(R.id.addRG, "150");
        confirmAndWaitFor("transferred to " + USER);
        BigDecimal[] after = balances();
        // BigDecimal.equals also compares scale, so the portal's amounts must keep their number of
        // decimals. With a parent balance of 1000.00, the expected 850.00 matches, while 850.0
        // would not.
        assertEquals(before[0].subtract(amount), after[0]);
        assertEquals(before[1].add(amount), after[1]);

        submit(R.id.reverseRG, "150");
        confirmAndWaitFor("reversed from " + USER);
        after = balances();
        // Reversing the same 150 brings both balances back to their starting values.
        assertEquals(before[0], after[0]);
        assertEquals(before[1], after[1]);
    }

    @Test
    public void missingAmountOrTypeAndTooLargeAnAmountAreRefused() throws Exception {
        BigDecimal[] before = balances();
        // The empty amount is reported before the missing type, so the second call supplies an
        // amount to reach the type check.
        submit(0, "");
        assertEquals("Enter the Amount", ShadowToast.getTextOfLatestToast());
        submit(0, "100");
        assertEquals("Choose Fund Transaction Type", ShadowToast.getTextOfLatestToast());
        // Asks for one more than the parent holds, so 1000.00 gives 1001.00. The app still asks to
        // confirm, the refusal comes back from the portal, and both balances stay as they were.
        submit(R.id.addRG, before[0].add(BigDecimal.ONE).toPlainString());
        confirmAndWaitFor("Insufficient Balance in your Wallet");
        BigDecimal[] after = balances();
        assertEquals(before[0], after[0]);
        assertEquals(before[1], after[1]);
    }

    /** A transfer answer that can't be read closes the dialog and says so. */
    @Test
    public void unreadableTransferAnswerIsShown() {
        // Registered before Submit, so the transfer request receives a body that is not JSON
        // instead of the portal's reply.
        answerNext(URLS.fundTransferLink, "<html>");
        submit(R.id.addRG, "10");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Error in Network".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
