/*
 * Opens an HTTPS connection that trusts only the one certificate bundled in the app's assets, not
 * the system trust store. SSLCertificate parses that certificate, puts it alone in an in-memory
 * KeyStore, builds a TrustManagerFactory and SSLContext from it, and attaches the socket factory
 * and a host-name check to the connection.
 */
package com.galsavik.nbiotcommons.networkUtils

import android.content.Context

import java.io.InputStream
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory

class SecureUrl{


    fun SSLCertificate(profileUrl: URL, appContext: Context): HttpsURLConnection? {
        var urlConnection: HttpsURLConnection? = null
        try {
            val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
            val caInput: InputStream = appContext.assets.open("sslclient.cer")
            val ca: X509Certificate
            try {
                ca = cf.generateCertificate(caInput) as X509Certificate
                println("ca=" + ca.subjectDN)
            } finally {
                caInput.close()
            }

            // Create a KeyStore containing our trusted CAs
            val keyStoreType: String = KeyStore.getDefaultType()
            val keyStore: KeyStore = KeyStore.getInstance(keyStoreType)
            // Loading with a null stream and password creates an empty store; without this call
            // setCertificateEntry throws because the store is uninitialised.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", ca)

            // Create a TrustManager that trusts the CAs in our KeyStore
            val tmfAlgorithm: String = TrustManagerFactory.getDefaultAlgorithm()
            val tmf: TrustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm)
            tmf.init(keyStore)

            // Create an SSLContext that uses our TrustManager
            val context: SSLContext = SSLContext.getInstance("TLS")
            // Null key managers means no client certificate is offered; a null random source makes
            // the context use the default one.
            context.init(null, tmf.trustManagers, null)
            // This only builds the connection object and does not connect; a non-HTTPS URL fails
            // the cast, lands in the catch and yields null.
            urlConnection = profileUrl.openConnection() as HttpsURLConnection
            urlConnection.sslSocketFactory = context.socketFactory
            urlConnection.hostnameVerifier = object : HostnameVerifier {
                override fun verify(hostname: String? , session: SSLSession?  ): Boolean {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify("iot.galsavik.com" , session)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return urlConnection

    }
}
