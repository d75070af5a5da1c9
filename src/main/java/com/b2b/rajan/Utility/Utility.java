/*
 * Small static helpers the screens share: a hex SHA-1 of a string, hiding the soft keyboard,
 * checking the active network and probing the portal's base URL for its HTTP status. None of them
 * keeps state, so they can be called in any order.
 */
package com.b2b.rajan.Utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.b2b.rajan.Constants.URLS;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {

    /** SHA-1 of the text as 40 lower-case hex digits, as the portal stores its hashes. */
    public static String sha1(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two digits and prints a negative byte as its unsigned value:
            // 10 gives "0a" and -1 gives "ff", so the 20 digest bytes make 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View is made so there is a view to ask for a token; it
        // belongs to no window, so its token is null.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /** The HTTP code of a probe of the portal, or 0 when it can't be reached. Runs off the main thread. */
    public static int getCode(Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URLS.BASE).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch (Exception e) {
            return 0;
        }
    }
}
