/*
 * Robolectric tests drive the settings screen and the AccountDetails screens it opens, with
 * sign-in, waiting and portal calls done through AppTest helpers. Each test signs in first, then
 * taps a link or control and waits with idleUntil for UI that depends on a network reply before
 * checking views, snackbars or toasts. Theme, dashboard, profile and password changes are checked
 * by reopening a screen or signing in again, so they must outlast the screen that made them. One
 * test swaps the JVM-wide ProxySelector to hold a portal check on its thread while the screen is
 * destroyed, and restores it afterwards.
 */
package com.b2b.rajan.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.Fragments.TabFragment;
import com.b2b.rajan.R;
import com.b2b.rajan.Utility.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    /** Signs in and drops the home screen Intent SignIn leaves queued. */
    private static void signInAs(String mobile, String password) {
        signIn(mobile, password);
        // Taking this Intent off the application's queue means the next getNextStartedActivity in
        // a test returns something the settings screen started, not the home screen left over from
        // sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SettingsActivity openSettings() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // click listeners exist before a test touches them.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps one of the settings links and opens the AccountDetails screen it starts. */
    private static AccountDetails openAccount(int link) {
        SettingsActivity settings = openSettings();
        settings.findViewById(link).performClick();
        // The Intent settings started is handed to buildActivity unchanged, extras and all, so
        // AccountDetails opens for the link that was tapped.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AccountDetails.class, intent).setup().get();
    }

    private static int colorOf(View v) {
        // Casts to ColorDrawable, so it throws ClassCastException on any view whose background is
        // not a plain color.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingAThemeReopensSettingsTinted() {
        signInAs("9000000031", "anitha@1234");
        SettingsActivity settings = openSettings();
        ((Spinner) settings.findViewById(R.id.set_color)).setSelection(1); // "Red"
        // Picking a theme finishes this settings screen and starts a new one; waiting for
        // isFinishing makes sure that restart Intent is queued before it is read.
        idleUntil(settings::isFinishing);
        Intent reopen = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), reopen.getComponent().getClassName());
        SettingsActivity tinted = Robolectric.buildActivity(SettingsActivity.class, reopen).setup().get();
        // Running the posted main-looper tasks and then asserting not finishing shows the reopened
        // screen does not restart itself again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(tinted.isFinishing());
        // The toolbar, the profile card and an AccountDetails built with no Intent must all carry
        // this red. The choice therefore has to be stored somewhere, not just passed along in the
        // restart Intent.
        int red = Color.parseColor("#F44336");
        assertEquals(red, colorOf(tinted.findViewById(R.id.toolbar)));
        assertEquals(red, ((CardView) tinted.findViewById(R.id.myprofile_card)).getCardBackgroundColor().getDefaultColor());
        AccountDetails account = Robolectric.buildActivity(AccountDetails.class).setup().get();
        assertEquals(red, colorOf(account.findViewById(R.id.toolbar)));
    }

    @Test
    public void theDashboardSwitchPutsDashboardFirstOnTheHomeTabs() {
        signInAs("9000000031", "anitha@1234");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.switch1).performClick();
        // After the switch is flipped, back must lead to HomeScreenActivity, which then has to
        // reflect the new setting.
        settings.onBackPressed();
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // TabFragment.tabLayout is static, so it shows the most recently created home screen's
        // tabs; waiting for all five avoids reading a half-built layout.
        idleUntil(() -> TabFragment.tabLayout.getTabCount() == 5);
        assertEquals("Dashboard", TabFragment.tabLayout.getTabAt(0).getText().toString());
    }

    @Test
    public void aProfileEditIsKeptByThePortal() {
        signInAs("9000000031", "anitha@1234");
        AccountDetails profile = openAccount(R.id.myProfile);
        idleUntil(() -> text(profile, R.id.mobileEdit).equals("9000000031"));
        // Choosing whichever of Salem or Attur is not shown now means the update always changes
        // the stored city, e.g. a stored "Salem" is saved as "Attur".
        String city = text(profile, R.id.cityEdit).equals("Salem") ? "Attur" : "Salem";
        ((EditText) profile.findViewById(R.id.cityEdit)).setText(city);
        profile.findViewById(R.id.updateProfileBtn).performClick();
        // The design library's snackbar_text view only exists once a Snackbar is shown, so this
        // waits for the update reply.
        idleUntil(() -> profile.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Profile updated successfully", text(profile, android.support.design.R.id.snackbar_text));

        AccountDetails again = openAccount(R.id.myProfile);
        idleUntil(() -> text(again, R.id.mobileEdit).equals("9000000031"));
        // A fresh settings screen and a fresh fetch must show the new city, proving the portal
        // kept it.
        assertEquals(city, text(again, R.id.cityEdit));
    }

    @Test
    public void aProfileWithNoGenderCanBeUpdated() throws Exception {
        signInAs("9000000031", "anitha@1234");
        // Fetches the real profile reply using the SHA-1 of the password, removes "gender" from
        // its message object, and sets that body as the reply to the next profile request. The
        // screen then loads a profile with no gender.
        JSONObject profile = post(URLS.USER_DETAILS_PROCESS, "9000000031", "password", Utility.sha1("anitha@1234"), "type", "edu");
        profile.getJSONObject("message").remove("gender");
        answerNext(URLS.USER_DETAILS_PROCESS, profile.toString());
        AccountDetails account = openAccount(R.id.myProfile);
        idleUntil(() -> text(account, R.id.mobileEdit).equals("9000000031"));
        account.findViewById(R.id.updateProfileBtn).performClick();
        idleUntil(() -> account.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Profile updated successfully", text(account, android.support.design.R.id.snackbar_text));
    }

    /** Leaves MyProfile, then ParentDetails, while their network check (the probe of the portal) is still out. */
    @Test
    public void leavingBeforeTheNetworkCheckEndsDoesNotCrash() throws Exception {
        signInAs("9000000031", "anitha@1234");
        // The same check runs once for MyProfile and once for ParentDetails, each from a new
        // settings screen.
        for (int link : new int[]{R.id.myProfile, R.id.parents}) {
            SettingsActivity settings = openSettings();
            settings.findViewById(link).performClick();
            CountDownLatch slow = new CountDownLatch(1);
            AtomicReference<Thread> check = new AtomicReference<>();
            AtomicReference<Throwable> crash = new AtomicReference<>();
            ProxySelector plain = ProxySelector.getDefault();
            // The default ProxySelector is asked for a proxy when a connection opens. This one
            // blocks only requests for URLS.BASE made from a class in the Fragments package. It
            // records that thread and gives it a handler that stores any uncaught exception.
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    if (uri.toString().equals(URLS.BASE) && Arrays.stream(Thread.currentThread().getStackTrace())
                            .anyMatch(f -> f.getClassName().startsWith("com.b2b.rajan.Fragments."))) {
                        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
                        check.set(Thread.currentThread());
                        try {
                            // The check thread stays parked here until the finally block counts
                            // the latch down, which is after the screen has been destroyed.
                            slow.await();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // Every URI, blocked or not, gets a direct connection.
                    return Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                }
            });
            try {
                ActivityController<AccountDetails> screen = Robolectric.buildActivity(AccountDetails.class, shadowOf(settings).getNextStartedActivity()).setup();
                idleUntil(() -> check.get() != null);
                // The screen is torn down while the fragment's check is still parked, which is the
                // state under test.
                screen.pause().stop().destroy();
            } finally {
                // Releasing the latch and restoring the old selector in finally keeps a failed
                // wait or lifecycle step from leaving the thread blocked and the selector swapped
                // for later tests.
                slow.countDown();
                ProxySelector.setDefault(plain);
            }
            // Waits up to 20 seconds for the released check thread to finish, so any exception it
            // throws after resuming is recorded before the assertion.
            check.get().join(20000);
            assertNull(crash.get());
        }
    }

    @Test
    public void aRetailerSeesBothParents() {
        signInAs("9000000031", "anitha@1234");
        AccountDetails parents = openAccount(R.id.parents);
        // The distributor's name filling in is the last sign that the parents reply has been
        // applied.
        idleUntil(() -> !text(parents, R.id.disnameText).isEmpty());
        assertEquals("Suresh Kumar", text(parents, R.id.nameText));
        assertEquals("Divya Raman", text(parents, R.id.disnameText));
        assertEquals(View.VISIBLE, parents.findViewById(R.id.disCard).getVisibility());
    }

    @Test
    public void aSuperDistributorHasNoParentsAndGoesBackToItsHome() {
        signInAs("9000000001", "sd@1234");
        SettingsActivity settings = openSettings();
        // For this account the parent card is hidden, and back leads to SuHomeScreenActivity
        // rather than HomeScreenActivity.
        assertEquals(View.GONE, settings.findViewById(R.id.parent_card).getVisibility());
        settings.onBackPressed();
        assertEquals(SuHomeScreenActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChangedPasswordIsTheOneThatSignsIn() throws Exception {
        signInAs("9000000032", "bala@1234");
        AccountDetails account = openAccount(R.id.changePassword);
        ((EditText) account.findViewById(R.id.oldPasswordEdit)).setText("bala@1234");
        ((EditText) account.findViewById(R.id.newPasswordEdit)).setText("bala@5678");
        ((EditText) account.findViewById(R.id.confirmPasswordEdit)).setText("bala@5678");
        account.findViewById(R.id.changePasswordBtn).performClick();
        idleUntil(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));

        // A login with the SHA-1 of the old password must now get status "failed", and signIn with
        // the new password checks that it works.
        assertEquals("failed", post(URLS.loginLink, "9000000032", "password", Utility.sha1("bala@1234"), "imei", "356938035643832").getString("status"));
        signIn("9000000032", "bala@5678");
    }

    @Test
    public void changePasswordShowsEachFieldsError() {
        signInAs("9000000031", "anitha@1234");
        AccountDetails account = openAccount(R.id.changePassword);
        EditText old = account.findViewById(R.id.oldPasswordEdit);
        EditText fresh = account.findViewById(R.id.newPasswordEdit);
        EditText confirm = account.findViewById(R.id.confirmPasswordEdit);
        View button = account.findViewById(R.id.changePasswordBtn);

        // Each click shows only the first failing field's error, in the order old, new, confirm.
        // Each field is therefore filled just enough to move to the next error.
        button.performClick();
        assertEquals("Enter your old password", old.getError().toString());
        old.setText("wrong@1234");
        button.performClick();
        assertEquals("Enter a new password", fresh.getError().toString());
        fresh.setText("anitha@5678");
        confirm.setText("anitha@567");
        button.performClick();
        assertEquals("Passwords do not match", confirm.getError().toString());
        // No toast yet means validation stopped every attempt before any request was sent.
        assertNull(ShadowToast.getTextOfLatestToast());

        confirm.setText("anitha@5678");
        button.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Once all three fields pass, the request goes out and the portal rejects the wrong old
        // password with a toast.
        assertEquals("Your old password is wrong", ShadowToast.getTextOfLatestToast());
    }
}
