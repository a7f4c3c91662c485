/*
 * Reads and writes nodes under the JSM branch of the default Firebase Realtime Database. Two
 * Unit-typed getters each start a one-shot asynchronous read whenever they are accessed: one logs
 * and parses the version node, and the other copies the captureLogs flag into shared preferences
 * under KEY_FIREBASE_LOGS_ENABLED. The update methods write fixed values back to those same nodes.
 * saveFeedback appends a timestamped record and reports the outcome through
 * FirebaseChangeListener. Except for saveAsLogs, each public database call catches its failures
 * and logs or prints them instead of rethrowing.
 */
package com.galsavik.nbiotcommons.utils

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.quavozo.smartthings.firebase.AppVersionModel
import com.quavozo.smartthings.firebase.FeedbackModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Class is responsible for manipulate firebase
 * database data
 */
class FirebaseDatabaseManager(private val context: Context) {

    /**
     * saveFeedback reports through onSuccess or onError once its write completes.
     */
    interface FirebaseChangeListener {
        fun onAppVersion(version: Int)
        fun onError(error: String)
        fun onSuccess(message: String)
    }

    /**
     * Delegates to the same-named class from the package of the imported models, built with null
     * instead of this instance's context.
     */
    fun saveAsLogs(asLogs: String?) {
        com.quavozo.smartthings.firebase.FirebaseDatabaseManager(null).saveAsLogs(asLogs)
    }

    /**
     * Reading this property returns Unit at once, and the data arrives later in onDataChange, so
     * every read issues a new query.
     */
    val playStoreAppVersion: Unit
        get() = try {

            // This try only catches errors raised while building and registering the query; errors
            // inside the callbacks happen later and are caught by their own try blocks.
            FirebaseDatabase.getInstance()
                .reference.child("JSM").child("version")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        AppLoger.appErrorLogs(
                            FirebaseDatabaseManager::class.java.name,
                            "onDataChange() " + dataSnapshot.value
                        )
                        try {
                            // A non-map value makes this cast throw, which the catch below logs;
                            // an absent node gives null and skips the if.
                            val hashMap = dataSnapshot.value as HashMap<*, *>?
                            if (hashMap != null && hashMap.size > 0) {
                                val version = hashMap["val"] as String?
                            }
                        } catch (e: Exception) {
                            AppLoger.appErrorLogs(
                                FirebaseDatabaseManager::class.java.name,
                                "onDataChange() called with: dataSnapshot = [$dataSnapshot]"
                            )
                            e.printStackTrace()
                        }
                    }

                    // A cancelled read, for example one refused by database rules, is only logged;
                    // nothing is retried or passed to a listener.
                    override fun onCancelled(databaseError: DatabaseError) {
                        AppLoger.appErrorLogs(
                            FirebaseDatabaseManager::class.java.name,
                            "onCancelled() called with: databaseError = [$databaseError]"
                        )
                    }
                })

        } catch (e: Exception) {
            AppLoger.appErrorLogs(
                FirebaseDatabaseManager::class.java.name,
                "getPlayStoreAppVersion() called Error :$e"
            )
            e.printStackTrace()
        }

    /**
     * Like playStoreAppVersion, each read starts a fresh asynchronous query; its only result is
     * the preference written in onDataChange, so callers must read that preference after the
     * callback completes.
     */
    val captureASLogsStatus: Unit
        get() = try {

            FirebaseDatabase.getInstance()
                .reference.child("JSM").child("captureLogs")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        AppLoger.appErrorLogs(
                            FirebaseDatabaseManager::class.java.name,
                            "onDataChange() " + dataSnapshot.value
                        )
                        try {
                            val hashMap = dataSnapshot.value as HashMap<*, *>?
                            if (hashMap != null && hashMap.size > 0) {
                                // The val child must be a String, matching what
                                // updateCaptureASLogs writes; a Boolean value fails the cast, and
                                // a missing val fails at !!, so both end in the catch and leave
                                // the preference unchanged.
                                val captureLogs = hashMap["val"] as String?
                                AppSharedPreference.getInstance(context)
                                    .saveStringPreference(
                                        "KEY_FIREBASE_LOGS_ENABLED",
                                        captureLogs!!
                                    )
                            }
                        } catch (e: Exception) {
                            AppLoger.appErrorLogs(
                                FirebaseDatabaseManager::class.java.name,
                                "onDataChange() called with: dataSnapshot = [$dataSnapshot]"
                            )
                            e.printStackTrace()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        AppLoger.appErrorLogs(
                            FirebaseDatabaseManager::class.java.name,
                            "onCancelled() called with: databaseError = [$databaseError]"
                        )
                    }
                })

        } catch (e: Exception) {
            AppLoger.appErrorLogs(
                FirebaseDatabaseManager::class.java.name,
                "getPlayStoreAppVersion() called Error :$e"
            )
            e.printStackTrace()
        }

    /**
     * Replaces the whole JSM/version node with the model set to "2"; the empty completion listener
     * means failures go unreported.
     */
    fun updateAppVersion() {
        try {
            val  databaseReference = FirebaseDatabase.getInstance().reference

            val mAppVersion =
                AppVersionModel()
            mAppVersion.setVersion("2")
            databaseReference.child("JSM").child("version").setValue(
                mAppVersion,
                DatabaseReference.CompletionListener { databaseError, databaseReference -> })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets only JSM/captureLogs/val to the string "false" and leaves the other children untouched;
     * a later captureASLogsStatus read then stores "false" in preferences.
     */
    fun updateCaptureASLogs() {
        try {
            val  databaseReference =
                FirebaseDatabase.getInstance().reference
            val mAppVersion =
                AppVersionModel()
            mAppVersion.setVersion("false")
            databaseReference
                .child("JSM")
                .child("captureLogs")
                .child("val")
                .setValue(
                    "false",
                    DatabaseReference.CompletionListener { databaseError, databaseReference -> })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * push() generates a unique child key under JSM/onboarding_03/data, so each call adds a new
     * record instead of overwriting earlier feedback.
     */
    fun saveFeedback(strings: String?, listener: FirebaseChangeListener?) {
        try {

            val  databaseReference = FirebaseDatabase.getInstance().reference
            val  mDatabase = databaseReference.child("JSM").child("onboarding_03").child("data").push()

            // Falls back to "000" when no "mobile" preference is stored.
            var login = AppSharedPreference.getInstance(context).fetchStringPreference(
                "mobile",
                "000"
            )!!
            var dateTime = dateFormat(System.currentTimeMillis())
            // A null strings argument throws at !! before anything is written; the outer catch
            // prints it, and the listener is not called.
            mDatabase.setValue(
                FeedbackModel(login, dateTime, strings!!),
                object : DatabaseReference.CompletionListener {
                    override fun onComplete(
                        databaseError: DatabaseError?,
                        databaseReference: DatabaseReference
                    ) {
                        // One of onSuccess and onError fires for each completed write, chosen by
                        // whether databaseError is null; neither fires when listener is null.
                        if (null == databaseError) {
                            listener?.onSuccess("done_select")
                        }
                        databaseError?.let {
                            listener?.onError("error")
                        }

                    }

                })

        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Unlike DateTimeUtils.dateFormat, this pattern includes seconds, and HH gives 24-hour hours,
     * so 2 pm reads as 14:05:09 followed by the day-period marker.
     */
    private fun dateFormat(dateTimeInMilliSecond: Long): String {
        val historyDate = Calendar.getInstance()
        historyDate.timeInMillis = dateTimeInMilliSecond
        val simpleDateFormat = SimpleDateFormat("EEE MMM d, HH:mm:ss a", Locale.UK)
        return simpleDateFormat.format(historyDate.time)
    }


}
