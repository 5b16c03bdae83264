/*
 * Immutable carrier of one API call on the bus: Broadcast fills it and a plug-in's handler reads
 * it back. Only getObj looks inside a map, returning the value for key, or null when the key is
 * absent.
 */
package com.fenmetix.libopensdk.event;

import android.content.Context;

import com.fenmetix.libopensdk.constant.ApiType;

import java.util.Map;

/** An API call on the bus, built by Broadcast. */
public class ApiEvent {
    private final ApiType apiId;
    private final Map<String, String> strMap;
    private final Context context;
    private final Object bridge;
    private final Map<String, Object> objMap;

    public ApiEvent(ApiType apiId, Map<String, String> strMap, Context context, Object bridge,
                    Map<String, Object> objMap) {
        this.apiId = apiId;
        this.strMap = strMap;
        this.context = context;
        this.bridge = bridge;
        this.objMap = objMap;
    }

    public ApiType getApiId() {
        return apiId;
    }

    /** Null unless the sender gave one. */
    public Map<String, String> getStrMap() {
        return strMap;
    }

    public Context getContext() {
        return context;
    }

    public Object getBridge() {
        return bridge;
    }

    /**
     * When the event comes from Broadcast, objMap is a non-null HashMap, so this lookup does not
     * throw.
     */
    public Object getObj(String key) {
        return objMap.get(key);
    }
}
