/*
 * Stores string values under keys in one private SharedPreferences file named "ACache", so every
 * instance, whatever Context it is built from, reads and writes the same data.
 */
package quavotec.shujubao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ACache {
    private SharedPreferences mPreferences;

    private ACache(Context context) {
        mPreferences = context.getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static ACache get(Context context) {
        return new ACache(context.getApplicationContext());
    }

    public String getAsString(String key) {
        // Returns null when the key was never stored or has been removed.
        return mPreferences.getString(key, null);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background, but a getAsString right after already sees the
        // new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
