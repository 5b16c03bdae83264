package com.fenmetix.libopensdk.service.login.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.util.LogUtil

object FragmentFractory {

    /** A new page of fragmentClass with extras as its string arguments; null if it cannot be made. */
    fun createFragment(fragmentClass: Class<out Fragment>, extras: Map<String, String>?): Fragment? {
        return try {
            fragmentClass.getDeclaredConstructor().newInstance().apply {
                arguments = Bundle().apply { extras?.forEach { (key, value) -> putString(key, value) } }
            }
        } catch (e: ReflectiveOperationException) {
            LogUtil.d("createFragment ${fragmentClass.name}: $e")
            null
        }
    }
}
