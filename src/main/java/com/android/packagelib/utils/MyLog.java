/*
 * Thin wrappers over android.util.Log.e that log at error level, using the fixed tag "MyLog"
 * unless a tag is passed.
 */
package com.android.packagelib.utils;

import android.util.Log;

/**
 * 日志.
 */
public class MyLog {

    private static final String TAG = "MyLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
