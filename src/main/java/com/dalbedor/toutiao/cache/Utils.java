/*
 * Turns a URL into the resource file name used by the cache, and reports whether a network is up.
 */
package com.dalbedor.toutiao.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Utils {

    /**
     * 资源的缓存文件名：URL的路径（不含查询和片段，保留目录）；不指向文件的URL返回""
     */
    public static String getResourcesFileName(String url) {
        // Uses the encoded path, so the query and fragment are dropped and percent escapes stay as
        // they are.
        String path = Uri.parse(url).getEncodedPath();
        if (path == null || path.endsWith("/") || path.equals("")) {
            return "";
        }
        // A path of /img/a.png with query v=2 yields img/a.png.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected.
        return info != null && info.isConnected();
    }
}
