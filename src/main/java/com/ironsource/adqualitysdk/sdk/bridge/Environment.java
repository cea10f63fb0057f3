package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * The variables that a script is evaluated with.
 */
public final class Environment {
}
