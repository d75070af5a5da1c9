/*
 * Runs the app under Robolectric as a command rather than a test. It prepares the device as signIn
 * does, picks the screen to open from a system property, and runs the main looper for a while so
 * the first portal answers arrive. It then prints the visible texts and writes a PNG of the
 * window. Native graphics mode makes drawing the decor view produce real pixels for the
 * screenshot.
 */
package com.b2b.rajan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: starts the portal stand-in, opens the launcher (or the
 * activity named by -Dactivity, as am start would) with Robolectric as the host, prints the
 * screen's visible texts and saves a PNG of it (-Dshot, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the same permissions and sets a fixed device id, as signIn does before opening
        // SignIn.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643803");
        String name = System.getProperty("activity", "");
        // An empty property uses the package's launcher Intent. A name without a dot is looked up
        // in the Activities package, so SignIn becomes com.b2b.rajan.Activities.SignIn, while a
        // dotted name is used as given.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : "com.b2b.rajan.Activities." + name);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 40; i++) {  // two seconds for the portal's first answers
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + type.getName());
        print(root);
        // The bitmap takes the decor view's laid-out size, which exists after setup and the idling
        // above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + shot);
    }

    private static void print(View v) {
        // isShown is false for a hidden view and for any view under a hidden ancestor, so whole
        // hidden subtrees are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint, and a view with neither prints nothing.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println(s);
        } else if (v instanceof TextInputLayout && ((TextInputLayout) v).getEditText().length() == 0) {
            // A TextInputLayout whose field is empty prints its own hint.
            System.out.println(((TextInputLayout) v).getHint());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
