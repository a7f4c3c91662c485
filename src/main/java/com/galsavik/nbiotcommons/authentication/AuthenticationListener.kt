/*
 * Reports an authentication outcome: the number with its server response, or an error message.
 */
package com.galsavik.nbiotcommons.authentication

import com.galsavik.nbiotcommons.networkUtils.ASResponse

interface AuthenticationListener {
    fun onSuccess(number: String, response: ASResponse)
    fun onError(errorMessage: String)
}
