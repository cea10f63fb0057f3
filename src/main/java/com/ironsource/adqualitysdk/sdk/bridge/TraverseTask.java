/*
 * Collects views of the traverser's configured type from an activity's view tree and hands them to
 * that traverser, reading type and options through ViewTraverser's static accessors. Results build
 * up in the traverser's shared list, then a snapshot is delivered inline or deferred through a
 * DeliverResultTask.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class TraverseTask extends Task {
    final ViewTraverser traverser;
    private Activity activity;
    private View view;

    TraverseTask(ViewTraverser traverser, Activity activity, View view) {
        this.traverser = traverser;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // The results list lives on the traverser, so clearing it stops views from an earlier run
        // leaking into this one.
        ViewTraverser.results(traverser).clear();

        // collect matching views below the root, then the root itself if it matches
        ViewTraverser.collect(activity, view, ViewTraverser.type(traverser), ViewTraverser.Options.exclude(ViewTraverser.options(traverser)),
                ViewTraverser.Options.visibleOnly(ViewTraverser.options(traverser)), ViewTraverser.Options.exactClass(ViewTraverser.options(traverser)),
                ViewTraverser.results(traverser));

        // The root is checked with null in place of the exclude option that collect receives.
        if (ViewInspector.matches(view, ViewTraverser.type(traverser), null, ViewTraverser.Options.visibleOnly(ViewTraverser.options(traverser)), ViewTraverser.Options.exactClass(ViewTraverser.options(traverser)))) {
            ViewTraverser.results(traverser).add(view);
        }

        // Delivering a copy keeps the handed-over list intact when a later run clears the shared
        // results.
        List<View> copy = new ArrayList<>(ViewTraverser.results(traverser));

        // With dispatch set, delivery runs later via TaskDispatcher; otherwise it happens on this
        // thread.
        if (ViewTraverser.Options.dispatch(ViewTraverser.options(traverser))) {
            TaskDispatcher.dispatch(new DeliverResultTask(this, copy));
        } else {
            ViewTraverser.deliver(traverser, copy);
        }
    }
}
