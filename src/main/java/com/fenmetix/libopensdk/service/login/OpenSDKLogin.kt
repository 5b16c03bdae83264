/*
 * Opens the login screen for a result and turns the matching ActivityResultEvent from the bus into
 * a callback carrying user info, a ResultCode and a message. login stores the callback, registers
 * this instance on the bus, then starts the screen. switchAccount starts the same screen with a
 * "switchAccount" extra but keeps the callback stored by an earlier login. The NATIVE_LOGIN and
 * NATIVE_SWITCH_ACCOUNT results do not call back; they reopen the screen instead.
 */
package com.fenmetix.libopensdk.service.login

import android.app.Activity
import android.content.Intent

import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity

/**
 * Registers itself on the bus when constructed, and again when it opens the login screen, in
 * place of the instance registered before; so one instance receives each ActivityResultEvent and
 * filters by REQUEST_CODE.
 */
class OpenSDKLogin {
    /**
     * Null until login is called; every branch calls it through ?. so a result that arrives before
     * login is dropped.
     */
    private var callback: ((userInfo: OpenSDKUserInfo?, resultCode: ResultCode?, msg: String?) -> Unit)? =
        null

    init {
        register()
    }

    companion object {
        const val REQUEST_CODE = 12346
        /**
         * Lives in the companion object, so all instances share it.
         */
        private var registered: OpenSDKLogin? = null
    }

    private fun register() {
        // Skips the identity case so repeated login calls do not unregister and re-register the
        // same instance.
        if (registered === this) return
        // Unregisters the previous instance, so after a newer one registers, the older one stops
        // receiving results.
        registered?.let { BusProvider.getInstance().unregister(it) }
        BusProvider.getInstance().register(this)
        registered = this
    }

    fun login(
        activity: Activity,
        callback: ((userInfo: OpenSDKUserInfo?, loginResult: ResultCode?, msg: String?) -> Unit)?
    ) {
        this.callback = callback
        register()
        activity.startActivityForResult(Intent(activity, MainLoginActivity::class.java), REQUEST_CODE)
    }

    fun switchAccount(activity: Activity) {
        val intent = Intent(activity, MainLoginActivity::class.java)
        // Passed as the string "true", which the presenter reads with parseBoolean.
        intent.putExtra("switchAccount", "true")
        register()
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    @Subscribe
    fun onActivityResult(eventLogin: ActivityResultEvent) {
        // Events with any other request code are ignored, and so are result codes not listed
        // below.
        when (eventLogin.requestCode == REQUEST_CODE) {
            true -> {
                val intent = eventLogin.intent
                when (eventLogin.resultCode) {
                    ResultCode.LOGIN_SUCCESS.code -> callback?.invoke(
                        getUserInfo(intent),
                        ResultCode.LOGIN_SUCCESS,
                        "login success"
                    )
                    ResultCode.LOGIN_CANCEL.code -> callback?.invoke(null, ResultCode.LOGIN_CANCEL, "login cancel")
                    ResultCode.LOGIN_FAIL.code -> callback?.invoke(null, ResultCode.LOGIN_FAIL, "login fail")
                    ResultCode.LOGOUT.code -> callback?.invoke(null, ResultCode.LOGOUT, "logout")
                    ResultCode.NATIVE_LOGIN.code -> {
                        // Requires the event's context to be an Activity; otherwise the cast
                        // throws ClassCastException.
                        val activityContext = eventLogin.context as Activity
                        // Passes the current callback back in, so the same callback receives the
                        // result of the reopened screen.
                        login(activityContext, callback)
                    }
                    ResultCode.NATIVE_SWITCH_ACCOUNT.code -> {
                        val activityContext = eventLogin.context as Activity
                        switchAccount(activityContext)
                    }
                    ResultCode.NATIVE_BIND_SUCCESS.code -> callback?.invoke(
                        getUserInfo(intent),
                        ResultCode.NATIVE_BIND_SUCCESS,
                        "bind success"
                    )
                    ResultCode.NATIVE_BIND_CANCEL.code -> callback?.invoke(null, ResultCode.NATIVE_BIND_CANCEL, "bind cancel")
                }
            }
            false -> {}
        }
    }

    /**
     * getStringExtra gives null for a missing extra, and that null is passed on to OpenSDKUserInfo
     * unchanged.
     */
    private fun getUserInfo(intent: Intent): OpenSDKUserInfo {
        val openId = intent.getStringExtra("open_id")
        val token = intent.getStringExtra("token")
        val type = intent.getStringExtra("oauth_type")
        return OpenSDKUserInfo(openId, token, type)
    }
}
