/*
 * Wraps one SharedPreferences file that holds the session: the login and remember-me flags, the
 * home-screen flag, the hashed user name, the balance and several status strings. Setters write
 * through one shared Editor and commit at once. Getters fall back to an empty string or false when
 * a key was never stored. clear wipes the whole file, not just the login flag.
 */
package com.b2b.rajan.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session. It works on PrefManager's file, so the user name, balance, money transfer
 * flag and remember-me flag that the sign-in screen stores there are the ones read here.
 */
public class SessionManager {
    private static final String PREF_NAME = "rajaneservices-welcome";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String IS_REMEMBER_ME = "IsRememberMe";
    private static final String SHA_USERNAME = "SUSERNAME";
    private static final String BALANCE = "BALANCE";
    private static final String MONEY_TRANSFER = "MONEY_TRANSFER";
    private static final String HOME_SCREEN_OPENED = "HOME_SCREEN_OPENED";
    private static final String DASHBOARD_USER = "DASHBOARD_USER";
    private static final String USER_ID = "user_id";
    private static final String USER_MOBILE = "user_mob";
    private static final String TOKEN = "token";
    private static final String VERSION_CODE = "version_code";
    private static final String EMAIL_VERIFY = "email_verify";
    private static final String PAYMENT_GATEWAY = "payment_gateway";

    // Request timeout in milliseconds, the same value the other requests give DefaultRetryPolicy.
    private static final int TIMEOUT = 20000;

    /**
     * 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    /**
     * pref and editor are public, so code outside this class can read or write other keys in the
     * same file.
     */
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    Context _context;

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One Editor is kept for the object's life, and every setter puts its value and then
        // commits through it.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit writes to disk synchronously before it returns, so a value set here is stored
        // when the call ends.
        editor.commit();
    }

    public void setSessionActive(boolean value) {
        editor.putBoolean(IS_REMEMBER_ME, value);
        editor.commit();
    }

    public void setHomeScreenOpened(boolean opened) {
        editor.putBoolean(HOME_SCREEN_OPENED, opened);
        editor.commit();
    }

    public boolean isHomeScreenEnabled() {
        return pref.getBoolean(HOME_SCREEN_OPENED, false);
    }

    public boolean isDashboardUser() {
        // No setter for this key is here, so it reads false until something writes it into the
        // file.
        return pref.getBoolean(DASHBOARD_USER, false);
    }

    // The SHA-1 of the mobile, sent as user_name.
    public String getUsername() {
        return pref.getString(SHA_USERNAME, "");
    }

    public String getUserId() {
        return pref.getString(USER_ID, "");
    }

    public String getUserMobile() {
        return pref.getString(USER_MOBILE, "");
    }

    public String getToken() {
        return pref.getString(TOKEN, "");
    }

    public String getVersionCode() {
        return pref.getString(VERSION_CODE, "");
    }

    public void setBalance(String balance) {
        editor.putString(BALANCE, balance);
        editor.commit();
    }

    public String getMoneyTransferStatus() {
        return pref.getString(MONEY_TRANSFER, "");
    }

    public String getEmailVerifyStatus() {
        return pref.getString(EMAIL_VERIFY, "");
    }

    public String getPaymentGatewayStatus() {
        return pref.getString(PAYMENT_GATEWAY, "");
    }

    public int getTimeout() {
        return TIMEOUT;
    }

    public void clear() {
        // Removes every key in the file, including the remember-me flag, user id and token.
        editor.clear();
        editor.commit();
    }

}
