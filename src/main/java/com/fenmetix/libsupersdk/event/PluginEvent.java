package com.fenmetix.libsupersdk.event;

import java.util.HashMap;
import java.util.Map;

/** Parameters handed to a super SDK part, by name. */
public class PluginEvent {
    private final Map<String, String> params;

    public PluginEvent(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    /** The value under key, or "" when there is none. */
    public String getParams(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
