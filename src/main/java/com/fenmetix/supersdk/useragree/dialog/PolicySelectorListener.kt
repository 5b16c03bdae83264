/*
 * Told whether the user agreed to or refused a policy.
 */
package com.fenmetix.supersdk.useragree.dialog

interface PolicySelectorListener {
    fun onAgree()
    fun onRefuse()
}
