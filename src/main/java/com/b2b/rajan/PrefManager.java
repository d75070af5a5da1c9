/*
 * Keeps login, balance and UI state in the private "rajaneservices-welcome" SharedPreferences
 * file, with a getter and a setter for each key. Either constructor opens the file and a single
 * editor. The no-argument constructor takes its context from AppController.getInstance(). Every
 * setter writes through that shared editor and calls commit(), which writes synchronously on the
 * calling thread. When a key is absent, each getter returns its own fixed default, such as true,
 * "0", null or 3.
 */
package com.b2b.rajan;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREF_NAME = "rajaneservices-welcome";
    /**
     * The entry is stored under the literal key "1"; setServiceproviderVersion and
     * getServiceproviderVersion both use that text as the name.
     */
    private static final String SERVICEPROVIDER_VERSION = "1";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String SDS_ID = "SDS_ID";
    private static final String DIS_ID = "DIS_ID";
    private static final String IS_REMEMBER_ME = "IsRememberMe";
    private static final String SHA_USERNAME = "SUSERNAME";
    private static final String SHA_PASSWORD = "SPASSWORD";
    private static final String BALANCE = "BALANCE";
    private static final String USERTYPE = "USERTYPE";
    private static final String MONEYBALANCE = "MONEYBALANCE";
    private static final String MONEY_TRANSFER = "MONEY_TRANSFER";
    private static final String TRANSACTION_RECHARGE_FAB = "RECHARGE_FAB";
    private static final String FUND_REQ="FUND_REQ";
    private static final String DRAWER_TAP="DRAWER_TAP";

    /**
     * 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;
    /**
     * String.valueOf turns this into the key "false" for the dashboard entry, so the entry's name
     * is that text whatever flag value is stored.
     */
    private static final boolean DASHBOARD_FRONT = false;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * Both setShowUpdate and getShowUpdate use this as the key "yes", which is also the default
     * getShowUpdate returns.
     */
    private static final String SHOW_UPDATE = "yes";

    /**
     * Lets the class be built where no Context is at hand by taking the application object from
     * AppController instead.
     */
    public PrefManager() {
        _context = AppController.getInstance();
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit() returns only after the write finishes, so the value is on disk before the
        // caller goes on; every setter below does the same.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reads as a first launch until false is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setSdsId(String sdsId) {
        editor.putString(SDS_ID, sdsId);
        editor.commit();
    }

    public String getSdsId() {
        // Returns "0" when no id has been saved; getDisId uses the same default.
        return pref.getString(SDS_ID, "0");
    }

    public void setRememberMe(boolean value) {
        editor.putBoolean(IS_REMEMBER_ME, value);
        editor.commit();
    }

    public void setDisId(String disId) {
        editor.putString(DIS_ID, disId);
        editor.commit();
    }

    public String getDisId() {
        return pref.getString(DIS_ID, "0");
    }

    public boolean isRememberMe() {
        // Defaults to true when never set, so remember-me counts as on at first.
        return pref.getBoolean(IS_REMEMBER_ME, true);
    }

    public void setMoneyTransfer(String moneyTransfer){

        editor.putString(MONEY_TRANSFER, moneyTransfer);
        editor.commit();

    }

    /**
     * Returns the stored string, or null when unset, not a boolean, despite the is-prefix.
     */
    public String isMoney_Activated(){
        return pref.getString(MONEY_TRANSFER, null);
    }

    public void setFundReq(String fundReq){

        editor.putString(FUND_REQ, fundReq);
        editor.commit();

    }

    public String isFundReq(){
        return pref.getString(FUND_REQ, null);
    }



    public String S_USERNAME() {
        // Returns null until setSUSERNAME has stored a value; S_PASSWORD does the same for its
        // key.
        return pref.getString(SHA_USERNAME, null);
    }

    public void setSUSERNAME(String SUSERNAME) {
        editor.putString(SHA_USERNAME, SUSERNAME);
        editor.commit();
    }


    public String S_PASSWORD() {
        return pref.getString(SHA_PASSWORD, null);
    }

    public void setSPASSWORD(String SPASSWORD) {
        editor.putString(SHA_PASSWORD, SPASSWORD);
        editor.commit();
    }

    public String getBalance() {
        return pref.getString(BALANCE, null);
    }
    public void setBalance(String balance) {
        editor.putString(BALANCE, balance);
        editor.commit();
    }


    public String getMoneyBalance() {
        return pref.getString(MONEYBALANCE, null);
    }
    public void setMoneyBalance(String moneyBalance) {
        editor.putString(MONEYBALANCE, moneyBalance);
        editor.commit();
    }


    public String getUsertype() {
        return pref.getString(USERTYPE, null);
    }

    public void setUserType(String usertype) {
        editor.putString(USERTYPE, usertype);
        editor.commit();
    }

    public void setTransactionFAB(int transactionFAB) {
        editor.putInt(TRANSACTION_RECHARGE_FAB, transactionFAB);
        editor.commit();
    }

    public int getTransactionFAB() {
        // Falls back to 3 when nothing is stored; getDrawerTap has the same default.
        return pref.getInt(TRANSACTION_RECHARGE_FAB, 3);
    }


    public void setDrawerTap(int drawer_tap) {
        editor.putInt(DRAWER_TAP, drawer_tap);
        editor.commit();
    }

    public int getDrawerTap() {
        return pref.getInt(DRAWER_TAP, 3);
    }


    public void setServiceproviderVersion(String version){
        editor.putString(SERVICEPROVIDER_VERSION, version);
        editor.commit();
    }

    public String getServiceproviderVersion() {
        return pref.getString(SERVICEPROVIDER_VERSION, null);
    }

    public void setDashboardFront(boolean DASHBOARD) {
        // The key is the text "false", and the argument is the value stored under it.
        editor.putBoolean(String.valueOf(DASHBOARD_FRONT), DASHBOARD);
        editor.commit();
    }

    public boolean getDashboardFront() {
        return pref.getBoolean(String.valueOf(DASHBOARD_FRONT), false);
    }

    public void setShowUpdate(String store) {
        editor.putString(String.valueOf(SHOW_UPDATE), store);
        editor.commit();
    }

    public String getShowUpdate() {
        // Returns "yes" until some other string is stored.
        return pref.getString(String.valueOf(SHOW_UPDATE), "yes");
    }

}
