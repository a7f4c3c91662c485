/*
 * Holds the compile-time constants shared across the module: single-letter event codes, integer
 * type and request codes, notification channel names and ids, device type names, short field keys,
 * installation status codes, and the key strings for actions, preferences and extras. Everything
 * is a `const val` on one object, so there is no state and no call order. Because Kotlin inlines
 * `const` values into the code that reads them, a changed value reaches other modules only after
 * they are rebuilt.
 */
package com.galsavik.nbiotcommons.utils

object CommonConstants {
  const val FONT_FILE_NAME : String = "icomoon.ttf"
  const val ALERT_NOTIFY: String = "alert_notification"

  /**
   * Compare these codes as whole strings: `EVENT_BATTERY_LOW` ("BL") starts with the same letter
   * as `EVENT_BOOTSTRAP` ("B"), so a check on the first character alone would treat a low-battery
   * event as a bootstrap.
   */
  const val EVENT_BOOTSTRAP: String = "B"
  const val EVENT_CLOSE: String = "C"
  const val EVENT_OPEN: String = "O"
  const val EVENT_REBOOT: String = "R"
  const val EVENT_BATTERY_LOW: String = "BL"

  const val DEVICE_VERSION: String = "dev_version"

  const val HOME_SECURE: Int = 1
  const val SHOP_SECURE: Int = 2

  /**
   * The six values are distinct but not consecutive (0, 1, 3, 4, 5, 6, with 2 unused here). The
   * `ADVERTISE_` codes below start at 11, so the two sets never overlap.
   */
  const val TYPE_USER_NOTIFICATION = 5
  const val TYPE_SHARED = 4
  const val TYPE_INSTALLED_OWN = 3
  const val TYPE_FEATURE_ADVERTISE = 6
  const val TYPE_HEADER = 0
  const val TYPE_ITEM = 1

  const val ADVERTISE_NO_DEVICE_OWN = 11
  const val ADVERTISE_DEVICE_READY_TO_INSTALL = 12
  const val ADVERTISE_ADD_LOCATION = 13
  const val ADVERTISE_ADD_TRUSTED_CONTACT = 14

  const val LAND_ON_LOGIN: String = "LAND_ON_LOGIN"
  const val LAND_ON_HOME: String = "LAND_ON_HOME"
  const val LAND_ON_OTP: String = "LAND_ON_OTP"

  /**
   * Each channel has a display name and a separate id that differs from it in spacing or case.
   * With Android's `NotificationChannel` the id is the identity, so changing an `_ID` value
   * creates another channel rather than renaming the old one.
   */
  const val CHANNEL_FOREGROUND_SERVICE: String = "Foreground Service"
  const val CHANNEL_FOREGROUND_SERVICE_ID: String = "Foreground_Service"
  const val CHANNEL_APPLICATION_ALERTS: String = "Application Alerts"
  const val CHANNEL_APPLICATION_ALERTS_ID: String = "Application_alerts"
  const val CHANNEL_DEVICES_ALERT: String = "Sensor Devices"
  const val CHANNEL_DEVICES_ALERT_ID = "sensor_devices"

  /**
   * Matching is exact and case-sensitive, and casing is mixed: `MOTION_SENSOR` is "MotionSensor",
   * while the others are upper case with no separators.
   */
  const val BUZZER = "BUZZER"
  const val MOTION_SENSOR = "MotionSensor"
  const val DOOR_SENSOR = "DOORSENSOR"
  const val SMART_PLUG = "SMARTPLUG"
  const val MEDICAL = "MEDICAL"
  const val SECURITY = "SECURITY"
  const val GAS_SENSOR = "GASSENSOR"
  const val LPG_SENSOR = "LPGSENSOR"
  const val PANIC_BUTTON = "PANICBUTTON"
  const val FIRE = "FIRE"
  const val SMART_METER = "SMARTMETER"
  const val ENTERPRISE_LOAD_SWITCH = "ENTERPRISELOADSWITCH"
  const val RESIDENTIAL_LOAD_SWITCH = "RESIDENTIALLOADSWITCH"
  const val SHOP_SHUTTER = "SHOPSHUTTER"
  const val FIRE_SENSOR = "FIRESENSOR"

  /**
   * `CommonUtils.saveDeviceBatterySignalData` writes the literals "b_status" and "signal", which
   * equal `BATTERY_STATUS` and `SIGNAL_STRENGTH` here. Changing either value here does not change
   * those writes.
   */
  const val DISPLAY_NAME = "dis_name"
  const val LAST_SEEN = "last_seen"
  const val DEVICE_ID = "device_id"
  const val DEVICE_TYPE = "type"
  const val LOCATION_NAME = "loc_name"
  const val LOCATION_ADDRESS = "loc_address"
  const val NAME = "name"
  const val INSTALLATION_STATUS = "install_status"
  const val PURCHASE_DATE = "p_date"
  const val BATTERY_STATUS = "b_status"
  /**
   * Single-letter values meant for the `BATTERY_STATUS` field.
   */
  const val BATTERY_HIGH = "H"
  const val BATTERY_MEDIUM = "M"
  const val BATTERY_LOW = "L"
  const val REGISTER_MOBILE_NUMBER = "rmn"
  const val IS_FROM = "isfrom"
  const val TITLE = "TITLE"
  const val DEVICE_OWNERSHIP = "DEVICE_OWNERSHIP"
  const val SERIAL_NUMBER = "serial_number"
  const val CONTACT_DETAILS = "CONTACT_DETAILS"
  const val IMSI = "imsi"
  const val IMEI = "imei"
  const val BOOTSTRAP = "d_boot"
  const val SIGNAL_STRENGTH = "signal"
  const val POWER_MODE = "power_mode"

  const val DEVICE_OWN = "DEVICE_OWN"
  const val DEVICE_SHARED = "DEVICE_SHARED"
  /**
   * These status codes are strings, not Ints, so "1" never equals the integer 1. Each of the five
   * values is distinct.
   */
  const val INSTALLED = "1"
  const val READY_TO_INSTALL = "0"
  const val ALL_DEVICES = "121"
  const val LOST = "3"
  const val SHARED = "2"

  const val USER_IMAGE = "USER_IMAGE"
  const val LOCATION_DETAILS = "LOCATION_DETAILS"
  const val NON_TRUSTED_CONTACTS_LIST = "NON_TRUSTED_CONTACTS_LIST"
  const val TRUSTED_CONTACT_COUNT = "trusted_count"
  const val ACTION_INSTALL = "ACTION_INSTALL"
  const val ACTION_CONFIGURE = "ACTION_CONFIGURE"
  const val ACTION_CATALOGUE = "ACTION_CATALOGUE"
  const val ACTION_UPDATE_DATA = "ACTION_UPDATE_DATA"
  /**
   * Unlike the other `ACTION_` values, which equal their own names, this one is a dotted string.
   */
  const val ACTION_NEW_ALERT_RECEIVED = "com.quavozo.iot.alert.received"
  const val ACTION_SELECT_DEVICE = "ACTION_SELECT_DEVICE"
  const val ACTION_SELECT_LOCATION = "ACTION_SELECT_LOCATION"
  const val ACTION_MULTI_CONTACT_SELECTION = "ACTION_MULTI_CONTACT_SELECTION"
  const val ACTION_MULTI_DEVICE_SELECTION = "ACTION_MULTI_DEVICE_SELECTION"
  const val ACTION_STOP_ALARM = "action_stop_alarm"

  const val ADD_NEW_LOCATION = "ADD_NEW_LOCATION"
  const val ADD_NEW_LOCATION_INSTALLATION_FLOW = "ADD_NEW_LOCATION_INSTALLATION_FLOW"
  const val ADD_NEW_TRUSTED_CONTACT = "ADD_NEW_TRUSTED_CONTACT"

  /**
   * Plain numbers with no checks attached here. The three request codes (1000, 1212, 1001) are
   * distinct from each other.
   */
  const val MAX_TRUSTED_CONTACT_COUNT: Int = 5
  const val LOCATION_REQUEST: Int = 1000
  const val FETCH_LOCATION_REQUEST_CODE: Int = 1212
  const val GPS_REQUEST: Int = 1001
  const val OPERATION: String = "OPERATION"
  const val KEY_OPERATION: String = "KEY_OPERATION"
  const val TITLE_MESSAGE: String = "TITLE_MESSAGE"
  const val APP_POP_UP_NOTIFICATION: String = "APP_POP_UP_NOTIFICATION"

  const val SELECT_MULTIPLE_CONTACTS: String = "SELECT_MULTIPLE_CONTACTS"

  /**
   * Being `const`, any branch on this flag is fixed when the code is compiled.
   * `KEY_FIREBASE_LOGS_ENABLED` below is only a key string and does not read or change it.
   */
  const val isFirebaseLogsEnable = false

  /**
   * These are strings, and they equal what `Boolean.toString` gives.
   * `CommonUtils.updateDeviceAlertNotifyState` builds its flag as `"" + alertFlag`, which yields
   * exactly "true" or "false", matching these values.
   */
  const val ALERT_NOTIFY_ON = "true"
  const val ALERT_NOTIFY_OFF = "false"
  const val KEY_ALERT_NOTIFY = "KEY_ALERT_NOTIFY"

  const val KEY_IS_ALERT_TONE_SELECTED = "KEY_IS_ALERT_TONE_SELECTED"

  const val KEY_FIREBASE_LOGS_ENABLED = "KEY_FIREBASE_LOGS_ENABLED"
  const val KEY_SELECTED_TONE_NAME = "KEY_SELECTED_TONE_NAME"
  const val KEY_SELECTED_ALERT_TONE = "KEY_SELECTED_ALERT_TONE"
  const val KEY_VIBRATE = "KEY_VIBRATE"

  const val KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE"
  const val KEY_DEVICE_ID = "KEY_DEVICE_ID"
  const val KEY_LOCATION_ID = "KEY_LOCATION_ID"

  const val KEY_NOTIFICATION_PLUG_ON_OFF = "KEY_NOTIFICATION_PLUG_ON_OFF"

  const val NOTIFICATION_ACTION_LOCATE = "NOTIFICATION_ACTION_LOCATE"
  const val NOTIFICATION_ACTION_CALL_POLICE = "NOTIFICATION_ACTION_CALL_POLICE"
  /**
   * This value lacks the `NOTIFICATION_` prefix that its neighbours carry, and
   * `KEY_NOTIFICATION_ID`'s value lacks `KEY_`. Match on the values, not the constant names.
   */
  const val NOTIFICATION_ACTION_ACCEPT_TRUSTED_CONTACT = "ACTION_ACCEPT_TRUSTED_CONTACT"
  const val NOTIFICATION_ACTION_REJECT_TRUSTED_CONTACT = "NOTIFICATION_ACTION_REJECT_TRUSTED_CONTACT"
  const val NOTIFICATION_ACTION_TURN_OFF_ALERT = "NOTIFICATION_ACTION_TURN_OFF_ALERT"
  const val KEY_NOTIFICATION_ID = "NOTIFICATION_ID"

  const val KEY_OTP_SIGNATURE = "KEY_OTP_SIGNATURE"

  // Action keys
  const val KEY_ACTION_UPDATE_DATA = "KEY_ACTION_UPDATE_DATA"
  const val KEY_ACTION_SHARED_DEVICE_DATA_UPDATE = "KEY_ACTION_SHARED_DEVICE_DATA_UPDATE"
  const val KEY_ACTION_DEVICE_TABLE_UPDATE = "KEY_ACTION_DEVICE_TABLE_UPDATE"
  const val KEY_ACTION_LOCATIONS_TABLE_UPDATE = "KEY_ACTION_LOCATIONS_TABLE_UPDATE"
  const val KEY_ACTION_HISTORY_TABLE_UPDATE = "KEY_ACTION_HISTORY_TABLE_UPDATE"
  const val KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE = "KEY_ACTION_TRUSTED_CONTACTS_TABLE_UPDATE"
  const val KEY_ACTION_UPDATE_LOCATION_DETAILS= "KEY_ACTION_UPDATE_LOCATION_DETAILS"

  const val KEY_ACTION_UPDATE_DATA_DISARAM = "KEY_ACTION_UPDATE_DATA_DISARAM"
  /**
   * A camelCase value among mostly upper-case keys. Like `KEY_ACCEPTED`, `KEY_REJECTED` and
   * `KEY_LAST_SELECTED_LOCATION_TYPE`, its value is not its constant name.
   */
  const val KEY_TRUSTED_CONTACT_NUMBERS = "trustedContactNumbers"
  const val KEY_ACTION_LOGOUT_APP = "KEY_ACTION_LOGOUT_APP"
  const val KEY_NOTIFICATION_COUNT_UPDATE = "KEY_NOTIFICATION_COUNT_UPDATE"

  const val KEY_LAND_ON = "KEY_LAND_ON"

  const val KEY_ACCEPTED = "accepted"
  const val KEY_REJECTED = "rejected"
  const val KEY_LAST_SELECTED_LOCATION_TYPE = "selected_location_type"

  const val KEY_USER_FIRST_NAME = "KEY_USER_FIRST_NAME"
  const val KEY_USER_LAST_NAME = "KEY_USER_LAST_NAME"
  const val KEY_USER_FULL_NAME = "KEY_USER_FULL_NAME"
  const val KEY_EMAIL = "KEY_EMAIL"
  const val KEY_MOBILE = "KEY_MOBILE"

  /**
   * A compile-time `true`, so any code branching on it always takes the debuggable path until this
   * is changed and rebuilt.
   */
  const val DEBUGGABLE_APK = true
}
