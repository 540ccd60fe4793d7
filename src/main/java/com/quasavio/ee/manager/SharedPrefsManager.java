/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed getters and
 * putters. Every write goes through commit, which writes synchronously before returning. The boxed
 * variants remove the key when given null and return null for an absent key, while the primitive
 * overloads take a default.
 */
package com.quasavio.ee.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefsManager {

    private static final String PREFERENCES_FILE_NAME = "TAXI_GO_CLIENT_PREFS";
    private static SharedPrefsManager sInstance;
    private SharedPreferences mPreferences;

    public static SharedPrefsManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the preferences obtained from the application context are kept; the context
            // itself is not stored.
            sInstance = new SharedPrefsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private SharedPrefsManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        if (mPreferences.contains(key)) {
            return mPreferences.getString(key, null);
        } else {
            return null;
        }
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * Passing null deletes the key, so a later getString(key) returns null.
     */
    public void putString(String key, String value) {
        if (value != null) {
            mPreferences.edit().putString(key, value).commit();
        } else {
            mPreferences.edit().remove(key).commit();
        }
    }

    public Set<String> getStringSet(String key) {
        // A missing key yields a new empty set rather than null.
        return mPreferences.getStringSet(key, new HashSet<String>());
    }

    public void putStringSet(String key, Set<String> value) {
        mPreferences.edit().putStringSet(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public Long getLong(String key) {
        if (mPreferences.contains(key)) {
            // Long.MIN_VALUE doubles as the not-found sentinel, so a stored value equal to it also
            // comes back as null.
            long value = mPreferences.getLong(key, Long.MIN_VALUE);
            return value != Long.MIN_VALUE ? value : null;
        } else {
            return null;
        }
    }

    /**
     * A null Long removes the key; a non-null one is unboxed and stored like the primitive
     * overload.
     */
    public void putLong(String key, Long value) {
        if (value != null) {
            mPreferences.edit().putLong(key, value).commit();
        } else {
            mPreferences.edit().remove(key).commit();
        }
    }

    public Float getFloat(String key) {
        if (mPreferences.contains(key)) {
            // Float.MIN_VALUE is the smallest positive float, not the most negative, so only a
            // stored value equal to it reads back as null, while 0 and negatives return normally.
            float value = mPreferences.getFloat(key, Float.MIN_VALUE);
            return value != Float.MIN_VALUE ? value : null;
        } else {
            return null;
        }
    }

    public void putFloat(String key, Float value) {
        if (value != null) {
            mPreferences.edit().putFloat(key, value).commit();
        } else {
            mPreferences.edit().remove(key).commit();
        }
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    public void clear() {
        // Removes every key in this preferences file, not only those written through this class.
        mPreferences.edit().clear().commit();
    }

}
