package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

/**
 * Hears what happens in a hooked WebView.
 */
interface PageListener {
    /** A page started; isReferrer is set where an earlier page of this view led to it. */
    void onPageStarted(WebView view, String url, boolean isReferrer);

    /**
     * Called for every finished page. No URL is passed here; the URL is given only at start.
     */
    void onPageFinished(WebView view);

    /** The page asked for a command URL; command is what follows its scheme. */
    void onUrlCommand(WebView view, String url, String command);

    /** The page sent an event through the bridge's JavaScript interface. */
    void onEventSent(WebView view, String event);
}
