/*
 * Installs itself as the process-wide default handler for uncaught exceptions, remembering the
 * handler it replaced. On a crash it builds a text report (time, version code, device model, OS
 * release, stack trace), stores it in preferences, starts an upload and passes the crash on. init
 * must run before any crash, since getPrefs needs mContext; it also resends any report left from
 * an earlier run. The upload callback deletes the stored report only after a success and only if
 * it still matches.
 */
package com.jm.jy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.jm.jy.application.NtsApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 未捕获异常处理：异常报告先保存（"crash" 配置的 "report"），再提交到上传异常接口，
 * 然后交给原来的默认处理器。上次未提交成功的报告在 init 时重新提交，成功后删除。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String PREFS = "crash";
    private static final String KEY_REPORT = "report";

    private static CrashHandler instance;

    /**
     * Null when no handler was installed before this one; nothing is then chained after the
     * report.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复 init 时不把自己当成原处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // An empty string means no report is pending.
        String kept = getPrefs().getString(KEY_REPORT, "");
        if (kept.length() > 0) {
            upload(kept);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String report = buildReport(ex);
            // commit, not apply, so the report is on disk before the process may die; the upload
            // started next may never finish.
            getPrefs().edit().putString(KEY_REPORT, report).commit();
            upload(report);
        } catch (Throwable e) {
            Log.e(TAG, "report failed", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String buildReport(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        printWriter.println("versionCode=" + AppConfig.getVerCode(mContext));
        printWriter.println("model=" + Build.MODEL);
        printWriter.println("release=" + Build.VERSION.RELEASE);
        ex.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

    private void upload(final String report) {
        Map<String, String> ps = new HashMap<String, String>();
        // The username saved in the app's settings goes with each report.
        ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("exception", report);
        NtsHttpRequest.getInstance().post(AppConfig.getInstance().getUPLOADEXCEPTION(), ps, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                // Example: report A is pending, a new crash stores B, and then A's upload
                // succeeds; A no longer matches, so B stays for the next init.
                if (httpResult.errcode == 0 && report.equals(getPrefs().getString(KEY_REPORT, ""))) {
                    getPrefs().edit().remove(KEY_REPORT).commit();
                }
            }
        }, null);
    }
}
