/*
 * Stores and reads single values in one SharedPreferences file, choosing the typed setter or
 * getter from the runtime class of the value passed. getInstance must be called with a Context
 * before any other method, because the static handle is set only there. Writes use apply(), which
 * updates memory at once and writes to disk asynchronously.
 */
package com.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sp工具,作为String,Integer,Boolean,Float,Long的存取
 */
public class SpUtils {
    /**
     * This is one private file named "veldelin". Only the Context from the first getInstance call
     * is used.
     */
    private static SharedPreferences sp;
    private static SpUtils instance = new SpUtils();

    private SpUtils() {

    }

    public static SpUtils getInstance(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences("veldelin", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Values of any other type are dropped without error. For example, put("k", 1.5) boxes to a
     * Double and stores nothing.
     */
    public void put(String key, Object value) {
        if (value instanceof Integer) {
            sp.edit().putInt(key, ((Integer) value).intValue()).apply();
        } else if (value instanceof String) {
            sp.edit().putString(key, ((String) value)).apply();
        } else if (value instanceof Boolean) {
            sp.edit().putBoolean(key, ((Boolean) value).booleanValue()).apply();
        } else if (value instanceof Float) {
            sp.edit().putFloat(key, ((Float) value).floatValue()).apply();
        } else if (value instanceof Long) {
            sp.edit().putLong(key, ((Long) value).longValue()).apply();
        }
    }

    /**
     * The class of defaultValue picks the getter. After put("n", 5), get("n", 0) returns 5, while
     * get("n", 0L) makes SharedPreferences throw ClassCastException because the stored type
     * differs. A default of an unlisted type, such as a Double, returns null.
     */
    public <T> T get(String key, T defaultValue) {
        if (!(defaultValue instanceof String) && defaultValue != null) {
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(sp.getInt(key,
                        (Integer) defaultValue));
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(sp.getBoolean(key,
                        ((Boolean) defaultValue).booleanValue()));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(sp.getFloat(key,
                        ((Float) defaultValue).floatValue()));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(sp.getLong(key,
                        ((Long) defaultValue).longValue()));
            }
            return null;
        } else {
            // A null default also takes this branch, returning the stored String or null.
            return (T) sp.getString(key, (String) defaultValue);
        }
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * True for a key stored with any type.
     */
    public boolean isContainsKey(String key) {
        return sp.contains(key);
    }
}
