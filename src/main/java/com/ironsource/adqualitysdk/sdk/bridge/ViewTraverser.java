package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views of one type in an Activity's view hierarchy and hands a list of them to its
 * listener: the matching views below the root, each after its own matching descendants, then the
 * root.
 */
public final class ViewTraverser {
    private final List<View> results = new ArrayList<>();
    private final Class<?> type;
    private final Options options;
    private final Listener listener;

    public ViewTraverser(Class<?> type, Options options, Listener listener) {
        this.type = type;
        this.options = options;
        this.listener = listener;
    }

    /**
     * Traverses a view of the activity, and all below it, on the calling thread.
     */
    public void traverse(Activity activity, View view) {
        // run() is called directly, not on a Thread, so the views are read on the calling thread,
        // which should be the main thread for views.
        new TraverseTask(this, activity, view).run();
    }

    static List<View> results(ViewTraverser traverser) {
        return traverser.results;
    }

    // Collects the matching views below root, each after its own matching descendants.
    static void collect(Activity activity, View root, Class<?> type, Class<?> exclude,
                        boolean visibleOnly, boolean exactClass, List<View> results) {
        // Stops at once when the activity is finishing. A plain View has no children. The root
        // itself is never added here.
        if (activity.isFinishing() || !(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Recursing before matching puts a child's matching descendants ahead of it. For A
            // containing B, with both matching, the list is B, A.
            collect(activity, child, type, exclude, visibleOnly, exactClass, results);
            // An excluded view is refused only itself; its matching descendants were already
            // collected by the recursion above.
            if (ViewInspector.matches(child, type, exclude, visibleOnly, exactClass)) {
                results.add(child);
            }
        }
    }

    static Class<?> type(ViewTraverser traverser) {
        return traverser.type;
    }

    static Options options(ViewTraverser traverser) {
        return traverser.options;
    }

    /**
     * The listener is called on whichever thread calls this.
     */
    static void deliver(ViewTraverser traverser, List<View> views) {
        traverser.listener.onViewsFound(views);
    }

    public interface Listener {
        void onViewsFound(List<View> views);
    }

    /**
     * dispatch: deliver through TaskDispatcher on the main thread rather than directly; exclude: a
     * type of view below the root never to match (none where null); visibleOnly: match only views
     * that are shown; exactClass: match only views of exactly the asked type.
     */
    public static final class Options {
        private final boolean dispatch;
        private final Class<?> exclude;
        private final boolean visibleOnly;
        private final boolean exactClass;

        public Options(boolean dispatch, Class<?> exclude, boolean visibleOnly, boolean exactClass) {
            this.dispatch = dispatch;
            this.exclude = exclude;
            this.visibleOnly = visibleOnly;
            this.exactClass = exactClass;
        }

        static boolean dispatch(Options options) {
            return options.dispatch;
        }

        static Class<?> exclude(Options options) {
            return options.exclude;
        }

        static boolean visibleOnly(Options options) {
            return options.visibleOnly;
        }

        static boolean exactClass(Options options) {
            return options.exactClass;
        }
    }
}
