package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

final class WebViewProvider extends WebViewBridge<Object> {

    // The key of a WebView's events is the bridge's name.
    @Override
    protected final String createKey(Object webViewData) {
        return getName(webViewData);
    }

    @Override
    final Object buildData(WebView webView) {
        return ViewInspector.inspect(webView);
    }
}
