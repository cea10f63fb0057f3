/*
 * Deferred delivery step that, when run, hands an already collected view list to the traverser
 * held by the given TraverseTask.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

import java.util.List;

final class DeliverResultTask extends Task {
    private TraverseTask task;
    private List<View> list;

    DeliverResultTask(TraverseTask task, List<View> list) {
        this.task = task;
        this.list = list;
    }

    @Override
    public final void run() {
        ViewTraverser.deliver(task.traverser, list);
    }
}
