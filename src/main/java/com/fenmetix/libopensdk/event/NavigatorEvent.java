/*
 * Immutable result of Navigator.broadcast, holding the target page and the builder's own two maps.
 * SignalTowerJava.route compares pageId with its page and forwards both maps in a FragmentEvent.
 */
package com.fenmetix.libopensdk.event;

import com.fenmetix.libopensdk.constant.UIPageType;

import java.util.Map;

/** A request to show the page of pageId, built by Navigator. */
public class NavigatorEvent {
    private final UIPageType pageId;
    private final Map<String, String> strMap;
    private final Map<String, Object> objMap;

    public NavigatorEvent(UIPageType pageId, Map<String, String> strMap, Map<String, Object> objMap) {
        this.pageId = pageId;
        this.strMap = strMap;
        this.objMap = objMap;
    }

    public UIPageType getPageId() {
        return pageId;
    }

    public Map<String, String> getStrMap() {
        return strMap;
    }

    public Map<String, Object> getObjMap() {
        return objMap;
    }
}
