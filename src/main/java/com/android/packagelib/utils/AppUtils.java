/*
 * Reads the app's own package name and manifest versionCode through the Context and its
 * PackageManager.
 */
package com.android.packagelib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息.
 */
public class AppUtils {

    /**
     * 当前版本号（manifest 的 versionCode），取不到时为 0.
     */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
