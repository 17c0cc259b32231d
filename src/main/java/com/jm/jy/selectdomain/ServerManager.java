/*
 * Keeps the chosen server domain in the "serverconfig" preferences and fills it with the app's
 * home_url string when nothing is saved. The instance holds no state; each call reads the
 * preferences afresh through the application context.
 */
package com.jm.jy.selectdomain;

import android.content.Context;
import android.content.SharedPreferences;

import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.utils.AppConfig;

/**
 * 服务器域名：保存在 "serverconfig" 的 "domain" 中（AppConfig 读取同一项）。
 */
public class ServerManager {

    private static ServerManager instance;

    /**
     * Lazy creation with no locking; since the class has no fields, a second instance would behave
     * the same.
     */
    public static ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    private SharedPreferences getConfig() {
        return NtsApplication.getInstance().getSharedPreferences("serverconfig", Context.MODE_PRIVATE);
    }

    /** 已保存的域名，未保存时为 "" */
    public String getDomain() {
        return getConfig().getString("domain", "");
    }

    /** 未保存域名时保存默认服务器 home_url 并使用它 */
    public void selectServer() {
        // Any saved domain wins, including one set in SelectDomainActivity, and AppConfig is then
        // left as it is.
        if (getDomain().length() > 0) {
            return;
        }
        String domain = NtsApplication.getInstance().getString(R.string.home_url);
        getConfig().edit().putString("domain", domain).commit();
        AppConfig.getInstance().setBaseUrl(domain);
    }
}
