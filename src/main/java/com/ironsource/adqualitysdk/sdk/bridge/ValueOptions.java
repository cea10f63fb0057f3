package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * The options of a script value.
 */
public final class ValueOptions {
}
