/*
 * Robolectric tests of the two home screens: HomeScreenActivity for a retailer and
 * SuHomeScreenActivity for a distributor. They check that balance, news and user list match what
 * post fetches from the same portal links. Other tests cover logout and a refused balance, both
 * ending at SignIn with an empty SQLiteHandler. The rest cover the dashboard variant chosen by the
 * DASHBOARD_USER session flag, replies that arrive after the screen is gone, and push messages.
 * The dashboard tests share refresh, which calls the SwipeRefreshLayout listener by reflection,
 * and pull, which clears a figure so its refill can be detected.
 */
package com.b2b.rajan.Activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Firebase.MyFirebaseMessagingService;
import com.b2b.rajan.Fragments.DashBoardFragment;
import com.b2b.rajan.Fragments.SuTabFragment;
import com.b2b.rajan.Fragments.TabFragment;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.helper.SessionManager;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

    /**
     * The application under test; nextStarted reads the started-activity queue of its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops one launch from the application's queue; when nothing was started the null result makes
     * getComponent throw NullPointerException.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void retailerHomeShowsTheBalanceAndNewsFromThePortal() throws Exception {
        signIn("9000000003", "ret@1234");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Both the balance and the notice must be non-empty. The shown notice is then compared
        // with the last entry of the portal's news array, with <br> tags removed.
        idleUntil(() -> text(home, R.id.rechargeBalanceTextView).length() > 0 && text(home, R.id.notify_text).length() > 0);
        String balance = post(URLS.userWalletBalLink, "9000000003").getString("message");
        JSONArray news = post(URLS.newsNotifLink, "").getJSONArray("message");
        assertEquals("\u20b9" + balance, text(home, R.id.rechargeBalanceTextView));
        assertEquals(news.getString(news.length() - 1).replace("<br>", ""), text(home, R.id.notify_text));
        assertEquals("Ravi Shankar", text(home, R.id.name_text));
        assertEquals("9000000003", text(home, R.id.mob_no_text));
        // A retailer's home fills containerView with TabFragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof TabFragment);
    }

    @Test
    public void distributorHomeReloadsTheBalanceFromTheIconAndSwapsThePageFromTheBottomBar() throws Exception {
        signIn("9000000002", "dist@1234");
        SuHomeScreenActivity home = Robolectric.buildActivity(SuHomeScreenActivity.class).setup().get();
        TextView shown = home.findViewById(R.id.rechargeBalanceTextView);
        idleUntil(() -> shown.length() > 0);
        // Emptying the text first means the condition below only passes once the refresh icon's
        // reload has written a new value.
        shown.setText("");
        home.findViewById(R.id.refreshIcon).performClick();
        idleUntil(() -> shown.length() > 0);
        assertEquals("\u20b9" + post(URLS.userWalletBalLink, "9000000002").getString("message"), shown.getText().toString());

        Object first = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        assertTrue(first instanceof SuTabFragment);
        // Reselecting the home item replaces the fragment: the new one is again an SuTabFragment,
        // but a different instance.
        home.bottomNav.getMenu().performIdentifierAction(R.id.navigation_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Object now = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        assertTrue(now instanceof SuTabFragment);
        assertNotSame(first, now);
    }

    // the home header fills Robolectric's small default screen: a phone-sized one leaves the page room for its rows
    @Test
    @Config(qualifiers = "h640dp")
    public void distributorHomeListsItsUsersWithTheirBalances() throws Exception {
        signIn("9000000002", "dist@1234");
        SuHomeScreenActivity home = Robolectric.buildActivity(SuHomeScreenActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.usersRecycler);
        // The expected rows come from the portal's user list, and the adapter must hold exactly
        // that many items.
        JSONArray users = post(URLS.usersList, "9000000002").getJSONArray("message");
        idleUntil(() -> list.getAdapter().getItemCount() == users.length());
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            // Each position is scrolled into view before reading, because a RecyclerView only lays
            // out the rows that fit on screen; the always-true idleUntil call sits between the
            // scroll and the read.
            list.scrollToPosition(i);
            idleUntil(() -> true);
            // Each row's text joins agency name, username and the prefixed rc_balance with
            // newlines.
            assertTrue(UsersActivityTest.texts(list).contains(user.getString("agency_name") + "\n" + user.getString("username")
                    + "\n\u20b9" + user.getString("rc_balance")));
        }
    }

    @Test
    public void logOutClearsTheSessionAndOpensSignIn() {
        signIn("9000000003", "ret@1234");
        // Discards the launch queued by signIn, so the later nextStarted returns the launch made
        // by logout.
        nextStarted();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.logOutBtn);
        assertTrue(home.isFinishing());
        assertEquals(SignIn.class.getName(), nextStarted());
        assertTrue(new SQLiteHandler(app).getAllUsers().isEmpty());
        assertEquals("", new PrefManager(app).S_USERNAME());
    }

    @Test
    public void aRefusedBalanceLogsOut() throws Exception {
        signIn("9000000003", "ret@1234");
        nextStarted();
        // Stores as S_USERNAME the Utility.sha1 of a mobile other than the signed-in one, so the
        // balance request on open is refused. The screen must then finish, show the session toast,
        // start SignIn and clear the stored users.
        new PrefManager(app).setSUSERNAME(Utility.sha1("9999999990"));
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        idleUntil(home::isFinishing);
        assertEquals("Session Expired Kindly Login Again", ShadowToast.getTextOfLatestToast());
        assertEquals(SignIn.class.getName(), nextStarted());
        assertTrue(new SQLiteHandler(app).getAllUsers().isEmpty());
    }

    @Test
    public void dashboardUserSeesTheRechargesMadeAndTheRegistrations() throws Exception {
        signIn("9000000002", "dist@1234");
        // The flag is committed before the screen is built, so the dashboard is chosen at creation
        // and the first bottom item is titled Dashboard.
        new SessionManager(app).editor.putBoolean("DASHBOARD_USER", true).commit();
        SuHomeScreenActivity home = Robolectric.buildActivity(SuHomeScreenActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof DashBoardFragment);
        assertEquals("Dashboard", home.bottomNav.getMenu().getItem(0).getTitle().toString());

        // Baseline figures are read after a first pull; count and week are compared as ints and
        // sales as a BigDecimal.
        pull(home);
        int count = Integer.parseInt(text(home, R.id.rechargeTodayCount));
        BigDecimal sales = new BigDecimal(text(home, R.id.salesTodayCount));
        int week = Integer.parseInt(text(home, R.id.lastMonthCount));
        // A recharge of 10 made directly through post by another account. After the next pull,
        // today's count and lastMonthCount each rise by 1 and sales by exactly 10, so a baseline
        // of 5 and 120.00 must become 6 and 130.00.
        post(URLS.rechargeLink, "9000000051", "service_provider", "1", "recharge_number", "9876543210", "amount", "10");
        pull(home);
        assertEquals(count + 1, Integer.parseInt(text(home, R.id.rechargeTodayCount)));
        assertEquals(sales.add(BigDecimal.TEN), new BigDecimal(text(home, R.id.salesTodayCount)));
        assertEquals(week + 1, Integer.parseInt(text(home, R.id.lastMonthCount)));
        // The registered-users total equals the length of the portal's user list. The notice
        // equals the last news entry as it stands, with no <br> removal here.
        int users = post(URLS.usersList, "9000000002").getJSONArray("message").length();
        assertEquals(String.valueOf(users), text(home, R.id.registeredUsersCountTotal));
        JSONArray news = post(URLS.newsNotifLink, "").getJSONArray("message");
        assertEquals(news.getString(news.length() - 1), text(home, R.id.notifyID));
    }

    @Test
    public void aDashboardFigureWithoutItsSalesShowsTheRest() throws Exception {
        signIn("9000000002", "dist@1234");
        new SessionManager(app).editor.putBoolean("DASHBOARD_USER", true).commit();
        SuHomeScreenActivity home = Robolectric.buildActivity(SuHomeScreenActivity.class).setup().get();
        // reg_info and rech_info are JSON strings nested inside the reply, not objects. today_info
        // 2~20.00 splits at the tilde into count 2 and sales 20.00. yesterday_info 0 has no second
        // part, so yesterday's count shows 0 and its sales stay empty.
        answerNext(URLS.app_dash, new JSONObject().put("status", "success").put("reg_info", "{}")
                .put("rech_info", new JSONObject().put("today_info", "2~20.00").put("yesterday_info", "0").toString()).toString());
        pull(home);
        assertEquals("2", text(home, R.id.rechargeTodayCount));
        assertEquals("20.00", text(home, R.id.salesTodayCount));
        assertEquals("0", text(home, R.id.yesterdayCount));
        assertEquals("", text(home, R.id.salesYesterdayCount));
    }

    @Test
    public void leavingTheDashboardBeforeItsRefreshOrRepliesDropsThem() throws Exception {
        signIn("9000000002", "dist@1234");
        new SessionManager(app).editor.putBoolean("DASHBOARD_USER", true).commit();
        ActivityController<SuHomeScreenActivity> screen = Robolectric.buildActivity(SuHomeScreenActivity.class).setup();
        // A refresh is started and the screen destroyed before any reply. Idling for 3 s
        // afterwards lets the pending work run against a destroyed screen, and the test passes if
        // none of it throws.
        refresh(screen.get());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // In the second case the screen is only created when answerNext gets a TimeoutError for
        // the news link. It is then started, stopped and destroyed, so the error reaches a screen
        // that is already gone.
        screen = Robolectric.buildActivity(SuHomeScreenActivity.class).create();
        answerNext(URLS.newsNotifLink, new TimeoutError());
        screen.start().stop().destroy();
        idleUntil(() -> true);
    }

    private static void refresh(SuHomeScreenActivity home) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh directly, as the end of a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    /** Pulls the dashboard down and waits for its figures. */
    private void pull(SuHomeScreenActivity home) throws Exception {
        ((TextView) home.findViewById(R.id.rechargeTodayCount)).setText("");
        // rechargeTodayCount was emptied first, so the condition cannot pass on old figures; the 3
        // s idle comes before the check, and the users card must also be visible.
        refresh(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> text(home, R.id.rechargeTodayCount).length() > 0 && home.findViewById(R.id.usersCardView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPushShowsTheNotificationDialogOnlyWhileTheScreenIsResumed() {
        signIn("9000000002", "dist@1234");
        ActivityController<SuHomeScreenActivity> screen = Robolectric.buildActivity(SuHomeScreenActivity.class).setup();
        // The push carries title and message in a Bundle wrapped by RemoteMessage, and is handed
        // straight to onMessageReceived of a service set up by Robolectric.
        Bundle data = new Bundle();
        data.putString("title", "Offer");
        data.putString("message", "Double commission today");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Counting only this screen's dialogs before and after keeps screens left open by other
        // tests from changing the result; a resumed screen gains exactly one dialog, showing the
        // push message.
        long before = dialogsOn(screen.get());
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, dialogsOn(screen.get()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Double commission today", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Once the screen is paused, a second identical push must add no dialog to it.
        screen.pause();
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, dialogsOn(screen.get()));
    }

    /** Dialogs shown on this activity (screens left open by other tests also hear pushes). */
    private static long dialogsOn(android.app.Activity activity) {
        // For each shown dialog, the context is unwrapped through getBaseContext until it is this
        // activity or no longer a ContextWrapper; only dialogs whose chain reaches this activity
        // are counted.
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            Context c = d.getContext();
            while (c != activity && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            return c == activity;
        }).count();
    }
}
