package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of the character-table decoders of BaseBridge and ChainExpression.
 */
final class DecodeState {
    static final Object lock = new Object();
    /**
     * The same object as lock, so synchronizing on either one excludes the other.
     */
    static final Object separator = lock;
    static int index;

    private DecodeState() {
    }
}
