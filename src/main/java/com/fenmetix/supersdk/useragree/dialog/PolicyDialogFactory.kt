/*
 * Picks the policy window by type: PolicyModalWindow for DIALOG, PolicyFullScreenWindow for
 * FULL_SCREEN, both built on the same activity and selector.
 */
package com.fenmetix.supersdk.useragree.dialog

import android.app.Activity
import com.fenmetix.supersdk.useragree.PolicySelector

object PolicyDialogFactory {
    fun build(activity: Activity, policySelector: PolicySelector, type: WindowType): PolicyDialog =
        when (type) {
            WindowType.DIALOG -> PolicyModalWindow(activity, policySelector)
            WindowType.FULL_SCREEN -> PolicyFullScreenWindow(activity, policySelector)
        }
}
