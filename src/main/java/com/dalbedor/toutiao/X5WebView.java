/*
 * Thin subclass of the X5 SDK WebView; both constructors pass straight through, and layout
 * inflation uses the one taking XML attributes.
 */
package com.dalbedor.toutiao;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view that activity_webview_test inflates.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
