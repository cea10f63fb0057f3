/*
 * Tells whether a WebView is currently attached to a window.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

final class WebViewUtils {
    private WebViewUtils() {
    }

    static boolean isAttached(WebView view) {
        return view.isAttachedToWindow();
    }
}
