/*
 * Exercises the retailer's recharge tab pages against the portal. Each test signs in as the seed
 * retailer, opens the home screen from the Intent SignIn left queued, and switches pages through
 * TabFragment's static tab layout. Recharges go through the mobile recharge form and are checked
 * on the latest, ledger and transaction status pages, with balances read back from the portal by
 * post. A RecyclerView binds only rows in view, so lists are read row by row after scrolling.
 * idleUntil with an always-true condition runs pending main-looper work once.
 */
package com.b2b.rajan.Fragments;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2b.rajan.Activities.HomeScreenActivity;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recharge tab pages in the retailer's home, for the seed retailer 9000000051. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RechargeTest extends AppTest {

    private static final String MOBILE = "9000000051";
    /**
     * Kept so a test can take the home screen through pause, stop and destroy.
     */
    private ActivityController<HomeScreenActivity> screen;
    private HomeScreenActivity home;

    @Before
    public void openHome() {
        signIn(MOBILE, "karthik@1234");
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the home Intent that signIn only peeked at.
        screen = Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        home = screen.get();
        // The balance text fills in only after the portal answers, which marks the home as ready.
        idleUntil(() -> text(home.findViewById(R.id.rechargeBalanceTextView)).length() > 0);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static BigDecimal portalBalance() throws Exception {
        return new BigDecimal(post(URLS.userWalletBalLink, MOBILE).getString("message"));
    }

    /** Shows tab i of the home's TabFragment and returns its page of type T. */
    private <T extends Fragment> T tab(int i, Class<T> type) {
        // tabLayout is static, so it belongs to the TabFragment created most recently. Selecting
        // and then running the looper lets the page attach before the child fragments are
        // searched.
        TabFragment.tabLayout.getTabAt(i).select();
        idleUntil(() -> true);
        TabFragment tabs = (TabFragment) home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Scrolls row i into view, waits for it, then returns its text at id. */
    private static String row(RecyclerView list, int i, int id) {
        // Without the scroll, a row beyond the screen has no view holder and the wait would time
        // out.
        list.scrollToPosition(i);
        idleUntil(() -> list.findViewHolderForAdapterPosition(i) != null);
        return text(list.findViewHolderForAdapterPosition(i).itemView.findViewById(id));
    }

    private static void fill(View form, int type, int operator, String number, String amount) {
        // The looper runs after the operator selection, so the spinner's choice is handled before
        // the number and amount are typed.
        form.findViewById(type).performClick();
        ((Spinner) form.findViewById(R.id.operatorSpinner)).setSelection(operator);
        idleUntil(() -> true);
        ((EditText) form.findViewById(R.id.rechargeNumber)).setText(number);
        ((EditText) form.findViewById(R.id.rechargeAmount)).setText(amount);
    }

    /** Recharges through the form and waits for the balance the page shows after it. */
    private BigDecimal recharge(int type, int operator, String number, String amount) throws Exception {
        View form = tab(0, MobileRechargeFragment.class).getView();
        fill(form, type, operator, number, amount);
        form.findViewById(R.id.rechargeBtn).performClick();
        // The form clears the number after a recharge, which signals that the request is done.
        idleUntil(() -> text(form.findViewById(R.id.rechargeNumber)).isEmpty());
        BigDecimal after = portalBalance();
        // The page must show the rupee sign followed by BigDecimal's toString of the portal
        // balance, so the scales must agree. The method returns that balance.
        idleUntil(() -> text(home.findViewById(R.id.rechargeBalanceTextView)).equals("\u20b9" + after));
        return after;
    }

    @Test
    public void aRechargeLowersTheBalanceAndShowsInLatestAndStatus() throws Exception {
        // The debit below is 20 less 2.5% of 20, which is 0.50, giving 19.50.
        BigDecimal before = portalBalance();
        // Prepaid Operator A keeps 2.5% of ₹20 as the retailer's commission.
        assertEquals(new BigDecimal("19.50"), before.subtract(recharge(R.id.prepaidRadio, 1, "9876511111", "20")));

        // Row 0 of the latest list must carry the number just recharged and a SUCCESS status.
        RecyclerView latest = tab(2, LatestRechargeFragment.class).getView().findViewById(R.id.latestRechargeRecycler);
        assertEquals("9876511111", row(latest, 0, R.id.txnMobile));
        assertEquals("SUCCESS", row(latest, 0, R.id.txnStatus));

        View status = tab(4, TransactionStatusFragment.class).getView();
        RecyclerView list = status.findViewById(R.id.transactionStatusRecycler);
        // The status list is read after the filter is applied; row 0 then shows the new recharge
        // with its operator's name.
        status.findViewById(R.id.filterBtn).performClick();
        assertEquals("9876511111", row(list, 0, R.id.txnMobile));
        assertEquals("Prepaid Operator A", row(list, 0, R.id.txnOperator));
    }

    @Test
    public void aTappedPlanFillsTheAmount() {
        MobileRechargeFragment page = tab(0, MobileRechargeFragment.class);
        View form = page.getView();
        // DTH with operator 1 and an empty number and amount, then the plans button opens the
        // browser in plansContainer.
        fill(form, R.id.dthRadio, 1, "", "");
        form.findViewById(R.id.plansBtn).performClick();
        idleUntil(() -> true);
        // PlansDthFragment.tabLayout is static like TabFragment's; tab 1 holds the add-on plans.
        PlansDthFragment.tabLayout.getTabAt(1).select();
        Fragment browser = page.getChildFragmentManager().findFragmentById(R.id.plansContainer);
        // FragmentPagerAdapter tags its pages android:switcher:, then the pager id, then the
        // position. This finds position 1 once the pager has created it.
        idleUntil(() -> browser.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1") != null);
        Fragment addon = browser.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        assertTrue(addon instanceof ViewAddonFragment);
        RecyclerView addons = addon.getView().findViewById(R.id.plansRecycler);
        // Plans arrive from the portal, so the list stays empty until they load.
        idleUntil(() -> addons.getAdapter().getItemCount() > 0);
        assertEquals("Kids add-on", row(addons, 0, R.id.planDesc));
        addons.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> true);
        // Tapping the first add-on copies its price, 45, into the amount and hides the plans
        // container.
        assertEquals("45", text(form.findViewById(R.id.rechargeAmount)));
        assertEquals(View.GONE, form.findViewById(R.id.plansContainer).getVisibility());
    }

    @Test
    public void theLedgerShowsTheRechargesDebit() throws Exception {
        // DTH Operator A keeps 3.5% of ₹100.
        BigDecimal after = recharge(R.id.dthRadio, 1, "10203040", "100");
        RecyclerView ledger = tab(3, LedgerFragment.class).getView().findViewById(R.id.ledgerRecycler);
        assertEquals("Recharge 10203040", row(ledger, 0, R.id.ledgerRemark));
        // The ledger shows the debit, not the face value: 100 less 3.50 is 96.50. The balance line
        // must equal the balance the recharge ended with.
        assertEquals("- \u20b996.50", row(ledger, 0, R.id.ledgerAmount));
        assertEquals("Bal: \u20b9" + after, row(ledger, 0, R.id.ledgerBalance));
    }

    @Test
    public void theDateFilterKeepsOnlyRechargesInItsRangeAndAFailedSearchEmptiesTheList() {
        View status = tab(4, TransactionStatusFragment.class).getView();
        RecyclerView list = status.findViewById(R.id.transactionStatusRecycler);
        TextView from = status.findViewById(R.id.fromDateID);
        // The from date starts at today, written as two-digit day, two-digit month and four-digit
        // year.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(from));

        // The seeded recharge of 01-06-2024 is outside today's range, and inside one from that day.
        from.setText("02-06-2024");
        status.findViewById(R.id.filterBtn).performClick();
        // The swipe-refresh spinner stopping marks the end of the filtered load. Every row is then
        // checked not to carry the seeded recharge's number.
        idleUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) status.findViewById(R.id.swipeRefresh)).isRefreshing());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertFalse("9876500001".equals(row(list, i, R.id.txnMobile)));
        from.setText("01-06-2024");
        status.findViewById(R.id.filterBtn).performClick();
        // With the earlier start date, the seeded recharge must appear as the last row.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && "9876500001".equals(row(list, list.getAdapter().getItemCount() - 1, R.id.txnMobile)));

        // A search for a number never recharged leaves no rows on screen.
        home.findViewById(R.id.transactionFab).performClick();
        // The transaction button opens a search dialog; its first EditText, found by find, takes
        // the number.
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) find(search.getWindow().getDecorView())).setText("1111111111");
        ((android.support.v7.app.AlertDialog) search).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Both counts are checked, so the adapter must be empty and no row views may remain on
        // screen.
        idleUntil(() -> list.getAdapter().getItemCount() == 0 && list.getChildCount() == 0);
    }

    @Test
    public void aStatusReplyAfterLeavingTheHomeIsDropped() {
        View status = tab(4, TransactionStatusFragment.class).getView();
        // The canned failed reply waits for the status request, and its delivery will be posted to
        // the main looper.
        answerNext(URLS.transactionStatusLink, "{\"status\":\"failed\",\"message\":\"No transactions found\"}");
        status.findViewById(R.id.filterBtn).performClick();
        // The home is destroyed before the looper runs, so the reply reaches the page after it has
        // gone. The test has no assertion and passes when that delivery throws nothing.
        screen.pause().stop().destroy();
        idleUntil(() -> true);
    }

    private static View find(View v) {
        // Depth-first search: returns the first EditText under v, or null when there is none.
        if (v instanceof EditText) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View e = find(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void anIncompleteFormShowsItsErrorsAndSendsNothingAndARefusalShowsThePortalsMessage() throws Exception {
        View form = tab(0, MobileRechargeFragment.class).getView();
        // The latest dialog before any tap. assertSame below shows that the refused taps open no
        // new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.rechargeBtn).performClick();
        // With no operator chosen, the error goes to the erroperator TextView and the plans button
        // leaves the container hidden.
        assertEquals("Select Operator", text(form.findViewById(R.id.erroperator)));
        form.findViewById(R.id.plansBtn).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.plansContainer).getVisibility());

        fill(form, R.id.prepaidRadio, 2, "98765", "20");
        form.findViewById(R.id.rechargeBtn).performClick();
        // Five digits fail the ten-digit check.
        assertEquals("Enter 10 digit Mobile Number", ((TextInputLayout) form.findViewById(R.id.errnumber)).getError());
        fill(form, R.id.prepaidRadio, 2, "9876522222", "");
        form.findViewById(R.id.rechargeBtn).performClick();
        // A valid number with no amount moves the error to the amount and clears the number's
        // earlier error.
        assertEquals("Enter Amount of 10 or more", ((TextInputLayout) form.findViewById(R.id.erramount)).getError());
        assertNull(((TextInputLayout) form.findViewById(R.id.errnumber)).getError());
        assertSame(shown, ShadowDialog.getLatestDialog());

        BigDecimal before = portalBalance();
        fill(form, R.id.prepaidRadio, 2, "9876522222", "99999");
        // 99999 exceeds the balance, so the portal refuses it. The refusal shows in a snackbar,
        // the typed amount stays, and the portal balance is unchanged.
        form.findViewById(R.id.rechargeBtn).performClick();
        idleUntil(() -> home.findViewById(R.id.snackbar_text) != null);
        assertTrue(text(home.findViewById(R.id.snackbar_text)).startsWith("Insufficient balance"));
        assertEquals("99999", text(form.findViewById(R.id.rechargeAmount)));
        assertEquals(before, portalBalance());
    }
}
