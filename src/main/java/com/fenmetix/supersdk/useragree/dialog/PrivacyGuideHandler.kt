/*
 * Decides at construction whether to ask for privacy consent. Every path ends in either onAgree or
 * a shown policy dialog. A stored agreement calls onAgree at once. Otherwise it sets up
 * DataManager with the event's appId and appSecret. It shows the dialog only when the device is
 * online and the server config says privacySwitch is "true". Being offline, a failed or null
 * response, or a switch set to anything else all count as agreement.
 */
package com.fenmetix.supersdk.useragree.dialog

import android.app.Activity
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.manager.HttpManager
import com.fenmetix.libsupersdk.util.SharedPrefsUtil
import com.fenmetix.supersdk.useragree.AgreeUtil
import com.fenmetix.supersdk.useragree.PolicySelector

class PrivacyGuideHandler(private val mActivity: Activity,
                          private val policySelector: PolicySelector,
                          private val policySelectorListener: PolicySelectorListener,
                          event: PluginEvent) {

    private var policyDialog: PolicyDialog? = null

    init {
        if (!alreadyAgree()) {
            queryPrivacySwitch(event)
        }
    }

    /**
     * Not a plain check: when it returns true it has already called onAgree.
     */
    private fun alreadyAgree(): Boolean {
        val isAgree = SharedPrefsUtil.getBoolean(mActivity, "SuperSDK", "privacyAgree", false)

        return if (isAgree) {
            policySelectorListener.onAgree()

            true
        } else {
            false
        }
    }

    private fun queryPrivacySwitch(event: PluginEvent) {
        val appId = event.getParams("appId")
        val appSecret = event.getParams("appSecret")

        DataManager.getInstance().init(appId, appSecret, "")

        if (!AgreeUtil.isConnected(mActivity)) {
            policySelectorListener.onAgree()
        } else {
            HttpManager.getSubmitConfig { result ->
                if (result == null || !result.isOk()) {
                    policySelectorListener.onAgree()
                } else {
                    // Only the exact string "true" shows the dialog.
                    if (result.getData("privacySwitch") == "true") {
                        showPolicyDialog()
                    } else {
                        policySelectorListener.onAgree()
                    }
                }
            }

        }
    }

    private fun showPolicyDialog() {
        // The listener is attached before show, so the dialog's buttons report back to the caller.
        policyDialog = PolicyDialogFactory.build(mActivity, policySelector, WindowType.DIALOG)
        policyDialog?.setPolicySelectorListener(policySelectorListener)
        policyDialog?.show()
    }

}
