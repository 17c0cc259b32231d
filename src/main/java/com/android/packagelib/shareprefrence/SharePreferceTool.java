/*
 * Wraps one private SharedPreferences file in a synchronized singleton tied to the application
 * context. Each setter writes one key and commits at once.
 */
package com.android.packagelib.shareprefrence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用缓存：一个 SharedPreferences 文件；未保存的键取到 ""、0、false.
 */
public class SharePreferceTool {

    private static final String FILE_NAME = "share_cache";

    private static SharePreferceTool instance;
    private final Context context;
    private final SharedPreferences sp;

    private SharePreferceTool(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 每个 Application 一个实例.
     */
    public static synchronized SharePreferceTool getInstance(Context context) {
        // Storing the application context keeps the static instance from holding an Activity; the
        // instance is rebuilt if a different application context is passed.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SharePreferceTool(app);
        }
        return instance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void setCache(String key, String value) {
        // commit writes to disk on the calling thread before it returns.
        sp.edit().putString(key, value).commit();
    }

    public void setCache(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void setCache(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 清空全部缓存.
     */
    public void clearCache() {
        // Removes every key in this file, including keys written by other code.
        sp.edit().clear().commit();
    }
}
