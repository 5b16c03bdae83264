/*
 * Window and network helpers for the policy screens: full screen without the status bar, and a
 * connectivity check.
 */
package com.fenmetix.supersdk.useragree

import android.content.Context
import android.net.ConnectivityManager
import android.view.Window
import android.view.WindowManager

object AgreeUtil {

    fun hideStatusBar(window: Window?) {
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        // A missing service or no active network counts as offline.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
