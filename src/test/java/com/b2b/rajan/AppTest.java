package com.b2b.rajan;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.b2b.rajan.Activities.SignIn;
import com.b2b.rajan.Activities.otp;
import com.b2b.rajan.Utility.Utility;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the portal stand-in on 127.0.0.1, and waiting for Volley's answers. */
public abstract class AppTest {

    @BeforeClass
    public static void startPortal() {
        // URLS reads this once, so one portal serves every test of the run.
        if (System.getProperty("portal.url") == null) {
            System.setProperty("portal.url", portal.Portal.start(0));
        }
    }

    /**
     * Runs the main looper until done holds, as a phone would while the answers come in. It runs
     * what is already posted (such as a dialog button's listener) before it first looks.
     */
    protected static void idleUntil(BooleanSupplier done) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /**
     * The next request the app queues to link gets answer in place of the portal's: a VolleyError
     * (a network failure or timeout) or a String (the reply body), handed to its listener on the
     * main looper as Volley would; whatever the portal answers is then dropped.
     */
    protected static void answerNext(String link, Object answer) {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        AtomicBoolean taken = new AtomicBoolean();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event != RequestQueue.RequestEvent.REQUEST_QUEUED || !request.getUrl().equals(link) || taken.getAndSet(true)) return;
                RequestQueue.RequestEventListener self = this;
                new Handler(Looper.getMainLooper()).post(() -> {
                    queue.removeRequestEventListener(self);
                    if (answer instanceof VolleyError) {
                        request.deliverError((VolleyError) answer);
                    } else try {
                        Method deliver = Request.class.getDeclaredMethod("deliverResponse", Object.class);
                        deliver.setAccessible(true);
                        deliver.invoke(request, answer);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                    request.cancel();
                });
            }
        });
    }

    /** The portal's own answer to a form POST by this user (user_name = its sha1); params are name, value pairs. */
    protected static JSONObject post(String link, String mobile, String... params) throws Exception {
        StringBuilder form = new StringBuilder("user_name=" + Utility.sha1(mobile));
        for (int i = 0; i < params.length; i += 2) form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Signs in through the real SignIn screen as the host does (permissions granted, the device id
     * set) and returns once SignIn has started the home screen, whose Intent stays queued. The seed
     * users' seen devices are 3569380356438 + the mobile's last two digits (Portal.java); any other
     * user first passes the new-device OTP, read from the portal's SMS outbox. It also waits for the
     * loads SignIn leaves running (operators, banks, news), as a user would before using them.
     */
    protected static void signIn(String mobile, String password) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("3569380356438" + mobile.substring(8));
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.userNameInput)).setText(mobile);
        ((EditText) screen.findViewById(R.id.passwordInput)).setText(password);
        AtomicInteger pending = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
        screen.findViewById(R.id.signinBtn).performClick();
        idleUntil(() -> screen.isFinishing() && pending.get() == 0);
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next.getComponent().getClassName().equals(otp.class.getName())) {
            shadowOf(app).getNextStartedActivity();
            otp check = Robolectric.buildActivity(otp.class, next).setup().get();
            List<String> sms = portal.Portal.sms();
            ((EditText) check.findViewById(R.id.otpInput)).setText(sms.get(sms.size() - 1).replaceAll(".*OTP: (\\d+).*", "$1"));
            check.findViewById(R.id.verifyOtpBtn).performClick();
            idleUntil(check::isFinishing);
            shadowOf(app).getNextStartedActivity();
            signIn(mobile, password);
            return;
        }
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("HomeScreenActivity"));
    }
}
