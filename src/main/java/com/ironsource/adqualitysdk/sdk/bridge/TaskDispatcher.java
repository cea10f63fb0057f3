package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, in the order they are dispatched.
 */
final class TaskDispatcher {
    private TaskDispatcher() {
    }

    static void dispatch(Task task) {
        // Each call makes its own Handler, but all of them post to the one main Looper, so order
        // is kept.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
