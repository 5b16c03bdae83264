/*
 * Base type of the policy windows the factory builds.
 */
package com.fenmetix.supersdk.useragree.dialog

abstract class PolicyDialog {
    abstract fun setPolicySelectorListener(policySelectorListener: PolicySelectorListener)
    abstract fun show()
}
