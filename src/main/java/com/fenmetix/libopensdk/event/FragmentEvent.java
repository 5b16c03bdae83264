/*
 * Carries the fragment class that a login page should show, together with string and object
 * extras. SignalTowerJava.route fills these with a NavigatorEvent's maps, unchanged. The fields
 * are set once in the constructor and only read afterwards.
 */
package com.fenmetix.libopensdk.event;

import androidx.fragment.app.Fragment;

import java.util.Map;

/** Tells the login page which fragment to show, with its extras. */
public class FragmentEvent {
    private final Class<? extends Fragment> fragmentClass;
    private final Map<String, String> data;
    private final Map<String, Object> objData;

    public FragmentEvent(Class<? extends Fragment> fragmentClass, Map<String, String> data,
                         Map<String, Object> objData) {
        this.fragmentClass = fragmentClass;
        this.data = data;
        this.objData = objData;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Map<String, Object> getObjData() {
        return objData;
    }
}
