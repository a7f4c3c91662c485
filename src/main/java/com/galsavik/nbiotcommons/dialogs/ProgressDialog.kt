package com.galsavik.nbiotcommons.dialogs

import android.app.Activity
import android.os.Handler
import android.os.Looper

/*** Non-cancelable progress dialog, shown as soon as it is created; dismiss() may be called from any thread */
class ProgressDialog(activity: Activity, message: String) {

    private val dialog = android.app.ProgressDialog(activity)

    init {
        dialog.setMessage(message)
        dialog.isIndeterminate = true
        dialog.setCancelable(false)
        dialog.show()
    }

    fun dismiss() {
        // Posted to the main thread so callers on any thread can dismiss; the isShowing check
        // makes repeated calls do nothing.
        Handler(Looper.getMainLooper()).post {
            try {
                if (dialog.isShowing) dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
