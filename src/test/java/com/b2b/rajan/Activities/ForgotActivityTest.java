/*
 * Robolectric tests of ForgotActivity. They reset a password through the ForgotPasswordFragment in
 * forgot_frame, read the new password back from the SMS list returned by Portal.sms(), and check
 * the double back press that returns to SignIn.
 */
package com.b2b.rajan.Activities;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.b2b.rajan.AppTest;
import com.b2b.rajan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import portal.Portal;
import fragments.ForgotPasswordFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest extends AppTest {

    @Test
    public void theNewPasswordSignsInAndTheOldOneNoLonger() {
        ForgotActivity a = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        ForgotPasswordFragment f = (ForgotPasswordFragment) a.getSupportFragmentManager().findFragmentById(R.id.forgot_frame);
        // Sending with no mobile number sets the field's error; String.valueOf turns the
        // CharSequence into text, so a null error would read as "null".
        f.sendButton.performClick();
        assertEquals("Enter your registered mobile number", String.valueOf(f.mobileLayout.getError()));

        List<String> sms = Portal.sms();
        // The message count taken before sending lets the condition detect the one new SMS.
        int sent = sms.size();
        f.mobileText.setText("9000000072");
        f.sendButton.performClick();
        idleUntil(() -> sms.size() > sent);
        // The greedy pattern removes everything up to the last " is ", so the text after it is
        // taken as the new password.
        String password = sms.get(sms.size() - 1).replaceAll("SMS to 9000000072: .* is ", "");

        signIn("9000000072", password);
        // A second sign-in through the SignIn form uses the earlier password, which must now be
        // refused with the snackbar message.
        SignIn old = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) old.findViewById(R.id.userNameInput)).setText("9000000072");
        ((EditText) old.findViewById(R.id.passwordInput)).setText("forgot@1234");
        old.findViewById(R.id.signinBtn).performClick();
        idleUntil(() -> old.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Invalid mobile number or password",
                ((TextView) old.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void backTwiceReturnsToSignInButNotAfterTheDelay() {
        ForgotActivity a = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        // Two presses 2000 ms apart start nothing, so that gap falls outside the double-press
        // window. The next press, with no time passed, counts as the second of a pair and starts
        // SignIn.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        assertEquals(SignIn.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
