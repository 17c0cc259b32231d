/*
 * Reports whether a connected active network exists, through an instance bound to one context or
 * through the static check that the instance method delegates to.
 */
package com.android.packagelib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态.
 */
public class NetworkInfoManager {

    private Context context;

    public NetworkInfoManager(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        return checkNetWorkStatus(context);
    }

    /**
     * 有可用的已连接网络时为 true.
     */
    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // yields false instead of throwing.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
