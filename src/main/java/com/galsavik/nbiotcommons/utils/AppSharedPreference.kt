/*
 * Reads and writes int, string and boolean values in the app's default SharedPreferences, storing
 * strings as Base64 of their UTF-8 bytes and decoding them on read. Each method fetches the
 * preferences and a fresh editor again instead of reusing earlier ones. Saves use apply, so the
 * new value is visible in memory at once while the disk write happens later. getInstance builds a
 * new object on every call.
 */
package com.galsavik.nbiotcommons.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Base64
import java.io.UnsupportedEncodingException

class AppSharedPreference(var context: Context = CommonUtils.context) {

    private var sharedPref: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    //Used to get Integer type values from SharedPreference.
    fun fetchIntPreference(key: String, defaultValue: Int): Int {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        editor = sharedPref!!.edit()
        return sharedPref!!.getInt(key, defaultValue)
    }

    //Used to save Integer type values in SharedPreference.

    fun saveIntPreference(key: String, value: Int) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        editor = sharedPref!!.edit()
        editor!!.putInt(key, value)
        editor!!.apply()
    }

    //Used to get String type values from SharedPreference.
    fun fetchStringPreference(key: String, defaultValue: String): String? {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        editor = sharedPref!!.edit()
        // A stored value equal to defaultValue, ignoring case, is returned as defaultValue without
        // decoding. A missing key also ends up here, because getString then yields defaultValue:
        // with no entry and a default of Default, the result is Default.
        return if (sharedPref!!.getString(key, defaultValue).equals(
                defaultValue,
                ignoreCase = true
            )
        ) {
            defaultValue
        } else {
            decrypt(sharedPref!!.getString(key, defaultValue))
        }
    }

    //Used to save String type values in SharedPreference.
    fun saveStringPreference(key: String, value: String) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        editor = sharedPref!!.edit()
        // Base64.DEFAULT adds a trailing line break to the encoding, and decode accepts it on
        // read.
        editor!!.putString(key, encrypt(value))
        editor!!.apply()
    }


    //Used to get Boolean type values from SharedPreference.

    fun fetchBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        editor = sharedPref!!.edit()
        return sharedPref!!.getBoolean(key, defaultValue)
    }


    //Used to save Boolean type values in SharedPreference.
    fun saveBooleanPreference(key: String, value: Boolean) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        editor = sharedPref!!.edit()
        editor!!.putBoolean(key, value)
        editor!!.apply()
    }

    //Base64 encoding
    private fun encrypt(input: String?): String? {
        var encryptVar = input
        // Null and empty strings are returned unchanged, so they are stored as given.
        if (encryptVar != null && !encryptVar.equals("", ignoreCase = true)) {
            try {
                val data: ByteArray? = encryptVar.toByteArray(charset("UTF-8"))
                encryptVar = Base64.encodeToString(data, Base64.DEFAULT)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        return encryptVar
    }

    //Base64 decoding
    private fun decrypt(input: String?): String? {
        var decryptVar = input
        if (decryptVar != null && !decryptVar.equals("", ignoreCase = true)) {
            // Only UnsupportedEncodingException is caught, so stored text that is not valid Base64
            // makes decode throw to the caller.
            try {
                val data: ByteArray = Base64.decode(decryptVar, Base64.DEFAULT)
                decryptVar = String(data, charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        return decryptVar
    }

    companion object {
        private lateinit var sharedPreference: AppSharedPreference
        fun getInstance(context: Context =  CommonUtils.context): AppSharedPreference {
            // The cached field is overwritten on every call, so each caller gets its own instance
            // bound to the given context.
            sharedPreference = AppSharedPreference(context)
            return sharedPreference
        }
    }
}
