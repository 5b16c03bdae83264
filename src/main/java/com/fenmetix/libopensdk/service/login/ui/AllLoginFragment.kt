/*
 * Builds a page that lists every sign-in way from SignInRepository as one styled row each. Tapping
 * a row broadcasts a navigator event that carries that way's page type, and the router for that
 * page type opens it. The fragment reports itself to the host activity as the current page, both
 * when its view is made and when it is shown again after being hidden.
 */
package com.fenmetix.libopensdk.service.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.libopensdk.repository.SignInRepository

/** The ALL page: one row per sign-in way of SignInRepository; a tap opens that way's page. */
class AllLoginFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.opensdk_login_all, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as FragmentBridge).setCurrentFragment(this)
        val list = view.findViewById<LinearLayout>(R.id.opensdk_login_all_list)!!
        // Rows follow the order that findAll returns, and an empty result leaves the list empty.
        SignInRepository.findAll().forEach { info ->
            val row = layoutInflater.inflate(R.layout.opensdk_login_row, list, false) as TextView
            row.tag = info.pageType
            row.setText(info.nameRes)
            row.setTextColor(ContextCompat.getColor(requireContext(), info.textColor))
            row.setBackgroundResource(info.backgroundRes)
            // The icon goes on the start side only, and the zeros leave the other three sides
            // without drawables.
            row.setCompoundDrawablesWithIntrinsicBounds(info.iconRes, 0, 0, 0)
            row.setOnClickListener { Navigator.buildEvent().pageId(info.pageType).broadcast() }
            list.addView(row)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) (activity as FragmentBridge).setCurrentFragment(this)
    }
}
