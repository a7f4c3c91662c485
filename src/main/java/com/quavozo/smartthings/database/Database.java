/*
 * Stores the app's devices, locations, contacts, event history and notifications in a local SQLite
 * database, and lets shared code reach them through DatabaseInterface. A single static instance
 * wraps an SQLiteOpenHelper. open() must run before anything else, because it sets the writable
 * handle in mSQLiteDatabase that every table method reads. Most table methods wrap one Android
 * query, insert, update or delete call, print any exception and return a fallback such as null, 0
 * or -1, so callers must check results and close the cursors they receive. Tables with a UNIQUE
 * key get insert methods that fall back to an update when the key already exists. The interface
 * methods at the end forward to these table methods, apart from three that return fixed values.
 */
package com.quavozo.smartthings.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.DatabaseInterface;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.myDevices.adapter.MyDevicesPojo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Database implements DatabaseInterface {
    /**
     * Created when the class is first loaded, so ApplicationBootstrap must already hold a context
     * by then. The constructor is private, so this is the only instance. Its connection stays null
     * until open() runs.
     */
    public static Database mITDatabase = new Database(ApplicationBootstrap.getContext());
    /**
     * Creates and upgrades the schema; kept so open() can ask it for a writable database again
     * after the handle has been closed.
     */
    private MySQLiteOpenHelper mMySQLiteOpenHelper;
    /**
     * Shared handle used by every table method; null before open(), and replaced by open() when it
     * is found closed.
     */
    private SQLiteDatabase mSQLiteDatabase;
    private String TAG = Database.class.getName();

    /**
     * Returns the raw handle, which is null until open() has been called.
     */
    public SQLiteDatabase getmSQLiteDatabase() {
        return mSQLiteDatabase;
    }

    /**
     * Holds the schema for the ten tables. The UNIQUE columns it declares (device_id, location_id,
     * contact_id, c_number, time_stamp, notification_id) are what make the insert-or-update
     * methods below catch SQLiteConstraintException.
     */
    public static class MySQLiteOpenHelper extends SQLiteOpenHelper {
        public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The version argument is ignored. The helper always registers
            // DatabaseConstants.DATABASE_VERSION, so passing another value never triggers
            // onUpgrade.
            super(context, name, factory, DatabaseConstants.DATABASE_VERSION);
        }

        /**
         * Adds nothing beyond the default. The schema declares no foreign keys, so links between
         * tables are kept in step only by methods such as deleteDeviceLocation.
         */
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created. Every statement uses "if not
            // exists", so it never drops or changes an existing table. The devices table keeps
            // per-device links (subscription, comma-joined contact ids, location) apart from
            // devices_metadata, and queries below join the two on device_id.
            db.execSQL("create table if not exists devices(_id integer primary key AUTOINCREMENT, device_id text , subscription_id text , contact_ids text,  text, location_id text, data1 text , data2 text ,data3 text);");
            // device_id is UNIQUE here, so insertSmartSecureDevices detects an already known
            // device through the constraint exception.
            db.execSQL("create table if not exists devices_metadata(_id integer primary key AUTOINCREMENT, dis_name text , b_status text , type text,  text, dev_version text, device_id text UNIQUE, signal text, imsi text, imei text , serial_number text, p_date text, install_status text, alert_notification text, power_mode text, d_boot text, trusted_count text, last_seen text, data1 text , data2 text ,data3 text);");
            db.execSQL("create table if not exists locations(_id integer primary key AUTOINCREMENT, location_id text UNIQUE , loc_type text , loc_address text , loc_pic text , loc_name text , latitude text , longitude text , data1 text , data2 text , data3 text);");
            db.execSQL("create table if not exists trusted_contacts(_id integer primary key AUTOINCREMENT, contact_id text UNIQUE , c_number text , c_name text, device_ids text,  text, email text, thumbnail text, acceptance text, alert_notification text , data1 text , data2 text ,data3 text);");
            // time_stamp is UNIQUE, so a second event with the same timestamp is rejected, even
            // for a different device.
            db.execSQL("create table if not exists event_history(_id integer primary key AUTOINCREMENT, device_id text , time_stamp text UNIQUE , e_date text, sent_to text, alert_type text, b_status text, signal text, delivered text, failed text, data1 text , data2 text ,data3 text);");
            db.execSQL("create table if not exists contacts_other(_id integer primary key AUTOINCREMENT, contact_id text UNIQUE , c_number text , c_name text, device_ids text,  text, email text, thumbnail text, alert_notification text , data1 text , data2 text ,data3 text);");
            // c_number is the UNIQUE key. data1 holds the flag that resetNativeContactUpdate sets
            // and deleteNonUpdatedContacts checks.
            db.execSQL("create table if not exists contacts_native(_id integer primary key AUTOINCREMENT, c_number text UNIQUE, c_name text, thumbnail text, data1 text , data2 text ,data3 text);");
            // notify_event has no UNIQUE column, so duplicate events are all stored, and
            // deleteNotifyEvent may remove several rows that share one time_stamp.
            db.execSQL("create table if not exists notify_event(_id integer primary key AUTOINCREMENT, thing_key text , data text , type text, time_stamp text, loc_name text, loc_address text, notification_id text , name text , ack_data text ,data1 text ,data2 text ,data3 text);");
            db.execSQL("create table if not exists user_notification(_id integer primary key AUTOINCREMENT, notification_id text UNIQUE, notification_action text , notification_content text, data1 text ,data2 text ,data3 text);");
            // Similar to devices_metadata but without columns such as p_date, power_mode and
            // d_boot, and with rmn added, which deleteAllSharedDevices filters on.
            db.execSQL("create table if not exists shared_devices(_id integer primary key AUTOINCREMENT, dis_name text , b_status text , type text, dev_version text, device_id text UNIQUE, signal text, imsi text, imei text , serial_number text, install_status text, alert_notification text, last_seen text, rmn text, data1 text , data2 text ,data3 text);");
        }

        /**
         * Whatever the old and new versions, the upgrade only adds notify_event and
         * user_notification when they are absent. Existing tables keep their columns and rows, and
         * no other schema change is made here.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("create table if not exists notify_event(_id integer primary key AUTOINCREMENT, thing_key text , data text , type text, time_stamp text, loc_name text, loc_address text, notification_id text , name text , ack_data text ,data1 text ,data2 text ,data3 text);");
            db.execSQL("create table if not exists user_notification(_id integer primary key AUTOINCREMENT, notification_id text UNIQUE, notification_action text , notification_content text, data1 text ,data2 text ,data3 text);");
        }
    }

    /**
     * Stores the helper but opens nothing; the connection is left to open().
     */
    private Database(Context context) {
        mMySQLiteOpenHelper = new MySQLiteOpenHelper(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION);
    }

    /**
     * Uses plain insert, which returns -1 rather than throwing when notification_id already
     * exists. 0 is returned only when something else throws, such as a null handle before open().
     */
    public long addUserNotification(ContentValues values) {
        try {
            return mSQLiteDatabase.insert("user_notification", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns every stored notification in table order. The caller owns the cursor and must close
     * it.
     */
    public Cursor getUserNotifications() {
        try {
            return mSQLiteDatabase.query("user_notification", null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches notification_id exactly. null comes back only when the query throws.
     */
    public Cursor getUserNotification(String notification_id) {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query("user_notification", null, "notification_id = ? ", new String[]{notification_id}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the number of rows removed: 0 when none matched or on error.
     */
    public int deleteUserNotification(String notification_id) {
        int rowsAffected = 0;
        try {
            rowsAffected = mSQLiteDatabase.delete("user_notification", "notification_id = ? ", new String[]{notification_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * Has no try block, unlike its neighbours, so any SQLite failure reaches the caller.
     */
    public int deleteUserNotifications() {
        return mSQLiteDatabase.delete("user_notification", null, null);
    }

    /**
     * Inner join of three tables. A device is returned only when it is installed, has a devices
     * row, and that row's location_id names an existing location. install_status is a text column,
     * and its affinity turns the literal 1 into "1". A device whose location_id is still the empty
     * string written by insertIntoDeviceTable is left out.
     */
    public Cursor getDeviceData(String deviceId)
    {
        Cursor cursor=null;
        try {
            String queryString = "Select * from devices_metadata, devices, locations where devices_metadata.install_status = 1 " +
                    "AND devices_metadata.device_id = ? AND devices_metadata.device_id = devices.device_id AND locations.location_id = devices.location_id";
            // String.valueOf turns a null id into the text "null" rather than a null bind, so a
            // null id simply matches nothing.
            cursor = mSQLiteDatabase.rawQuery(queryString, new String[]{String.valueOf(deviceId)});
        }
        catch(Exception e){
            e.printStackTrace();

        }
        return cursor;
    }

    /**
     * Runs the same join and filter as getDeviceData, so results for a given id are identical.
     */
    public Cursor getTrustedContactMappedDeviceDetails(String deviceId)
    {
        Cursor cursor=null;
        try {
            String queryString = "Select * from devices_metadata, devices, locations where devices_metadata.install_status = 1 " +
                    "AND devices_metadata.device_id = ? AND devices_metadata.device_id = devices.device_id AND locations.location_id = devices.location_id";
            cursor = mSQLiteDatabase.rawQuery(queryString, new String[]{String.valueOf(deviceId)});
        }
        catch(Exception e){
            e.printStackTrace();

        }
        return cursor;
    }

    /**
     * Same three-table join without the id filter, giving one row per installed device that has a
     * location. Columns with the same name in several tables, such as _id, device_id or data1,
     * appear more than once in the cursor, and getColumnIndex picks only one of them.
     */
    public Cursor getInstalledDevicesDetails()
    {

        Cursor cursor=null;
        try {
            String queryString = "Select * from devices_metadata, devices, locations where devices_metadata.install_status = 1 " +
                    "AND devices_metadata.device_id = devices.device_id AND locations.location_id = devices.location_id";
            cursor = mSQLiteDatabase.rawQuery(queryString, null);
        }
        catch(Exception e){
            e.printStackTrace();

        }
        return cursor;
    }


    /**
     * Writes the supplied columns to the devices_metadata row with this device_id. Returns the
     * rows changed, 0 when none matched, or -1 on error.
     */
    public int updateDeviceAlert(ContentValues values, String deviceId)
    {
        int numRows = 0;
        try
        {
            numRows = mSQLiteDatabase.update("devices_metadata", values, "device_id = ? ", new String[]{deviceId});

        }
        catch(Exception e)
        {
            e.printStackTrace();
            numRows = -1;
        }
        return numRows;

    }

    /**
     * Sets alert_notification to the string "true" for installed devices only. findDevicesNotifyON
     * matches that exact string, so any other spelling would not be found.
     */
    public int enableAllAlert()
    {
        int numRows = 0;
        try
        {
            ContentValues values = new ContentValues();
            values.put("alert_notification", "true");
            numRows = mSQLiteDatabase.update("devices_metadata", values, "install_status = ? ", new String[]{"1"});

        }
        catch(Exception e)
        {
            e.printStackTrace();
            numRows = -1;
        }
        return numRows;

    }

    /**
     * Writes "false" instead; devices that are not installed keep whatever value they had.
     */
    public int disableAllAlert()
    {
        int numRows = 0;
        try
        {
            ContentValues values = new ContentValues();
            values.put("alert_notification", "false");
            numRows = mSQLiteDatabase.update("devices_metadata", values, "install_status = ? ", new String[]{"1"});

        }
        catch(Exception e)
        {
            e.printStackTrace();
            numRows = -1;
        }
        return numRows;

    }

    /**
     * Pairs each metadata row with its devices row whatever the install status. A device with
     * metadata but no devices row is dropped by the join.
     */
    public Cursor getAllSmartSecureDevices(){
        Cursor cursor=null;
        try {
            String queryString ="SELECT * FROM devices_metadata,devices WHERE devices.device_id = devices_metadata.device_id";
            cursor = mSQLiteDatabase.rawQuery(queryString, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    /**
     * Same join limited to one install status, bound as text. Returns null on error.
     */
    public Cursor getAllDevices(String installStatus)
    {
        Cursor cursor=null;
        try {
            String queryString ="SELECT * FROM devices_metadata,devices WHERE devices.device_id = devices_metadata.device_id AND devices_metadata.install_status = ?";
            cursor = mSQLiteDatabase.rawQuery(queryString, new String[]{String.valueOf(installStatus)});
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    /**
     * Queries devices_metadata alone. selectionArgs must hold exactly one value for the single
     * placeholder.
     */
    public Cursor getAllDevices(String[] selectionArgs)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("devices_metadata", null, "install_status = ? ", selectionArgs, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Inserting the metadata first lets the UNIQUE device_id decide the path. A new device gets
     * its metadata row and then an empty devices row. A known device throws, skips
     * insertIntoDeviceTable and has its metadata overwritten, so no second devices row is created.
     * Errors other than a constraint violation are only printed.
     */
    public void insertSmartSecureDevices(ContentValues values)
    {

        try
        {

            mSQLiteDatabase.insertOrThrow("devices_metadata", null, values);
            insertIntoDeviceTable(values);

        }
        catch(SQLiteConstraintException e)
        {
            // Depends on values carrying device_id. Only the supplied columns change; all other
            // columns keep their stored data.
            String deviceId = values.getAsString("device_id");
            mSQLiteDatabase.update("devices_metadata", values, "device_id = ? ", new String[]{deviceId});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as updateDeviceAlert: any columns of the matching devices_metadata row, and
     * -1 on error.
     */
    public int updateDeviceMetaData(ContentValues values, String deviceId)
    {
        int numRows = 0;
        try
        {
            numRows = mSQLiteDatabase.update("devices_metadata", values, "device_id = ? ", new String[]{deviceId});

        }
        catch(Exception e)
        {
            e.printStackTrace();
            numRows = -1;
        }
        return numRows;
    }

    /**
     * Returns installed devices whose alert_notification is exactly "true".
     */
    public Cursor findDevicesNotifyON()
    {
        Cursor cursor=null;
        try
        {
            cursor = mSQLiteDatabase.query("devices_metadata", null, "install_status = 1 AND alert_notification = ? ", new String[]{"true"}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    /**
     * Applies the caller's columns to every installed device in one statement. Returns the count,
     * or -1 on error.
     */
    public int markAlertNotify(ContentValues values)
    {
        int numRows = 0;
        try
        {
            numRows = mSQLiteDatabase.update("devices_metadata", values, "install_status = ? ", new String[]{"1"});

        }
        catch(Exception e)
        {
            e.printStackTrace();
            numRows = -1;
        }
        return numRows;
    }

    /**
     * Updates the link row in devices, not the metadata. Returns 0 both when nothing matched and
     * on error.
     */
    public int updateDevice(ContentValues values, String deviceId)
    {
        int numRows = 0;
        try
        {
            numRows = mSQLiteDatabase.update("devices", values, "device_id = ? ", new String[]{deviceId});

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return numRows;
    }

    /**
     * Reads only the devices table: subscription, contact ids and location for the id.
     */
    public Cursor getDeviceDetails(String deviceId)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("devices", null, "device_id = ?", new String[]{deviceId}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        return cursor;
    }

    /**
     * Reads only devices_metadata. device_id is unique there, so at most one row comes back.
     */
    public Cursor getDevice(String deviceId)
    {	Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("devices_metadata", null, "device_id = ? ", new String[]{deviceId}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * location_id is unique, so the returned count is 0 or 1.
     */
    public int updateLocation(ContentValues values, String location_id)
    {
        int rowsAffected = 0;
        try
        {
            rowsAffected = mSQLiteDatabase.update("locations", values, "location_id = ? ", new String[]{location_id});

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * Filters on an exact loc_type match.
     */
    public Cursor getAllLocations(String type)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("locations", null, "loc_type = ? ", new String[]{type}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor getAllLocations()
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("locations", null, null, null, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the location_id only when a new row was inserted. If the id already exists, the row
     * is overwritten with the values and null is returned, as on any other error. For example,
     * inserting id "L1" twice returns "L1" the first time and null the second, and the second
     * call's values end up stored.
     */
    public String insertLocation(ContentValues values)
    {
        String locationId = null;
        try
        {
            long rowId = mSQLiteDatabase.insertOrThrow("locations", null, values);
            if( rowId > 0)
                locationId = (String)values.get("location_id");
        }
        catch(SQLiteConstraintException e)
        {
            String existingId = (String)values.get("location_id");
            mSQLiteDatabase.update("locations", values, "location_id = ? ", new String[] {existingId});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return locationId;
    }

    /**
     * Exact match on location_id, so at most one row because the column is unique.
     */
    public Cursor getLocation(String locationId)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("locations", null, "location_id = ?", new String[]{locationId}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the metadata of every device whose devices row points at this location, whatever its
     * install status. IN yields each metadata row at most once, even when several devices rows
     * share the location.
     */
    public Cursor getLocationWithLinkedDevices(String locationId)
    {
        Cursor cursor = null;
        try
        {
            String queryString = "SELECT * FROM devices_metadata where device_id IN (select distinct device_id from devices WHERE location_id  = ?)";
            cursor = mSQLiteDatabase.rawQuery(queryString, new String[]{String.valueOf(locationId)});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Deletes the location and detaches its devices, but only when a row was actually removed. An
     * unknown id leaves devices untouched.
     */
    public void deleteLocation(String locationId)
    {
        try
        {
            // The device clean-up runs after the location row is gone, but it still finds devices
            // by their old location_id.
            int num = mSQLiteDatabase.delete("locations", "location_id = ? ", new String[] {locationId});
            if(num>=1)
            {
                deleteDeviceLocation(locationId);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the location row, leaves devices that point at it unchanged, and returns how
     * many rows were deleted.
     */
    public int deleteLocationOnError(String locationId)
    {
        int returnValue = 0;
        try
        {
            returnValue = mSQLiteDatabase.delete("locations", "location_id = ? ", new String[] {locationId});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * The order here is required. The install-status update finds devices through their
     * location_id, so it must run before location_id is blanked, or its subquery would match
     * nothing. Returns the number of devices rows cleared, or -1 on error.
     */
    private int deleteDeviceLocation(String location_id)
    {
        int returnValue = 0;
        try
        {
            updateDeviceInstalattionState (location_id);
            ContentValues values = new ContentValues();
            // An empty string rather than null matches what insertIntoDeviceTable writes for a
            // device with no location.
            values.put("location_id", "");
            returnValue = mSQLiteDatabase.update("devices", values, "location_id = ? ", new String[] {location_id});
        }
        catch(Exception e)
        {
            e.printStackTrace();
            returnValue = -1;
        }
        return returnValue;
    }

    /**
     * Sets install_status to 0 for every device linked to the location, so those devices drop out
     * of the installed-device joins.
     */
    private void updateDeviceInstalattionState(String location_id)
    {
        String queryString ="UPDATE devices_metadata SET install_status = 0 WHERE device_id IN (SELECT distinct device_id from devices WHERE location_id  = ?)";
        Cursor cursor = null;
        try
        {
            // Moving the cursor runs the UPDATE statement
            cursor = mSQLiteDatabase.rawQuery(queryString, new String[]{String.valueOf(location_id)});
            cursor.moveToFirst();
            // If rawQuery throws, cursor stays null and the catch is reached before any close.
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * First half of a sync pass: every native contact's data1 becomes "0". Rows later rewritten
     * through insertNativeContact with a different data1 survive deleteNonUpdatedContacts. Returns
     * the number of rows reset.
     */
    public int resetNativeContactUpdate()
    {
        int rowsAffected = 0;
        try
        {
            ContentValues values = new ContentValues();
            values.put("data1", "0");
            rowsAffected = mSQLiteDatabase.update("contacts_native", values, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    public int deleteNonUpdatedContacts()
    {
        int rowsAffected = 0;
        try
        {
            // The text column's affinity turns the literal 0 into "0", so this matches exactly the
            // value resetNativeContactUpdate writes. Rows whose data1 is NULL are not deleted.
            rowsAffected = mSQLiteDatabase.delete("contacts_native", "data1 = 0 ", null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * Empties contacts_native without returning a count.
     */
    public void clearNativeContactTable()
    {
        try
        {
            mSQLiteDatabase.delete("contacts_native", null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * c_number is UNIQUE, so a second insert for the same number becomes an update of that row
     * with the new values.
     */
    public void insertNativeContact(ContentValues values)
    {
        try
        {
            mSQLiteDatabase.insertOrThrow("contacts_native", null, values);
        }
        catch(SQLiteConstraintException e)
        {
            String cNumber = (String)values.get("c_number");
            mSQLiteDatabase.update("contacts_native", values, "c_number = ? ", new String[]{cNumber});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * c_name * 1 turns each name into its leading number, or 0 when it does not start with digits.
     * Names therefore sort first by that number and then alphabetically. For example, "Zed", "2
     * Gym" and "10 Office" give 0, 2 and 10 and come back in that order.
     */
    public Cursor getNativeContacts()
    {
        Cursor cursor = null;
        try
        {
            String queryString = "select * from contacts_native ORDER BY c_name * 1, c_name";
            cursor = mSQLiteDatabase.rawQuery(queryString, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Exact match on c_number, unlike the LIKE search used by getNativeName.
     */
    public Cursor getNativeContact(String contactDetail)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("contacts_native", null, "c_number = ? ", new String[]{contactDetail}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns native contacts whose number is absent from trusted_contacts. Under SQL rules, a
     * NULL c_number among the trusted contacts makes NOT IN unknown for every row that does not
     * match, and then no rows come back.
     */
    public Cursor getAllNonTrustedContacts()
    {
        Cursor cursor = null;
        try
        {
            String queryString = "select * from contacts_native WHERE c_number NOT IN(SELECT distinct c_number FROM trusted_contacts)";
            cursor = mSQLiteDatabase.rawQuery(queryString, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    // A number may carry a URN after '@'; it is appended to the result as " at <urn>"
    public String getNativeName(String mobileNo)
    {   String name = "NA";
        // With null or empty input, the result stays "NA". For "5551234@home", the split gives the
        // number "5551234" and the suffix "home". A stored contact named N then yields "N at
        // home", and no match yields "5551234 at home".
        String urn = "";

        if(mobileNo!=null && mobileNo.length()>0){

            if(mobileNo.contains("@")) {
                String[] splittedNumber = mobileNo.split("@");
                mobileNo = splittedNumber[0];
                urn = splittedNumber[1];
            }

            if(mobileNo!=null)
                mobileNo = mobileNo.trim();

            try
            {
                String number = mobileNo;

                // LIKE with % on both sides matches any stored number that contains the input, so
                // "5551234" also finds "+15551234". The limit of "1" keeps only the first match,
                // which for short inputs may be an unrelated contact.
                Cursor cursor = mSQLiteDatabase.query("contacts_native", null, "c_number LIKE ? ", new String[]{"%"+number+"%"}, null, null, null,"1");

                // The branches differ only in the prefix: the stored name when it is not empty,
                // otherwise the trimmed number. " at <suffix>" is added whenever a suffix was
                // split off.
                if(cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
                {
                    name = cursor.getString(cursor.getColumnIndex("c_name"));
                    // Without a stored name the number is used instead
                    if(name!=null && name.length()>0) {

                        if(urn != null && urn.length() > 0) {
                            name = name + " at " +urn;
                        }
                    } else{
                        if(urn != null && urn.length() > 0) {
                            name = mobileNo + " at " +urn;
                        } else {
                            name = mobileNo;
                        }
                    }

                } else {
                    if(urn != null && urn.length() > 0) {
                        name = mobileNo + " at " +urn;
                    } else {
                        name = mobileNo;
                    }
                }
                if(cursor != null)
                    cursor.close();
            }
            catch(Exception e)
            {
                // A failed lookup still yields the number, with the suffix when one was present,
                // so an error still leaves a value the caller can display.
                e.printStackTrace();
                if(urn != null && urn.length()>0){
                    name = mobileNo+" at "+urn;
                }else{
                    name = mobileNo;
                }

            }
            return name;
        }
        return name;
    }

    /**
     * Same LIKE lookup as getNativeName, but '@' is not split off. A match with a name gives "Name
     * [number]", for example "N [5551234]". Any other non-empty input gives the trimmed number,
     * and null or empty input gives "NA".
     */
    public String getNativeNameWithNumber(String mobileNo)
    {
        String name = "NA";
        if(mobileNo != null && mobileNo.length() > 0)
        {
            if(mobileNo != null)
                mobileNo = mobileNo.trim();
            try
            {
                String number = mobileNo;

                Cursor cursor = mSQLiteDatabase.query("contacts_native", null, "c_number LIKE ? ", new String[]{"%"+number+"%"}, null, null, null,"1");

                if(cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
                {
                    String contactName = cursor.getString(cursor.getColumnIndex("c_name"));

                    if(contactName != null && contactName.length()>0) {
                        name = contactName +" [" + mobileNo+"]";
                    }else{
                        name = mobileNo;
                    }
                }
                else{
                    name = mobileNo;
                }
                if(cursor != null)
                    cursor.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                name = mobileNo;
            }
            return name;
        }
        return name;
    }

    /**
     * Looks up by c_number, not contact_id; both onRequestGetTrustedContact and
     * onRequestContactDetails end up here.
     */
    public Cursor getTrustedContact(String contact)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("trusted_contacts", null, "c_number = ? ", new String[]{contact}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Plain insert: a duplicate contact_id is not stored and -1 is returned, the same value kept
     * on any exception.
     */
    public long insertTrustedContactOther(ContentValues contentValues)
    {
        long tempVal = -1;
        try
        {
            tempVal = mSQLiteDatabase.insert("contacts_other", null, contentValues);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return tempVal;
    }

    /**
     * Deletes by contact_id in contacts_other only; trusted_contacts is left as it is.
     */
    public void deleteTrustedContactOther(String contactId)
    {
        try
        {
            mSQLiteDatabase.delete("contacts_other", "contact_id = ? ", new String[]{contactId});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * CONFLICT_REPLACE deletes the row that holds the same contact_id and inserts the new one.
     * Columns missing from contentValues therefore end up NULL, and the row gets a new _id.
     * Returns the new row id, or -1.
     */
    public long insertTrustedContact(ContentValues contentValues)
    {
        long tempVal = -1;
        try
        {
            tempVal = mSQLiteDatabase.insertWithOnConflict("trusted_contacts", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        return tempVal;
    }

    public Cursor getAllOtherTrustedContacts()
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("contacts_other", null, null, null, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        return cursor;
    }

    public Cursor getAllTrustedContacts()
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("trusted_contacts", null, null, null, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * acceptance is compared as text with the caller's value.
     */
    public Cursor getTrustedContacts(String acceptance)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("trusted_contacts", null, "acceptance = ?", new String[]{acceptance}, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Matches contact_id, while getTrustedContact matches c_number, so callers must pass the right
     * key for each.
     */
    public int updateIntoTrustedContact(ContentValues values, String contact)
    {
        int returnVal = 0;
        try
        {
            returnVal = mSQLiteDatabase.update("trusted_contacts", values, "contact_id = ? ", new String[] {contact});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    public int updateIntoOtherTrustedContact(ContentValues values, String contact)
    {
        int returnVal = 0;
        try
        {
            returnVal = mSQLiteDatabase.update("contacts_other", values, "contact_id = ? ", new String[] {contact});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Removes by contact_id. The id can still remain inside a devices.contact_ids list, which this
     * method does not edit.
     */
    public int removeTrustedContact(String contactId)
    {
        int returnVal = 0;
        try
        {
            returnVal = mSQLiteDatabase.delete("trusted_contacts", "contact_id = ? ", new String[] {contactId});

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Projects only contact_ids, the comma-joined list that addOrUpdateTrustedContactId maintains.
     */
    public Cursor getContactIds(String deviceId)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("devices", new String[]{"contact_ids"}, "device_id = ? ", new String[]{deviceId}, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns all link rows from devices, without metadata.
     */
    public Cursor getAllDevices()
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("devices", null, null, null, null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Creates the companion devices row with empty strings in the link columns, so later joins and
     * updates by device_id find it. location_id "" matches no location, so the device stays out of
     * the location joins until a location is set.
     */
    private void insertIntoDeviceTable(ContentValues values)
    {
        try
        {
            ContentValues deviceRow = new ContentValues();
            deviceRow.put("device_id", (String)values.get("device_id"));
            deviceRow.put("subscription_id", "");
            deviceRow.put("contact_ids", "");
            deviceRow.put("location_id", "");
            mSQLiteDatabase.insert("devices", null, deviceRow);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a contact id to a device's comma-separated contact_ids at most once. Stored "c1, c2"
     * becomes "c1,c2" once spaces are stripped, and adding "c3" writes "c1,c2,c3". Adding "c2"
     * instead returns without writing. A device with no devices row is left unchanged.
     */
    public void addOrUpdateTrustedContactId(String contact, String deviceId)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("devices", new String[]{"contact_ids"}, "device_id = ? ", new String[]{deviceId}, null, null, null);

            if(cursor == null)
                return;

            // Every path through the body returns, so this loop runs at most once and acts as an
            // if on the first row.
            while(cursor.moveToFirst())
            {
                ContentValues values = new ContentValues();
                String storedContactIds = cursor.getString(cursor.getColumnIndex("contact_ids"));
                if((storedContactIds != null) && (storedContactIds.trim().length() > 0))
                {
                    // Stripping every space before splitting means stored ids never carry padding
                    // when compared with the new contact.
                    String contactIds = storedContactIds.replace(" ", "").trim();
                    ArrayList arrayList = new ArrayList(Arrays.asList(contactIds.split(",")));
                    if(arrayList.size() > 0)
                    {
                        // contains compares whole ids with equals, so "c1" does not count as
                        // present in a list that holds only "c10".
                        if(!arrayList.contains(contact))
                        {
                            arrayList.add(contact);
                            values.put("contact_ids", TextUtils.join(",", arrayList));
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        arrayList.add(contact);
                        values.put("contact_ids", TextUtils.join(",", arrayList));
                    }
                }
                else
                {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(contact);
                    values.put("contact_ids", TextUtils.join(",", arrayList));
                }
                // A null or blank stored list also reaches this point, with the new id alone.
                mSQLiteDatabase.update("devices", values, "device_id = ? ", new String[]{deviceId});
                return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Private. Like the public joins, it returns null when the query throws.
     */
    private Cursor getAllReadyToInstallDevices()
    {
        Cursor cursor = null;
        try
        {
            String queryString = "SELECT * FROM devices_metadata,devices WHERE devices.device_id = devices_metadata.device_id AND devices_metadata.DEVICE_STATUS = 1";
            cursor = mSQLiteDatabase.rawQuery(queryString, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Builds a flat list for a sectioned device screen. Rows are read in install_status order, and
     * before the first device of each status a header row (row type 0) is added, titled from
     * initialiseHeadType. Device rows have row type 1. For example, statuses 0, 0, 1 give the
     * header "Ready to Install", two devices, the header "Installed" and one device. Returns null
     * when the table is empty or anything throws.
     */
    public ArrayList<MyDevicesPojo> getMyDevices() {

        Cursor cursor;
        try {
            // install_status is text, but single-digit values sort the same as numbers. This keeps
            // each status group together, so one header per group is enough.
            cursor = mSQLiteDatabase.query("devices_metadata", null, null, null, null, null, "install_status ASC");
            if (cursor != null && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {
                int WITHOUT_HEADER = 1;
                int WITH_HEADER = 0;

                // 2 is only an initial capacity; the list grows as rows are added.
                ArrayList aList = new ArrayList(2);
                String headename;
                int installationStatus;

                // A fresh title list is built for each call, because getHeadename blanks entries
                // as it uses them.
                ArrayList<String> deviceHeaderTypes = initialiseHeadType();

                do {
                    // A null or non-numeric status throws NumberFormatException here, and the
                    // outer catch turns it into a null result for the whole list.
                    installationStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("install_status")));
                    headename = getHeadename(deviceHeaderTypes, installationStatus);

                    // A header row is added only before the first device of each status
                    if (headename != null) {
                        MyDevicesPojo device = new MyDevicesPojo();
                        device.setRowType(WITH_HEADER);
                        device.setHeaderTitle(headename);
                        aList.add(device);
                    }
                    MyDevicesPojo device = new MyDevicesPojo();
                    device.setRowType(WITHOUT_HEADER);

                    device.setDisplayName(cursor.getString(cursor.getColumnIndex("dis_name")));
                    device.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
                    device.setIMEI(cursor.getString(cursor.getColumnIndex("imei")));
                    device.setSerialNumber(cursor.getString(cursor.getColumnIndex("serial_number")));
                    device.setPurchaseDate(cursor.getString(cursor.getColumnIndex("p_date")));
                    device.setType(cursor.getString(cursor.getColumnIndex("type")));
                    device.setInstallationStatus(cursor.getString(cursor.getColumnIndex("install_status")));

                    // Location name is not mandatory
                    try {
                        // getColumnIndex gives -1 when the cursor lacks loc_name. The exception
                        // that follows is caught here, so the device row is still added, without a
                        // location name.
                        device.setLocationName(cursor.getString(cursor.getColumnIndex("loc_name")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    aList.add(device);
                } while (cursor.moveToNext());

                return aList;
            } else {
                return null;
                // No data found
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
            // Exception occured
        }
    }

    /**
     * Builds rows the same way as getMyDevices, but for one status, so at most one header appears,
     * at the start of the list. loc_name is not read, and a status outside 0 to 3 gets no header.
     */
    public ArrayList<MyDevicesPojo> getDevices(String installStatus) {

        Cursor cursor;
        try {
            // There is no ORDER BY, but that does not matter here because all rows share one
            // status.
            cursor = mSQLiteDatabase.query("devices_metadata", null, "install_status = ? ", new String[]{installStatus}, null, null, null);
            if (cursor != null && (cursor.moveToFirst()) && (cursor.getCount() > 0)) {

                int WITHOUT_HEADER = 1;
                int WITH_HEADER = 0;

                ArrayList aList = new ArrayList(2);
                String headename;
                int installationStatus;
                ArrayList<String> deviceHeaderTypes = initialiseHeadType();

                do {
                    installationStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("install_status")));
                    headename = getHeadename(deviceHeaderTypes, installationStatus);

                    if (headename != null) {
                        MyDevicesPojo device = new MyDevicesPojo();
                        device.setRowType(WITH_HEADER);
                        device.setHeaderTitle(headename);
                        aList.add(device);
                    }
                    MyDevicesPojo device = new MyDevicesPojo();
                    device.setRowType(WITHOUT_HEADER);
                    device.setDisplayName(cursor.getString(cursor.getColumnIndex("dis_name")));
                    device.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
                    device.setIMEI(cursor.getString(cursor.getColumnIndex("imei")));
                    device.setSerialNumber(cursor.getString(cursor.getColumnIndex("serial_number")));
                    device.setPurchaseDate(cursor.getString(cursor.getColumnIndex("p_date")));
                    device.setType(cursor.getString(cursor.getColumnIndex("type")));
                    device.setInstallationStatus(cursor.getString(cursor.getColumnIndex("install_status")));
                    aList.add(device);
                } while (cursor.moveToNext());

                return aList;
            } else {
                return null;
                // No data found
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
            // Exception occured
        }
    }

    // Returns the header for the given status once, then marks it as used
    private String getHeadename(ArrayList<String> arrayList, int position) {
        String headerName = null;
        try {
            // position is the install status. A negative status, or one past the end of the list,
            // throws IndexOutOfBoundsException, which is caught below, and the row then gets no
            // header. For position 1, the first call returns "Installed" and leaves null in its
            // place, so later calls return null.
            headerName = arrayList.get(position);
            if (headerName != null) {
                // Blanking the entry instead of removing it keeps the other titles at their
                // indices.
                arrayList.set(position, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerName;
    }


    // Header titles indexed by install status
    private ArrayList<String> initialiseHeadType() {
        ArrayList<String> headerTitles = null;
        try {
            // 1 is only a starting size; the four adds grow the list.
            headerTitles = new ArrayList(1);

            // Index n is the title shown for install_status n, so reordering these changes which
            // header each group receives.
            headerTitles.add("Ready to Install");
            headerTitles.add("Installed");
            headerTitles.add("Shared");
            headerTitles.add("Lost");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerTitles;
    }


    /**
     * time_stamp is UNIQUE, so an event whose timestamp is already stored is refused and insert
     * returns -1, the same value kept on exception.
     */
    public long insertEventHistory(ContentValues values)
    {
        long tempValue =-1;
        try
        {
            tempValue = mSQLiteDatabase.insert("event_history", null, values);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return tempValue;
    }

    public Cursor getEventHistory(String deviceId)
    {
        Cursor cursor = null;
        try
        {
            // Newest first, but time_stamp is text, so the order is chronological only when every
            // timestamp has the same width and format.
            cursor = mSQLiteDatabase.query("event_history", null, "device_id = ?", new String[] {deviceId}, null, null, "time_stamp DESC");

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Clears one device's history and returns the number of rows removed.
     */
    public int deleteEventHistory(String deviceId)
    {
        int numRows = 0;
        try
        {
            numRows = mSQLiteDatabase.delete("event_history", "device_id = ? ", new String[] {deviceId});
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return numRows;
    }

    /**
     * Empties the whole history, returning the count, or 0 on error.
     */
    public int clearHistoryTable()
    {
        try
        {
            return mSQLiteDatabase.delete("event_history", null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Insert-or-update on the UNIQUE device_id, like insertSmartSecureDevices but without a
     * companion devices row. Only the constraint exception is caught, so other failures reach the
     * caller.
     */
    public void insertSharedDevices(ContentValues values)
    {
        try
        {
            mSQLiteDatabase.insertOrThrow("shared_devices", null, values);
        }
        catch(SQLiteConstraintException e)
        {
            String device_id = values.getAsString("device_id");
            mSQLiteDatabase.update("shared_devices", values, "device_id = ? ", new String[]{device_id});
            e.printStackTrace();
        }
    }

    public void deleteSharedDevice(String deviceId)
    {
        try
        {
            mSQLiteDatabase.delete("shared_devices", "device_id = ? ", new String[]{deviceId});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void deleteAllSharedDevices(String rmn)
    {
        try
        {
            // Deletes every shared device carrying the given rmn value and leaves the others.
            mSQLiteDatabase.delete("shared_devices", "rmn = ? ", new String[]{rmn});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Cursor getAllSharedDevices()
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("shared_devices", null, null,
                    null,null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor getSharedDevice(String deviceId)
    {
        Cursor cursor = null;
        try
        {
            cursor = mSQLiteDatabase.query("shared_devices", null, "device_id = ?",
                    new String[]{deviceId},null, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    public void updateSharedDevice(ContentValues values, String deviceId)
    {
        try
        {
            // The result of update is discarded, so callers cannot tell whether a row matched.
            mSQLiteDatabase.update("shared_devices", values, "device_id = ?", new String[]{deviceId});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public Cursor getAllNotifyEvent(){

        Cursor cursor = null;
        try
        {
            // Returns all stored events in table order; the caller must close the cursor.
            cursor = mSQLiteDatabase.query("notify_event", null, null,
                    null,null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    public int deleteNotifyEvents(){
        int deletedRows =0;
        try
        {
            deletedRows=mSQLiteDatabase.delete("notify_event", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return deletedRows;
    }

    public int deleteNotifyEvent(String timestamp)
    {
        int returnValue =0;
        try
        {
            // time_stamp is not unique in notify_event, so every event sharing the timestamp is
            // removed, and the count reflects that.
            returnValue=mSQLiteDatabase.delete("notify_event", "time_stamp = ? ", new String[]{timestamp});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns the new row id, -1 when insert fails internally, or 0 when an exception escapes it.
     */
    public long insertNotifyEvent(ContentValues values)
    {
        int rowId =0;
        try
        {
            return mSQLiteDatabase.insert("notify_event", null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rowId;
    }

    public Cursor getNotifyEvent(String thinkKey, String notificationId){
        Cursor cursor = null;
        try
        {
            // Both thing_key and notification_id must match exactly.
            cursor = mSQLiteDatabase.query("notify_event", null, "thing_key = ? AND notification_id = ? ", new String[]{thinkKey,notificationId}, null, null, null);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Deletes the rows from all ten tables, leaving the schema in place, then resets the stored
     * session values in shared preferences. It all runs in one try without a transaction. If one
     * delete throws, the later deletes and the preference resets are skipped, and tables already
     * emptied stay empty.
     */
    public void clearAllTables() {
        AppLoger.appLogs(Database.class.getName(), "ClearAllData() called");
        try {
            mSQLiteDatabase.delete("devices_metadata", null, null);
            mSQLiteDatabase.delete("devices", null, null);
            mSQLiteDatabase.delete("locations", null, null);
            mSQLiteDatabase.delete("trusted_contacts", null, null);
            mSQLiteDatabase.delete("event_history", null, null);
            mSQLiteDatabase.delete("contacts_other", null, null);
            mSQLiteDatabase.delete("contacts_native", null, null);
            mSQLiteDatabase.delete("notify_event", null, null);
            mSQLiteDatabase.delete("user_notification", null, null);
            mSQLiteDatabase.delete("shared_devices", null, null);
            // Remove the user details from the shared preferences
            AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("auth_token", "");
            AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("KEY_USER_FULL_NAME", "Unknown");
            AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("KEY_MOBILE", "Unknown");
            AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("KEY_EMAIL", "Unknown");
            // Remove the profile picture
            AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("USER_IMAGE", "");

            AppLoger.appLogs(Database.class.getName(), "All data has been cleared");
        } catch (Exception e) {
            e.printStackTrace();
            AppLoger.appErrorLogs(Database.class.getName(), "Getting error to clear data from tables :  " + e.toString());
        }
    }

    /**
     * synchronized, so two threads cannot both see a null handle and open twice. Reopens through
     * the helper when the earlier handle was closed; an open handle is reused. The first
     * getWritableDatabase call is also the point where onCreate or onUpgrade runs.
     */
    public synchronized void open() {
        if (mSQLiteDatabase != null) {
            if (!mSQLiteDatabase.isOpen()) {
                mSQLiteDatabase = mMySQLiteOpenHelper.getWritableDatabase();
            }
        } else if (mSQLiteDatabase == null) {
            mSQLiteDatabase = mMySQLiteOpenHelper.getWritableDatabase();
            AppLoger.appLogs(Database.class.getName(), "Database new instance is created");
        }
    }

    /**
     * Builds a path ending in Database/smartthings. It lies under the NBIoTApps folder on external
     * storage when that is mounted, and otherwise under the app-private directory returned by
     * getDir. Only the parent folder is created; the Database folder and the file are not. Nothing
     * is opened here.
     */
    public static String getDatabasePath() {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File dir = new File(Environment.getExternalStorageDirectory() + "/NBIoTApps");
            if(!dir.exists()) {
                dir.mkdir();
            }
            dir = new File(dir, "Database");
            return dir.getAbsolutePath() + "/smartthings";
        }
        // getDir creates the private directory when it is missing, so the exists check that
        // follows normally finds it present.
        File dir = ApplicationBootstrap.getContext().getDir("JHS_DATABASE", Context.MODE_PRIVATE);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        dir = new File(dir, "Database");
        return dir.getAbsolutePath() + "/smartthings";
    }

    // DatabaseInterface: the commons code reaches the tables through these
    @Override public int onRequestUpdateDeviceDetails(ContentValues contentValues, String deviceId) { return updateDevice(contentValues, deviceId); }
    @Override public int onRequestUpdateDeviceMetaData(ContentValues contentValues, String deviceId) { return updateDeviceMetaData(contentValues, deviceId); }
    @Override public void onRequestAddNBIoTDevice(ContentValues contentValues) { insertSmartSecureDevices(contentValues); }
    @Override public void onRequestAddNBIoTSharedDevice(ContentValues contentValues) { insertSharedDevices(contentValues); }
    /**
     * Replaces any existing row with the same contact_id, as insertTrustedContact does.
     */
    @Override public long onRequestAddTrustedContact(ContentValues contentValues) { return insertTrustedContact(contentValues); }
    @Override public int onRequestUpdateTrustedContact(ContentValues contentValues, String id) { return updateIntoTrustedContact(contentValues, id); }
    @Override public Cursor onRequestGetDevice(String deviceId) { return getDevice(deviceId); }
    @Override public Cursor onRequestGetDeviceDetails(String deviceId) { return getDeviceDetails(deviceId); }
    /**
     * Runs the same join as onRequestGetDeviceInstallationDetails, so the id must be a device id.
     */
    @Override public Cursor onRequestGetDeviceDetailsMappedWithTrustedContact(String id) { return getTrustedContactMappedDeviceDetails(id); }
    @Override public Cursor onRequestGetTrustedContacts(String acceptance) { return getTrustedContacts(acceptance); }
    /**
     * The id is matched against c_number, not contact_id.
     */
    @Override public Cursor onRequestGetTrustedContact(String id) { return getTrustedContact(id); }
    @Override public Cursor onRequestGetAllTrustedContacts() { return getAllTrustedContacts(); }
    @Override public Cursor onRequestGetTrustedContactIds(String deviceId) { return getContactIds(deviceId); }
    @Override public Cursor onRequestGetSharedDeviceDetails(String id) { return getSharedDevice(id); }
    @Override public int onRequestRemoveTrustedContact(String id) { return removeTrustedContact(id); }
    @Override public Cursor onRequestGetAllOthersTrustedContacts() { return getAllOtherTrustedContacts(); }
    @Override public Cursor onRequestGetDeviceInstallationDetails(String deviceId) { return getDeviceData(deviceId); }
    @Override public long onRequestAddUserNotification(ContentValues contentValues) { return addUserNotification(contentValues); }
    @Override public int onRequestDeleteUserNotification(String notificationId) { return deleteUserNotification(notificationId); }
    /**
     * Returns null when the location already existed, even though its row was updated.
     */
    @Override public String onRequestInsertLocation(ContentValues contentValues) { return insertLocation(contentValues); }
    @Override public String onRequestNameWithNumber(String number) { return getNativeNameWithNumber(number); }
    @Override public String onRequestGetContactName(String number) { return getNativeName(number); }
    @Override public Cursor onRequestGetNativeContact(String number) { return getNativeContact(number); }
    @Override public void onRequestInsertNativeContact(ContentValues contentValues) { insertNativeContact(contentValues); }
    @Override public int onRequestResetNativeContactsState() { return resetNativeContactUpdate(); }
    @Override public int onRequestDeleteNonUpdatedContacts() { return deleteNonUpdatedContacts(); }
    @Override public Cursor onRequestGetInstalledDevices() { return getInstalledDevicesDetails(); }
    @Override public Cursor onRequestGetUserNotification(String notificationId) { return getUserNotification(notificationId); }
    @Override public Cursor onRequestGetUserNotifications() { return getUserNotifications(); }
    @Override public Cursor onRequestGetAllDevices() { return getAllDevices(); }
    /**
     * The String overload runs the install-status join, while onRequestGetAllDevices() returns
     * bare devices rows.
     */
    @Override public Cursor onRequestGetAllDevices(String installStatus) { return getAllDevices(installStatus); }
    @Override public Cursor onRequestGetAllSharedDevices() { return getAllSharedDevices(); }
    @Override public Cursor onRequestContactDetails(String number) { return getTrustedContact(number); }
    @Override public long onRequestAddTrustedContactToOthers(ContentValues contentValues) { return insertTrustedContactOther(contentValues); }
    @Override public long onRequestAddEventHistory(ContentValues contentValues) { return insertEventHistory(contentValues); }
    @Override public int onRequestClearEventHistory(String deviceId) { return deleteEventHistory(deviceId); }
    @Override public long onRequestAddDeviceEvent(ContentValues contentValues) { return insertNotifyEvent(contentValues); }
    // no notification-history table exists and nothing calls these three
    @Override public int onRequestAddNotificationHistory(ContentValues contentValues) { return 0; }
    @Override public Cursor onRequestGetNotificationHistory() { return null; }
    @Override public int onRequestDeleteNotificationHistory() { return 0; }
    @Override public Cursor onRequestGetAllLocations() { return getAllLocations(); }
    @Override public Cursor onRequestGetLocationDetails(String id) { return getLocation(id); }
    @Override public int onRequestUpdateLocation(ContentValues contentValues, String locId) { return updateLocation(contentValues, locId); }
}
