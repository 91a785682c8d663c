package com.dalbedor.toutiao;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends StartedApp {

    /**
     * Joins every message logged under tag, one per line, so a test can compare the whole sequence
     * of calls at once.
     */
    static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void appStartHandsAppInfoToAnalytics() {
        // No start() here: the app's Application is created before each test, and the exact match
        // also shows init is logged only once.
        assertEquals("init appName=shujianheshan02 channel=100 aid=169468\n", log("TeaAgent"));
    }

    @Test
    public void mainScreenLoadsHomePageAndReportsResumeAndPause() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Denies the phone-state permission before launch; the home page must still load.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        start();
        // Only the part up to rds= is compared, so whatever follows it does not matter.
        assertTrue(web.getLastLoadedUrl().startsWith("http://recharge.gamehub.example/api/sjhsIndex?rds="));
        controller.pause();
        // endsWith lets the init line come first, and requires resume and then pause for
        // MainActivity.
        assertTrue(log("TeaAgent").endsWith("onResume com.dalbedor.toutiao.MainActivity\n"
                + "onPause com.dalbedor.toutiao.MainActivity\n"));
    }

    @Test
    public void navigationRules() throws Exception {
        start();
        assertTrue(engine.shouldOverrideUrlLoading(view, "http://zwjh.gamehub.example/g?appwd=1"));
        // A game-host URL without appmode is taken over and reloaded with the platform query
        // parameters appended, plus a Referer header naming the recharge host.
        assertTrue(web.getLastLoadedUrl().startsWith("http://zwjh.gamehub.example/g?appwd=1&ptmode=android&appmode=none"
                + "&appid=YOUR_GAME_APP_ID&version=1.0.0&urlChannel=zwsd&PTadid=YOUR_PT_AD_ID&PTadkey=YOUR_PT_AD_KEY&rds="));
        assertEquals("http://recharge.gamehub.example", web.getLastAdditionalHttpHeaders().get("Referer"));
        engine.shouldOverrideUrlLoading(view, "https://zwjh.gamehub.example/g?appwd=1&appmode=h5");
        // With appmode=h5 already present, the URL is loaded exactly as given.
        assertEquals("https://zwjh.gamehub.example/g?appwd=1&appmode=h5", web.getLastLoadedUrl());

        // A payment scheme is handed to another app as an ACTION_VIEW intent carrying the same
        // URL.
        assertTrue(engine.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepay=1"));
        Intent pay = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepay=1", pay.getDataString());
        // From here startActivity throws when no activity matches, so the alipays case shows the
        // app still returns true when no app can take the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(engine.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp"));

        // An ftp URL is left to the engine (false), while an http URL on an unrelated host is
        // claimed but not loaded, as the last URL is unchanged.
        assertFalse(engine.shouldOverrideUrlLoading(view, "ftp://files.gamehub.example/a"));
        assertTrue(engine.shouldOverrideUrlLoading(view, "http://other.example/a"));
        assertEquals("https://zwjh.gamehub.example/g?appwd=1&appmode=h5", web.getLastLoadedUrl());
    }

    @Test
    public void pageCommandsReportToAnalytics() throws Exception {
        start();
        // type=1 maps to a register event, type=2 to a login, and a command with rechargeId to a
        // purchase with that id and amount, number 1 and the other fields null.
        engine.shouldOverrideUrlLoading(view, "dotoutiao://getUserInfo?type=1&uid=5");
        engine.shouldOverrideUrlLoading(view, "dotoutiao://getUserInfo?type=2&uid=5");
        engine.shouldOverrideUrlLoading(view, "dotoutiao://command?rechargeId=r9&amount=30");
        assertEquals("register method=mobile success=true\nlogin method=mobile success=true\n"
                + "purchase type=null name=null id=r9 number=1 channel=null currency=null success=true amount=30\n",
                log("EventUtils"));
    }

    void pressBack() {
        // Both halves of a key press are sent, so the activity sees a complete back press.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKey() throws Exception {
        start();
        pressBack();
        // With no history, back shows a dialog and leaves the activity running.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏", shadowOf(dialog).getMessage());
        assertTrue(dialog.isShowing());
        assertFalse(controller.get().isFinishing());
        dialog.dismiss();

        web.pushEntryToHistory("http://zwjh.gamehub.example/list");
        web.pushEntryToHistory("http://zwjh.gamehub.example/game");
        pressBack();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否返回游戏列表页面？", shadowOf(dialog).getMessage());
        // Confirming the second dialog jumps history to index 0. The looper is idled so the posted
        // click work runs before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.copyBackForwardList().getCurrentIndex());

        web.pushEntryToHistory("http://zwjh.gamehub.example/game");
        web.pushEntryToHistory("http://zwjh.gamehub.example/pay");
        web.pushEntryToHistory("http://zwjh.gamehub.example/done");
        // Clears the last dialog so the assertNull below proves that no new dialog appeared.
        ShadowAlertDialog.reset();
        pressBack();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, view.copyBackForwardList().getCurrentIndex());
    }

    @Test
    public void storagePermissionIsAskedForAndARefusalShowsTheNotice() throws Exception {
        start();
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Request code 3 is passed back with the array the app asked for. Only the first requested
        // permission is checked above.
        controller.get().onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        controller.get().onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper lets a toast posted by the result handler appear before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用没有获取权限，请到设置页面添加权限以后再从新打开", ShadowToast.getTextOfLatestToast());

        // With the permission already granted, a second launch asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void deviceReportReachesThePlatform() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<String>(4);
        // A local server on a free port stands in as the HTTP proxy. A proxy receives the absolute
        // request URI, so the queue holds the full URL the app asked for.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
            start();
            // poll waits up to 10 s, so a report sent from another thread is still caught.
            assertEquals("http://recharge.gamehub.example/api/deviceInfo?imei=866000000000001&type=toutiao_sjhs",
                    requests.poll(10, TimeUnit.SECONDS));
        } finally {
            // Proxy settings are process-wide, so they are cleared even on failure; otherwise
            // later tests would connect through a stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }
}
