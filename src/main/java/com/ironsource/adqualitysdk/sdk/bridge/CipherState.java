package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of WebViewBridge's chunk decoder.
 */
final class CipherState {
    /**
     * Shared by all callers; read and change index only while holding lock.
     */
    static final Object lock = new Object();
    static int index;

    private CipherState() {
    }
}
