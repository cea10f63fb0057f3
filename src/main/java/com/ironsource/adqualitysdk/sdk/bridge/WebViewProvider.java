package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

final class WebViewProvider extends WebViewBridge {

    @Override
    final Object buildData(WebView webView) {
        return ViewInspector.inspect(webView);
    }
}
