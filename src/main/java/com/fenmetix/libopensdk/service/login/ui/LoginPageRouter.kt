package com.fenmetix.libopensdk.service.login.ui

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.event.SignalTowerJava

/** Routes the open SDK's own pages: ALL (every sign-in way) and QUICK (the saved users). */
class LoginPageRouter : SignalTowerJava() {

    init {
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun navigate(event: NavigatorEvent) {
        when (event.pageId) {
            UIPageType.ALL -> super.route(event, UIPageType.ALL, AllLoginFragment::class.java)
            UIPageType.QUICK -> super.route(event, UIPageType.QUICK, QuickLoginFragment::class.java)
            else -> {}
        }
    }
}
