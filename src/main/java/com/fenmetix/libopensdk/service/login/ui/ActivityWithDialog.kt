package com.fenmetix.libopensdk.service.login.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.fenmetix.libopensdk.base.R

/** A FragmentActivity with a toast and the waiting dialog shown while a login runs. */
open class ActivityWithDialog : FragmentActivity() {

    private var loginDialog: Dialog? = null

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** Shows msg until dismissLoginDialog; its switch-account button closes it and runs onSwitch. */
    fun showLoginDialog(msg: String, onSwitch: () -> Unit) {
        dismissLoginDialog()
        val dialog = AlertDialog.Builder(this)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.opensdk_login_switch_account, null)
            .show()
        // Runs onSwitch in the click itself (the builder's listener runs in a later message), so a
        // login answer queued meanwhile cannot overtake the switch.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)!!.setOnClickListener {
            dialog.dismiss()
            onSwitch()
        }
        loginDialog = dialog
    }

    fun dismissLoginDialog() {
        loginDialog?.dismiss()
        loginDialog = null
    }

    override fun onDestroy() {
        dismissLoginDialog()
        super.onDestroy()
    }
}
