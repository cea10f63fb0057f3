/*
 * Builds a new JSONObject on each call, holding the manufacturer, model, Android release and API
 * level from android.os.Build.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device that the bridges' events come from.
 */
final class DeviceInfo {
    private DeviceInfo() {
    }

    static JSONObject collect() {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            Logger.error("DeviceInfo", "Device info not collected", e);
        }
        return info;
    }
}
