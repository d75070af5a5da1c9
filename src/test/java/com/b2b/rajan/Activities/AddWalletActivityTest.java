/*
 * Robolectric tests of the card top-up screen, driven through its AddWalletFragment. An empty
 * amount is rejected, and a valid amount yields a Razorpay checkout intent carrying the order. A
 * failed payment is reported and listed as failed, and only a correctly signed success credits the
 * wallet. A lost result report must still close the progress dialog. Each test starts from open,
 * which signs in, clears earlier started intents and waits for the balance and the ticker.
 */
package com.b2b.rajan.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.razorpay.PaymentData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fragments.AddWalletFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddWalletActivityTest extends AppTest {
    private AddWalletActivity a;
    private AddWalletFragment f;

    @Before
    public void open() {
        signIn("9000000071", "wallet@1234");
        // Clearing earlier started activities keeps sign-in's own navigation from being taken for
        // the checkout intent that order waits for.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        a = Robolectric.buildActivity(AddWalletActivity.class).setup().get();
        f = (AddWalletFragment) a.getSupportFragmentManager().findFragmentById(com.b2b.rajan.R.id.containerView);
        // The balance text fills asynchronously, and balance() needs it present before it can
        // parse it.
        idleUntil(() -> a.rechargeBalanceText.getText().length() > 0);
        assertEquals("EB bill payments are now open for all TNEB zones.", a.notifyText.getText().toString());
    }

    /** Asks for an order and answers Checkout's intent: its OPTIONS. */
    private JSONObject order(String amount) throws Exception {
        f.amountText.setText(amount);
        f.payButton.performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent checkout = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        return new JSONObject(checkout.getStringExtra("OPTIONS"));
    }

    /** What Razorpay hands the app for a payment. */
    private static PaymentData paid(String orderId, String paymentId, String signature) throws Exception {
        PaymentData data = new PaymentData();
        String[][] fields = {{"orderId", orderId}, {"paymentId", paymentId}, {"signature", signature}};
        for (String[] v : fields) {
            // Fields are set by reflection under their declared names, so if PaymentData renames
            // one, getDeclaredField throws NoSuchFieldException.
            Field field = PaymentData.class.getDeclaredField(v[0]);
            field.setAccessible(true);
            field.set(data, v[1]);
        }
        return data;
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so idleUntil can keep comparing
        // without a null check.
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private BigDecimal balance() {
        // substring(1) drops the leading rupee sign, so ₹1250.50 yields 1250.50.
        return new BigDecimal(a.rechargeBalanceText.getText().toString().substring(1));
    }

    @Test
    public void anEmptyAmountShowsItsError() {
        f.payButton.performClick();
        assertEquals("Enter amount", String.valueOf(f.amountLayout.getError()));
    }

    @Test
    public void anOrderOpensCheckoutWithItsOrderIdAndKey() throws Exception {
        JSONObject options = order("250");
        assertTrue(options.getString("order_id").startsWith("order_"));
        // The amount reaches checkout in paise, so 250 rupees becomes 25000.
        assertEquals("25000", options.getString("amount"));
        assertEquals("rzp_test_placeholder", options.getString("key"));
    }

    @Test
    public void aFailedPaymentIsRecordedAndShown() throws Exception {
        order("100");
        // Calls the payment error callback directly, as Checkout would for a cancelled payment.
        a.onPaymentError(2, "Payment cancelled by user", new PaymentData());
        idleUntil(() -> dialogMessage().equals("Payment failed. No amount was added to your wallet."));
        // Tab 1 holds the top-up history, and its first row must be the transaction just reported,
        // ending with the failed status.
        AddWalletFragment.tabs.getTabAt(1).select();
        idleUntil(() -> f.topupList.getCount() > 0);
        String latest = (String) f.topupList.getItemAtPosition(0);
        assertTrue(latest, latest.contains(a.transactionId) && latest.endsWith("Razorpay  failed"));
    }

    @Test
    public void onlyAPaymentSignedWithThePortalsSecretCreditsTheWallet() throws Exception {
        BigDecimal before = balance();
        String orderId = order("300").getString("order_id");
        // A made-up signature must be rejected and must leave the balance unchanged.
        a.onPaymentSuccess("pay_forged", paid(orderId, "pay_forged", "0123abcd"));
        idleUntil(() -> dialogMessage().startsWith("The payment could not be verified"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(before, balance());

        // The valid signature is computed here as the lowercase hex HMAC-SHA256 of the order id, a
        // bar and the payment id, keyed with the secret read from the seed file.
        String secret = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal/seed.json")), StandardCharsets.UTF_8))
                .getString("razorpay_key_secret");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        // %02x writes each byte as two hex digits, so the 32-byte MAC gives 64 characters.
        for (byte b : mac.doFinal((orderId + "|pay_1001").getBytes(StandardCharsets.UTF_8)))
            signature.append(String.format("%02x", b));

        a.onPaymentSuccess("pay_1001", paid(orderId, "pay_1001", signature.toString()));
        // The wait also requires the balance to change, because the success dialog may show before
        // the refreshed balance arrives.
        idleUntil(() -> dialogMessage().startsWith("Payment successful") && balance().compareTo(before) != 0);
        assertEquals(before.add(new BigDecimal("300")), balance());
    }

    @Test
    public void aPaymentReportLostToTheNetworkClosesItsDialog() throws Exception {
        // The next request to the result URL fails with a timeout, so the payment report never
        // gets an answer.
        answerNext(URLS.resultReceivedUrl, new TimeoutError());
        a.onPaymentSuccess("pay_1", paid("order_1", "pay_1", "00"));
        idleUntil(() -> "Error in Network connection".equals(ShadowToast.getTextOfLatestToast()));
        // The error path must dismiss the progress dialog as well as show the network toast.
        assertFalse(a.progressDialog.isShowing());
    }
}
