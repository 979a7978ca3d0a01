/*
 * Keeps string values in a private SharedPreferences file named "ACache", so every instance
 * returned by get() shares the same data. put() writes asynchronously through apply(), and
 * getAsString() returns null for a missing key.
 */
package com.quarovex.client;

import android.content.Context;
import android.content.SharedPreferences;

public class ACache {
    private final SharedPreferences preferences;

    private ACache(Context context) {
        this.preferences = context.getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static ACache get(Context context) {
        return new ACache(context);
    }

    public void put(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public String getAsString(String key) {
        return this.preferences.getString(key, null);
    }
}
