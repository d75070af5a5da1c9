/*
 * Keeps theme settings as strings in one app-private SharedPreferences file, using a single Editor
 * made in the constructor; each setter commits at once, so a later getter sees the new value.
 */
package com.b2b.rajan.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePref {

    private static final String IS_THEME_CHANGED = "false";
    private static final String PREF_FILE_NAME = "rajaneservices_themes";
    private static final String THEME_NAME = "";
    private static final String TOOLBAR_COLOR_CODE = "toolbar_color_code";
    private static final String STATUSBAR_COLOR_CODE = "";


    /**
     * 0 equals Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    Context context;
    SharedPreferences themesSharedPreferences;
    SharedPreferences.Editor themesEditor;


    public ThemePref(Context context) {
        this.context = context;
        themesSharedPreferences = this.context.getSharedPreferences(PREF_FILE_NAME, PRIVATE_MODE);
        // This one editor is reused by every setter.
        themesEditor = themesSharedPreferences.edit();
    }

    public void setIsThemeChanged(String isThemeChanged) {
        themesEditor.putString(IS_THEME_CHANGED, isThemeChanged);
        // commit writes synchronously on the calling thread.
        themesEditor.commit();
    }

    public String getIsThemeChanged() {
        // Reports "true" until a value is stored.
        return themesSharedPreferences.getString(IS_THEME_CHANGED, "true");
    }

    ///////////////////////////Set Theme Name////////////////
    public void setThemeName(String themeName) {
        themesEditor.putString(THEME_NAME, themeName);
        themesEditor.commit();
    }

    public String getThemeName() {
        return themesSharedPreferences.getString(THEME_NAME, "theme1");
    }

    public void setToolbarColorCode(String toolbarColorCode) {
        themesEditor.putString(TOOLBAR_COLOR_CODE, toolbarColorCode);
        themesEditor.commit();
    }

    public String getToolbarColorCode() {
        // Returns null until a toolbar colour is stored, so callers must handle that case.
        return themesSharedPreferences.getString(TOOLBAR_COLOR_CODE, null);
    }
}
