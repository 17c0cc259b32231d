/*
 * Downloads an update package from a URL into external storage on a worker thread while a
 * horizontal progress dialog is shown, then hands the file to the system installer.
 * checkUpdateInfo must run before showDownloadDialog, because it fills savePath and saveFileName,
 * which the download and install steps read. The worker thread writes progress and reads
 * interceptFlag, and it reports back only by posting message codes to a main-looper Handler. That
 * Handler updates or dismisses the dialog and then starts the install or shows a failure toast.
 */
package com.jm.jy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.packagelib.utils.MyToast;
import com.android.packagelib.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级：从给定地址下载安装包（带进度对话框），下载完成后交给系统安装程序。
 */
public class UpdateManager {

    /**
     * Message codes posted by the download thread; each one selects a branch of handleMessage.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERROR = 3;

    private Context mContext;
    /** 更新说明 */
    private String updateMsg;
    /** 安装包地址 */
    private String apkUrl;
    private String savePath;
    private String saveFileName;
    private ProgressDialog downloadDialog;
    private int progress;
    /** 取消下载 */
    private boolean interceptFlag = false;

    /**
     * Bound to the main looper, so the dialog and toast calls run on the UI thread even though the
     * messages are posted from the download thread. downloadDialog is set here only because
     * showDownloadDialog creates it before it starts that thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    downloadDialog.setProgress(progress);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    // DOWN_OVER is posted only when the copy loop ended without a cancel, so the
                    // install starts only after a download that was not cancelled.
                    installApk();
                    break;
                case DOWN_ERROR:
                    downloadDialog.dismiss();
                    MyToast.showShort(mContext, "下载失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only stores the arguments; the save paths stay null until checkUpdateInfo runs.
     */
    public UpdateManager(Context context, String updateMsg, String apkUrl) {
        this.mContext = context;
        this.updateMsg = updateMsg;
        this.apkUrl = apkUrl;
    }

    /** 准备下载目录和安装包文件 */
    public void checkUpdateInfo() {
        SDCardUtils.checkAndCreateDirectory("/NtsDownloads");
        savePath = Environment.getExternalStorageDirectory().getPath() + "/NtsDownloads/";
        // The package always gets the same name, so a new download writes over an earlier
        // update.apk; FileOutputStream truncates an existing file.
        saveFileName = savePath + "update.apk";
    }

    /** 显示下载进度对话框并开始下载 */
    public void showDownloadDialog() {
        downloadDialog = new ProgressDialog(mContext);
        downloadDialog.setTitle("软件版本更新");
        downloadDialog.setMessage(updateMsg);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(100);
        // With the back key disabled, the dialog can be left only through the negative button,
        // which also sets interceptFlag.
        downloadDialog.setCancelable(false);
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog.show();
        // The flag is cleared before each new thread starts, so a cancel from an earlier dialog
        // does not stop this download at once.
        interceptFlag = false;
        new Thread(mdownApkRunnable).start();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[4096];
                int numread;
                // The cancel flag is checked before each read. A read that returns 0 or -1 ends
                // the loop just like a cancel does, and the stop-or-finish check below tells the
                // two apart.
                while (!interceptFlag && (numread = is.read(buf)) > 0) {
                    fos.write(buf, 0, numread);
                    count += numread;
                    if (length > 0) {
                        // For example, a length of 2,000,000 and a count of 500,000 give 0.25 ×
                        // 100 = 25. If the server sends no length, getContentLength returns -1, no
                        // progress messages are posted, and the bar stays at 0.
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                    }
                }
                fos.close();
                is.close();
                conn.disconnect();
                // A cancelled download posts nothing, so the dialog that the button already
                // dismissed is not touched again, and the partial file stays on disk.
                if (!interceptFlag) {
                    mHandler.sendEmptyMessage(DOWN_OVER);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_ERROR);
            }
        }
    };

    /** 交给系统安装程序 */
    private void installApk() {
        File apkfile = new File(saveFileName);
        // Returns without a message when the file is missing, for example if it was removed after
        // the download.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the install start from a Context that is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }
}
