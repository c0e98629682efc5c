/*
 * Static helpers keep single typed values under string keys in one app-private preferences file
 * named by PrefName, so all callers share one key space. Each save opens the file, puts one key
 * and commits it; each read returns a fixed default when the key is absent or any exception is
 * thrown. The class holds no state of its own, so calls need no set order.
 */
package com.galvario.saimogroup.mobile;

import android.content.Context;
import android.content.SharedPreferences;

public class SetPref {
    public static final String PrefName = "SetConfig";

    public static void savePref(Context mContext, String key, boolean val) {
        try {
            // MODE_PRIVATE: only this app can read the file.
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = rp.edit();
            ed.putBoolean(key, val);
            // commit writes synchronously and its boolean result is ignored; with the catch below,
            // the caller gets no sign whether the value was stored.
            ed.commit();
        } catch (Exception e) {
        }
    }

    public static void savePref(Context mContext, String key, long val) {
        try {
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = rp.edit();
            ed.putLong(key, val);
            ed.commit();
        } catch (Exception e) {
        }
    }

    public static void savePref(Context mContext, String key, int val) {
        try {
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = rp.edit();
            ed.putInt(key, val);
            ed.commit();
        } catch (Exception e) {
        }
    }

    public static void savePref(Context mContext, String key, String val) {
        try {
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = rp.edit();
            ed.putString(key, val);
            ed.commit();
        } catch (Exception e) {
        }
    }

    public static boolean getPref(Context mContext, String key) {
        // An absent key and a thrown exception both give true. Reading a key saved with another
        // type throws ClassCastException, so it also lands here as true.
        boolean val = true;
        try {
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            val = rp.getBoolean(key, true);
            return val;
        } catch (Exception e) {
            return val;
        }
    }

    public static int getPrefInt(Context mContext, String key) {
        // -1 stands for absent or unreadable, so a stored -1 reads the same as no value.
        int val = -1;
        try {
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            val = rp.getInt(key, -1);
            return val;
        } catch (Exception e) {
            return val;
        }
    }

    public static String getPrefString(Context mContext, String key) {
        // An empty string comes back for an absent key or a failed read, so a saved empty string
        // and no value look the same.
        String val = "";
        try {
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            val = rp.getString(key, "");
            return val;
        } catch (Exception e) {
            return val;
        }
    }

    public static void remove(Context context) {
        try {
            SharedPreferences rp = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = rp.edit();
            // clear removes every key in this shared file, not only those one caller wrote.
            ed.clear();
            ed.commit();
        } catch (Exception e) {
        }
    }

    public static long getPrefLong(Context mContext, String key) {
        // A stored 0 and an absent key both read as 0.
        long val = 0;
        try {
            SharedPreferences rp = mContext.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
            val = rp.getLong(key, 0L);
            return val;
        } catch (Exception e) {
            return val;
        }
    }
}
