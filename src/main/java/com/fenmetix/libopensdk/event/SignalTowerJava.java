package com.fenmetix.libopensdk.event;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.constant.UIPageType;

/** Base of the page plug-ins: turns a NavigatorEvent for their page into a FragmentEvent. */
public class SignalTowerJava {

    public void route(NavigatorEvent event, UIPageType pageId, Class<? extends Fragment> fragmentClass) {
        if (event.getPageId() == pageId) {
            BusProvider.getInstance().post(new FragmentEvent(fragmentClass, event.getStrMap(), event.getObjMap()));
        }
    }
}
