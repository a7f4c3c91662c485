/*
 * Runs for the alert-update listener: shows the server's response message as a short toast on the
 * listener's fragment's activity, then redraws that fragment's home list.
 */
package com.galsavik.nbiotcommons.home.JioHomeSecure.fragment

import android.widget.Toast

import com.galsavik.nbiotcommons.networkUtils.ASResponse

internal class FragmentHomeUpdateAlertNotifyListenerOnResponseClosure constructor(
    private val listener: FragmentHomeUpdateAlertNotifyListenerClosure,
    private val response: ASResponse
) : Runnable {
    override fun run() {
        Toast.makeText(
            listener.fragment.activity,
            response.responseMessage,
            Toast.LENGTH_SHORT
        ).show()
        listener.fragment.showHomeScreen()
    }
}
