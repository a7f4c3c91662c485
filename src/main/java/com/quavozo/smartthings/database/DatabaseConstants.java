/*
 * Defines the local database schema as string constants: the database name and version, the table
 * names, one create statement per table, and the column names used in queries. Each create
 * statement splices in its table-name constant, so renaming one changes the generated SQL. The
 * column constants match the statements only by spelling, which nothing checks at compile time.
 */
package com.quavozo.smartthings.database;

/**
 * Interface fields are implicitly public static final, so any class implementing this interface
 * can use the names unqualified.
 */
public interface DatabaseConstants {

    /**
     * Every create statement uses "if not exists", so running them again against an existing
     * database leaves those tables and their rows as they are and adds no new columns.
     */
    int DATABASE_VERSION = 4;
    String DATABASE_NAME = "smartthings";

    // Table names
    String TABLE_DEVICES = "devices";
    String TABLE_DEVICES_METADATA = "devices_metadata";
    String TABLE_SHARED_DEVICES = "shared_devices";
    String TABLE_EVENT_HISTORY = "event_history";
    String TABLE_USER_NOTIFICATION = "user_notification";
    String TABLE_LOCATIONS = "locations";
    String TABLE_NOTIFY_EVENT = "notify_event";
    String TABLE_TRUSTED_CONTACTS_OTHERS = "contacts_other";
    String TABLE_NATIVE_CONTACTS = "contacts_native";
    String TABLE_TRUSTED_CONTACTS = "trusted_contacts";

    // Create Table Queries
    String CREATE_DEVICE_TABLE = "create table if not exists "+TABLE_DEVICES+"(_id integer primary key AUTOINCREMENT," +
            " device_id text ," +
            " subscription_id text ," +
            " contact_ids text," +
            " "+" text," +
            " location_id text, data1 text ," +
            " data2 text ," +
            "data3 text);";

    /**
     * device_id is UNIQUE, so inserting a second row for the same device fails unless the insert
     * uses a conflict strategy. Every value, dates and counts included, is typed text.
     */
    String CREATE_DEVICES_METADATA_TABLE = "create table if not exists "+TABLE_DEVICES_METADATA +"(_id integer primary key AUTOINCREMENT," +
            " dis_name text ," +
            " b_status text ," +
            " type text," +
            " "+" text," +
            " dev_version text," +
            " device_id text UNIQUE," +
            " signal text," +
            " imsi text," +
            " imei text ," +
            " serial_number text," +
            " p_date text," + // purchase_date
            " install_status text," +
            " alert_notification text," +
            " power_mode text," +
            " d_boot text," + // bootstrapping
            " trusted_count text," + // trusted_count
            " last_seen text," +

            " data1 text ," +
            " data2 text ," +
            "data3 text);";

    /**
     * Mirrors the metadata table without purchase date, power mode, bootstrap and trusted count.
     * It adds rmn and keeps device_id UNIQUE.
     */
    String CREATE_SHARED_DEVICES_TABLE = "create table if not exists "+TABLE_SHARED_DEVICES +"(_id integer primary key AUTOINCREMENT," +
            " dis_name text ," +
            " b_status text ," +
            " type text," +
            " dev_version text," +
            " device_id text UNIQUE," +
            " signal text," +
            " imsi text," +
            " imei text ," +
            " serial_number text," +
            " install_status text," +
            " alert_notification text," +
            " last_seen text," +
            " rmn text," +
            " data1 text ," +
            " data2 text ," +
            "data3 text);";

    /**
     * location_id is UNIQUE. Latitude and longitude are text, so callers parse them before any
     * numeric use.
     */
    String CREATE_LOCATION_TABLE = "create table if not exists "+TABLE_LOCATIONS+"(_id integer primary key AUTOINCREMENT," +
            " location_id text UNIQUE ," +
            " loc_type text ," +
            " loc_address text ," +
            " loc_pic text ," +
            " loc_name text ," +
            " latitude text ," +// latitude
            " longitude text ," +// longitude
            " data1 text ," +
            " data2 text ," +
            " data3 text);";

    /**
     * No column here is UNIQUE, so storing the same notification twice yields two rows with
     * different _id values.
     */
    String CREATE_NOTIFY_EVENT_TABLE = "create table if not exists "+TABLE_NOTIFY_EVENT+"(_id integer primary key AUTOINCREMENT," +
            " thing_key text ," +
            " data text ," +// data
            " type text," + // type
            " time_stamp text," +
            " loc_name text," +
            " loc_address text," +
            " notification_id text ," +
            " name text ," +// name
            " ack_data text ," +// ack_data
            "data1 text ," +
            "data2 text ," +
            "data3 text);";// data3

    /**
     * Uniqueness is on time_stamp rather than device_id, so two events whose timestamp text is
     * identical cannot both be stored, even when they come from different devices.
     */
    String CREATE_EVENT_HISTORY_TABLE = "create table if not exists "+TABLE_EVENT_HISTORY+"(_id integer primary key AUTOINCREMENT," +
            " device_id text ," +
            " time_stamp text UNIQUE ," +
            " e_date text," +
            " sent_to text, alert_type text," +
            " b_status text," +
            " signal text," +
            " delivered text," +
            " failed text," +
            " data1 text ," +
            " data2 text ," +
            "data3 text);";

    String CREATE_USER_NOTIFICATION_TABLE = "create table if not exists "+TABLE_USER_NOTIFICATION+"(_id integer primary key AUTOINCREMENT," +
            " notification_id text UNIQUE," +
            " notification_action text ," +
            " notification_content text, data1 text ," +
            "data2 text ," +
            "data3 text);";

    /**
     * Same columns as trusted_contacts minus acceptance. contact_id is UNIQUE here too.
     */
    String CREATE_TRUSTED_CONTACT_OTHER_TABLE = "create table if not exists "+TABLE_TRUSTED_CONTACTS_OTHERS+"(_id integer primary key AUTOINCREMENT," +
            " contact_id text UNIQUE ," +
            " c_number text ," +
            " c_name text," + // contact_name
            " device_ids text," + // device_ids
            " "+" text," +
            " email text," +
            " thumbnail text," +
            " alert_notification text ," +
            " data1 text ," +
            " data2 text ," +
            "data3 text);";

    /**
     * Keyed by phone number: c_number is UNIQUE, so two native contacts sharing a number cannot
     * both be stored.
     */
    String CREATE_NATIVE_CONTACT_TABLE = "create table if not exists "+TABLE_NATIVE_CONTACTS+"(_id integer primary key AUTOINCREMENT," +
            " c_number text UNIQUE," +
            " c_name text," +
            " thumbnail text," +
            " data1 text ," +
            " data2 text ," +
            "data3 text);";

    String CREATE_TRUSTED_CONTACT_TABLE = "create table if not exists "+TABLE_TRUSTED_CONTACTS+"(_id integer primary key AUTOINCREMENT," +
            " contact_id text UNIQUE ," +
            " c_number text ," +
            " c_name text," + // contact_name
            " device_ids text," + // device_ids
            " "+" text," +
            " email text," +
            " thumbnail text," +
            " acceptance text," +
            " alert_notification text ," +
            " data1 text ," +
            " data2 text ," +
            "data3 text);";

    // Columns In Tables

    String ID = "_id";
    /**
     * This column appears in the devices, metadata, shared-devices and event-history tables alike.
     */
    String DEVICE_ID = "device_id";
    String DISPLAY_NAME = "dis_name";
    String BATTERY_STATUS = "b_status";
    String DEVICE_TYPE = "type";
    String DEVICE_VERSION = "dev_version";
    String SERIAL_NUMBER = "serial_number";
    String IMEI = "imei";
    String IMSI = "imsi";
    String RMN = "rmn";
    String PURCHASE_DATE = "p_date";
    String SIGNAL_STRENGTH = "signal";
    String INSTALLATION_STATUS = "install_status";
    String ALERT_NOTIFY = "alert_notification";
    String TRUSTED_CONTACT_COUNT = "trusted_count";
    String LAST_SEEN = "last_seen";
    /**
     * The data column exists only in notify_event, whereas data1 to data3 appear in every table.
     */
    String DATA = "data";
    String DATA1 = "data1";
    String DATA2 = "data2";
    String DATA3 = "data3";

    // Bootstrap db
    String POWER_MODE = "power_mode";
    /**
     * power_mode and d_boot exist only in devices_metadata.
     */
    String BOOTSTRAP = "d_boot";

    /**
     * subscription_id and contact_ids are columns of the devices table only.
     */
    String SUBSCRIPTION_ID = "subscription_id";
    String CONTACT_IDS = "contact_ids";
    String LOCATION_ID = "location_id";
    /**
     * Singular contact_id key of both trusted-contact tables, distinct from CONTACT_IDS above.
     */
    String CONTACTS_ID = "contact_id";
    String DEVICE_IDS = "device_ids";
    String ACCEPTANCE = "acceptance";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String LOCATION_NAME = "loc_name";
    String LOCATION_TYPE = "loc_type";
    String LOCATION_ADDRESS = "loc_address";
    String LOCATION_PIC = "loc_pic";
    String THINK_KEY = "thing_key";
    /**
     * time_stamp may repeat in notify_event but is UNIQUE in event_history.
     */
    String TIMESTAMP = "time_stamp";
    /**
     * UNIQUE in user_notification but not in notify_event.
     */
    String NOTIFICATION_ID ="notification_id";
    String ALERT_TYPE = "alert_type";
    String EVENT_DATE = "e_date";
    String SENT_TO = "sent_to";
    String FAILED = "failed";
    String DELIVERED = "delivered";

    String NOTIFICATION_ACTION ="notification_action";
    String NOTIFICATION_CONTENT ="notification_content";
    /**
     * UNIQUE only in contacts_native; the trusted-contact tables allow repeated numbers.
     */
    String CONTACT_NUMBER ="c_number";
    String CONTACT_NAME ="c_name";
    String CONTACT_THUMBNAIL ="thumbnail";
    String CONTACT_EMAIL ="email";

    /**
     * ack_data and name exist only in notify_event.
     */
    String ACK_DATA ="ack_data";
    String NAME = "name";

}
