/*
 * Presenter for the login activity: it picks the first login page, handles api and fragment events
 * from the bus, and turns a sign-in response into a User or a bind page. onCreate registers on the
 * bus, and onDestroy unregisters, so events are handled only between those two calls.
 * displayDefaultLogin either navigates straight to the QUICK page or broadcasts DEFAULT_LOGIN,
 * which receiveApi then resolves from the repository's keys. currentFragment is shared by
 * switchFragment, hideCurrentFragment and showCurrentFragment, but only setCurrentFragment changes
 * it.
 */
package com.fenmetix.libopensdk.service.login.presenter.impl

import android.content.Intent

import androidx.fragment.app.Fragment

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.BindType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.FragmentEvent
import com.fenmetix.libopensdk.isdk.IFragmentResult
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.presenter.MainPresenter
import com.fenmetix.libopensdk.service.login.ui.FragmentFractory
import com.fenmetix.libopensdk.service.login.ui.MainView
import com.fenmetix.libopensdk.util.LogUtil

class MainPresenterImpl(
    threadExecutor: Executor, mainThread: MainThread,
    private val signInRepository: SignInRepository,
    private val users: List<User>?,
    private val contentId: Int,
    private val mainView: MainView,
    private var currentFragment: Fragment? = null
) : AbstractPresenter(threadExecutor, mainThread), MainPresenter {

    override fun onCreate(intent: Intent?) {
        BusProvider.getInstance().register(this)
        // parseBoolean returns false for null or any value other than "true" (case-insensitive),
        // so a missing extra means a normal login.
        displayDefaultLogin(java.lang.Boolean.parseBoolean(intent?.getStringExtra("switchAccount")))
    }

    override fun displayDefaultLogin(isSwitchAccount: Boolean) {
        LogUtil.d("users: " + users?.size)
        // Super login needs the config flag and no account switch; for example, config true with
        // isSwitchAccount true gives false.
        val isSuperLogin = InitConfigRepository.getSuperLoginMode() && !isSwitchAccount
        // A null or empty saved-user list falls back to the default login, and any saved user
        // opens quick login.
        if (users == null || users.isEmpty()) {
            openDefaultLogin()
        } else {
            openQuickLogin(isSuperLogin)
        }
    }

    private fun openDefaultLogin() {
        Broadcast.buildEvent().apiId(ApiType.DEFAULT_LOGIN).broadcast()
    }

    private fun openQuickLogin(isSuperLogin: Boolean) {
        Navigator.buildEvent().pageId(UIPageType.QUICK).withStr("isSuperLogin", isSuperLogin.toString()).broadcast()
    }

    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
    }

    @Subscribe
    fun receiveApi(event: ApiEvent) {
        if (ApiType.DEFAULT_LOGIN == (event.apiId)) {
            // A null map is replaced with an empty one, so the page always receives a non-null
            // map.
            val strMap = event.strMap ?: emptyMap<String, String>()
            val pageTypes = signInRepository.findAllKeys()
            // Priority is EMAIL_CODE, then MOBILE_CODE, then ALL; keys containing both code pages
            // open EMAIL_CODE.
            if (pageTypes.contains(UIPageType.EMAIL_CODE)) {
                Navigator.buildEvent().pageId(UIPageType.EMAIL_CODE).withStrMap(strMap).broadcast()
            } else if (pageTypes.contains(UIPageType.MOBILE_CODE)) {
                Navigator.buildEvent().pageId(UIPageType.MOBILE_CODE).withStrMap(strMap).broadcast()
            } else {
                Navigator.buildEvent().pageId(UIPageType.ALL).withStrMap(strMap).broadcast()
            }
        }
    }

    @Subscribe
    fun switchFragment(event: FragmentEvent) {
        val fragmentClass = event.fragmentClass
        val extras = event.data
        val objExtras = event.objData
        val fragmentManager = mainView.fm
        val transaction = fragmentManager.beginTransaction()
        // 通过类名作为tag查找与当前activity关联的fragment
        val tag = fragmentClass.name
        // Uses the class name as the tag, the same tag used by add below, so an existing instance
        // of that class is reused rather than created again.
        var fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = FragmentFractory.createFragment(fragmentClass, extras)
            // Returns before any operation is queued, so the transaction begun above is never
            // committed.
            if (fragment == null) {
                LogUtil.d("$tag not exists")
                return
            }
        }

        // Extras are also pushed into a reused fragment, so it receives the new values.
        val takesExtras = fragment is IFragmentResult
        if (takesExtras && extras != null) {
            (fragment as IFragmentResult).withStrMap(extras)
        }
        if (takesExtras && objExtras != null) {
            (fragment as IFragmentResult).withObjMap(objExtras)
        }
        // currentFragment is not updated here; only setCurrentFragment sets it.
        if (!fragment.isAdded) { // 如果当前fragment未被添加，则添加到Activity里面
            transaction.add(
                contentId,
                fragment,
                fragment.javaClass.name
            ) // 将 fragment 添加到退出栈，从而在按返回键时，会回退添加的fragment
            // The hide below is in the same transaction, so popping the back stack shows the
            // previous fragment again.
            transaction.addToBackStack(null)
            currentFragment?.let {
                transaction.hide(it)
            }
        } else {
            // Skips the hide when the target is already current, so it is not hidden and shown in
            // one transaction.
            if (currentFragment != fragment) {
                currentFragment?.let {
                    transaction.hide(it)
                }
            }
            transaction.show(fragment)
        }
        // Commits even after the activity's state has been saved, accepting that this change may
        // be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    override fun setCurrentFragment(fragment: Fragment) {
        this.currentFragment = fragment
    }

    /**
     * Does nothing while no current fragment has been set; the same holds for showCurrentFragment.
     */
    override fun hideCurrentFragment() {
        currentFragment?.let {
            mainView.fm.beginTransaction()
                .hide(it)
                .commitAllowingStateLoss()
        }
    }

    override fun showCurrentFragment() {
        currentFragment?.let {
            mainView.fm.beginTransaction()
                .show(it)
                .commitAllowingStateLoss()
        }
    }

    private fun clearFragments() {
        val fragmentManager = mainView.fm
        val fragments = fragmentManager.fragments
        for (i in fragments.indices) {
            if (fragments[i] != null) {
                // Removes each non-null fragment in its own transaction.
                fragmentManager.beginTransaction().remove(fragments[i]!!).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Returns null whenever a bind page is opened or the response has no user, and returns a User
     * only when no binding is needed; email binding is checked before mobile.
     */
    override fun loginSuccess(userResponse: UserResponse) : User?{
        val bindTypes = userResponse.needBind
        val isOptional = BindType.isOptional(bindTypes)
        if (BindType.isBindEmail(bindTypes)) {
            // close_button carries whether binding is optional, as the string "true" or "false".
            Navigator.buildEvent().pageId(UIPageType.BIND_EMAIL).withAny("info", userResponse)
                .withStr("close_button", isOptional.toString()).broadcast()
            return null
        } else if (BindType.isBindMobile(bindTypes)) {
            Navigator.buildEvent().pageId(UIPageType.BIND_MOBILE).withAny("info", userResponse)
                .withStr("close_button", isOptional.toString()).broadcast()
            return null
        } else {
            if(null == userResponse.user){
                return null
            }
            // Assumes openInfo and userInfo are present; if either is null, the !! throws
            // NullPointerException.
            val openId = userResponse.user!!.openInfo!!.openId
            val userId: String = userResponse.user!!.userInfo!!.userId
            val token: String = userResponse.user!!.openInfo!!.token
            val authType = userResponse.pageId
            // A missing extra or nickname becomes an empty string.
            val nickname: String = if ( userResponse.user!!.extra?.nickname == null) { "" } else { userResponse.user!!.extra?.nickname!! }
            return User(openId, userId, token, nickname, authType, System.currentTimeMillis())
        }
    }

    /**
     * Hides the form while the request runs; loginFail shows it again so the user can retry.
     */
    override fun loginWaiting() {
        hideCurrentFragment()
    }

    override fun loginFail() {
        showCurrentFragment()
    }

    override fun switchAccount() {
        // Passing true turns off super login, so saved users open the plain quick page.
        displayDefaultLogin(true)
    }

}
