/*
 * Sends POST requests for named server operations to one configured address and hands each result
 * to a callback. The public wrappers pick an operation string for the "operation" header and
 * either pass a caller-built JSON body or build one from stored preferences. Each wrapper then
 * starts a new Thread that calls xHttpPostRequest and passes its ASResponse to the listener, so
 * onResponse runs on that background thread, not the caller's. xHttpPostRequest reads the address,
 * logs the request with credential headers and body fields masked, sends it and reads the success
 * or error body. It turns timeouts, TLS handshake failures and other exceptions into a response
 * with code -1.
 */
package com.galsavik.nbiotcommons.networkUtils

import android.content.Context
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils
import com.galsavik.nbiotcommons.utils.FirebaseDatabaseManager
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Arrays
import javax.net.ssl.SSLHandshakeException

class ServerCommunicationManager(private val context: Context) {

    /**
     * Holds the listener from the latest wrapper call. Results are delivered through the parameter
     * each thread captured, so a newer call that replaces this field does not redirect an earlier
     * request's result.
     */
    private var mListener: ServerCommunicationListener? = null
    /**
     * Receives a masked description of each request, and of each response or exception, from
     * xHttpPostRequest via saveAsLogs.
     */
    private val mFirebaseManager = FirebaseDatabaseManager(context)
    /**
     * describeRequest prints the values of these headers as "***". The match is exact and
     * case-sensitive, so a header named "Token" would be printed as is.
     */
    private val maskedHeaders = setOf("token", "mobile", "X-Header-Key")
    /**
     * Matches a JSON member named auth_token, token, fcm_token or mobile whose value is a quoted
     * string, and captures the name in group 1. Non-string values such as "mobile":98 do not match
     * and are left unchanged.
     */
    private val maskedBodyFields = Regex("\"(auth_token|token|fcm_token|mobile)\"\\s*:\\s*\"[^\"]*\"")

    /**
     * Null stays null. "$1" puts the captured name back so only the value is replaced, and the
     * spacing is normalised: {"token" : "abc", "x":1} becomes {"token":"***", "x":1}.
     */
    private fun maskCredentials(text: String?): String? =
            text?.replace(maskedBodyFields, "\"\$1\":\"***\"")

    /**
     * Builds the one-line request description used for both log sinks. Values are paired with keys
     * by position, and a value with no key at its index is printed unmasked. For example, keys
     * [operation, token] with values [getalldevices, abc] print "Values : [getalldevices, ***]".
     */
    private fun describeRequest(key: Array<String>, value: Array<String?>, requestBody: String?): String {
        val shownValues = value.mapIndexed { index, item ->
            if (index < key.size && key[index] in maskedHeaders) "***" else item
        }
        return "Keys : " + Arrays.toString(key) + " Values : " + shownValues.toString() + " Request Body: " + maskCredentials(requestBody)
    }


    /**
     * Fire-and-forget: the ASResponse is dropped. In every wrapper, the surrounding catch covers
     * only creating and starting the Thread; anything thrown inside the lambda happens on the new
     * thread after this method has returned.
     */
    fun acknowledgeTrustedContactAcceptance(requestBody: String?) {
        try {
            Thread {
                xHttpPostRequest(arrayOf("operation"),
                        arrayOf("trustedcontactacceptance"),
                        requestBody)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Sends the same request as the overload above, but overwrites the response's operation and
     * deviceId fields with userAction and notificationId. This lets one listener tell which
     * notification and which choice a result answers.
     */
    fun acknowledgeTrustedContactAcceptance(requestBody: String?, notificationId: String?, userAction: String?, listener: ServerCommunicationListener) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("trustedcontactacceptance"),
                        requestBody)
                response.operation = userAction
                response.deviceId = notificationId
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Sends credentials as headers with no body. mobile, token and X-Header-Key come from
     * preferences read through CommonUtils.context rather than the constructor's context, and
     * default to "123" and "sessionid" when unset. The eight values line up by index with the
     * eight keys, which xHttpPostRequest relies on; a key added without a value fails inside the
     * request and yields code -1.
     */
    fun getAllDevices(refresh: String?, listener: ServerCommunicationListener) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf(
                        "operation",
                        "mobile",
                        "token",
                        "refresh",
                        "X-Retain-Header",
                        "X-Header-Key",
                        "X-Publisher-Name",
                        "X-Message-Type"),
                        arrayOf("getalldevices",
                                AppSharedPreference.getInstance(CommonUtils.context)!!.fetchStringPreference("mobile",
                                        "123"),
                                AppSharedPreference.getInstance(CommonUtils.context)!!.fetchStringPreference("auth_token",
                                        "sessionid"),
                                refresh,
                                "true",
                                AppSharedPreference.getInstance(CommonUtils.context)!!.fetchStringPreference("mobile",
                                        "123"),
                                "AS",
                                "event"),
                        null)
                // Called on the worker thread, so a listener that touches views must switch to the
                // main thread itself.
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteTrustedContactAgainstDevice(listener: ServerCommunicationListener,
                                          requestBody: String?) {

        try {
            mListener = listener
            try {
                Thread {
                    val response = xHttpPostRequest(arrayOf("operation"),
                            arrayOf("deletetrustedcontactfromdevice"),
                            requestBody)
                    listener.onResponse(response)
                }.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateTDeviceLabel(listener: ServerCommunicationListener,
                                          requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("setlabel"),
                        requestBody)
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addTrustedContactAgainstDevices(listener: ServerCommunicationListener,
                                        requestBody: String) {

        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("addtrustedcontacts"),
                        requestBody)
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Uses operation "updatetrustedcontactdevice", which differs from the "updatetrustedcontact"
     * sent by updateTrustedContactAlertNotify below. Swapping them changes which server action
     * runs.
     */
    fun updateTrustedContactAgainstDevices(listener: ServerCommunicationListener,
                                        requestBody: String) {

        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("updatetrustedcontactdevice"),
                        requestBody)
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun removeTrustedContact(listener: ServerCommunicationListener,
                                           requestBody: String) {

        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("deletetrustedcontacts"),
                        requestBody)
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun updateTrustedContactAlertNotify(listener: ServerCommunicationListener,
                                 requestBody: String) {

        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("updatetrustedcontact"),
                        requestBody)
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * The server operation is getalldevicesfortrustedcontacts, and the caller's body is sent
     * unchanged.
     */
    fun getTrustedContacts(listener: ServerCommunicationListener,
                                 requestBody: String) {

        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("getalldevicesfortrustedcontacts"),
                        requestBody)
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the same "setalertflag" operation as setAlertFlag. This overload and its callback-less
     * twin also send a failure to start the thread to AppLoger's error log.
     */
    fun updateDeviceAlertNotifyState(listener: ServerCommunicationListener,
                                     requestBody: String) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("setalertflag"),
                        requestBody)
                listener.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLoger.appErrorLogs(ServerCommunicationManager::class.java.name, "Exception : $e")
        }
    }

    /**
     * Fire-and-forget variant: the server's answer is discarded, including a -1 failure.
     */
    fun updateDeviceAlertNotifyState(requestBody: String) {
        try {
            Thread {
                xHttpPostRequest(arrayOf("operation"),
                        arrayOf("setalertflag"),
                        requestBody)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLoger.appErrorLogs(ServerCommunicationManager::class.java.name, "Exception : $e")
        }
    }

    /**
     * Builds the body on the caller's thread from the stored mobile and auth_token (empty strings
     * if unset) plus deviceId. A null deviceId leaves out device_id, because org.json's put
     * removes a key given null. The caller chooses the operation, and the response is stamped with
     * deviceId and operation so a listener shared by concurrent meter requests can route each
     * result. listener must be non-null: the !! runs on the worker thread, outside this try.
     */
    fun getMeterData(listener: ServerCommunicationListener?, operation: String, deviceId : String?) {
        mListener = listener
        try {
            val jsonObject = JSONObject()
            jsonObject.put("mobile",
                    AppSharedPreference.getInstance(context)!!.fetchStringPreference("mobile", ""))
            jsonObject.put("auth_token",
                    AppSharedPreference.getInstance(context)!!.fetchStringPreference("auth_token", ""))
            jsonObject.put("device_id",
                    deviceId)
            val requestBody = jsonObject.toString()
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf(operation),
                        requestBody)
                response.deviceId = deviceId
                response.operation = operation
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Like the wrappers after it, this takes a nullable listener but dereferences it with !!
     * inside the thread. Passing null therefore throws there after the request completes, not in
     * the caller.
     */
    fun getBootstrapEvent(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("getbootstrapevent"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopBuzzer(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("stopBuzzer"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun getEventHistory(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("gethistory"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fire-and-forget acknowledgement sent under "gotnotification"; nothing reports whether it
     * succeeded.
     */
    fun acknowledgeFCMReceived(requestBody: String?) {
        try {
            Thread {
                xHttpPostRequest(arrayOf("operation"),
                        arrayOf("gotnotification"),
                        requestBody)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logOut(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("logout"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getUserdetails(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("getuserdetails"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the refresh overload, this one sends credentials in a JSON body and sets only the
     * operation header. The body is built inside the thread; if a put fails, the request still
     * goes out with whatever keys were already added.
     */
    fun getAllDevices(listener: ServerCommunicationListener?) {
        mListener = listener
        try {
            Thread {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("auth_token",
                            AppSharedPreference.getInstance(context)!!.fetchStringPreference("auth_token", ""))
                    jsonObject.put("mobile",
                            AppSharedPreference.getInstance(context)!!.fetchStringPreference("mobile", ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("getalldevices"),
                        jsonObject.toString())
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addLocation(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("addlocation"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateLocation(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("updatelocationdetails"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeLocation(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("removelocation"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateDeviceInstallationStatus(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("updateinstallationstatus"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateDevicesLocation(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("updatelocationdevice"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateDeviceConfig(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("configureDevice"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmOverloads
    fun updateFCMToken(fcmToken : String, listener: ServerCommunicationListener? = null) {
        AppLoger.appLogs(ServerCommunicationManager::class.java.name,"updateFCMToken() called with: fcmToken = [" + fcmToken + "]")
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("updatefcm"),
                        prepareFCMUpdateRequest(fcmToken))
                listener?.onResponse(response)
            }.start()
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the body on the caller's thread. If that fails, the body is null and xHttpPostRequest
     * sends none.
     */
    fun fetchLocations(listener: ServerCommunicationListener?) {
        mListener = listener
        try {
            val requestBody = prepareFetchLocationRequest()
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("getlocation"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Blocks the calling thread until the exchange ends or times out; every wrapper here calls it
     * on a new Thread. Failures inside the try come back as responseCode -1 instead of being
     * thrown, but the preference lookup and request logging before it run outside the try. value
     * needs at least as many entries as key; any extra values are logged but not sent.
     */
    fun xHttpPostRequest(key: Array<String>,
                         value: Array<String?>,
                         requestBody: String?): ASResponse {
        // Falls back to CommonUtils.ASIP when no "ASIP" preference is stored. The string is used
        // as the whole URL, so one without a protocol makes URL throw, which the generic catch
        // turns into code -1.
        val asIp = AppSharedPreference.getInstance(context)!!.fetchStringPreference("ASIP", CommonUtils.ASIP)!!
        AppLoger.appLogs("ServerCommunication", "$asIp")
        AppLoger.appLogs("ServerCommunication", describeRequest(key, value, requestBody))
        // Logged before sending, so a request that later throws still has its masked description
        // in Firebase; each catch rebuilds the description for its own entry.
        mFirebaseManager.saveAsLogs(describeRequest(key, value, requestBody))
        var httpsURLConnection: HttpURLConnection? = null
        val asResponse = ASResponse()
        try {
            val url = URL(asIp)
            httpsURLConnection = SecureUrl().SSLCertificate(url, context)
            // Headers pair key[i] with value[i]. They are set before the body stream is opened or
            // the response code is read, because HttpURLConnection rejects request properties once
            // connected.
            for (position in key.indices) {
                httpsURLConnection!!.setRequestProperty(key[position], value[position])
            }
            // The same ASConstants.TIME_OUT bounds both connecting and each read. Exceeding either
            // raises SocketTimeoutException, which is handled below.
            httpsURLConnection!!.connectTimeout = ASConstants.TIME_OUT
            httpsURLConnection.readTimeout = ASConstants.TIME_OUT
            httpsURLConnection.requestMethod = "POST"
            httpsURLConnection.doOutput = true
            // With a null body nothing is written, and the request carries headers only, as in the
            // header-based getAllDevices.
            if (null != requestBody) {
                val writer = OutputStreamWriter(httpsURLConnection.outputStream)
                writer.write(requestBody)
                writer.flush()
                writer.close()
            }
            // Reading responseCode sends the request and waits for the status line.
            // responseMessage first holds the status text, such as "OK", and is replaced below by
            // the body when one is read.
            val responseCode = httpsURLConnection.responseCode
            AppLoger.appLogs(ServerCommunicationListener::class.java.name, "xHttpPostRequest() getResponseCode : " + httpsURLConnection.responseCode)
            asResponse.responseCode = responseCode
            asResponse.responseMessage = httpsURLConnection.responseMessage
            // Codes below 204 (200–203) read the normal stream; 204 and above, including redirects
            // and 4xx/5xx, read the error stream. If the error stream is null or reading it fails,
            // the exception is printed and responseMessage keeps the status text.
            if (httpsURLConnection.responseCode < HttpURLConnection.HTTP_NO_CONTENT) {
                val inputStream = httpsURLConnection.inputStream
                val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                var line = bufferedReader.readLine()
                val stringBuffer = StringBuffer()
                while (null != line) {
                    stringBuffer.append(line)
                    // Each line is followed by '\r', so a one-line body {"a":1} arrives as
                    // {"a":1}\r. JSON parsers skip that trailing whitespace, but exact string
                    // comparisons do not.
                    stringBuffer.append('\r')
                    line = bufferedReader.readLine()
                }
                bufferedReader.close()
                asResponse.responseMessage = stringBuffer.toString()
            } else {
                val errorLine = StringBuffer()
                // Failures while reading the error body are only printed; the response is still returned
                try {
                    val errorStream = BufferedInputStream(httpsURLConnection.errorStream)
                    val errorStreamReader = BufferedReader(InputStreamReader(errorStream))
                    var errorText = errorStreamReader.readLine()
                    while (null != errorText) {
                        // Error-body lines are joined with no separator, unlike the success
                        // branch.
                        errorLine.append(errorText)
                        errorText = errorStreamReader.readLine()
                    }
                    errorStream.close()
                    asResponse.responseMessage = errorLine.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Masks the body before both logs, so string-valued credential fields echoed by the
            // server are replaced with "***".
            AppLoger.appLogs("ServerCommunication", "Response Body : " + maskCredentials(asResponse.responseMessage))
            mFirebaseManager.saveAsLogs("Response code : " + asResponse.responseCode + " Response body : " + maskCredentials(asResponse.responseMessage))
        }
        catch (socketTimeout: SocketTimeoutException) {
            socketTimeout.printStackTrace()
            mFirebaseManager.saveAsLogs(describeRequest(key, value, requestBody) + " Exception : " + socketTimeout.toString())
            AppLoger.appErrorLogs(ServerCommunicationListener::class.java.name, "Exception : $socketTimeout")
            asResponse.responseMessage = context.resources.getString(R.string.plz_try_after_some_time)
            asResponse.responseCode = -1
        }catch (sslHandshakeException: SSLHandshakeException) {
            sslHandshakeException.printStackTrace()
            mFirebaseManager.saveAsLogs(describeRequest(key, value, requestBody) + " Exception : " + sslHandshakeException.toString())
            AppLoger.appErrorLogs(ServerCommunicationListener::class.java.name, "Exception : $sslHandshakeException")
            asResponse.responseMessage = context.resources.getString(R.string.ssl_exception_message)
            asResponse.responseCode = -1
        } catch (exception: Exception) {
            exception.printStackTrace()
            mFirebaseManager.saveAsLogs(describeRequest(key, value, requestBody) + " Exception : " + exception.toString())
            AppLoger.appErrorLogs(ServerCommunicationListener::class.java.name, "Exception : $exception")
            // Here the message is the exception's own toString, such as
            // "java.net.UnknownHostException: ...", not a localized string.
            asResponse.responseMessage = exception.toString()
            asResponse.responseCode = -1
        } finally {
            // Runs on every path, including after a caught exception. The connection is null only
            // if building the URL threw first.
            httpsURLConnection?.disconnect()
        }
        return asResponse
    }

    /**
     * Returns null if building the JSON fails, in which case the request is sent without a body.
     */
    private fun prepareFCMUpdateRequest(fcmId: String): String? {
        var requestBody: String? = null
        try {
            val jsonObject = JSONObject()
            jsonObject.put("auth_token", AppSharedPreference.getInstance(context)!!.fetchStringPreference("auth_token", ""))
            jsonObject.put("mobile", AppSharedPreference.getInstance(context)!!.fetchStringPreference("mobile", ""))
            // fcm_token comes from the stored FCM_ID preference, not from fcmId. updateFCMToken
            // therefore sends the new token only if it was saved under FCM_ID before the call.
            jsonObject.put("fcm_token", AppSharedPreference.getInstance(context)!!.fetchStringPreference("FCM_ID", ""))
            jsonObject.put("device_type", "android")
            requestBody = jsonObject.toString()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return requestBody
    }

    /**
     * Follows the same rules as prepareFCMUpdateRequest: null on error, and empty strings for
     * unset preferences.
     */
    private fun prepareFetchLocationRequest(): String? {
        var requestBody: String? = null
        try {
            val jsonObject = JSONObject()
            jsonObject.put("auth_token",
                    AppSharedPreference.getInstance(context)!!.fetchStringPreference("auth_token", ""))
            jsonObject.put("mobile",
                    AppSharedPreference.getInstance(context)!!.fetchStringPreference("mobile", ""))
            requestBody = jsonObject.toString()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return requestBody
    }
    /**
     * The operation is setalertconfiguration, which differs from the setalertflag used by
     * setAlertFlag.
     */
    fun setAlert(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("setalertconfiguration"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the same "setalertflag" operation as updateDeviceAlertNotifyState, but takes a
     * nullable listener that must still be non-null.
     */
    fun setAlertFlag(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("setalertflag"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLoger.appErrorLogs(ServerCommunicationManager::class.java.name, "Exception : $e")
        }
    }

    fun getElectricityBoard(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("getelectricityboards"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getUsageHistoryDaily(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("usagehistorydaily"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun uninstallDeviceConfig(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("uninstalldevice"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the request fails locally, the listener receives responseCode -1 with an error text in
     * responseMessage instead of a server body.
     */
    fun reportLostDeviceConfig(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("lostdevice"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The server operation is alerthistory, and the caller's body is sent unchanged.
     */
    fun getAllNotifications(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("alerthistory"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun setFrequency(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("messagefrequency"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * As in the setalertflag wrappers, a failure to start the thread also goes to AppLoger's error
     * log.
     */
    fun setDeviceState(listener: ServerCommunicationListener?, requestBody: String?) {
        mListener = listener
        try {
            Thread {
                val response = xHttpPostRequest(arrayOf("operation"),
                        arrayOf("setdevicestate"),
                        requestBody)
                listener!!.onResponse(response)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLoger.appErrorLogs(ServerCommunicationManager::class.java.name, "Exception : $e")
        }
    }
}
