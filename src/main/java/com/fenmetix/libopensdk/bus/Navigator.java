/*
 * Fluent builder for one NavigatorEvent, posted on the BusProvider bus by broadcast(). String
 * extras start as an empty map and withStrMap merges into it. Calls to withStr and withStrMap
 * therefore combine, and a later value for a key replaces an earlier one.
 */
package com.fenmetix.libopensdk.bus;

import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.NavigatorEvent;

import java.util.HashMap;
import java.util.Map;

/** Builds a NavigatorEvent (show the page of a UIPageType, with its extras) and posts it. */
public final class Navigator {
    private UIPageType pageId;
    private final Map<String, String> strMap = new HashMap<>();
    private final Map<String, Object> objMap = new HashMap<>();

    private Navigator() {
    }

    public static Navigator buildEvent() {
        return new Navigator();
    }

    public Navigator pageId(UIPageType pageId) {
        this.pageId = pageId;
        return this;
    }

    public Navigator withStr(String key, String value) {
        strMap.put(key, value);
        return this;
    }

    public Navigator withStrMap(Map<String, String> map) {
        // HashMap.putAll throws NullPointerException for a null map.
        strMap.putAll(map);
        return this;
    }

    public Navigator withAny(String key, Object value) {
        objMap.put(key, value);
        return this;
    }

    public void broadcast() {
        BusProvider.getInstance().post(new NavigatorEvent(pageId, strMap, objMap));
    }
}
