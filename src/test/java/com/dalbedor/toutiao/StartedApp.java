package com.dalbedor.toutiao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbedor.toutiao02.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: APPAplication, then the manifest's launcher activity. Under
 * Robolectric the X5 view holds a system web view, whose client is the SDK's adapter to the app's
 * WebViewClient: calling it is the web engine's call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class StartedApp {

    ActivityController<? extends Activity> controller;
    WebView view;
    ShadowWebView web;
    WebViewClient engine;

    void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> type = Class.forName(launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(type.asSubclass(Activity.class), launcher).setup();
        view = (WebView) ((X5WebView) controller.get().findViewById(R.id.x5_webview)).getView();
        web = shadowOf(view);
        engine = web.getWebViewClient();
    }
}
