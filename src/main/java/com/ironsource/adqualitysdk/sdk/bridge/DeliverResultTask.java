package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

/**
 * Hands a traversal result to ViewTraverser from a dispatched task, so delivery happens wherever
 * TaskDispatcher runs it.
 */
final class DeliverResultTask extends Task {
    private /* synthetic */ TraverseTask outer;
    private /* synthetic */ List list;

    DeliverResultTask(TraverseTask outer, List list) {
        super();
        this.outer = outer;
        this.list = list;
    }

    @Override
    public final void run() {
        ViewTraverser.access$1300(outer.outer, list);
    }
}
