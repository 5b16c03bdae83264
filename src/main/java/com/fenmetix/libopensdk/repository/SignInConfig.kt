/*
 * Models the sign-in block of the init response; Gson fills types from the JSON key auth_type.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

data class SignInConfig(
    @SerializedName("auth_type")
    val types: List<String> = emptyList(),
    val superLoginMode: String = "",
    val switch: String,
)
