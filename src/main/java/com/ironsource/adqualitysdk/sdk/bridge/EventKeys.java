/*
 * String constants that name the values in bridge events. KEY_EVENT and KIND_EVENT hold the same
 * text "event", so a comparison by value cannot tell them apart. The private constructor keeps the
 * class from being instantiated.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * The names of the values in the bridges' events.
 */
final class EventKeys {
    static final String key = "key";
    static final String deviceInfo = "deviceInfo";
    static final String KEY_WINDOW_ATTACHED = "windowAttached";
    static final String KEY_EVENT = "event";
    static final String KEY_ID = "id";
    static final String KEY_URL = "url";
    static final String KEY_REFERRER = "referrer";
    static final String KEY_CALLBACK = "callback";
    static final String KEY_DATA = "data";
    static final String KEY_KIND = "kind";
    static final String KIND_EVENT = "event";
    static final String KEY_PAYLOAD = "payload";

    private EventKeys() {
    }
}
