package com.galsavik.nbiotcommons.networkUtils

/*** Result of one AS request: HTTP code, body (or error text) and the request's context */
class ASResponse {
    /**
     * Stays 0 until a code is assigned.
     */
    var responseCode: Int = 0
    var responseMessage: String? = null
    /**
     * Null unless the caller sets them.
     */
    var operation: String? = null
    var deviceId: String? = null
}
