package com.minevex.qiwei;

import android.content.SharedPreferences;

/**
 * Key/value settings of the app (token, uid, sync marks, ...) kept in the SharedPreferences that
 * ProviderFactory hands over. A missing string reads as null.
 */
public class RegProvider {

    private SharedPreferences preferences;

    public RegProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
