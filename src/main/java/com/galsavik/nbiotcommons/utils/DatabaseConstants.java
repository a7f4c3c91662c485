/*
 * Holds string names for database columns and data keys as interface fields, which Java makes
 * implicitly public, static and final. Line comments group them by table or feature: devices,
 * trusted contacts, location, shared devices, events, registration, notifications and user
 * notifications, plus one common name.
 */
package com.galsavik.nbiotcommons.utils;

public interface DatabaseConstants {

    /**
     * Same as the _id column name that Android's CursorAdapter requires in its cursors.
     */
    String ID = "_id";

    // nbiot_devices
    String DEVICE_ID = "device_id";

    String LAST_SEEN = "last_seen";

    /**
     * Generic payload columns numbered by suffix, with no table-specific prefix.
     */
    String DATA = "data";
    String DATA1 = "data1";
    String DATA2 = "data2";
    String DATA3 = "data3";

    String RMN = "rmn";

    String IMSI = "imsi";

    String IMEI = "imei";

    String DISPLAY_NAME = "dis_name";

    String BATTERY_STATUS = "b_status";

    String SIGNAL_STRENGTH = "signal";

    String SERIAL_NUMBER = "serial_number";

    String INSTALLATION_STATUS = "install_status";

    String POWER_MODE = "power_mode";

    String DEVICE_TYPE = "type";

    String DEVICE_VERSION = "dev_version";

    String DEVICE_IDS = "device_ids";

    String ALERT_TYPE = "alert_type";

    String EVENT_DATE = "e_date";

    String LATITUDE = "latitude";

    String LONGITUDE = "longitude";

    String ALERT_NOTIFY = "alert_notification";

    // trusted_contacts
    String CONTACTS_ID = "contact_id";

    String CONTACT_NAME = "c_name";

    String CONTACT_NUMBER = "c_number";

    /**
     * Unlike the other contact names this value has no c_ prefix, so it reads as plain email.
     */
    String CONTACT_EMAIL = "email";

    String CONTACT_THUMBNAIL = "thumbnail";

    String CONTACT_IDS = "contact_ids";

    String TRUSTED_CONTACT_COUNT = "trusted_count";

    // location
    String LOCATION_ID = "location_id";

    String LOCATION_NAME = "loc_name";

    String LOCATION_TYPE = "loc_type";

    String LOCATION_PIC = "loc_pic";

    String LOCATION_ADDRESS = "loc_address";

    // shared devices

    String THINK_KEY = "thing_key";

    String PURCHASE_DATE = "p_date";

    String DELIVERED = "delivered";

    String SENT_TO = "sent_to";

    String ACCEPTANCE = "acceptance";

    // events
    String SUBSCRIPTION_ID = "subscription_id";

    // registration
    String BOOTSTRAP = "d_boot";

    String ACK_DATA = "ack_data";

    // common
    String NAME = "name";

    // notification
    String NOTIFICATION_ACTION = "notification_action";

    String NOTIFICATION_ID = "notification_id";

    String NOTIFICATION_CONTENT = "notification_content";

    //user notification

    String TIMESTAMP = "time_stamp";

    String FAILED = "failed";
}
