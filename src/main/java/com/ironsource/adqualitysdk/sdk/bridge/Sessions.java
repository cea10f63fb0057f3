package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * The sessions of hooked WebViews.
 */
final class Sessions {
    private Sessions() {
    }

    /**
     * A WebView's session: its name and when it began.
     */
    static final class Session {
        final String name;
        /**
         * Wall-clock milliseconds taken when the session is made, so this value moves if the
         * device clock is changed.
         */
        final long startTime = System.currentTimeMillis();

        Session(String name) {
            this.name = name;
        }
    }
}
