package com.fenmetix.libopensdk.constant

/** Reads the login reply's need_bind list. */
object BindType {
    private const val OPTIONAL = "optional"
    private const val EMAIL = "email"
    private const val MOBILE = "mobile"

    /** Binding may be skipped. */
    fun isOptional(types: List<String>?) = types?.contains(OPTIONAL) == true

    fun isBindEmail(types: List<String>?) = types?.contains(EMAIL) == true

    fun isBindMobile(types: List<String>?) = types?.contains(MOBILE) == true
}
