/*
 * Wraps the private "bundle_manager" SharedPreferences file so callers can save and read JSON data
 * and two version strings. The constructor opens the file and one editor, which every setter
 * reuses. Each setter then calls apply(), which updates memory at once and writes to disk in the
 * background, so a getter called right after sees the new value.
 */
package com.b2b.rajan;

import android.content.Context;
import android.content.SharedPreferences;

public class BundlePrefManager {
    private static final String PREF_NAME = "bundle_manager";

    /**
     * 0 is Context.MODE_PRIVATE, so only this app can open the file.
     */
    int PRIVATE_MODE = 0;

    private static final String JSON_DATA = null;
    private static final String SP_VERSION = null;

    private static final String EBZONE_VERSION = null;

    private static final String BANK_VERSION = null;
    SharedPreferences pref;

    SharedPreferences.Editor editor;

    Context _context;

    public BundlePrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setJsonData(String metaData) {
        editor.putString(JSON_DATA, metaData);
        editor.apply();
    }

    public String getJsonData() {
        // Returns null when nothing has been saved under this key; the other getters here behave
        // the same.
        return pref.getString(JSON_DATA, null);
    }

    public void setSpVersion(String metaData) {
        editor.putString(SP_VERSION, metaData);
        editor.apply();
    }

    public String getSpVersion() {
        return pref.getString(SP_VERSION, null);
    }

    public void setEbzoneVersion(String metaData) {
        editor.putString(EBZONE_VERSION, metaData);
        editor.apply();
    }

    public String getEbzoneVersion() {
        return pref.getString(EBZONE_VERSION, null);
    }

}
