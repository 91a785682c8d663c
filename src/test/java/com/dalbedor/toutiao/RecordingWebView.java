/*
 * Robolectric shadow for the system WebView that records every URL passed to loadUrl with headers,
 * and every script evaluated. It then delegates, so ShadowWebView's last-load state keeps working.
 */
package com.dalbedor.toutiao;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps every URL the web view loads and every script it evaluates, where ShadowWebView keeps the last.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Static and shared by every view and test, so callers clear them before a step they check.
     */
    static final List<String> loads = new ArrayList<String>();
    static final List<String> scripts = new ArrayList<String>();

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        // Recorded before delegating, so getLastLoadedUrl and the headers still come from
        // ShadowWebView.
        loads.add(url);
        super.loadUrl(url, headers);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
