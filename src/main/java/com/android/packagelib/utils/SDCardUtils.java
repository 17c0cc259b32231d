/*
 * Ensures that a named directory exists under the external storage root.
 */
package com.android.packagelib.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储.
 */
public class SDCardUtils {

    /**
     * 在外部存储根目录下建目录（如 "/NtsDownloads"），已存在或建好后为 true.
     */
    public static boolean checkAndCreateDirectory(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        // mkdirs runs only when the path is not already a directory, and it returns false if
        // creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }
}
