/*
 * Fluent builder for one ApiEvent. Each setter stores its value and returns the same builder, and
 * broadcast() posts the event on the shared bus from BusProvider. Unset fields reach the event as
 * null. strMap is taken as given, while object extras accumulate in objMap, where a repeated key
 * keeps its last value.
 */
package com.fenmetix.libopensdk.bus;

import android.content.Context;

import com.fenmetix.libopensdk.constant.ApiType;
import com.fenmetix.libopensdk.event.ApiEvent;

import java.util.HashMap;
import java.util.Map;

/** Builds an ApiEvent (an API call for whichever plug-in handles its ApiType) and posts it. */
public final class Broadcast {
    private ApiType apiId;
    private Context context;
    private Object bridge;
    private Map<String, String> strMap;
    /**
     * Handed to the event as this same map, so puts made after broadcast() also show in the event.
     */
    private final Map<String, Object> objMap = new HashMap<>();

    private Broadcast() {
    }

    public static Broadcast buildEvent() {
        return new Broadcast();
    }

    public Broadcast apiId(ApiType apiId) {
        this.apiId = apiId;
        return this;
    }

    public Broadcast context(Context context) {
        this.context = context;
        return this;
    }

    /** The caller's callback object, such as an IPayView. */
    public Broadcast bridge(Object bridge) {
        this.bridge = bridge;
        return this;
    }

    public Broadcast withStrMap(Map<String, String> strMap) {
        this.strMap = strMap;
        return this;
    }

    public Broadcast withObj(String key, Object value) {
        objMap.put(key, value);
        return this;
    }

    public void broadcast() {
        BusProvider.getInstance().post(new ApiEvent(apiId, strMap, context, bridge, objMap));
    }
}
