/*
 * Robolectric test of the UPI top-up flow. After sign-in and the ticker loading, paying 150 must
 * launch, with request code 100, an intent whose EXTRA_INTENT holds a UPI payment link. A
 * RESULT_OK return must then switch to the history tab. There, the newest row must carry the
 * link's transaction reference and a pending status.
 */
package com.b2b.rajan.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.b2b.rajan.AppTest;
import com.b2b.rajan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import fragments.AddWalletUpiFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddWalletupiActivityTest extends AppTest {

    @Test
    public void aUpiTopUpIsPendingAndShownAfterTheUpiAppReturns() {
        signIn("9000000071", "wallet@1234");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AddWalletupiActivity a = Robolectric.buildActivity(AddWalletupiActivity.class).setup().get();
        AddWalletUpiFragment f = (AddWalletUpiFragment) a.getSupportFragmentManager().findFragmentById(R.id.containerView);
        idleUntil(() -> a.notifyText.getText().length() > 0);
        assertEquals("EB bill payments are now open for all TNEB zones.", a.notifyText.getText().toString());
        f.amountText.setText("150");
        f.payButton.performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, pay.requestCode);
        // The UPI intent sits inside the launched intent's EXTRA_INTENT, so its data Uri is read
        // from there.
        Uri upi = ((Intent) pay.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("placeholder@upi", upi.getQueryParameter("pa"));
        // The amount is sent with two decimals, so 150 typed becomes 150.00.
        assertEquals("150.00", upi.getQueryParameter("am"));

        // An empty result intent with RESULT_OK is enough for the screen to record the top-up as
        // pending.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, AddWalletUpiFragment.tabs.getSelectedTabPosition());
        idleUntil(() -> f.topupList.getCount() > 0);
        String latest = (String) f.topupList.getItemAtPosition(0);
        assertTrue(latest, latest.contains(upi.getQueryParameter("tr")) && latest.endsWith("UPI  pending"));
    }
}
