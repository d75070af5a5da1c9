package com.b2b.rajan;

import android.os.Looper;

import org.junit.BeforeClass;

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

    /** Runs the main looper until done holds, as a phone would while the answers come in. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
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
}
