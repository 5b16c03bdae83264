package com.fenmetix.libopensdk.service.login.ui

import androidx.fragment.app.FragmentActivity
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ApiException
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.UserResponse

/** A login on the open SDK server as every page makes it. */
object ServerLogin {

    /**
     * Tells the login screen (a MainView) that a login waits, posts params to path off the main
     * thread, then reports the user (its pageId set to pageId) or the error; onFail runs after a
     * reported error. Nothing is reported to a screen destroyed meanwhile.
     */
    fun login(
        activity: FragmentActivity,
        path: String,
        params: Map<String, String?>,
        pageId: UIPageType?,
        onFail: () -> Unit = {}
    ) {
        val view = activity as MainView
        view.onLoginWaiting(activity.getString(R.string.opensdk_login_waiting))
        ThreadExecutor.getInstance().execute {
            val answer: Any = try {
                ApiClient().request(path, params, UserResponse::class.java).also { it.pageId = pageId }
            } catch (e: ApiException) {
                e.error
            }
            MainThreadImpl.getInstance().post {
                if (activity.isDestroyed) return@post
                if (answer is UserResponse) {
                    view.onLoginSuccess(answer)
                } else {
                    view.onLoginFail(answer as ApiError)
                    onFail()
                }
            }
        }
    }
}
