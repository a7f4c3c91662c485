/*
 * Keeps app-wide settings in a singleton and offers helpers that read them. The helpers filter
 * device and contact lists, format dates with fallback strings, write device rows through
 * `DatabaseInterface`, and build JSON request bodies from the stored mobile number and
 * `auth_token`. `initCommon` must run before any helper that touches `context` or
 * `databaseInterface`; both are `lateinit`, and reading them earlier throws
 * `UninitializedPropertyAccessException`. The send path runs from `updateDeviceAlertNotifyState`
 * through `prepareUpdateDeviceAlertNotifyRequest` to `ServerCommunicationManager`.
 */
package com.galsavik.nbiotcommons.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.format.DateFormat
import android.widget.Toast

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel
import com.galsavik.nbiotcommons.devices.HomeSecureModel
import com.galsavik.nbiotcommons.devices.NBIoTDevice
import com.galsavik.nbiotcommons.home.JioHomeSecure.fragment.FragmentHome
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager

import java.text.SimpleDateFormat

import org.json.JSONArray
import org.json.JSONObject

object CommonUtils {
  /**
   * These hold 0 until `initCommon` sets them; `appName` starts at 1.
   */
  var colorPrimary: Int = 0
  var colorPrimaryDark: Int = 0
  var colorAccent: Int = 0
  lateinit var context: Context
  var launcherIcon: Int = 0
  var appName: Int = 1
  lateinit var databaseInterface: DatabaseInterface
  /**
   * Empty until `initCommon` runs. It is also written to the "ASIP" preference.
   */
  var ASIP: String = ""

  /**
   * Compares the current thread's `Looper` with the main one. A background thread with no `Looper`
   * gets null from `myLooper`, so the result is false.
   */
  fun isOnMainThread(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper()
  }

  fun initCommon(
    colorPrimary: Int,
    colorPrimaryDark: Int,
    colorAccent: Int,
    context: Context,
    asIp: String,
    databaseInterface: DatabaseInterface,
    launcherIcon: Int,
    appName: Int = 1
  ) {
    this.colorPrimary = colorPrimary
    this.colorPrimaryDark = colorPrimaryDark
    this.colorAccent = colorAccent
    this.context = context
    this.databaseInterface = databaseInterface
    AppSharedPreference.getInstance(context).saveStringPreference("ASIP", asIp)
    this.launcherIcon = launcherIcon
    this.appName = appName
    ASIP = asIp
  }

  /**
   * Mutates `masterList` in place and returns the same reference, or null if it was null. `remove`
   * drops only the first equal element for each `subList` entry, so master [A, A, B] minus sub [A]
   * gives [A, B]. A null or empty argument leaves `masterList` unchanged.
   */
  fun removeSubset(
    masterList: ArrayList<NBIoTDevice>?,
    subList: ArrayList<NBIoTDevice>?
  ): ArrayList<NBIoTDevice>? {
    try {
      if (masterList != null && masterList.size > 0 && subList != null && subList.size > 0) {
        for (i in 0 until subList.size) {
          if (masterList.contains(subList[i])) {
            masterList.remove(subList[i])
          }
        }
      }

    } catch (e: Exception) {
      e.printStackTrace()
    }
    return masterList
  }

  /**
   * Builds a new list of the `HomeSecureModel` entries whose `isChecked` is true. Null entries and
   * other `NBIoTDevice` types are skipped, so [checked H1, plain device X, unchecked H2] gives
   * [H1]. An exception returns null.
   */
  fun getCheckedItems(mList: ArrayList<NBIoTDevice?>?): ArrayList<NBIoTDevice>? {
    try {
      if (mList != null && mList.size > 0) {
        val list = ArrayList<NBIoTDevice>(1)
        for (i in 0 until mList.size) {
          if (mList[i] is HomeSecureModel) {
            val model = mList[i] as HomeSecureModel
            if (model.isChecked) {
              mList[i]?.let { list.add(it) }
            }
          }
        }
        return list
      }
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
    // Reached only for null or empty input, which comes back as the argument itself, not a new
    // list.
    return mList as ArrayList<NBIoTDevice>?
  }


  /**
   * Returns the `contactNumber` of each entry flagged `isNewlyAdded`. The result is never null: it
   * is empty for null or empty input, and if an exception occurs it keeps whatever was added
   * before it.
   */
  fun getnewlySelectedContactIds(mList: ArrayList<TrustedContactModel>?) : ArrayList<String> {
    val list = ArrayList<String>()
    try {
      if (mList != null && mList.size > 0) {
        for (i in 0 until mList.size) {
          if (mList[i].isNewlyAdded) {
            list.add(mList[i].contactNumber)
          }
        }
        return list
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return list
  }

  fun getCurrentDateTime(): String {
    return try {
      // Uses a 12-hour clock with an AM/PM marker and a locale-dependent month abbreviation. The
      // fallback string has a different shape, so callers cannot parse both with one pattern.
      DateFormat.format("MMM dd, yyyy hh:mm:ss a", System.currentTimeMillis()).toString();
    } catch (e: Exception) {
      e.printStackTrace()
      "00-00-0000 00:00"
    }
  }

  fun getDate(ourDate: String?): String? {
    try {
      // Expects an eight-digit date, a literal T, then a six-digit time. Null or unparseable input
      // throws inside `try` and falls through to the fallback string. The output of
      // `toLocaleString` follows the device locale.
      val formatter = SimpleDateFormat("yyyyMMdd'T'HHmmss")
      val value = formatter.parse(ourDate)
      return value.toLocaleString()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return "00-00-0000 00:00"
  }

  fun saveDeviceEvent(
      deviceId: String,
      timestamp: String,
      ackData: String,
      notificationId: Int
  ) {
    // The row is handed to `databaseInterface`, so `initCommon` must have run first.
    // `notificationId` is stored as text.
    val values = ContentValues()
    values.put("thing_key", deviceId)
    values.put("time_stamp", timestamp)
    values.put("notification_id", notificationId.toString() + "")
    values.put("ack_data", ackData)
    databaseInterface.onRequestAddDeviceEvent(values)
  }

  fun saveDeviceBatterySignalData(deviceId: String, batteryLevel: String, SignalStrength: String) {
    val values = ContentValues()
    values.put("b_status", batteryLevel)
    values.put("signal", SignalStrength)
    // `deviceId` goes as a separate argument rather than into `values`, so only the battery and
    // signal fields are written.
    databaseInterface.onRequestUpdateDeviceMetaData(values, deviceId)
  }

  // Dials the stored security number, falling back to 100
  fun callPolice(activity: Activity) {
    try {
      val number =
        "tel:" + AppSharedPreference.getInstance(context).fetchStringPreference("SECURITY", "100")
      // `ACTION_CALL` needs the `CALL_PHONE` permission. Without it `startActivity` throws
      // `SecurityException`, which the catch turns into a toast instead of dialling.
      val intent = Intent(Intent.ACTION_CALL)
      intent.data = Uri.parse(number)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Toast.makeText(activity, activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
    }
  }


  fun prepareUpdateDeviceAlertNotifyRequest(
    alertFlag: String,
    deviceIdsArr: JSONArray
  ): String? {
    // A missing mobile number or `auth_token` preference is sent as an empty string, not omitted.
    // Any exception is logged and the method returns null.
    try {
      val obj = JSONObject()
      obj.put("deviceIds", deviceIdsArr)
      obj.put(
        "mobile",
        AppSharedPreference.getInstance(context).fetchStringPreference("mobile", "")
      )
      obj.put(
        "auth_token",
        AppSharedPreference.getInstance(context)
          .fetchStringPreference("auth_token", "")
      )
      obj.put("alert_flag", alertFlag)

      return obj.toString()
    } catch (e: Exception) {
      AppLoger.appErrorLogs(
        FragmentHome::class.java.name,
        "Exception at prepareUpdateDeviceAlertNotifyRequest : $e"
      )
    }

    return null
  }


  fun prepareFCMAcknowledgeRequest(title: String): String? {
    try {
      // Uses the same `auth_token` and mobile preferences as the alert-notify request, with an
      // added "title".
      val obj = JSONObject()
      obj.put(
        "auth_token",
        AppSharedPreference.getInstance(context)
          .fetchStringPreference("auth_token", "")
      )
      obj.put("mobile", AppSharedPreference.getInstance(context).fetchStringPreference("mobile", ""))
      obj.put("title", title)
      return obj.toString()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  fun updateDeviceAlertNotifyState(
    activity: Activity,
    alertFlag: Boolean,
    deviceIdsArr: JSONArray
  ) {
    val manager = ServerCommunicationManager(activity)
    // `"" + alertFlag` yields "true" or "false". The `!!` below throws `NullPointerException` if
    // the builder returned null.
    val request = prepareUpdateDeviceAlertNotifyRequest("" + alertFlag, deviceIdsArr)
    manager.updateDeviceAlertNotifyState(request!!)
  }

}
