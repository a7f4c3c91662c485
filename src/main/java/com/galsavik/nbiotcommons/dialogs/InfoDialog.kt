package com.galsavik.nbiotcommons.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/*** Information dialog, shown as soon as it is created; the positive button runs onPositive */
class InfoDialog(
    activity: Activity,
    message: String,
    title: String,
    positiveButtonText: String = "OK",
    onPositive: () -> Unit
) {
    init {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonText) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first, then onPositive runs; closing by back press or an
                // outside tap never calls it.
                onPositive()
            }
            .show()
    }
}
