package com.fenmetix.libopensdk.service.login.presenter

import android.content.Intent
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.dao.User

interface MainPresenter {
    fun onCreate(intent: Intent?)

    fun displayDefaultLogin(isSwitchAccount: Boolean)

    fun onDestroy()

    fun setCurrentFragment(fragment: Fragment)

    fun hideCurrentFragment()

    fun showCurrentFragment()

    /** The user to save and return, or null when a bind page opens instead. */
    fun loginSuccess(userResponse: UserResponse): User?

    fun loginWaiting()

    fun loginFail()

    fun switchAccount()
}
