/*
 * Shows a startup screen while the signed-in user's data is loaded from the server in a fixed
 * order, then opens MainActivity. onCreate waits 500 ms and starts a background thread running
 * loadData. loadData starts each loader Runnable on its own thread and joins it before starting
 * the next, so native contacts, user profile, devices, trusted contacts and locations load
 * strictly one after another. Each server loader sends a POST through ServerCommunicationManager,
 * using credentials read from AppSharedPreference, and parses the reply only on status 200 or 202.
 * The location step comes last: on the UI thread it dismisses progressDialog, opens MainActivity,
 * records the landing screen and finishes this activity.
 */
package com.quavozo.smartthings

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.galsavik.nbiotcommons.contacts.LoadNativeContacts
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager
import com.galsavik.nbiotcommons.contacts.trusted.entity.TrustedContactsPojo
import com.galsavik.nbiotcommons.devices.DevicesManager
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.myLocation.LocationManager
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.quavozo.smartthings.database.Database

import org.json.JSONObject

class InitializationActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the loader thread is scheduled, so locationRunnable can always
     * reach it. Because it is lateinit, reading it before onCreate throws.
     */
    internal lateinit var progressDialog: ProgressDialog

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * every hide and show Runnable posted here runs on that thread's queue.
     */
    private val mHideHandler = Handler()
    /**
     * hide posts this after UI_ANIMATION_DELAY, but its body is empty, so that second step has no
     * effect.
     */
    private val mHidePart2Runnable = Runnable {  }
    /**
     * hide cancels any pending post of this Runnable, so a queued show cannot bring the action bar
     * back after a hide.
     */
    private val mShowPart2Runnable = Runnable {
        val actionBar = supportActionBar
        actionBar?.show()
    }
    private val mHideRunnable = Runnable { hide() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initialization)
        progressDialog = ProgressDialog(this, "Initializing, please wait")
        // Loading runs on a new Thread rather than in the delayed Runnable itself, because Android
        // rejects network calls on the main thread.
        val handler = Handler()
        handler.postDelayed(Runnable
        {
            Thread { loadData() }.start()
        }, 500)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Hides the action bar 100 ms after creation finishes, through delayedHide.
        delayedHide(100)
    }

    /**
     * Posts operation getalldevicesfortrustedcontacts with a JSON body of mobile and auth_token.
     * Only a 200 or 202 reply is parsed; any other code is skipped without notice, and loadData
     * moves on.
     */
    private val TrustedContactsRunnable = Runnable {
        val mgr = ServerCommunicationManager(this@InitializationActivity)
        val resp = mgr.xHttpPostRequest(arrayOf("operation"),arrayOf("getalldevicesfortrustedcontacts"), prepareTrustedContactRequest())
        val responseCode = resp.responseCode
        if (responseCode == 200 || responseCode == 202) {
            val tcm = TrustedContactManager()
            tcm.parseTrustedContacts(resp.responseMessage)
        }
        // This sleep keeps loadData blocked in join, so each loader adds at least half a second to
        // startup.
        try {
            Thread.sleep(500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Fetches the profile with getuserdetails and stores it through parseUserdata on status 200 or
     * 202.
     */
    private val UserProfileRunnable = Runnable {
        val mgr = ServerCommunicationManager(this@InitializationActivity)
        val resp = mgr.xHttpPostRequest(arrayOf("operation"),arrayOf("getuserdetails"), prepareGetUserDetailsRequest())
        val responseCode = resp.responseCode
        if (responseCode == 200 || responseCode == 202) {
            parseUserdata(resp.responseMessage)
        }
        try {
            Thread.sleep(500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val DevicesRunnable = Runnable {
        val mgr = ServerCommunicationManager(this@InitializationActivity)
        // Names and values are paired by index, e.g. X-Header-Key gets the stored mobile and
        // X-Message-Type gets "event". There is no body. Missing preferences fall back to "123"
        // and "sessionid" here, unlike the empty-string defaults in the JSON request builders.
        val resp = mgr.xHttpPostRequest(arrayOf("operation", "mobile", "token", "refresh", "X-Retain-Header", "X-Header-Key", "X-Publisher-Name", "X-Message-Type"),
                arrayOf("getalldevices",
                        AppSharedPreference.getInstance(applicationContext).fetchStringPreference("mobile", "123"),
                        AppSharedPreference.getInstance(applicationContext).fetchStringPreference("auth_token", "sessionid"),
                        "true",
                        "true",
                        AppSharedPreference.getInstance(applicationContext).fetchStringPreference("mobile", "123"),
                        "AS",
                        "event"), null)
        val responseCode = resp.responseCode
        if (responseCode == 200 || responseCode == 202) {
            // A parse failure is caught here, so the thread still reaches its sleep and the next
            // loader still runs.
            try{
                val devicesManager = DevicesManager()
                devicesManager.parseAllDevices(resp.responseMessage)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        try {
            Thread.sleep(500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the action bar at once, then schedules mHidePart2Runnable after UI_ANIMATION_DELAY
     * (300 ms).
     */
    private fun hide() {
        val actionBar = supportActionBar
        actionBar?.hide()
        mHideHandler.removeCallbacks(mShowPart2Runnable)
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Removing the pending Runnable first means repeated calls restart the timer, and only the
     * last call's hide fires.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Runs each loader one after another; the location step finally opens the home screen.
    private fun loadData() {
        // The join after each start is what makes the steps sequential. If a join is interrupted,
        // the catch ends loadData and the later steps do not start. Exceptions thrown inside a
        // loader stay on that loader's thread and are not caught here.
        try {
            // Native contacts load first, before any server call.
            var th = Thread(Runnable {
                val contactMgr = LoadNativeContacts.getInstance()
                contactMgr.loadNativeContacts()
            })
            th.start()
            th.join()

            th = Thread(UserProfileRunnable)
            th.start()
            th.join()

            th = Thread(DevicesRunnable)
            th.start()
            th.join()

            th = Thread(TrustedContactsRunnable)
            th.start()
            th.join()

            th = Thread(locationRunnable)
            th.start()
            th.join()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches getlocation and, on 200 or 202, parses the locations first. Both branches then run
     * the same UI steps, so MainActivity opens whether or not the location request succeeded.
     */
    private val locationRunnable = Runnable {
        val mgr = ServerCommunicationManager(this@InitializationActivity)
        val resp = mgr.xHttpPostRequest(arrayOf("operation"),
                arrayOf("getlocation"), prepareFetchLocationRequest())
        val responseCode = resp.responseCode
        if (responseCode == 200 || responseCode == 202) {
            val locmgr = LocationManager()
            locmgr.parseLocations( resp.responseMessage)
            try{
                // startActivity, finish and dismissing the dialog are UI work, so they are handed
                // to the main thread. The surrounding try only covers handing the Runnable over,
                // not errors inside its body.
                runOnUiThread(Runnable {
                progressDialog.dismiss()
                val intent = Intent(this@InitializationActivity, MainActivity::class.java)
                startActivity(intent)
                // The landing preference is written after startActivity and before finish, on the
                // main thread.
                AppSharedPreference.getInstance(this@InitializationActivity.applicationContext).saveStringPreference("KEY_LAND_ON","LAND_ON_HOME")
                finish()
            })}catch (e:Exception){
                e.printStackTrace()
            }
        }else{
            try{
                runOnUiThread(Runnable {
                progressDialog.dismiss()
                val intent = Intent(this@InitializationActivity, MainActivity::class.java)
                startActivity(intent)
                AppSharedPreference.getInstance(this@InitializationActivity.applicationContext).saveStringPreference("KEY_LAND_ON","LAND_ON_HOME")
                finish()
            })}catch (e:Exception){
                e.printStackTrace()
            }
        }
        try {
            Thread.sleep(500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty input is skipped. All four getString reads happen before any save, so if a key
     * is missing, the JSONException is caught and nothing is stored. Example: first_name "A" and
     * last_name "B" store KEY_USER_FULL_NAME as "A B".
     */
    private fun parseUserdata(userData: String?) {
        try {
            userData?.let {
                if(it.length > 0){
                    val json = JSONObject(userData)
                    val emailId = json.getString("email_id")
                    val mobile = json.getString("mobile")
                    val fName =  json.getString("first_name")
                    val lName = json.getString("last_name")

                    AppSharedPreference.getInstance(this.applicationContext).saveStringPreference("KEY_USER_FULL_NAME",
                            fName + " " + lName)
                    AppSharedPreference.getInstance(this.applicationContext).saveStringPreference("KEY_USER_FIRST_NAME", fName)
                    AppSharedPreference.getInstance(this.applicationContext).saveStringPreference("KEY_USER_LAST_NAME", lName)
                    AppSharedPreference.getInstance(this.applicationContext).saveStringPreference("KEY_MOBILE", mobile)
                    AppSharedPreference.getInstance(this.applicationContext).saveStringPreference("KEY_EMAIL", emailId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds {"mobile":…, "auth_token":…} from preferences, using empty strings when they are
     * unset. The result is null only if building the object throws.
     */
    private fun prepareGetUserDetailsRequest(): String? {
        var request: String? = null
        try {
            val jObject = JSONObject()
            jObject.put("mobile", AppSharedPreference.getInstance(this.applicationContext).fetchStringPreference("mobile", ""))
            jObject.put("auth_token", AppSharedPreference.getInstance(this.applicationContext).fetchStringPreference("auth_token", ""))
            request = jObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return request
    }

    /**
     * Sends the same two credentials as the other builders. It is internal rather than private.
     */
    internal fun prepareFetchLocationRequest(): String? {
        var request: String? = null
        try {
            val jObject = JSONObject()
            jObject.put("auth_token", AppSharedPreference.getInstance(this.applicationContext).fetchStringPreference("auth_token", ""))
            jObject.put("mobile", AppSharedPreference.getInstance(this.applicationContext).fetchStringPreference("mobile", ""))

            request = jObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return request
    }

    /**
     * Builds the trusted-contacts request body the same way as prepareGetUserDetailsRequest.
     */
    private fun prepareTrustedContactRequest(): String? {
        var request: String? = null
        try {
            val jObject = JSONObject()
            jObject.put("mobile", AppSharedPreference.getInstance(this.applicationContext).fetchStringPreference("mobile", ""))
            jObject.put("auth_token", AppSharedPreference.getInstance(this.applicationContext).fetchStringPreference("auth_token", ""))
            request = jObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return request
    }

    /**
     * Deserialises with Gson into TrustedContactsPojo and inserts one row per trustee. A null or
     * empty string, or a null or empty trustees list, inserts nothing.
     */
    private fun parseTrustedContacts(json: String?) {
        try {
            val tcm = TrustedContactManager()
            json?.let {
                if(it.length>0) {
                    val trustedContactsPojo = Gson().fromJson<TrustedContactsPojo>(it, TrustedContactsPojo::class.java)
                    trustedContactsPojo?.let {
                        val trustees = it.trustees
                        // One ContentValues is reused for all trustees and cleared at the start of
                        // each loop, so no column carries over from the previous trustee.
                        val cv = ContentValues()
                        if (trustees != null && trustees.size > 0) {
                            val len = trustees.size
                            for (counter in 0 until len) {
                                cv.clear()
                                val trustee = trustees[counter]
                                cv.put("c_name", trustee.contactName)
                                cv.put("c_number", trustee.contactNumber)
                                // contact_id takes the contact number, the same key later passed
                                // to linkTrustedContactToDevice.
                                cv.put("contact_id", trustee.contactNumber)
                                cv.put("alert_notification", trustee.isAppAlertEnabled)
                                val acceptance = trustee.acceptanceStatus
                                // A null or empty acceptanceStatus is stored as "sent"; any other
                                // value is stored as received.
                                acceptance?.let { if(it.length > 0) cv.put("acceptance", acceptance)
                                else cv.put("acceptance", "sent") } ?: cv.put("acceptance", "sent")

                                // Device ids are joined with commas, e.g. ["d1","d2"] becomes
                                // "d1,d2". A null list becomes "".
                                cv.put("device_ids", trustee.deviceIds?.let { TextUtils.join(",", it) } ?: "")

                                val stat = Database.mITDatabase.insertTrustedContact(cv)
                                // Devices are linked only when insertTrustedContact did not return
                                // -1, so each device id in the list is linked once, and only after
                                // a successful insert.
                                if (stat != -1L) {
                                    val devIds = trustee.deviceIds
                                    if (devIds != null && devIds.size > 0) {
                                        val deviceCounterLen = devIds.size
                                        for (iterator in 0 until deviceCounterLen) {
                                            tcm.linkTrustedContactToDevice(trustee.contactNumber, devIds[iterator])
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Delay in milliseconds between the two steps of hide.
         */
        private val UI_ANIMATION_DELAY = 300
    }
}
