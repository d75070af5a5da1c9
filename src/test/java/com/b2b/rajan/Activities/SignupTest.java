/*
 * Robolectric tests of the two-step sign-up screen, driving its fields and buttons directly. fill
 * sets every field, with fixed agency, address, city, pincode and state. One test fills the form,
 * reads the OTP from the portal's SMS log, verifies, and signs in as the new user. The other walks
 * the validation errors in the order the form checks them.
 */
package com.b2b.rajan.Activities;

import android.view.View;

import com.b2b.rajan.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends AppTest {

    private static void fill(Signup a, String mobile, String name, String email, String password, String confirm) {
        a.mobileEditText.setText(mobile);
        a.usernameEditText.setText(name);
        a.emailEditText.setText(email);
        a.agencyEditText.setText("Raj Stores");
        a.addressEditText.setText("5 North Street");
        a.cityEditText.setText("Trichy");
        a.pincodeEditText.setText("620001");
        a.stateEditText.setText("Tamil Nadu");
        a.passwordEditText.setText(password);
        a.confirmPasswordEditText.setText(confirm);
    }

    @Test
    public void aSignedUpRetailerSignsIn() {
        Signup a = Robolectric.buildActivity(Signup.class).setup().get();
        fill(a, "9123400001", "Anand Raj", "anand@example.com", "anand@123", "anand@123");
        a.maleRadio.performClick();
        a.signupButton.performClick();
        // The second step only shows once the first step is accepted, and it must carry the mobile
        // number over.
        idleUntil(() -> a.step2Layout.getVisibility() == View.VISIBLE);
        assertEquals("9123400001", a.verifyMobileEditText.getText().toString());

        List<String> sms = Portal.sms();
        // Captures the digits after "OTP: " in the message to 9123400001. If the log line does not
        // match the pattern, replaceAll leaves it whole.
        String otp = sms.get(sms.size() - 1).replaceAll(".*SMS to 9123400001: .*OTP: (\\d+) .*", "$1");
        a.otpEditText.setText(otp);
        a.verifyButton.performClick();
        idleUntil(a::isFinishing);
        // Verifying finishes Signup and starts SignIn, and the new credentials must then sign in.
        assertEquals(SignIn.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        signIn("9123400001", "anand@123");
    }

    @Test
    public void theFormStopsAtTheFirstFailingFieldInOrder() {
        Signup a = Robolectric.buildActivity(Signup.class).setup().get();
        a.signupButton.performClick();
        assertEquals("Must fill mobile number", String.valueOf(a.mobileLayout.getError()));

        a.mobileEditText.setText("9123400002");
        a.signupButton.performClick();
        assertNull(a.mobileLayout.getError());
        // Once the mobile passes, its error is cleared and the name is the first field to fail.
        assertEquals("Must fill  Name", String.valueOf(a.usernameLayout.getError()));
        // The name field's watcher re-checks it as it is typed; "1a2" is no number.
        a.usernameEditText.setText("123");
        assertEquals("Name Should'nt be Number", String.valueOf(a.usernameLayout.getError()));
        a.usernameEditText.setText("1a2");
        assertNull(a.usernameLayout.getError());

        // The email and the confirm password both fail here, but only the email error is expected
        // because it is checked first.
        fill(a, "9123400002", "Anand", "anand@", "anand@123", "anand@321");
        a.signupButton.performClick();
        assertEquals("enter valid email address", String.valueOf(a.emailLayout.getError()));

        a.emailEditText.setText("anand2@example.com");
        a.signupButton.performClick();
        assertEquals("Password doesn't  Match", String.valueOf(a.confirmPasswordLayout.getError()));

        a.confirmPasswordEditText.setText("anand@123");
        a.signupButton.performClick();
        // Gender is checked after the passwords, and a failure keeps the form on step one.
        assertEquals("Select Gender", String.valueOf(a.genderLayout.getError()));
        assertEquals(View.VISIBLE, a.step1Layout.getVisibility());
    }
}
