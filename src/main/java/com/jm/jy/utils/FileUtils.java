/*
 * Checks whether a path under the external storage root exists.
 */
package com.jm.jy.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储上的文件。
 */
public class FileUtils {

    private String SDPATH;

    public FileUtils() {
        SDPATH = Environment.getExternalStorageDirectory().getPath();
    }

    /** fileName 为外部存储下的路径，如 "/NtsDownloads/ring.mp3" */
    public boolean isFileExist(String fileName) {
        // The names are joined as plain strings, so fileName must begin with a slash.
        File file = new File(SDPATH + fileName);
        return file.exists();
    }
}
