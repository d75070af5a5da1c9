/*
 * Checks the offline recharge screen, which sends a recharge as a text message instead of a portal
 * request. Each test signs in as a seed retailer, opens OfflineActivity, picks an operator by its
 * label, and taps send. Robolectric's SmsManager shadow records the last message, so the tests
 * read its destination and text, or find none when the input was refused.
 */
package com.b2b.rajan.OfflineMode;

import android.support.design.widget.TextInputLayout;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.b2b.rajan.AppTest;
import com.b2b.rajan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest extends AppTest {

    private static OfflineActivity open() {
        signIn("9000000003", "ret@1234");
        return Robolectric.buildActivity(OfflineActivity.class).setup().get();
    }

    /**
     * Selects by the item's label; if nothing matches, the selection stays as it was.
     */
    private static void choose(OfflineActivity a, String operator) {
        Spinner s = a.findViewById(R.id.offlineOperator);
        for (int i = 0; i < s.getCount(); i++)
            if (operator.equals(s.getItemAtPosition(i))) s.setSelection(i);
    }

    private static void send(OfflineActivity a, String number, String amount) {
        ((EditText) a.findViewById(R.id.offlineNumber)).setText(number);
        ((EditText) a.findViewById(R.id.offlineAmount)).setText(amount);
        a.findViewById(R.id.offlineSend).performClick();
    }

    @Test
    public void anOfflineRechargeGoesAsOneSmsInTheOperatorsFormat() {
        OfflineActivity a = open();
        choose(a, "Prepaid Operator A");
        send(a, "9876543210", "199");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(a.getString(R.string.offline_sms_number), sms.getDestinationAddress());
        // The message text is the operator's code, the number and the amount, separated by single
        // spaces. It goes to the number in the offline_sms_number string resource.
        assertEquals("AT 9876543210 199", sms.getText());
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        OfflineActivity a = open();
        // No operator is chosen yet, so the first refusal is a toast raised before the fields are
        // checked.
        send(a, "9876543210", "199");
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
        choose(a, "DTH Operator A");
        send(a, "", "199");
        assertEquals("Enter Number", ((TextInputLayout) a.findViewById(R.id.errOfflineNumber)).getError());
        // An amount made only of a space counts as empty, and the filled number clears its earlier
        // error.
        send(a, "1234567890", " ");
        assertNull(((TextInputLayout) a.findViewById(R.id.errOfflineNumber)).getError());
        assertEquals("Enter Amount", ((TextInputLayout) a.findViewById(R.id.errOfflineAmount)).getError());
        // None of the refused sends reached SmsManager.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
