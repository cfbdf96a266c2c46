package com.solralix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small SharedPreferences wrapper. A subclass names its preference file with init(prefName),
 * right after the constructor; reads and writes go to that file.
 */
public class PreferenceManager {
    protected Context mContext;
    private SharedPreferences mPreferences;

    public PreferenceManager(Context context) {
        this.mContext = context;
    }

    protected void init(String prefName) {
        mPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Written with commit, so the value is on disk when this returns.
     */
    public void writeString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String readString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
