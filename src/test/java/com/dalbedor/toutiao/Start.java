package com.dalbedor.toutiao;

import android.content.Intent;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app in Robolectric as Android would (APPAplication, then the
 * launcher activity), then plays the web engine's part for each URL given: a page navigation, and
 * for what the app then loads, the resource request and the page's end. Last it closes the activity.
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.urls", String.join(" ", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Run extends StartedApp {

        @Test
        public void run() throws Exception {
            start();
            System.out.println("loaded: " + web.getLastLoadedUrl());
            printStarted();
            for (String url : System.getProperty("start.urls").split("\\s+")) {
                if (url.isEmpty()) {
                    continue;
                }
                RecordingWebView.loads.clear();
                RecordingWebView.scripts.clear();
                System.out.println("navigate: " + url + " overridden: " + engine.shouldOverrideUrlLoading(view, url));
                printStarted();
                for (String loaded : new ArrayList<String>(RecordingWebView.loads)) {
                    System.out.println("loaded: " + loaded + " headers: " + web.getLastAdditionalHttpHeaders());
                    WebResourceResponse response = engine.shouldInterceptRequest(view, loaded);
                    System.out.println("intercepted: " + (response == null ? "none" : response.getMimeType()));
                    engine.onPageFinished(view, loaded);
                }
                for (String script : RecordingWebView.scripts) {
                    System.out.println("javascript: " + script);
                }
            }
            controller.pause().stop().destroy();
        }

        void printStarted() {
            for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started.getAction() + " " + started.getData());
            }
        }
    }
}
