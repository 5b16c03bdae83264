/*
 * Shows a policy page full screen in a WebView dialog, with a title from the PolicySelector and a
 * back button. All views are built and wired in init, so show() only loads the online URL and
 * displays the dialog. If the page itself fails to load, the selector's local URL is loaded
 * instead and a flag is set. With that flag set, back closes the dialog instead of stepping
 * through the WebView history. Closing through the back button also destroys the WebView.
 */
package com.fenmetix.supersdk.useragree.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.supersdk.useragree.AgreeUtil
import com.fenmetix.supersdk.useragree.PolicySelector

class PolicyFullScreenWindow(private val mActivity: Activity, private val policySelector: PolicySelector)
    : PolicyDialog() {

    private lateinit var mFullWebView: WebView
    private lateinit var mFullDialog: Dialog
    /**
     * Only set to true, never reset, so after one fallback to the local page every back tap closes
     * the dialog.
     */
    private var isError = false

    init {
        initView()
    }

    override fun setPolicySelectorListener(policySelectorListener: PolicySelectorListener) {
    }

    private fun initView() {
        val agreementFullScreenStyle = AndroidUtil.getIdentifier(
            mActivity,
            "super_dialog_style",
            "style"
        )
        mFullDialog = Dialog(mActivity, agreementFullScreenStyle)
        val dialogBar = View.inflate(
            mActivity,
            AndroidUtil.getLayoutIdentifier(mActivity, "dialog_full_user_agree"),
            null
        )
        val ivBack = dialogBar.findViewById(
            AndroidUtil.getIdentifier(mActivity, "iv_agree_back")
        ) as ImageView
        mFullWebView = dialogBar.findViewById(
            AndroidUtil.getIdentifier(mActivity, "user_agreed_full_webview")
        ) as WebView
        val tvTitle = dialogBar.findViewById(
            AndroidUtil.getIdentifier(mActivity, "tv_agree_title")
        ) as TextView
        tvTitle.text = policySelector.title()
        initWebView()
        initClickListener(ivBack)
        // System back also dismisses the dialog, but that path skips the click listener, so the
        // WebView is not removed or destroyed then.
        mFullDialog.setCancelable(true)
        if (mFullDialog.window != null) {
            mFullDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Must come before setContentView, or the platform throws because window features must be
        // requested before content is added.
        mFullDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mFullDialog.setContentView(dialogBar)
        // full screen dialog
        mFullDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun initWebView() {
        val webSettings: WebSettings? = mFullWebView.settings
        webSettings?.javaScriptEnabled = true // enable js
        // Nothing is taken from cache, so each show fetches the page again.
        webSettings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings?.domStorageEnabled = true

        mFullWebView.isVerticalScrollBarEnabled = false

        mFullWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // The super call returns false, so links load inside this WebView and add to the
                // history that back steps through.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // When the page itself fails to load, the bundled local page is loaded instead, if
                // there is one; a failing image or script of a page leaves that page shown.
                // isError then makes the back button close the dialog rather than step back to the
                // page that failed.
                if (request.isForMainFrame && policySelector.localUrl().isNotEmpty()) {
                    isError = true
                    mFullWebView.loadUrl(policySelector.localUrl())
                }
            }
        }
    }

    private fun initClickListener(ivBack: ImageView) {
        ivBack.setOnClickListener(View.OnClickListener {
            // go back if the web page has history and loaded fine, otherwise close the dialog
            if (mFullWebView.canGoBack() && !isError) {
                mFullWebView.goBack()
            } else {
                mFullDialog.dismiss()
                // The WebView is detached from its parent before destroy; after this the instance
                // must not be shown again, because show() would load into a destroyed WebView.
                val parent = mFullWebView.parent
                if (parent is ViewGroup) {
                    parent.removeView(mFullWebView)
                }
                mFullWebView.destroy()
            }
        })
    }

    override fun show() {
        // show online agree page
        mFullWebView.loadUrl(policySelector.url())
        mFullDialog.show()
        // Called after show(), once the dialog's window is on screen.
        AgreeUtil.hideStatusBar(mFullDialog.window)
    }

}
