package quavotec.shujubao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ACache {
    private static ACache mInstance;
    private SharedPreferences mPreferences;

    private ACache(Context context) {
        mPreferences = context.getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static synchronized ACache get(Context context) {
        if (mInstance == null) {
            mInstance = new ACache(context.getApplicationContext());
        }
        return mInstance;
    }

    public String getAsString(String key) {
        return mPreferences.getString(key, null);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
