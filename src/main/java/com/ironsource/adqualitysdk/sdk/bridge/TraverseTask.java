package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

final class TraverseTask extends Task {
    final /* synthetic */ ViewTraverser outer;
    private /* synthetic */ Activity activity;
    private /* synthetic */ View view;

    TraverseTask(ViewTraverser outer, Activity activity, View view) {
        super();
        this.outer = outer;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // The shared result list is cleared first so matches from an earlier traversal are not
        // reported again.
        ViewTraverser.access$600(outer).clear();

        // collect matching views below the root, then the root itself if it matches
        ViewTraverser.access$900(activity, view, ViewTraverser.access$1100(outer), ViewTraverser.Options.access$1800(ViewTraverser.access$1200(outer)),
                ViewTraverser.Options.access$2000(ViewTraverser.access$1200(outer)), ViewTraverser.Options.access$2100(ViewTraverser.access$1200(outer)),
                ViewTraverser.access$600(outer));

        // The root is tested separately after its descendants, so when it matches it comes last in
        // the result.
        if (ViewInspector.matches(view, ViewTraverser.access$1100(outer), null, ViewTraverser.Options.access$2000(ViewTraverser.access$1200(outer)), ViewTraverser.Options.access$2100(ViewTraverser.access$1200(outer)))) {
            ViewTraverser.access$600(outer).add(view);
        }

        // Delivery gets a copy, so a later traversal clearing the shared list cannot change what a
        // consumer already holds.
        ArrayList copy = new ArrayList(ViewTraverser.access$600(outer));

        // This option picks dispatched delivery; otherwise results are delivered directly on the
        // thread running this task.
        if (ViewTraverser.Options.access$1400(ViewTraverser.access$1200(outer))) {
            TaskDispatcher.dispatch(new DeliverResultTask(this, copy));
        } else {
            ViewTraverser.access$1300(outer, copy);
        }
    }
}
