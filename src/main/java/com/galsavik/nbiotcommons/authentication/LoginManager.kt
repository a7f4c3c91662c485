/*
 * Runs a phone-number login against a server whose address is kept in shared preferences.
 * forgotRegisterNumber and getOTP check their input on the caller's thread, and all three public
 * methods start a new thread that calls xHttpRequest and hands the ASResponse to
 * mListener.onSuccess. xHttpRequest sends a POST whose parameters travel as request headers, saves
 * any auth_token header to preferences, and turns every outcome, exceptions included, into a
 * response code and message. Bad input reaches mListener.onError, but network failures arrive
 * through onSuccess with responseCode -1.
 */
package com.galsavik.nbiotcommons.authentication

import android.content.Context
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ASConstants
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.SecureUrl
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils
import com.galsavik.nbiotcommons.utils.FirebaseDatabaseManager
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException

class LoginManager(private val mListener : AuthenticationListener, private val context: Context) {

    /**
     * Gets a log line at the start of each request, after each response code and on each caught
     * exception in xHttpRequest.
     */
    private val mFirebaseManager : FirebaseDatabaseManager = FirebaseDatabaseManager(context)

    /**
     * Accepts only exactly ten ASCII digits: "9876543210" passes, while "+919876543210" fails the
     * regex and "98765" fails the length check.
     */
    private fun isValid(mbNo: String): Boolean {
        var isValid = false
        try {
            val isMobile = "[0-9]+"
            if (mbNo.matches(isMobile.toRegex()) && mbNo.length == 10) {
                isValid = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isValid
    }

    fun forgotRegisterNumber(deviceNumber: String?) {
        try {
            // A null or empty deviceNumber is rejected synchronously, so onError runs on the
            // caller's thread.
            if(deviceNumber != null &&deviceNumber.isNotEmpty()) {
                // Each call starts its own thread, so two quick calls send two requests and
                // produce two callbacks.
                val mBackgroundThread = Thread(
                    Runnable {
                        val response  = xHttpRequest(
                            arrayOf("operation","imei"),
                            arrayOf("forgotmobilenumber", "${deviceNumber}"), null)
                        // Runs on the worker thread and fires whatever the server returned,
                        // including the responseCode -1 failure case.
                        mListener.onSuccess(deviceNumber, response)
                    })
                mBackgroundThread.start()
            } else {
                mListener.onError("Please enter valid device details")
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun getOTP(number: String?) {
        try {
            // Null or empty input gets "Please enter number", while non-digits or a wrong length
            // get "Please enter valid number".
            if(number != null && number.isNotEmpty()) {
                if(isValid(number)) {
                    val mBackgroundThread = Thread(
                        Runnable {
                                // The androidkey header comes from the KEY_OTP_SIGNATURE
                                // preference, with a fixed fallback when nothing is stored.
                                val response  = xHttpRequest(
                            arrayOf("operation","X-user.MSISDN","androidkey"),
                            arrayOf("getotp", "${number}", AppSharedPreference.getInstance(context).fetchStringPreference( "KEY_OTP_SIGNATURE", "abcdefg")), null)
                        mListener.onSuccess(number, response)
                    })
                    mBackgroundThread.start()
                } else {
                    mListener.onError("Please enter valid number")
                }
            } else {
                mListener.onError("Please enter number")
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other two entry points, this does no validation; a null requestBody sends only
     * the headers.
     */
    fun submitOTP(requestBody: String?) {
        try {
            val mBackgroundThread = Thread(
                Runnable {
                        // X-Header-Key carries the stored "mobile" preference, with a fixed
                        // fallback when it is absent.
                        val response  = xHttpRequest(
                            arrayOf("operation","X-Retain-Header", "X-Header-Key", "X-Publisher-Name","X-Message-Type"),
                            arrayOf("login", "true", AppSharedPreference.getInstance(context).
                                fetchStringPreference("mobile", "123"),"AS", "event" ),
                            requestBody = requestBody)
                    // Passes an empty string where the other entry points pass the number or
                    // device id.
                    mListener.onSuccess("", response)
                })
            mBackgroundThread.start()
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /*** POSTs to the stored AS address with the given headers and optional body */
    private fun xHttpRequest(
        key: Array<String>, value: Array<String?>,
        requestBody: String?
    ): ASResponse {
        // Read on every call, so a changed ASIP preference takes effect on the next request.
        val targetURL = AppSharedPreference.getInstance(context).
        fetchStringPreference("ASIP", CommonUtils.ASIP)
        AppLoger.appLogs(
            LoginManager::class.java.name, "xHttpRequest() called with: key = [" + key.contentToString() +
                    "], hasRequestBody = [" + (requestBody != null) + "] targetURL " + targetURL)
        var conn: HttpURLConnection? =null
        val response = ASResponse()
        mFirebaseManager.saveAsLogs("Keys : "+key.contentToString()+ " Has Request Body: "+(requestBody != null))
        try {
            conn = SecureUrl().SSLCertificate(URL(targetURL), context)

            // key[i] pairs with value[i]. A value array shorter than key throws here, and the
            // generic catch turns that into responseCode -1.
            for (i in key.indices) conn!!.setRequestProperty(key[i], value[i])
            conn!!.connectTimeout = ASConstants.TIME_OUT
            conn.readTimeout = ASConstants.TIME_OUT
            conn.requestMethod = "POST"
            conn.doOutput = true
            // The body is written only when present, even though doOutput is always set.
            if (requestBody != null) {
                val os: Writer = OutputStreamWriter(conn.outputStream)
                os.write(requestBody)
                os.flush()
                os.close()
            }

            // Reading a header makes the request go out, so the token is saved before the status
            // is checked, whatever that status is.
            if (conn.getHeaderField("auth_token") != null) {
                val authtoken = conn.getHeaderField("auth_token")
                AppSharedPreference.getInstance(context).saveStringPreference(
                    "auth_token",
                    authtoken
                )
            }
            response.responseCode = conn.responseCode
            AppLoger.appLogs(
                LoginManager::class.java.name, "xHttpLogin() getResponseCode : " + conn.responseCode)
            response.responseMessage = conn.responseMessage
            // Only codes below 204, such as 200 or 201, read the normal stream. 204 and everything
            // above read errorStream instead.
            if (conn.responseCode < HttpsURLConnection.HTTP_NO_CONTENT) {
                val inputStream: InputStream = conn.inputStream
                val br = BufferedReader(InputStreamReader(inputStream))
                val responseOutput = StringBuffer()
                var output: String?
                while (br.readLine().also { output = it } != null) {
                    responseOutput.append(output)
                    // Success lines are joined with '\r', but error-body lines below are joined
                    // with no separator.
                    responseOutput.append('\r')
                }
                br.close()
                response.responseMessage = responseOutput.toString()
            } else {

                //Read the error body
                try {
                    // Failures while reading the error body are only printed. responseMessage then
                    // keeps the status message set above.
                    val input: InputStream = BufferedInputStream(conn.errorStream)
                    val reader = BufferedReader(InputStreamReader(input))
                    var line: String? = ""
                    val result = StringBuilder()
                    while (reader.readLine().also { line = it } != null) {
                        result.append(line)
                    }
                    input.close()
                    response.responseMessage = result.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            mFirebaseManager.saveAsLogs("Response code : "+response.responseCode)
            AppLoger.appLogs("ServerCommunication", "Response code : " + response.responseCode)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            mFirebaseManager.saveAsLogs("Keys : "+key.contentToString()+ " Exception : "+e.toString())
            AppLoger.appErrorLogs(ServerCommunicationListener::class.java.name, "Exception : $e")
            // A timeout gives a user-facing string resource rather than the exception text.
            response.responseMessage = context.resources.getString(R.string.plz_try_after_some_time)
            response.responseCode = -1
        }catch (e: SSLHandshakeException) {
            e.printStackTrace()
            mFirebaseManager.saveAsLogs("Keys : "+key.contentToString()+ " Exception : "+e.toString())
            AppLoger.appErrorLogs(ServerCommunicationListener::class.java.name, "Exception : $e")
            response.responseMessage = context.resources.getString(R.string.ssl_exception_message)
            response.responseCode = -1
        } catch (e: Exception) {
            e.printStackTrace()
            mFirebaseManager.saveAsLogs("Keys : "+key.contentToString()+ " Exception : "+e.toString())
            AppLoger.appErrorLogs(ServerCommunicationListener::class.java.name, "Exception : $e")
            response.responseMessage = e.toString()
            // Any other exception puts its toString into the message, so callers tell failure only
            // by code -1.
            response.responseCode = -1
        }finally {
            // Runs on both success and failure; conn is still null if the connection itself could
            // not be created.
            conn?.disconnect()
        }

        return response
    }

}
