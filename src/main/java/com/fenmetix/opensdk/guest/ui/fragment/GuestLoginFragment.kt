package com.fenmetix.opensdk.guest.ui.fragment

import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.service.login.ui.ServerLogin

/**
 * The guest sign-in: logs in with the device's ANDROID_ID as soon as it opens. It has no view: the
 * page it was opened from stays the current page, and a failed login pops this fragment so that
 * page shows again and can open it anew.
 */
class GuestLoginFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = requireActivity()
        val deviceId = Settings.Secure.getString(host.contentResolver, Settings.Secure.ANDROID_ID)
        ServerLogin.login(
            host, "opensdk/user/guest", mapOf(DataKeys.Device.DEVICE_ID to deviceId), UIPageType.GUEST
        ) { (host as FragmentBridge).onBack() }
    }
}
