/*
 * Callbacks for the ad events of a bridge chain, each given the config JSON, the ad info and the
 * ad type. Clicked, failed and completed each also have a form that takes an SDK error object.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

/**
 * Receives the ad events of a chain of bridges.
 */
public interface EventHandler<K, T> {
    void onShown(JSONObject config, K adInfo, T adType);

    void onClicked(JSONObject config, K adInfo, T adType);

    void onClicked(JSONObject config, K adInfo, Object sdkErrorInfo, T adType);

    void onLoaded(JSONObject config, K adInfo, T adType);

    void onFailed(JSONObject config, K adInfo, T adType);

    void onFailed(JSONObject config, K adInfo, Object sdkErrorInfo, T adType);

    void onCompleted(JSONObject config, K adInfo, T adType);

    void onCompleted(JSONObject config, K adInfo, Object sdkErrorInfo, T adType);
}
