/*
 * Shows the policy page in a centred dialog that cannot be cancelled, with agree and refuse
 * buttons below a WebView. All views are built in init, and the page starts loading there, before
 * show(). The dialog is sized to 70% by 80% of the real screen. The buttons do nothing until
 * setPolicySelectorListener wires them. Agree stores privacyAgree = true under "SuperSDK", the
 * same key PrivacyGuideHandler reads to skip the dialog on later starts.
 */
package com.fenmetix.supersdk.useragree.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.SharedPrefsUtil
import com.fenmetix.supersdk.useragree.AgreeJSHook
import com.fenmetix.supersdk.useragree.AgreeUtil
import com.fenmetix.supersdk.useragree.PolicySelector
import kotlin.math.roundToInt

class PolicyModalWindow(private val mActivity: Activity, private val policySelector: PolicySelector)
    : PolicyDialog() {

    private lateinit var mDialog: Dialog
    private lateinit var mWebView: WebView
    private lateinit var refuseButton: Button
    private lateinit var agreeButton: Button

    /**
     * Real display size in pixels, system bars included; initParams fills these before they are
     * used for the dialog size.
     */
    private var mWidth = 0
    private var mHeight = 0

    init {
        initView()
    }

    private fun initView() {

        val style = AndroidUtil.getIdentifier(mActivity,
            "super_dialog_style",
            "style")
        mDialog = Dialog(mActivity, style)

        val dialogBar = View.inflate(
            mActivity,
            AndroidUtil.getLayoutIdentifier(mActivity,"dialog_user_agree"),
            null
        )

        refuseButton = dialogBar.findViewById<Button>(AndroidUtil.getIdentifier(mActivity, "btn_user_refuse"))
        agreeButton = dialogBar.findViewById<Button>(AndroidUtil.getIdentifier(mActivity, "btn_user_agree"))

        val userGuideBanner = dialogBar.findViewById(AndroidUtil.getIdentifier(mActivity, "user_guide_banner")) as ImageView
        val userGuideTitle = dialogBar.findViewById(AndroidUtil.getIdentifier(mActivity, "user_guide_title")) as TextView

        mWebView = dialogBar.findViewById(AndroidUtil.getIdentifier(mActivity, "user_agreed_webview")) as WebView

        agreeButton.requestFocus()

        // Only the exact string "false" hides the banner and title; a missing value or any other
        // value leaves them shown.
        val isShow = AndroidUtil.getAppMetaData(mActivity, "IS_SHOW_LOGO")

        if ("false" == isShow) {
            userGuideBanner.visibility = View.GONE
            userGuideTitle.visibility = View.GONE
        }

        // initParams must run before setLayout below, or the size would be computed from 0 × 0.
        initParams()
        initWebView()
        mDialog.setContentView(dialogBar)

        // dialog size
        mDialog.window?.setLayout(
            (mWidth * 0.7).roundToInt(),
                (mHeight * 0.8).roundToInt()
        )
        // Back and outside touches cannot close it, so the buttons are the only way out.
        mDialog.setCancelable(false)
    }

    private fun initParams() {

        val point = Point()
        mActivity.windowManager.defaultDisplay.getRealSize(point)
        mWidth = point.x
        mHeight = point.y
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSettings: WebSettings? = mWebView.settings

        webSettings?.javaScriptEnabled = true
        webSettings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings?.domStorageEnabled = true

        mWebView.isVerticalScrollBarEnabled = false

        mWebView.webChromeClient = WebChromeClient()
        // Page scripts reach the AgreeJSHook object as the global "Android".
        mWebView.addJavascriptInterface(AgreeJSHook(), "Android")
        mWebView.loadUrl(policySelector.url())
    }

    override fun show() {
        mDialog.show()
        AgreeUtil.hideStatusBar(mDialog.window)
    }

    /**
     * Must be called before the user can leave the dialog, since it cannot be cancelled any other
     * way.
     */
    override fun setPolicySelectorListener(policySelectorListener: PolicySelectorListener) {
        refuseButton.setOnClickListener {
            closeDialog()
            policySelectorListener.onRefuse()
        }

        agreeButton.setOnClickListener {
            closeDialog()
            // Only agree is stored; refuse stores nothing, so the dialog can appear again on the
            // next start.
            SharedPrefsUtil.putBoolean(mActivity, "SuperSDK", "privacyAgree", true)
            policySelectorListener.onAgree()
        }
    }

    /**
     * Dismisses the dialog, detaches the WebView and destroys it, so the instance cannot be shown
     * again.
     */
    private fun closeDialog() {
        mDialog.dismiss()
        val viewGroup = mWebView.parent
        if (viewGroup is ViewGroup) {
            viewGroup.removeView(mWebView)
        }
        mWebView.destroy()
    }

}
