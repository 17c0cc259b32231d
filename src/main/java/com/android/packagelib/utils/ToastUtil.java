/*
 * Shows a short toast through the LibsApplication instance, so callers need no context of their
 * own.
 */
package com.android.packagelib.utils;

import android.widget.Toast;

import com.android.packagelib.application.LibsApplication;

/**
 * 使用Application上下文的提示.
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(LibsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
