/*
 * Drives the distributor's users screen under Robolectric. Each test signs in through AppTest,
 * opens the create-user form by tapping the add button, and fills the form. It then checks what
 * the screen shows after a create, a network failure or empty fields. idleUntil runs the main
 * looper until the expected view or text appears. texts flattens a view tree into
 * newline-separated strings, so an assertion can look for consecutive values.
 */
package com.b2b.rajan.Activities;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The distributor's users screen: the list with balances, and CreateUserFragment in it. */
@RunWith(RobolectricTestRunner.class)
public class UsersActivityTest extends AppTest {

    /**
     * Runs before every test, so each test works as the seed distributor.
     */
    @Before
    public void signInAsDistributor() {
        signIn("9000000002", "dist@1234");
    }

    /**
     * The form appears only after the add button's click is handled, so the method waits until the
     * register button exists instead of returning a screen without it.
     */
    private static UsersActivity open(Intent intent) {
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, intent).setup().get();
        users.findViewById(R.id.addUserFab).performClick();
        idleUntil(() -> users.findViewById(R.id.registerBtn) != null);
        return users;
    }

    /** Every text shown under v, one per line. */
    public static String texts(View v) {
        // EditText is a TextView too, so typed input is included. A view that is neither a
        // TextView nor a ViewGroup adds nothing. Example: a group holding TextViews A and B gives
        // A and B, each followed by a newline.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    private static void fill(UsersActivity users, int id, String text) {
        ((EditText) users.findViewById(id)).setText(text);
    }

    /** The create-user form with Kavin Raj's details and the given mobile. */
    private static UsersActivity openFilled(String mobile) {
        // Each caller passes its own mobile, which keeps the users these tests create apart on the
        // portal that serves the whole run.
        UsersActivity users = open(new Intent(RuntimeEnvironment.getApplication(), UsersActivity.class));
        fill(users, R.id.name, "Kavin Raj");
        fill(users, R.id.disagencyText, "Kavin Mobiles");
        fill(users, R.id.email, "kavin@example.com");
        fill(users, R.id.paymentmode, mobile);
        return users;
    }

    /**
     * Returns null when the layout shows no error, which the empty-fields test uses to see an
     * error cleared.
     */
    private static CharSequence error(UsersActivity users, int layout) {
        return ((TextInputLayout) users.findViewById(layout)).getError();
    }

    @Test
    public void createdUserAppearsInTheList() {
        UsersActivity users = openFilled("9876500061");
        users.findViewById(R.id.registerBtn).performClick();
        // The snackbar's action view exists only once the create has been answered, so its
        // presence marks the end of the request.
        idleUntil(() -> users.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertTrue(texts(users.getWindow().getDecorView()).contains("Retailer Kavin Raj created"));

        // Tapping the action starts a fresh UsersActivity and finishes this one. The list is then
        // read from a new instance built from the started Intent.
        users.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent next = shadowOf(users).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(users.isFinishing());
        RecyclerView list = Robolectric.buildActivity(UsersActivity.class, next).setup().get().findViewById(R.id.usersRecycler);
        // the newest user is the last row: scroll it into view
        idleUntil(() -> {
            // The scroll is retried on each poll because the list may still be loading. The three
            // lines are the agency, the mobile and the zero balance, shown as consecutive texts of
            // one row.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(list).contains("Kavin Mobiles\n9876500061\n₹0.00");
        });
    }

    /** A create lost on the network closes the dialog and says so. */
    @Test
    public void networkFailureIsShown() {
        UsersActivity users = openFilled("9876500062");
        // The canned failure must be registered before the tap, since answerNext only catches a
        // request queued after it.
        answerNext(URLS.userRegistterLink, new TimeoutError());
        users.findViewById(R.id.registerBtn).performClick();
        idleUntil(() -> texts(users.getWindow().getDecorView()).contains("Check Your Internet Connection/Server May Down"));
        // Once the failure message is shown, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyFieldsAreRefusedOneByOne() {
        UsersActivity users = open(new Intent(RuntimeEnvironment.getApplication(), UsersActivity.class));
        View register = users.findViewById(R.id.registerBtn);
        // Each tap reports only the first empty field, in the order name, agency, email, mobile.
        // The next field is filled before tapping again.
        register.performClick();
        assertEquals("Fill Name", error(users, R.id.nameTextLayout));
        // a name with digits in it is no number
        fill(users, R.id.name, "12a34");
        // Typing into the name clears its error without another tap.
        assertNull(error(users, R.id.nameTextLayout));
        register.performClick();
        assertEquals("Fill Agency Name", error(users, R.id.agencyTextLayout));
        fill(users, R.id.disagencyText, "Agency");
        register.performClick();
        assertEquals("Fill Email", error(users, R.id.emailTextLayout));
        fill(users, R.id.email, "a@example.com");
        register.performClick();
        assertEquals("Fill Mobile number", error(users, R.id.mobileTextLayout));
        // After four refusals the form is still on screen.
        assertTrue(register.isShown());
    }
}
