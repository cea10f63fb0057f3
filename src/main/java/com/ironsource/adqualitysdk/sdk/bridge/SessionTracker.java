package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the WebViews of a bridge's sessions while its track setting is on; each new one is logged
 * under the bridge's name.
 */
final class SessionTracker {
    private final String name;
    private final boolean track;
    /**
     * Weak keys: the set does not keep a tracked WebView alive, and the view drops out once it is
     * collected.
     */
    private final Set<WebView> views = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

    SessionTracker(String name, boolean track) {
        this.name = name;
        this.track = track;
    }

    void track(WebView view) {
        // add returns false for a view already in the set, so each view is logged once.
        if (track && views.add(view)) {
            Logger.verbose(name, "Tracking " + view);
        }
    }
}
