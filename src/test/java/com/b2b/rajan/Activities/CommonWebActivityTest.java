/*
 * Robolectric test that the web screen loads the URL from its url extra into its WebView, read
 * back through the shadow.
 */
package com.b2b.rajan.Activities;

import android.content.Intent;

import com.b2b.rajan.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest extends AppTest {

    @Test
    public void loadsTheUrlExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .putExtra("url", "https://www.recharge-portal.example/terms.html");
        CommonWebActivity a = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        // getLastLoadedUrl reports only the most recent load, so any later load by the screen
        // would change what is compared.
        assertEquals("https://www.recharge-portal.example/terms.html", shadowOf(a.webView).getLastLoadedUrl());
    }
}
