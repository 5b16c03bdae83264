/*
 * Gson targets for the init reply, which InitHandler parses and accepts only when status equals
 * DataKeys.OK. SerializedName maps JSON keys to Kotlin names, e.g. "android_pay_platform" into
 * InitMap.payConfig. Every constructor parameter has a default, so Kotlin generates a no-argument
 * constructor that Gson uses. A key missing from the reply therefore keeps its default, such as
 * time 0 or an empty status, which InitHandler rejects.
 */
package com.fenmetix.libopensdk.repository

import com.google.gson.annotations.SerializedName

/** The open SDK server's init reply; only the parts the SDK reads are kept. */
data class InitConfig(
    val country: List<Country>? = null,
    @SerializedName("init_map")
    val initMap: InitMap? = null,
    val time: Long = 0,
    val status: String = ""
)

data class Country(val name: String = "", val code: String = "", val number: String = "")

/**
 * Any of these five parts may be absent from the reply, so each is nullable.
 */
data class InitMap(
    @SerializedName("android_auth_type")
    val signInConfig: SignInConfig? = null,
    @SerializedName("android_pay_platform")
    val payConfig: PayConfig? = null,
    @SerializedName("show_contract")
    val contractConfig: ContractConfig? = null,
    @SerializedName("usercenter_config_client")
    val userCenter: UserCenter? = null,
    @SerializedName("usercenter_client_switch")
    val userCenterSwitch: UserCenterSwitch? = null
)

data class PayConfig(
    val platform: List<String> = emptyList(),
    @SerializedName("mycard_config")
    val myCardConfig: MyCardConfig? = null,
    val switch: String = ""
)

/** timeout: how long (ms) a stored MyCard area choice holds before it is asked again. */
data class MyCardConfig(val timeout: Long = 0)

data class ContractConfig(
    val switch: String = "",
    @SerializedName("contract_url")
    val contractUrl: String = "",
    @SerializedName("privacy_url")
    val privacyUrl: String = ""
)

data class UserCenter(
    val items1: List<String> = emptyList(),
    val items2: List<String> = emptyList(),
    val switch: String = "",
    val showBalance: Boolean = false
)

data class UserCenterSwitch(
    @SerializedName("center_url")
    val centerUrl: String = "",
    @SerializedName("bind_url")
    val bindUrl: String = "",
    val switch: String = ""
)
