package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * A piece of work that TaskDispatcher can run.
 */
abstract class Task implements Runnable {
}
