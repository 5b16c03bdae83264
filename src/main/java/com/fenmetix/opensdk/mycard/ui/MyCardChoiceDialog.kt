/*
 * Builds and at once shows a dialog that cannot be cancelled, with two check boxes, and reports
 * the picked area through the callback. Checking either box schedules the dismissal, disables the
 * other box, then calls back with the tw or other constant.
 */
package com.fenmetix.opensdk.mycard.ui

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.CheckBox
import com.fenmetix.opensdk.mycard.MyCardKeys
import com.fenmetix.opensdk.mycard.R

class MyCardChoiceDialog(
    activity: Activity,
    onChoiceArea: (area: String) -> Unit
) {
    private var dialog: Dialog? = null

    init {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.opensdk_mycard_choice, null)

        val twCheckBox = dialogView.findViewById<CheckBox>(R.id.check_tw)
        val otherCheckBox = dialogView.findViewById<CheckBox>(R.id.check_no_tw)

        dialog = Dialog(activity, R.style.choice_dialog_style)

        dialog?.setContentView(dialogView)
        dialog?.setCancelable(false)

        twCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                closeDialog()
                // Disabling the other box stops a second pick from firing the callback again
                // during the 300 ms before the dialog closes.
                otherCheckBox.isEnabled = false
                onChoiceArea(MyCardKeys.MY_CARD_TW)
            }
        }

        otherCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                closeDialog()
                twCheckBox.isEnabled = false
                onChoiceArea(MyCardKeys.MY_CARD_NO_TW)
            }
        }

        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.show()
    }

    /**
     * Dismisses on the main looper after 300 ms, so the check mark stays visible briefly; the
     * callback has already run by then.
     */
    private fun closeDialog() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            dialog?.dismiss()
        }, 300L)

    }
}
