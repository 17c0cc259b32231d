/*
 * Application subclass that, on creation, publishes itself in a static field, configures the
 * shared Universal Image Loader singleton and opens the preference tool. usePostAgent returns a
 * stored client identifier, or derives one in getPhoneImei and stores it when none is saved.
 * Static callers reach the app through getInstance, which returns null until onCreate has run.
 */
package com.android.packagelib.application;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.packagelib.shareprefrence.SharePreferceTool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 描述：全局application
 */
public class LibsApplication extends Application {
    
    /**
     * The library singleton; it only works once ImageLoaderInit has passed it a configuration
     * during onCreate.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static LibsApplication instance = null;
    
    public SharePreferceTool preferceTool;
    
    public static LibsApplication getInstance()
    {
        return instance;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        //初始化imageloader
        ImageLoaderInit();
        preferceTool = SharePreferceTool.getInstance(getApplicationContext());
    }

    /**
     * Synchronized so that two threads finding no stored agent cannot both derive and save one,
     * since the random fallback in getPhoneImei could give them different values.
     */
    public synchronized String usePostAgent() {
        String sp_agent = getSpUtil().getString("usePostAgent");
        if (TextUtils.isEmpty(sp_agent)) {
            sp_agent = getPhoneImei();
            getSpUtil().setCache("usePostAgent", sp_agent);
        }
        return sp_agent;
    }
    
    /**
     * Returns the first non-empty value of device id, SIM serial, Wi-Fi MAC and ANDROID_ID, all
     * four read before any is checked. If none is usable, it returns epoch seconds plus a random 1
     * to 100, so 1000 and 42 give "1042", and that value differs between calls.
     */
    public String getPhoneImei() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTelephonyMgr.getDeviceId();
        String simSerial = mTelephonyMgr.getSimSerialNumber();
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String wifiMac = wm.getConnectionInfo().getMacAddress();
        String androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        if (!TextUtils.isEmpty(simSerial)) {
            return simSerial;
        }
        // Newer platforms hide the MAC behind this fixed value, which identifies no device.
        if (!TextUtils.isEmpty(wifiMac) && !"02:00:00:00:00:00".equals(wifiMac)) {
            return wifiMac;
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        long current = System.currentTimeMillis() / 1000;
        // Math.random() lies in [0,1), so after truncation this is 1 to 100.
        int randomNum = (int) (Math.random() * 100D + 1D);
        return String.valueOf((int) current + randomNum);
    }
    
    /**
     * Creates the tool lazily if onCreate has not set it yet; being synchronized, the null check
     * and the assignment happen together.
     */
    public synchronized SharePreferceTool getSpUtil(){
        if(preferceTool == null){
            preferceTool = SharePreferceTool.getInstance(getApplicationContext());
        }
        return preferceTool;
    }
    
    /**
     * 初始化ImageLoader
     */
    private void ImageLoaderInit()
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() )
        .defaultDisplayImageOptions(options)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs()
        .build();
        ImageLoader.getInstance().init(config);
    }
    
}
