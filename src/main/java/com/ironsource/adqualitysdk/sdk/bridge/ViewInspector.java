package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads views: whether one is of the kind that a traversal asks for, and the data of one.
 */
final class ViewInspector {
    private ViewInspector() {
    }

    /**
     * Whether the view is of the given type (exactly that class where exactClass is set), is not of
     * the excluded type, and, where visibleOnly is set, is shown.
     */
    static boolean matches(View view, Class<?> type, Class<?> exclude, boolean visibleOnly, boolean exactClass) {
        // Exclusion comes first and beats even an exact class match.
        if (exclude != null && exclude.isInstance(view)) {
            return false;
        }
        // isShown is false if this view or any ancestor is not VISIBLE, or if the view is not
        // attached to a window.
        if (visibleOnly && !view.isShown()) {
            return false;
        }
        // With exactClass set, subclasses of type are refused. type must be non-null.
        return exactClass ? view.getClass() == type : type.isInstance(view);
    }

    /**
     * Reads size and state as they are now; a view that has not been laid out yet reports width
     * and height 0.
     */
    static JSONObject inspect(View view) {
        JSONObject data = new JSONObject();
        try {
            data.put("class", view.getClass().getName());
            data.put("width", view.getWidth());
            data.put("height", view.getHeight());
            data.put("shown", view.isShown());
            if (view instanceof WebView) {
                // getUrl can be null. org.json's put with a null value removes the key, so "url"
                // is then absent rather than null.
                data.put("url", ((WebView) view).getUrl());
            }
        } catch (JSONException e) {
            Logger.error("ViewInspector", "View not inspected", e);
        }
        return data;
    }
}
