package com.fenmetix.libopensdk.isdk;

import java.util.Map;

/** A page that takes the extras of each navigation to it, also when it is shown again. */
public interface IFragmentResult {
    void withStrMap(Map<String, String> strMap);

    void withObjMap(Map<String, Object> objMap);
}
