/*
 * Robolectric tests of ReportActivity's money tabs for the RET and DIST accounts, driven through
 * the screen's views and checked against the balances post returns from the portal. open signs in
 * and keeps the ActivityController in screen so a test can destroy it. page swipes the tab pager
 * and returns the child fragment of the requested class. dialog, search and pull stand in for the
 * user's taps on alert dialogs, FAB searches and pull-to-refresh, while texts and shows read every
 * TextView under a view. One-time codes come from the last message in portal.Portal.sms(). Some
 * tests pass answerNext a TimeoutError or a canned failed reply for a link.
 */
package com.b2b.rajan.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.b2b.rajan.AppController;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Fragments.FragmentMoneyFundtransfer;
import com.b2b.rajan.Fragments.FragmentMoneyLastTransactions;
import com.b2b.rajan.Fragments.FragmentMoneyLedger;
import com.b2b.rajan.Fragments.FragmentMoneyTransfer;
import com.b2b.rajan.Fragments.MoneyTabFragment;
import com.b2b.rajan.Fragments.SuMoneyTabFragment;
import com.b2b.rajan.Fragments.Tneb_Transaction_Fragment;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The money screen (ReportActivity) and its pages, as a retailer (9000000092) and its distributor (9000000091) use them. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends AppTest {

    /**
     * RET_SHOP is the name the fund-transfer spinner must show for RET.
     */
    private static final String DIST = "9000000091", RET = "9000000092", RET_SHOP = "Priya Money Transfer";

    /**
     * Set by open; the logout test drives it through pause, stop and destroy.
     */
    private ActivityController<ReportActivity> screen;

    private ReportActivity open(String mobile, String password) {
        signIn(mobile, password);
        // Builds the screen with an explicit Intent for ReportActivity. The idleUntil condition
        // needs the recharge balance view to be non-empty before a test uses the screen.
        screen = Robolectric.buildActivity(ReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class));
        ReportActivity a = screen.setup().get();
        idleUntil(() -> a.rechargeBalanceView.getText().length() > 0);
        return a;
    }

    /** The page of the money tabs of this class, shown as the user would swipe to it. */
    private static <T extends Fragment> T page(ReportActivity a, Class<T> type, int position) {
        // A retailer gets MoneyTabFragment and a distributor SuMoneyTabFragment. Each keeps its
        // ViewPager in a static field, so the host fragment's class decides which one is moved.
        Fragment tabs = a.getSupportFragmentManager().findFragmentById(R.id.containerView);
        (tabs instanceof MoneyTabFragment ? MoneyTabFragment.viewPager : SuMoneyTabFragment.viewPager).setCurrentItem(position);
        idleUntil(() -> true);
        // Returns the first child fragment of the requested class; if none is found, an
        // AssertionError names the class.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static CharSequence error(View root, int id) {
        return ((android.support.design.widget.TextInputLayout) root.findViewById(id)).getError();
    }

    /** The next alert dialog the screen shows (progress dialogs aside). */
    private static AlertDialog dialog() {
        // The AlertDialog checked here is the support-library class, which ProgressDialog does not
        // extend, so a showing progress dialog never satisfies this condition.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the search dialog the host's FAB opens and taps Search. */
    private static void search(ReportActivity a, int fab, String text) {
        a.findViewById(fab).performClick();
        // The search field is the first child of the dialog's custom panel, and the positive
        // button submits it.
        AlertDialog d = dialog();
        ((EditText) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A pull on the list, as the finger's swipe ends in the layout's listener. */
    private static void pull(View page) throws Exception {
        // Same reflective call of the private mListener as a finished swipe, aimed at the given
        // page's own swipeRefresh.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(page.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    /**
     * Walks the tree depth first, taking the view's own text and then its children in order;
     * EditText counts as a TextView, so typed input is included.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Matches a substring within any one text, never across two texts.
     */
    private static boolean shows(View v, String part) {
        for (String t : texts(v)) if (t.contains(part)) return true;
        return false;
    }

    private static BigDecimal money(String mobile) throws Exception {
        // The money wallet is money_balance in the wallet reply, while its message field holds the
        // recharge balance that the header shows.
        return new BigDecimal(post(URLS.userWalletBalLink, mobile).getString("money_balance"));
    }

    private static String lastOtp() {
        List<String> sms = portal.Portal.sms();
        // Keeps only the run of digits after "OTP: " in the newest SMS; if the message does not
        // match, replaceAll returns it whole.
        return sms.get(sms.size() - 1).replaceAll(".*OTP: (\\d+).*", "$1");
    }

    @Test
    public void retailerSeesBalanceTransferTabsPushDialogAndLogsOut() throws Exception {
        ReportActivity a = open(RET, "ret@9292");
        assertEquals("₹" + post(URLS.userWalletBalLink, RET).getString("message"), a.rechargeBalanceView.getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof MoneyTabFragment);
        assertEquals("EB bill payments are now open for all TNEB zones.", a.notifyTextView.getText().toString());
        // a retailer has no EB status page: its search button stays hidden, off the money search button
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.ebtransactionFab).getVisibility());

        // A local broadcast with action pushNotification and a message extra must open an alert
        // dialog showing that text.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("pushNotification").putExtra("message", "Server down at 2 AM"));
        assertTrue(shows(dialog().getWindow().getDecorView(), "Server down at 2 AM"));

        shadowOf(a).clickMenuItem(R.id.logOutBtn);
        assertEquals(SignIn.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new SessionManager(a).getUsername());
        assertTrue(a.isFinishing());
        // Destroying the screen must clear MoneyTabFragment's static viewPager, so no later test
        // reaches the pager of a dead screen.
        screen.pause().stop().destroy();
        assertNull(MoneyTabFragment.viewPager);
    }

    @Test
    public void distributorSeesTheDistributorMoneyTabsAndBackGoesHome() {
        ReportActivity a = open(DIST, "dist@9191");
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof SuMoneyTabFragment);
        // A distributor's back press starts HomeScreenActivity.
        a.onBackPressed();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transferPaysTheBeneficiaryFromTheMoneyWalletAndShowsInRecentAndSearch() throws Exception {
        ReportActivity a = open(RET, "ret@9292");
        View v = page(a, FragmentMoneyTransfer.class, 0).getView();
        BigDecimal before = money(RET);
        // Step one takes the remitter mobile and the amount; confirming the dialog sends the OTP
        // and reveals step2.
        type(v, R.id.rem_mobile, "9800000092");
        type(v, R.id.mnytrnsamnt, "500");
        v.findViewById(R.id.otpbutton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> v.findViewById(R.id.step2).getVisibility() == View.VISIBLE);
        // The OTP is read from the newest SMS; a correct one reveals step3 with exactly one
        // recordInput entry.
        type(v, R.id.otp_dmr, lastOtp());
        type(v, R.id.remitter_name, "Arun Kumar");
        v.findViewById(R.id.validate_otp).performClick();
        idleUntil(() -> v.findViewById(R.id.step3).getVisibility() == View.VISIBLE);
        assertEquals(1, ((Spinner) v.findViewById(R.id.recordInput)).getCount());
        type(v, R.id.benefname, "Bala Murugan");
        type(v, R.id.mnytrnsaccno, "50100012345");
        type(v, R.id.mnytrnsifsc, "SBIN0001234");
        type(v, R.id.address, "Salem");
        // NEFT is picked before paying, and the success text names the beneficiary, the account
        // and the mode.
        v.findViewById(R.id.neft).performClick();
        v.findViewById(R.id.mnybutton).performClick();
        idleUntil(() -> shows(a.getWindow().getDecorView(), "transferred to Bala Murugan (A/c 50100012345) by NEFT"));
        // A transfer of 500 lowers the money wallet by 510.00, which is 10.00 more than the amount
        // sent.
        assertEquals(before.subtract(new BigDecimal("510.00")), money(RET));

        View recent = page(a, FragmentMoneyLastTransactions.class, 1).getView();
        RecyclerView list = recent.findViewById(R.id.transactionStatusRecycler);
        // The recent page is pulled so it reloads after the transfer. A search by the remitter
        // mobile leaves exactly the one NEFT row, and an unknown number shows a toast and empties
        // the list.
        pull(recent);
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && shows(list, "Bala Murugan"));
        search(a, R.id.transactionFab, "9800000092");
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && shows(list, "NEFT transfer done"));
        search(a, R.id.transactionFab, "1111111111");
        idleUntil(() -> "No money transfer found for 1111111111".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(shows(list, "Bala Murugan"));
    }

    @Test
    public void eachTransferStepRefusesBadInputAndAFailedTransferShowsItsMessage() throws Exception {
        ReportActivity a = open(RET, "ret@9292");
        View v = page(a, FragmentMoneyTransfer.class, 0).getView();
        BigDecimal before = money(RET);
        // Each button refuses the first bad field with an error before anything is sent: first a
        // 5-digit mobile, then an amount of 20, below the stated minimum of 30.
        type(v, R.id.rem_mobile, "98000");
        v.findViewById(R.id.otpbutton).performClick();
        assertEquals("Enter Valid Remitter Mobile", error(v, R.id.errmobile));
        type(v, R.id.rem_mobile, "9800000093");
        type(v, R.id.mnytrnsamnt, "20");
        v.findViewById(R.id.otpbutton).performClick();
        assertEquals("Enter Amount more than 30₹", error(v, R.id.erramount));
        type(v, R.id.mnytrnsamnt, "100");
        v.findViewById(R.id.otpbutton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> v.findViewById(R.id.step2).getVisibility() == View.VISIBLE);

        // Step two refuses an empty OTP, then a 4-letter remitter name. A wrong but well-formed
        // OTP reaches the portal and comes back as Invalid OTP, after which the real one opens
        // step3.
        v.findViewById(R.id.validate_otp).performClick();
        assertEquals("Enter valid OTP", error(v, R.id.errotp));
        type(v, R.id.otp_dmr, "000000");
        type(v, R.id.remitter_name, "Arun");
        v.findViewById(R.id.validate_otp).performClick();
        assertEquals("Enter Remitter Name more than 5 letters", error(v, R.id.err_remname));
        type(v, R.id.remitter_name, "Arun Kumar");
        v.findViewById(R.id.validate_otp).performClick();
        idleUntil(() -> shows(a.getWindow().getDecorView(), "Invalid OTP"));
        type(v, R.id.otp_dmr, lastOtp());
        v.findViewById(R.id.validate_otp).performClick();
        idleUntil(() -> v.findViewById(R.id.step3).getVisibility() == View.VISIBLE);

        // Step three checks name, account, IFSC and address in that order. SBIN1 passes the form's
        // IFSC check but the portal refuses it, and the money wallet stays unchanged.
        v.findViewById(R.id.mnybutton).performClick();
        assertEquals("Enter Valid Name more than 5 letters", error(v, R.id.errbenefname));
        type(v, R.id.benefname, "Bala Murugan");
        v.findViewById(R.id.mnybutton).performClick();
        assertEquals("Enter Valid Account Number", error(v, R.id.erraccno));
        type(v, R.id.mnytrnsaccno, "50100012345");
        v.findViewById(R.id.mnybutton).performClick();
        assertEquals("Enter Valid IFSC code", error(v, R.id.errifsc));
        type(v, R.id.mnytrnsifsc, "SBIN1");
        v.findViewById(R.id.mnybutton).performClick();
        assertEquals("Enter Valid Address or city name", error(v, R.id.erraddress));
        type(v, R.id.address, "Salem");
        v.findViewById(R.id.mnybutton).performClick();
        idleUntil(() -> texts(a.getWindow().getDecorView()).contains("Enter a valid IFSC code"));
        assertEquals(before, money(RET));
        // With a TimeoutError set up for the transfer link, the next pay tap must end in the
        // connection toast.
        answerNext(URLS.Do_MT, new TimeoutError());
        v.findViewById(R.id.mnybutton).performClick();
        idleUntil(() -> "Check Your Internet Connection/Server May Down".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moneyFundTransferMovesTheMoneyWalletAndShowsInTheMoneyLedger() throws Exception {
        ReportActivity a = open(DIST, "dist@9191");
        View v = page(a, FragmentMoneyFundtransfer.class, 0).getView();
        Spinner users = v.findViewById(R.id.spinner1);
        // The condition needs the user spinner to have entries and the submit button to have its
        // click listener; RET_SHOP must then be the selected entry.
        idleUntil(() -> users.getCount() > 0 && v.findViewById(R.id.submitFund).hasOnClickListeners());
        assertEquals(RET_SHOP, users.getSelectedItem());
        // Both money wallets and the distributor's recharge balance are read before any transfer.
        BigDecimal dist = money(DIST), ret = money(RET), recharge = new BigDecimal(post(URLS.userWalletBalLink, DIST).getString("message"));
        v.findViewById(R.id.submitFund).performClick();
        // An empty amount is refused with a toast before any dialog appears.
        assertEquals("Enter the Amount", ShadowToast.getTextOfLatestToast());
        // One more than the distributor's whole money wallet, confirmed through the dialog, must
        // be refused by the portal as insufficient.
        type(v, R.id.amountFund, dist.add(BigDecimal.ONE).toPlainString());
        v.findViewById(R.id.addRG).performClick();
        v.findViewById(R.id.submitFund).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shows(a.getWindow().getDecorView(), "Insufficient Balance in your Money Wallet"));

        // A transfer of 250 moves exactly 250 from DIST's money wallet to RET's and leaves DIST's
        // recharge balance as it was; for example, 1000 and 200 become 750 and 450.
        type(v, R.id.amountFund, "250");
        v.findViewById(R.id.submitFund).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shows(a.getWindow().getDecorView(), "transferred to " + RET_SHOP));
        assertEquals(dist.subtract(new BigDecimal("250")), money(DIST));
        assertEquals(ret.add(new BigDecimal("250")), money(RET));
        assertEquals(recharge.toPlainString(), post(URLS.userWalletBalLink, DIST).getString("message"));

        // The ledger page at position 1 must list the transfer as Fund transfer with 250.00.
        View ledger = page(a, FragmentMoneyLedger.class, 1).getView();
        idleUntil(() -> shows(ledger, "Fund transfer") && shows(ledger, "250.00"));
    }

    @Test
    public void tnebStatusListsTheBillsPaidBelowAndSearchFindsOne() throws Exception {
        // A unique bill number on each run: 0912 followed by nanoTime modulo 100000 (0 to 99999).
        // RET pays it through post before the distributor opens the screen.
        String number = "0912" + System.nanoTime() % 100000;
        assertEquals("success", post(URLS.Do_TNEB, RET, "eb_name", "Selvi", "eb_zone", "coimbatore", "eb_number", number,
                "eb_amount", "320").getString("status"));
        ReportActivity a = open(DIST, "dist@9191");
        // The TNEB page is position 3 of the distributor's tabs. Pulling reloads it so the new
        // bill shows; a search by the number then leaves one row, and 55555 leaves none and shows
        // a toast.
        View v = page(a, Tneb_Transaction_Fragment.class, 3).getView();
        RecyclerView list = v.findViewById(R.id.tnepreportrecyclerView);
        pull(v);
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && shows(list, "EB No. " + number));
        search(a, R.id.ebtransactionFab, number);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && shows(list, "Selvi"));
        search(a, R.id.ebtransactionFab, "55555");
        idleUntil(() -> "No EB bill payment found for 55555".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(shows(list, "Selvi"));
    }

    /** Searches whose "failed" answers come after the user has left the money screen (its tabs removed as the TNEB search is sent). */
    @Test
    public void searchAnswersAfterLeavingTheScreenAreDropped() {
        ReportActivity a = open(DIST, "dist@9191");
        // The host tabs fragment is kept so its removal can be checked at the end.
        Fragment tabs = a.getSupportFragmentManager().findFragmentById(R.id.containerView);
        page(a, Tneb_Transaction_Fragment.class, 3);
        // Both search dialogs are opened, money first, while the TNEB page is showing, and neither
        // is submitted yet.
        a.findViewById(R.id.transactionFab).performClick();
        AlertDialog money = dialog();
        a.findViewById(R.id.ebtransactionFab).performClick();
        AlertDialog eb = dialog();
        // Both searches are set up to get a failed reply.
        answerNext(URLS.MT_Search_Trans, "{\"status\":\"failed\",\"message\":\"No money transfer found\"}");
        answerNext(URLS.TNEB_Report, "{\"status\":\"failed\",\"message\":\"No EB bill payment found\"}");
        // When the TNEB search request is queued, this listener removes the tabs fragment at once;
        // the isAdded check limits it to a single removal, so the EB reply arrives after the pages
        // are gone.
        AppController.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().equals(URLS.TNEB_Report) && tabs.isAdded())
                a.getSupportFragmentManager().beginTransaction().remove(tabs).commitNow();
        });
        // The money search is submitted before the EB one. The test passes if the late failed
        // replies cause no exception once the tabs are removed.
        money.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        eb.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !tabs.isAdded());
    }
}
