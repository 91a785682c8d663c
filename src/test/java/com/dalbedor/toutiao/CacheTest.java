/*
 * Robolectric tests of what the app keeps on disk and hands back to pages. One test saves account
 * and server values from a special request, then checks that they are injected into localStorage
 * of matching pages only. The other checks that image resources are downloaded once, served from
 * AAA/ccc for two months, refreshed when stale, served stale when the server is down, and dropped
 * after a cache-clear request. Both act as the web engine through StartedApp's engine and view.
 */
package com.dalbedor.toutiao;

import android.webkit.WebResourceResponse;

import com.dalbedor.toutiao.cache.DVDUrlCache;
import com.dalbedor.toutiao.cache.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CacheTest extends StartedApp {

    /**
     * Path is relative to the external storage root, e.g. AAA/a_server.txt.
     */
    static String read(String path) {
        return DVDUrlCache.getFileContent(new File(FileUtils.getSDCardPath() + path));
    }

    /**
     * Checks the MIME type, then reads the whole body as UTF-8 text.
     */
    static String body(WebResourceResponse response) throws IOException {
        assertEquals("image/png", response.getMimeType());
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void accountAndServerAreSavedAndHandedBackToGamehubPages() throws Exception {
        start();
        // This request is not served (null), but its values are saved: name#pass in the app's
        // internal files folder, and the server fields with sname percent-decoded onto external
        // storage.
        assertNull(engine.shouldInterceptRequest(view, "http://recharge.gamehub.example/user/param?name=it's&pass=p1"
                + "&sid=7&ip=s7.gamehub.example&port=8000&sname=%E4%B8%83%E5%8C%BA"));
        assertEquals("it's#p1", DVDUrlCache.getFileContent(new File(view.getContext().getFilesDir(), "a_propertise.txt")));
        assertEquals("7#s7.gamehub.example#8000#七区", read("AAA/a_server.txt"));
        Files.write(new File(FileUtils.getSDCardPath() + "AAA/a_device.txt").toPath(), "866000000000001".getBytes());

        // scripts is static and shared, so it is cleared before counting.
        RecordingWebView.scripts.clear();
        engine.onPageFinished(view, "http://zwjh.gamehub.example/game");
        assertEquals(7, RecordingWebView.scripts.size());
        // The apostrophe in the name is escaped so the single-quoted script stays valid.
        assertTrue(RecordingWebView.scripts.contains("window.localStorage.setItem('ZWSD_GAME_NAMEID','it\\'s');"));
        assertTrue(RecordingWebView.scripts.contains("window.localStorage.setItem('ZWSD_GAME_SECRET','p1');"));
        assertTrue(RecordingWebView.scripts.contains("window.localStorage.setItem('ZWJH_serverSelectID','7');"));
        assertTrue(RecordingWebView.scripts.contains("window.localStorage.setItem('ZWJH_serverSelectIp','s7.gamehub.example');"));
        assertTrue(RecordingWebView.scripts.contains("window.localStorage.setItem('ZWJH_serverSelectProt','8000');"));
        assertTrue(RecordingWebView.scripts.contains("window.localStorage.setItem('ZWJH_serverSelectName','七区');"));
        assertTrue(RecordingWebView.scripts.contains("window.localStorage.setItem('ZWJH_IMEI','866000000000001');"));

        RecordingWebView.scripts.clear();
        // A host that contains the game domain as text but belongs to another domain gets no
        // scripts.
        engine.onPageFinished(view, "http://gamehub.example.other.example/game");
        assertTrue(RecordingWebView.scripts.isEmpty());
    }

    @Test
    public void pageResourcesAreCachedForTwoMonths() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each hit returns a new body, png1, png2, and so on, so a body shows which download
            // served it.
            byte[] png = ("png" + hits.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        String url = host + "/img/a.png?v=2";
        // The query is dropped and the path kept, so the file lands at AAA/ccc/img/a.png.
        File cached = new File(FileUtils.getSDCardPath() + "AAA/ccc/img/a.png");
        start();
        try {
            assertEquals("png1", body(engine.shouldInterceptRequest(view, url)));
            // The second call is still png1, which means it came from the cache and not from a
            // second hit.
            assertEquals("png1", body(engine.shouldInterceptRequest(view, url)));
            // Backdating by two months plus a minute makes the file stale, so the next call
            // downloads png2.
            assertTrue(cached.setLastModified(System.currentTimeMillis() - DVDUrlCache.TWO_MONTH - 60000));
            assertEquals("png2", body(engine.shouldInterceptRequest(view, url)));

            assertNull(engine.shouldInterceptRequest(view, host + "/recharge.gamehub.example/b.png"));
            assertNull(engine.shouldInterceptRequest(view, host + "/console.gamehub.example/b.png"));
            assertNull(engine.shouldInterceptRequest(view, host + "/b.txt"));
            assertNull(engine.shouldInterceptRequest(view, host + "/png/"));
            // Hits stay at 2, so none of the four null cases above reached the server.
            assertEquals(2, hits.get());
        } finally {
            server.stop(0);
        }
        assertTrue(cached.setLastModified(System.currentTimeMillis() - DVDUrlCache.TWO_MONTH - 60000));
        // With the server stopped the refresh fails, and the stale png2 copy is served.
        assertEquals("png2", body(engine.shouldInterceptRequest(view, url)));

        engine.shouldInterceptRequest(view, "http://recharge.gamehub.example/user/del_cache");
        assertFalse(new File(FileUtils.getSDCardPath() + "AAA/ccc").exists());
        // With AAA/ccc gone and the server stopped, nothing can be served, so the engine gets
        // null.
        assertNull(engine.shouldInterceptRequest(view, url));
    }
}
