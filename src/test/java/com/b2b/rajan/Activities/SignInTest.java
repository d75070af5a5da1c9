/*
 * Robolectric tests of the sign-in screen and the OTP step for an unrecognised device. tapSignIn
 * grants the permissions, sets the TelephonyManager device id, builds SignIn, types the two fields
 * and clicks, and nextStarted reads the class the app started next. The tests check that each user
 * type lands on its home screen and that prefs and local tables are filled. They also cover field
 * errors, a failed or non-JSON login reply, and that empty or failed bundle and operator loads
 * still finish sign-in. For a new device, the OTP text the portal logged is packed into an SMS PDU
 * and handed to SmsReceiver.
 */
package com.b2b.rajan.Activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.b2b.rajan.AppTest;
import com.b2b.rajan.Constants.URLS;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.SmsReceiver;
import com.b2b.rajan.helper.FundBanksSQL;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.helper.SQLiteHandler;
import com.b2b.rajan.helper.ServiceProvidersSQL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Every activity's started Intents land on this shared application's queue, which nextStarted
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** SignIn as the host opens it, the device id set, the two fields typed and Sign In clicked. */
    private SignIn tapSignIn(String device, String mobile, String password) {
        // Permissions and the device id are set before SignIn is built, so they are in place when
        // it is created.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(device);
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.userNameInput)).setText(mobile);
        ((EditText) screen.findViewById(R.id.passwordInput)).setText(password);
        screen.findViewById(R.id.signinBtn).performClick();
        return screen;
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void retailerAndDistributorLandOnTheirHomes() {
        signIn("9000000003", "ret@1234");
        assertEquals(HomeScreenActivity.class.getName(), nextStarted());
        PrefManager prefs = new PrefManager(app);
        assertEquals("retailer", prefs.getUsertype());
        // PrefManager built with and without a context must both read the stored user type.
        assertEquals("retailer", new PrefManager().getUsertype());
        assertEquals("Ravi Shankar", new SQLiteHandler(app).getAllUsers().get(0).getUsername());
        // SignIn asks for the banks twice on a new bank version: each is stored once
        assertEquals("3", new FundBanksSQL(app).getRowsCount());
        // Row counts come back as strings, so they are compared with "0" and "3" rather than
        // numbers.
        assertNotEquals("0", new NotificationsSQL(app).getRowsCount());
        assertNotEquals("3", new ServiceProvidersSQL(app).getRowsCount());

        signIn("9000000002", "dist@1234");
        assertEquals(SuHomeScreenActivity.class.getName(), nextStarted());
        // The same prefs instance reads "distributor" after the second sign-in, so the user type
        // is replaced on each sign-in.
        assertEquals("distributor", prefs.getUsertype());
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        SignIn screen = tapSignIn("356938035643803", "", "");
        // With both fields empty only the mobile error is checked; filling the mobile then brings
        // up the password error.
        assertEquals(screen.getString(R.string.fill_username), ((TextInputLayout) screen.findViewById(R.id.usernameInputLayout)).getError());
        ((EditText) screen.findViewById(R.id.userNameInput)).setText("9000000003");
        screen.findViewById(R.id.signinBtn).performClick();
        assertEquals(screen.getString(R.string.fill_password), ((TextInputLayout) screen.findViewById(R.id.passwordInputLayout)).getError());
    }

    @Test
    public void wrongPasswordShowsThePortalsMessage() {
        SignIn screen = tapSignIn("356938035643803", "9000000003", "wrong");
        idleUntil(() -> screen.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Invalid mobile number or password", ((TextView) screen.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void aFailedLoginWithoutModeOrABodyNotJsonClosesTheDialog() {
        // A failed login reply with a message and no mode field is expected to show that message
        // in a snackbar.
        answerNext(URLS.loginLink, "{\"status\":\"failed\",\"message\":\"Account blocked\"}");
        SignIn screen = tapSignIn("356938035643803", "9000000003", "ret@1234");
        idleUntil(() -> screen.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Account blocked", ((TextView) screen.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // A non-JSON body must close the progress dialog and fall back to the connection toast.
        answerNext(URLS.loginLink, "<html>oops</html>");
        screen.findViewById(R.id.signinBtn).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Check Your Internet Connection/Server May Down", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBundleListWithoutBankOrOperatorsStillSignsIn() {
        for (String[] user : new String[][]{{"9000000003", "ret@1234", HomeScreenActivity.class.getName()},
                {"9000000001", "sd@1234", SuHomeScreenActivity.class.getName()}}) {
            answerNext(URLS.bundleVersionLink, "{\"status\":\"success\",\"message\":[]}");
            // Each user gets its own device id from the mobile's last two digits, e.g.
            // "9000000001" gives "356938035643801".
            SignIn screen = tapSignIn("3569380356438" + user[0].substring(8), user[0], user[1]);
            idleUntil(screen::isFinishing);
            assertEquals(user[2], nextStarted());
        }
    }

    @Test
    public void aFailedOperatorLoadStillOpensTheRetailerHome() {
        for (Object answer : new Object[]{new TimeoutError(), "<html>oops</html>"}) {
            // The operator table is emptied each round, so a list stored in the previous round is
            // not there.
            new ServiceProvidersSQL(app).deleteAll();
            answerNext(URLS.bundleVersionLink, "{\"status\":\"success\",\"message\":[{\"name\":\"service_provider\",\"version\":\"0\"},{\"name\":\"bank\",\"version\":\"0\"}]}");
            // One round answers the operator request with a Volley TimeoutError and the other with
            // an HTML body; both must still reach the retailer home.
            answerNext(URLS.serviceProvidersLink, answer);
            SignIn screen = tapSignIn("356938035643803", "9000000003", "ret@1234");
            idleUntil(screen::isFinishing);
            assertEquals(HomeScreenActivity.class.getName(), nextStarted());
        }
    }

    @Test
    public void newDeviceVerifiesTheOtpFromAnSmsAndSignsInAfter() throws Exception {
        SignIn screen = tapSignIn("490154203237518", "9000000004", "ret2@1234");
        idleUntil(screen::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(otp.class.getName(), next.getComponent().getClassName());
        // The OTP screen gets the mobile number in the "phnumber" extra.
        assertEquals("9000000004", next.getStringExtra("phnumber"));
        otp check = Robolectric.buildActivity(otp.class, next).setup().get();

        // The SMS the portal sent arrives while the OTP screen is in front.
        List<String> sms = portal.Portal.sms();
        // Strips the leading "SMS to <digits>: " from the last logged SMS, leaving the text the
        // phone would receive.
        String body = sms.get(sms.size() - 1).replaceFirst("SMS to \\d+: ", "");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, otp.class);
        // ActivityManager is made to report otp as the top activity of the only running task.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        // The receiver gets a standard SMS_RECEIVED Intent whose "pdus" extra holds a single PDU
        // built from that text.
        new SmsReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(body)}));
        idleUntil(check::isFinishing);
        assertEquals("Device verified", ShadowToast.getTextOfLatestToast());
        assertEquals(SignIn.class.getName(), nextStarted());

        // The same device id, once verified, goes straight to HomeScreenActivity.
        SignIn again = tapSignIn("490154203237518", "9000000004", "ret2@1234");
        idleUntil(again::isFinishing);
        assertEquals(HomeScreenActivity.class.getName(), nextStarted());
    }

    /** An SMS-DELIVER PDU from 9000000000 whose text is UCS-2. */
    private static byte[] pdu(String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x0A, (byte) 0x81, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        // UTF-16BE gives two bytes per character for most text, so "OTP" becomes 6 bytes.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        b.write(head, 0, head.length);
        // The user-data length goes in as one byte, counting bytes of the encoded text, just
        // before that text.
        b.write(ud.length);
        b.write(ud, 0, ud.length);
        return b.toByteArray();
    }
}
