/*
 * Gives the external storage root that the cache paths are built on.
 */
package com.dalbedor.toutiao.cache;

import android.os.Environment;

public class FileUtils {

    /**
     * 外部存储根目录，以"/"结尾
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
