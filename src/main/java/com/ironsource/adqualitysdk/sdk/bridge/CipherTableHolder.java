package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of WebViewBridge's table decoder.
 */
final class CipherTableHolder {
    /**
     * Shared by all callers; read and change length and index only while holding lock.
     */
    static final Object lock = new Object();
    static int length;
    static int index;

    private CipherTableHolder() {
    }
}
