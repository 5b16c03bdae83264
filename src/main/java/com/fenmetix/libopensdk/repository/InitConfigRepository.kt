/*
 * Keeps one shared init configuration and turns its sign-in and payment type names into display
 * entries. setInitConfig stores the config, then parseSignIn passes each name through a meta-data
 * switch check and a fixed name-to-resource table, and saves what passes to SignInRepository or
 * PayTypeInfoRepository. The getters read the stored config through null-safe chains, so they give
 * null, or false for the super-login flag, until a non-null config is set.
 */
package com.fenmetix.libopensdk.repository

import android.app.Activity

import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.util.AndroidUtil

object InitConfigRepository {

    /**
     * Replaced wholesale by each setInitConfig call; passing null clears it.
     */
    private var initConfig: InitConfig? = null

    /**
     * Assigned before parsing, so getters already see the new config while the other repositories
     * fill; a null config saves nothing.
     */
    fun setInitConfig(activity: Activity, initConfig: InitConfig?) {
        this.initConfig = initConfig
        parseSignIn(activity, initConfig)
    }

    fun getContractConfig() = initConfig?.initMap?.contractConfig

    fun getUserCenterConfig() = initConfig?.initMap?.userCenter

    fun getUserCenterSwitch() = initConfig?.initMap?.userCenterSwitch

    fun getCountryList() = initConfig?.country

    /**
     * The ?. chain gives null only when the config or its country field is null; index goes to get
     * unchecked, so an out-of-range value is not turned into null here.
     */
    fun getCountryByIndex(index: Int) = initConfig?.country?.get(index)

    fun getMyCardConfig() = initConfig?.initMap?.payConfig?.myCardConfig

    /**
     * Kotlin's String?.toBoolean is true only for a non-null value equal to "true" ignoring case,
     * so a missing config, the empty default or "yes" all give false, while "TRUE" gives true.
     */
    fun getSuperLoginMode() = initConfig?.initMap?.signInConfig?.superLoginMode.toBoolean()

    private fun parseSignIn(activity: Activity, initConfig: InitConfig?) {
        // Entries are saved in list order; a name is dropped when its meta-data switch is off or
        // it has no table entry, e.g. types ["Guest", "Account"] with both switches on saves only
        // the Guest entry.
        initConfig?.initMap?.signInConfig?.types?.forEach { type ->
            getSignInInfo(activity, type)?.also { SignInRepository.save(it) }
        }
        initConfig?.initMap?.payConfig?.platform?.forEach { type ->
            getPayTypeInfo(activity, type)?.also { PayTypeInfoRepository.save(it) }
        }
    }

    private fun getSignInInfo(activity: Activity, type: String): SignInInfo? {
        if (!isSwitchedOn(activity, type)) {
            return null
        }
        // Each branch passes the raw type string along with resource ids; Guest reuses one
        // drawable for two slots, and only Guest and Google also pass textColor.
        return when (type) {
            "VK" -> SignInInfo(
                UIPageType.VK,
                type,
                R.string.opensdk_sign_in_VK,
                R.drawable.opensdk_sign_in_vk,
                R.drawable.opensdk_quick_login_vk,
                R.drawable.opensdk_other_back_vk
            )
            "Dynamic" -> SignInInfo(
                UIPageType.MOBILE_CODE,
                type,
                R.string.opensdk_sign_in_mobile_code,
                R.drawable.opensdk_sign_in_mobile_code,
                R.drawable.opensdk_quick_login_mobile,
                R.drawable.opensdk_other_back_red
            )
            "Facebook" -> SignInInfo(
                UIPageType.FACEBOOK,
                type,
                R.string.opensdk_sign_in_facebook,
                R.drawable.opensdk_sign_in_facebook,
                R.drawable.opensdk_quick_login_facebook,
                R.drawable.opensdk_other_back_blue
            )
            "Guest" -> SignInInfo(
                UIPageType.GUEST,
                type,
                R.string.opensdk_sign_in_guest,
                R.drawable.opensdk_sign_in_guest,
                R.drawable.opensdk_sign_in_guest,
                R.drawable.opensdk_other_back_grey,
                textColor = R.color.opensdk_text_black
            )
            "EmailCode" -> SignInInfo(
                UIPageType.EMAIL_CODE,
                type,
                R.string.opensdk_sign_in_email_code,
                R.drawable.opensdk_sign_in_email,
                R.drawable.opensdk_quick_login_email,
                R.drawable.opensdk_other_back_yellow
            )
            "Google" -> SignInInfo(
                UIPageType.GOOGLE,
                type,
                R.string.opensdk_sign_in_google,
                R.drawable.opensdk_sign_in_google,
                R.drawable.opensdk_quick_login_google,
                R.drawable.opensdk_other_back_grey,
                textColor = R.color.opensdk_text_black
            )
            "Twitter" -> SignInInfo(
                UIPageType.TWITTER,
                type,
                R.string.opensdk_sign_in_twitter,
                R.drawable.opensdk_sign_in_twitter,
                R.drawable.opensdk_quick_login_twitter,
                R.drawable.opensdk_other_back_cyan
            )
            "Line" -> SignInInfo(
                UIPageType.LINE,
                type,
                R.string.opensdk_sign_in_line,
                R.drawable.opensdk_sign_in_line,
                R.drawable.opensdk_quick_login_line,
                R.drawable.opensdk_other_back_green
            )
            "PlayGames" -> SignInInfo(
                UIPageType.PLAY_GAMES,
                type,
                R.string.opensdk_sign_in_play_games,
                R.drawable.opensdk_sign_in_play_games,
                R.drawable.opensdk_quick_login_play_games,
                R.drawable.opensdk_other_back_light_green
            )
            else -> null
        }
    }

    private fun getPayTypeInfo(activity: Activity, type: String): PayTypeInfo? {
        if (!isSwitchedOn(activity, type)) {
            return null
        }
        return when (type) {
            "GooglePlay" -> PayTypeInfo(
                ApiType.GOOGLE_PAY,
                R.string.opensdk_pay_google_play,
                R.drawable.opensdk_pay_google
            )
            "MyCard" -> PayTypeInfo(
                ApiType.MY_CARD,
                R.string.opensdk_pay_mycard,
                R.drawable.opensdk_pay_mycard
            )
            "PayPal" -> PayTypeInfo(
                ApiType.PAY_PAL,
                R.string.opensdk_pay_pay_pal,
                R.drawable.opensdk_pay_paypal
            )
            else -> null
        }
    }

    // A channel is enabled only when the app's meta-data under its name is "true".
    private fun isSwitchedOn(activity: Activity, type: String): Boolean {
        return try {
            // Kotlin's String.toBoolean ignores case, so "TRUE" enables a channel; a missing key
            // yields null and so false.
            AndroidUtil.getAppMetaData(activity, type)?.toBoolean() ?: false
        } catch (ignore: Exception) {
            // Any exception from the lookup hides that channel instead of aborting the whole
            // parse.
            false
        }
    }
}
