/*
 * Runs the login screen: it loads stored users through the view model, then builds a presenter
 * that drives fragments inside R.id.content and calls back through the MainView methods. Each
 * login outcome ends the activity with a result code. On success, the user is saved and returned
 * in the extras open_id, token and oauth_type. The switchAccount flag is raised from the waiting
 * dialog and makes later success or fail callbacks be ignored. Results from activities started
 * here are forwarded on the bus as events.
 */
package com.fenmetix.libopensdk.service.login.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.NetError
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.event.LoginActivityResultEvent
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.presenter.MainPresenter
import com.fenmetix.libopensdk.service.login.presenter.impl.MainPresenterImpl
import com.fenmetix.libopensdk.util.LogUtil
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.libopensdk.viewModel.UserViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainLoginActivity : ActivityWithDialog(), FragmentBridge, MainView {

    private var presenter: MainPresenter? = null
    /**
     * Set to false when a wait starts and to true once the waiting dialog's action is taken; while
     * true, onLoginSuccess and onLoginFail return at once.
     */
    private var switchAccount = false
    private val userViewModel by viewModels<UserViewModel> { UserViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opensdk_login_page)

        // Users load on the main dispatcher before the presenter exists. Until then `presenter` is
        // null, so every `presenter?.` call here does nothing. The block is cancelled when this
        // activity is destroyed, so no presenter is made for a dead activity.
        lifecycleScope.launch(Dispatchers.Main) {
            val users = userViewModel.queryAll()
            initPresenter(users)
        }
    }

    /**
     * Builds the presenter with the loaded users and the content container as its fragment host,
     * then gives it the launching intent; it runs once each time onCreate launches its block.
     */
    private fun initPresenter(users: List<User>) {
        presenter = MainPresenterImpl(
            ThreadExecutor.getInstance(),
            MainThreadImpl.getInstance(),
            SignInRepository, users,
            R.id.content, this, null
        )
        presenter?.onCreate(intent)
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onStop() {
        LogUtil.d("onStop: ${MainLoginActivity::class.java.simpleName}")
        super.onStop()
    }

    override fun onStart() {
        LogUtil.d("onStart: ${MainLoginActivity::class.java.simpleName}")
        super.onStart()
    }

    override fun onResume() {
        LogUtil.d("onResume: ${MainLoginActivity::class.java.simpleName}")
        super.onResume()
    }

    override fun onPause() {
        LogUtil.d("onPause: ${MainLoginActivity::class.java.simpleName}")
        super.onPause()
    }

    override fun onBackPressed() {
        // With at most one back stack entry, back cancels the whole login with LOGIN_CANCEL
        // instead of popping the only remaining entry; deeper stacks pop normally.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            setResult(ResultCode.LOGIN_CANCEL.code)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun setCurrentFragment(currentFragment: Fragment) {
        presenter?.setCurrentFragment(currentFragment)
    }

    override fun getFM(): FragmentManager {
        return supportFragmentManager
    }

    override fun onClose() {
        setResult(ResultCode.LOGIN_CANCEL.code)
        finish()
    }

    override fun onBack() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Returns false when nothing was popped, for example when the back stack is empty.
     */
    override fun onBackImmediate(): Boolean {
        return supportFragmentManager.popBackStackImmediate()
    }

    /**
     * A success that arrives after the user chose to switch account is dropped, so no result is
     * set.
     */
    override fun onLoginSuccess(userResponse: UserResponse) {
        if (switchAccount) return
        dismissLoginDialog()
        handleResult(userResponse)
    }

    /**
     * The presenter is told of the failure, then a toast shows the timeout text for NETWORK_ERROR
     * and the server's message for any other code.
     */
    override fun onLoginFail(error: ApiError) {
        if (switchAccount) return
        dismissLoginDialog()
        presenter?.loginFail()
        showToast(
            if (error.errorCode == NetError.NETWORK_ERROR)
                getString(R.string.opensdk_network_timeout)
            else
                error.errorMsg
        )
    }

    override fun onLoginCancel() {
        dismissLoginDialog()
        setResult(ResultCode.LOGIN_CANCEL.code)
        finish()
    }

    /**
     * Each new wait clears switchAccount. The dialog's action then sets it and asks the presenter
     * to switch, so a late reply to the abandoned login is dropped.
     */
    override fun onLoginWaiting(msg: String) {
        LogUtil.d("onLoginWaiting: ${MainLoginActivity::class.java.simpleName}")
        switchAccount = false
        presenter?.loginWaiting()
        showLoginDialog(msg) {
            switchAccount = true
            presenter?.switchAccount()
        }
    }

    /**
     * A null error shows nothing; otherwise it uses the same message choice as onLoginFail.
     */
    override fun showMsg(msg: ApiError?) {
        msg?.let {
            showToast(
                if (it.errorCode == NetError.NETWORK_ERROR)
                    getString(R.string.opensdk_network_timeout)
                else
                    it.errorMsg
            )
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * The result is wrapped with this activity as context and posted on the shared bus before the
     * superclass handles it, so subscribers see every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult: ${MainLoginActivity::class.java.simpleName}")
        val event =
            LoginActivityResultEvent(requestCode, resultCode, data)
        event.setContext(this)
        BusProvider.getInstance().post(event)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Finishes only when the presenter returns a User. A null presenter or null result leaves the
     * activity open with no result set; otherwise the user is stored and returned with
     * LOGIN_SUCCESS.
     */
    private fun handleResult(userResponse: UserResponse) {
        presenter?.loginSuccess(userResponse)?.let {
            userViewModel.insert(it)
            setResult(ResultCode.LOGIN_SUCCESS.code, depositIntent(it))
            finish()
        }
    }

    /**
     * oauth_type is null when the user has no pageId.
     */
    private fun depositIntent(user: User): Intent {
        val intent = Intent()
        intent.putExtra("open_id", user.openId)
        intent.putExtra("token", user.token)
        intent.putExtra("oauth_type", user.pageId?.actionName)
        return intent
    }
}
