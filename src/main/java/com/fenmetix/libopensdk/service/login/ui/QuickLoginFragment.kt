/*
 * Shows the saved users as rows, and a tapped row logs that user in again through ServerLogin with
 * its openId and token, tagged with the page it first logged in from. Users are read through the
 * activity-scoped UserViewModel in a main-thread coroutine, which is cancelled when the fragment
 * is destroyed. withStrMap sets the super-login flag, and the flag is read only once the rows are
 * built. The other-way button broadcasts a DEFAULT_LOGIN api event instead.
 */
package com.fenmetix.libopensdk.service.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.DataKeys
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.isdk.IFragmentResult
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.viewModel.UserViewModel
import com.fenmetix.libopensdk.viewModel.UserViewModelFactory
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The QUICK page: the saved users, newest first; a tap logs that user in again with its token.
 * With isSuperLogin "true" the newest user is logged in at once.
 */
class QuickLoginFragment : Fragment(), IFragmentResult {

    /**
     * This scope uses the main dispatcher, so the rows are built on the main thread after the
     * query resumes.
     */
    private val scope = MainScope()
    /**
     * This is read once, after the users load in onViewCreated. A value set by withStrMap later
     * has no effect until the view is made again.
     */
    private var superLogin = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.opensdk_login_quick, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as FragmentBridge).setCurrentFragment(this)
        view.findViewById<View>(R.id.opensdk_login_quick_other)!!.setOnClickListener {
            Broadcast.buildEvent().apiId(ApiType.DEFAULT_LOGIN).broadcast()
        }
        // The ViewModel is scoped to the activity, so every page of the same activity gets the
        // same UserViewModel.
        val userViewModel = ViewModelProvider(requireActivity(), UserViewModelFactory()).get(UserViewModel::class.java)
        scope.launch {
            // The coroutine suspends while the DAO is read on the IO dispatcher, then resumes here
            // on the main thread.
            val users = userViewModel.queryAll()
            val list = view.findViewById<LinearLayout>(R.id.opensdk_login_quick_list)!!
            val signIns = SignInRepository.findAll()
            users.forEach { user ->
                val row = layoutInflater.inflate(R.layout.opensdk_login_row, list, false) as TextView
                row.tag = user.openId
                // An empty nickname shows the openId in its place.
                row.text = user.nickname.ifEmpty { user.openId }
                // The icon comes from the sign-in way whose page type matches the user's pageId.
                // With no match, the row has no icon.
                signIns.firstOrNull { it.pageType == user.pageId }?.let {
                    row.setCompoundDrawablesWithIntrinsicBounds(it.quickIconRes, 0, 0, 0)
                }
                row.setOnClickListener { login(user) }
                list.addView(row)
            }
            // Only the first user is logged in, and with no saved users nothing happens.
            if (superLogin) users.firstOrNull()?.let { login(it) }
        }
    }

    /** Called before the page is added and each time it is shown again; acted on once users load. */
    override fun withStrMap(strMap: Map<String, String>) {
        // toBoolean gives true only for "true" in any letter case. A missing key or any other text
        // turns super login off.
        superLogin = strMap[DataKeys.Common.SUPER_LOGIN].toBoolean()
    }

    override fun withObjMap(objMap: Map<String, Any>) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) (activity as FragmentBridge).setCurrentFragment(this)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * The user's pageId is passed on, so the response is tagged with the sign-in way the user
     * first used.
     */
    private fun login(user: User) {
        ServerLogin.login(
            requireActivity(), "opensdk/user/token",
            mapOf(DataKeys.User.OPEN_ID to user.openId, DataKeys.User.TOKEN to user.token), user.pageId
        )
    }
}
