/*
 * Robolectric tests of EBActivity, the electricity-bill payment screen, used either as a signed-in
 * retailer or with no sign-in made here. open signs in, throws away the launch that sign-in
 * queued, builds the screen and returns it once the balance view shows its prefixed amount. Tests
 * read views through the two text helpers and submit the bill form through fill. They cover the
 * navigation drawer, a paid bill lowering the recharge balance and showing up in the EB status
 * search, the order of form validation, failed or oversized payments, and a network check routed
 * to a slow server by swapping the default ProxySelector.
 */
package com.b2b.rajan.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2b.rajan.AppTest;
import com.b2b.rajan.Fragments.EBTabFragment;
import com.b2b.rajan.OfflineMode.OfflineActivity;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.SQLiteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EBActivityTest extends AppTest {

    /**
     * Emptying the queue with getNextStartedActivity here means later assertions see only launches
     * made by this screen. The idleUntil condition needs the balance text to start with the prefix
     * character, which later tests strip with substring(1).
     */
    private static EBActivity open() {
        signIn("9000000003", "ret@1234");
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EBActivity a = Robolectric.buildActivity(EBActivity.class).setup().get();
        idleUntil(() -> text(a, R.id.rechargeBalanceTextView).startsWith("\u20b9"));
        return a;
    }

    /**
     * Takes any root view, so the same lookup serves the drawer header and the whole window.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view rather than the content view.
     */
    private static String text(EBActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Sets all three fields before a single tap on proceed, so each call replaces every earlier
     * value; passing an empty string leaves a field blank.
     */
    private static void fill(EBActivity a, String name, String number, String amount) {
        ((EditText) a.findViewById(R.id.eb_name)).setText(name);
        ((EditText) a.findViewById(R.id.eb_number)).setText(number);
        ((EditText) a.findViewById(R.id.eb_amount)).setText(amount);
        a.findViewById(R.id.eb_proceed).performClick();
    }

    @Test
    public void theDrawerShowsTheUserAndOpensEachScreen() {
        EBActivity a = open();
        View header = ((NavigationView) a.findViewById(R.id.navigation)).getHeaderView(0);
        assertEquals("Ravi Shankar", text(header, R.id.nameOfUser));
        assertEquals("9000000003", text(header, R.id.mobnoOfUser));
        assertEquals("Retailer", text(header, R.id.userType));
        assertEquals("Recharge Balance : " + text(a, R.id.rechargeBalanceTextView), text(header, R.id.rechargebalance));

        // The three arrays are read by index: menu item i must start screens[i] with activity_type
        // extra types[i], where null means the extra is absent. The fund request and complaints
        // items both open ComplaintsActivity and differ only in that extra.
        int[] items = {R.id.offlineMenu, R.id.CommissionMenu, R.id.fundrequest, R.id.ComplaintsMenu,
                R.id.AccountsettingsMenu, R.id.AboutusMenu, R.id.moneytransfer, R.id.recharge};
        Class<?>[] screens = {OfflineActivity.class, CommissionActivity.class, ComplaintsActivity.class, ComplaintsActivity.class,
                SettingsActivity.class, AboutusActivity.class, ReportActivity.class, HomeScreenActivity.class};
        String[] types = {null, null, "fund_req_ret", "comp_req", null, null, null, null};
        NavigationView nav = a.findViewById(R.id.navigation);
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("activity_type"));
        }
        // At least one of the menu actions finishes the screen, yet the notice text is still
        // checked on the same instance.
        assertTrue(a.isFinishing());
        assertEquals("EB bill payments are now open for all TNEB zones.", text(a, R.id.notifyID));

        // Back starts the home screen. Logging out from the options menu must start SignIn and
        // leave SQLiteHandler with no stored users.
        a.onBackPressed();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.logOutBtn);
        assertEquals(SignIn.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SQLiteHandler(a).getAllUsers().isEmpty());
    }

    @Test
    public void anEbBillLowersTheBalanceAndShowsInEbStatus() {
        EBActivity a = open();
        // assertEquals on BigDecimal also compares scale, so the check below only passes when the
        // shown balance keeps the same number of decimals.
        BigDecimal before = new BigDecimal(text(a, R.id.rechargeBalanceTextView).substring(1));
        // A fresh bill number on each run: nanoTime modulo one billion gives 0 to 999999999 after
        // the fixed two-digit start, so the later search by this number should match only this
        // payment.
        String number = "04" + System.nanoTime() % 1000000000L;
        ((Spinner) a.findViewById(R.id.eboperatorInput)).setSelection(2);
        fill(a, "Ravi Shankar", number, "200");
        // The condition turns true on any change from the starting balance text, not on a
        // particular value. 0.50 % of 200 is 1.00, so the expected drop is 199.00.
        idleUntil(() -> !text(a, R.id.rechargeBalanceTextView).equals("\u20b9" + before.toPlainString()));
        // 200 less the EB operator's 0.50 % commission
        assertEquals(before.subtract(new BigDecimal("199.00")), new BigDecimal(text(a, R.id.rechargeBalanceTextView).substring(1)));
        // A successful payment clears the number field.
        assertEquals("", text(a, R.id.eb_number));

        // Moves the tab pager to its second page, which holds tnepreportrecyclerView, before that
        // page's search button is tapped.
        EBTabFragment.viewPager.setCurrentItem(1);
        a.findViewById(R.id.ebtransactionFab).performClick();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input can sit at any depth of its decor view, so firstEditText searches the
        // whole tree.
        firstEditText((ViewGroup) search.getWindow().getDecorView()).setText(number);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView status = a.findViewById(R.id.tnepreportrecyclerView);
        // Exactly one row must match the unique number.
        idleUntil(() -> status.getAdapter().getItemCount() == 1);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the subtree
     * has none; a nested group is searched once to test it and again to return its match.
     */
    private static EditText firstEditText(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof EditText) return (EditText) c;
            if (c instanceof ViewGroup && firstEditText((ViewGroup) c) != null) return firstEditText((ViewGroup) c);
        }
        return null;
    }

    @Test
    public void theBillFormShowsOnlyTheFirstErrorAndSendsNothing() {
        EBActivity a = open();
        // Holds the latest dialog from before any submit; the final assertSame shows that none of
        // the three taps opened a new dialog, so invalid input starts no payment.
        Dialog shown = ShadowDialog.getLatestDialog();
        TextInputLayout name = a.findViewById(R.id.errname), number = a.findViewById(R.id.errno), amount = a.findViewById(R.id.erramount);
        // Checks run in the order name, number, amount, and only the first failure gets an error:
        // a 2-letter name is refused and the number field is left unchecked.
        fill(a, "Ra", "", "");
        assertEquals("Enter Valid Name", name.getError());
        assertNull(number.getError());
        // A 4-letter name passes and clears its error. A 3-digit number is refused and a 5-digit
        // one accepted. An amount of 8 is refused.
        fill(a, "Ravi", "123", "500");
        assertNull(name.getError());
        assertEquals("Enter more than 4 values", number.getError());
        fill(a, "Ravi", "12345", "8");
        assertNull(number.getError());
        assertEquals("Enter Amount More than 10", amount.getError());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /** Signed out, the payment's request fails: the "Processing" dialog must not stay up over the error. */
    @Test
    public void aFailedPaymentClosesItsProgressDialog() {
        // Built without open, so no sign-in is made here; tapping proceed shows a ProgressDialog
        // whose message names the bill number.
        EBActivity a = Robolectric.buildActivity(EBActivity.class).setup().get();
        fill(a, "Ravi Shankar", "12345", "100");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Processing your Recharge to 12345", shadowOf(progress).getMessage().toString());
        // By the time a toast appears the request has ended, and the dialog must already be
        // dismissed.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(progress.isShowing());
    }

    /** A too large amount passes the form as a number (the portal judges it; signed out, it fails); it must not crash the tap. */
    @Test
    public void aTooLargeAmountIsSentNotACrash() {
        EBActivity a = Robolectric.buildActivity(EBActivity.class).setup().get();
        // 99999999999 has 11 digits and exceeds Integer.MAX_VALUE (2147483647); a showing dialog
        // means the tap reached the sending step instead of throwing.
        fill(a, "Ravi Shankar", "12345", "99999999999");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    /** The open-time network check reaches a server that takes its connection but answers only after 6 s. */
    @Test
    public void theNetworkCheckGivesUpOnAServerThatAnswersTooSlowly() throws Exception {
        // Port 0 lets the system pick a free port, a backlog of 1 covers the single expected
        // connection, and binding to loopback keeps it local.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Accepts one connection and answers only after 6000 ms. The daemon flag stops this
        // sleeping thread from holding the JVM open. Any exception is ignored, including the
        // socket closing under it.
        Thread server = new Thread(() -> {
            try (Socket s = slow.accept(); OutputStream out = s.getOutputStream()) {
                Thread.sleep(6000);
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
            } catch (Exception ignored) {
            }
        });
        server.setDaemon(true);
        server.start();
        ProxySelector old = ProxySelector.getDefault();
        // Only URIs whose path ends in news.php are sent through the slow socket as an HTTP proxy;
        // every other request goes direct, so only the news request meets the delay.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(!uri.getPath().endsWith("news.php") ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(slow.getInetAddress(), slow.getLocalPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
            }
        });
        // The finally block restores the previous ProxySelector and closes the server socket even
        // if setup throws, so later tests are not routed to this port.
        try {
            Robolectric.buildActivity(EBActivity.class).setup();
        } finally {
            ProxySelector.setDefault(old);
            slow.close();
        }
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
