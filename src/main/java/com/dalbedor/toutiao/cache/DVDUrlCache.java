/*
 * Keeps two kinds of files under an AAA folder on external storage. Plain text files are written
 * by store and read by getFileContent. Web resources live under AAA/ccc: register maps an exact
 * URL to a file there with its MIME type, encoding and maximum age. load then serves that file to
 * the web engine, first downloading a fresh copy when the file is missing or too old. Downloads go
 * through a temporary file, so a failed fetch leaves the previous copy in place to be served.
 */
package com.dalbedor.toutiao.cache;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地文件与网页资源缓存，文件都在 SD卡/AAA/ 下，资源在 AAA/ccc/ 下
 */
public class DVDUrlCache {

    /**
     * Sixty days in milliseconds: 60 × 24 × 60 × 60 × 1000 = 5,184,000,000, which is more than an
     * int can hold, so the first factor is a long.
     */
    public static final long TWO_MONTH = 60L * 24 * 60 * 60 * 1000;

    private static final String LOG_TAG = "DVDUrlCache";

    /**
     * Keyed by the exact URL string, query included. Registering the same URL again replaces its
     * entry, and a null URL throws because ConcurrentHashMap takes no null keys.
     */
    private final Map<String, CacheEntry> entries = new ConcurrentHashMap<String, CacheEntry>();

    public DVDUrlCache(Context context) {
    }

    /**
     * FileUtils' path already ends in "/", so appending gives a proper folder path.
     */
    private static String getRootPath() {
        return FileUtils.getSDCardPath() + "AAA/";
    }

    // 写入 AAA/fileName，覆盖旧内容
    public void store(String content, String fileName) {
        File file = new File(getRootPath(), fileName);
        // Creates any subfolders named in fileName. The result is ignored, so a failure only shows
        // up as the IOException below.
        file.getParentFile().mkdirs();
        try {
            // With no options, Files.write creates or truncates the file, so old content longer
            // than the new one is not left behind.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(LOG_TAG, "store " + fileName, e);
        }
    }

    // 文件内容；没有文件时返回""
    public static String getFileContent(File file) {
        // A missing path or a directory gives "", while a read error gives null, so callers can
        // tell the two apart.
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(LOG_TAG, "read " + file, e);
            return null;
        }
    }

    // 删除目录及其中所有文件
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles returns null when the path is not a listable directory; then only the final
        // delete runs, which removes a plain file.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        // Runs after the children are gone because a directory must be empty to delete. Every
        // delete result is ignored, so a file that cannot be removed silently keeps its directory.
        dir.delete();
    }

    public void register(String url, String fileName, String mimeType, String encoding, long maxAge) {
        // fileName is relative to AAA/ccc/ and may hold subfolders, e.g. img/a.png is stored as
        // AAA/ccc/img/a.png.
        entries.put(url, new CacheEntry(new File(getRootPath() + "ccc/", fileName), mimeType, encoding, maxAge));
    }

    /**
     * 已登记的URL：缓存未过期时直接读缓存，否则先下载；下载失败时用旧缓存，没有则返回null由网页自己加载
     */
    public WebResourceResponse load(final String url) {
        final CacheEntry entry = entries.get(url);
        if (entry == null) {
            return null;
        }
        // Example: with maxAge TWO_MONTH, a file last modified 60 days and one minute ago is older
        // than maxAge, so it is fetched again.
        if (!entry.file.exists() || System.currentTimeMillis() - entry.file.lastModified() > entry.maxAge) {
            try {
                // get() on the returned handle is called before the file is opened below. Any
                // failure there is only logged, and load goes on with whatever file exists.
                ThreadPoolManager.getInstance().addTaskCallback(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return download(url, entry.file);
                    }
                }).get();
            } catch (Exception e) {
                Log.e(LOG_TAG, "download " + url, e);
            }
        }
        try {
            // If no file exists, FileInputStream throws FileNotFoundException and null is
            // returned, so the engine loads the URL itself. The open stream is handed to the
            // response.
            return new WebResourceResponse(entry.mimeType, entry.encoding, new FileInputStream(entry.file));
        } catch (IOException e) {
            return null;
        }
    }

    // 先写临时文件，成功后替换缓存文件，失败时旧缓存保留
    private static boolean download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // Any status other than 200 returns before any file is touched, so the old copy stays.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            // The temp file sits beside the target so renameTo stays within one folder.
            File temp = new File(file.getPath() + ".tmp");
            InputStream in = connection.getInputStream();
            try {
                // REPLACE_EXISTING overwrites a temp file left over by an earlier failed download.
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                in.close();
            }
            // If the rename fails, false is returned and the old cache file stays.
            return temp.renameTo(file);
        } finally {
            // Runs on every exit path, including a throwing copy or status read.
            connection.disconnect();
        }
    }

    /**
     * One registered resource: where it is stored, how it is served, and how long it stays fresh
     * in milliseconds.
     */
    private static class CacheEntry {
        final File file;
        final String mimeType;
        final String encoding;
        final long maxAge;

        CacheEntry(File file, String mimeType, String encoding, long maxAge) {
            this.file = file;
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.maxAge = maxAge;
        }
    }
}
