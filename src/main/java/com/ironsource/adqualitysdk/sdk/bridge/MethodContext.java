package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * The method context that a script is evaluated in.
 */
public final class MethodContext {
}
