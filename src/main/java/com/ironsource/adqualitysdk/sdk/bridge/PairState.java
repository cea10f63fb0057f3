/*
 * Static fields shared by every caller hold an index, two values and a row and column for each of
 * them, beside a lock object.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of BaseBridge's pair decoder.
 */
final class PairState {
    static final Object lock = new Object();
    static int index;
    static int first;
    static int second;
    static int firstRow;
    static int firstColumn;
    static int secondRow;
    static int secondColumn;

    private PairState() {
    }
}
