/*
 * Registers with the event bus on construction. For navigation events whose page id is GUEST, it
 * hands routing to the parent class together with the guest login fragment class; events with any
 * other page id are ignored.
 */
package com.fenmetix.opensdk.plugin

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.event.SignalTowerJava
import com.fenmetix.opensdk.guest.ui.fragment.GuestLoginFragment

class GuestLogin : SignalTowerJava() {

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun login(event: NavigatorEvent) {
        if (event.pageId == UIPageType.GUEST) {
            super.route(event, UIPageType.GUEST, GuestLoginFragment::class.java)
        }
    }
}
