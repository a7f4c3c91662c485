/*
 * Builds the ordered list of cards for the home screen by running a fixed series of
 * DatabaseInterface queries, each with its own cursor closed in a finally block. Prompt cards come
 * first: one when no devices are stored, one counting devices returned for "0", one when no
 * location exists and one when no trusted contact exists. Then come at most one user notification
 * card, one card per installed device, and a "shared with me" header followed by one card per
 * shared device. An exception inside each try block is printed and the next section still runs. It
 * reads the static CommonUtils.databaseInterface and CommonUtils.context, which must be set before
 * use.
 */
package com.galsavik.nbiotcommons.home;

import android.database.Cursor;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.galsavik.nbiotcommons.utils.DatabaseInterface;

import java.util.ArrayList;

public class HomeScreenDataManager {

    /**
     * Copied from the static CommonUtils.databaseInterface at construction, so a later
     * reassignment of that field does not reach this instance.
     */
    private DatabaseInterface mDatabaseInterface;

    public HomeScreenDataManager(){
        mDatabaseInterface = CommonUtils.databaseInterface;
    }

    public ArrayList<NBIoTDevice> getHomeScreenData(){

        // Capacity 2 is only an initial hint; the list grows as each section adds cards.
        ArrayList<NBIoTDevice> mHomeDataArrayList = new ArrayList<>(2);
        Cursor deviceCursor = null;
        Cursor locationCursor = null;
        Cursor contactCursor = null;
        Cursor notificationCursor = null;
        Cursor installedDevicesCursor = null;
        Cursor sharedDevicesCursor = null;

        /*get all devices*/
        try{
            deviceCursor = mDatabaseInterface.onRequestGetAllDevices();

            // Adds the no-device prompt when the query returns null or no rows; with rows present,
            // only a log line is written.
            if(deviceCursor== null || !deviceCursor.moveToFirst() || deviceCursor.getCount() == 0){
                mHomeDataArrayList.add(new HomeSecureModel(CommonConstants.TYPE_FEATURE_ADVERTISE, CommonConstants.ADVERTISE_NO_DEVICE_OWN, "No device own", ""));
            }else{
                AppLoger.appErrorLogs(HomeScreenDataManager.class.getCanonicalName(), "getHomeScreenData() No devices found in ready to install state");
            }


        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(deviceCursor!=null){
                deviceCursor.close();
            }
        }

        try {
            /*add new devices to add in location UI*/
            deviceCursor = mDatabaseInterface.onRequestGetAllDevices("0");
            // Adds one card whose title starts with the row count. For example, 3 rows give "3 "
            // followed by label_new_device_found, with label_ready_to_install as the second text.
            if(deviceCursor!= null && deviceCursor.moveToFirst() && deviceCursor.getCount() > 0){

                mHomeDataArrayList.add(new HomeSecureModel(CommonConstants.TYPE_FEATURE_ADVERTISE, CommonConstants.ADVERTISE_DEVICE_READY_TO_INSTALL, deviceCursor.getCount() +" " + CommonUtils.context.getResources().getString(R.string.label_new_device_found),
                        CommonUtils.context.getResources().getString(R.string.label_ready_to_install)));

            }else{
                AppLoger.appErrorLogs(HomeScreenDataManager.class.getCanonicalName(), "getHomeScreenData() No devices found in ready to install state");
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(deviceCursor!=null){
                // The same deviceCursor variable served the previous query, and that cursor was
                // already closed in its own finally, so only this second cursor is closed here.
                deviceCursor.close();
            }
        }

        /*get locations */
        locationCursor = mDatabaseInterface.onRequestGetAllLocations();

        try {

            // The add-location prompt sits in the else branch, so it is added only when the cursor
            // is null or empty; with at least one location, only a log line is written.
            if(locationCursor!= null && locationCursor.moveToFirst() && locationCursor.getCount() != 0){
                AppLoger.appErrorLogs(HomeScreenDataManager.class.getCanonicalName(), "getHomeScreenData() No location data found in cursor");
            }else{
                // no location available.. prompt user to save location
                String label_no_location = CommonUtils.context.getResources().getString(R.string.label_no_location);
                String label_click_to_create_location = CommonUtils.context.getResources().getString(R.string.label_click_to_add_location);
                mHomeDataArrayList.add(new HomeSecureModel(CommonConstants.TYPE_FEATURE_ADVERTISE, CommonConstants.ADVERTISE_ADD_LOCATION, label_no_location, label_click_to_create_location));
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(locationCursor!= null){
                locationCursor.close();
            }
        }

        /*get trusted contacts*/
        contactCursor = null;

        try {
            contactCursor = mDatabaseInterface.onRequestGetAllTrustedContacts();

            // Same pattern for trusted contacts: the prompt card is added only when the cursor is
            // null or has no rows.
            if(contactCursor!= null && contactCursor.moveToFirst() && contactCursor.getCount() !=0){
                AppLoger.appErrorLogs(HomeScreenDataManager.class.getCanonicalName(), "getHomeScreenData() No trusted contact  data found in cursor");
            }else{
                String label_no_contact = CommonUtils.context.getResources().getString(R.string.label_no_trusted_contact);
                String label_click_to_create_contact = CommonUtils.context.getResources().getString(R.string.label_click_to_add_trusted_contact);
                mHomeDataArrayList.add(new HomeSecureModel(CommonConstants.TYPE_FEATURE_ADVERTISE, CommonConstants.ADVERTISE_ADD_TRUSTED_CONTACT, label_no_contact, label_click_to_create_contact));
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(contactCursor!= null){
                contactCursor.close();
            }
        }

        try {
            notificationCursor = null;

            /*get notifications*/
            notificationCursor= mDatabaseInterface.onRequestGetUserNotifications();
            // Only the first row is read, so however many notifications are returned, at most one
            // card is added, built from the notification_id and notification_content columns.
            if(notificationCursor!= null && notificationCursor.moveToFirst() && notificationCursor.getCount() >0){

                String notification_id = notificationCursor.getString(notificationCursor.getColumnIndex("notification_id"));
                String notification_content = notificationCursor.getString(notificationCursor.getColumnIndex("notification_content"));

                mHomeDataArrayList.add(new HomeSecureModel(CommonConstants.TYPE_USER_NOTIFICATION, notification_id, notification_content));
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(notificationCursor!= null){
                notificationCursor.close();
            }
        }

        /*get installed devices*/
        installedDevicesCursor = null;

        try {
            installedDevicesCursor = mDatabaseInterface.onRequestGetInstalledDevices();

            if(installedDevicesCursor!= null && installedDevicesCursor.moveToFirst() && installedDevicesCursor.getCount() > 0){

                // A do/while is used because moveToFirst has already placed the cursor on row 0.
                // Each row becomes one TYPE_INSTALLED_OWN card, in cursor order.
                do {

                    String isAlertPanic = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("alert_notification"));
                    // Panic is enabled only when alert_notification equals "true" in any letter
                    // case; null or any other text gives false.
                    boolean isPanicEnabled = isAlertPanic!=null && isAlertPanic.equalsIgnoreCase("true") ? true : false;

                    String device_id = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("device_id"));
                    String imei = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("imei"));
                    String p_date = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("p_date"));
                    String install_status = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("install_status"));
                    String dis_name = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("dis_name"));
                    String loc_name = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("loc_name"));
                    String loc_address = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("loc_address"));
                    String last_seen = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("last_seen"));
                    String battery_status = installedDevicesCursor.getString(installedDevicesCursor.getColumnIndex("b_status"));

                    HomeSecureModel installedDeviceModel = new HomeSecureModel(CommonConstants.TYPE_INSTALLED_OWN, device_id, imei,
                            p_date, install_status, dis_name, loc_name, loc_address, last_seen, isPanicEnabled, battery_status);
                    // Cards from this loop follow every prompt and notification card, so their
                    // list positions shift with how many prompts were added above.
                    mHomeDataArrayList.add(installedDeviceModel);


                }while (installedDevicesCursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(installedDevicesCursor!= null){
                installedDevicesCursor.close();
            }
        }

        /*get shared devices*/
        sharedDevicesCursor = null;

        try {
            sharedDevicesCursor = mDatabaseInterface.onRequestGetAllSharedDevices();

            if(sharedDevicesCursor!= null && sharedDevicesCursor.moveToFirst() && sharedDevicesCursor.getCount() > 0){
                String shareWithMeLabel = CommonUtils.context.getResources().getString(R.string.shared_with_me);
                // The header is added only after confirming at least one shared row, so an empty
                // shared list adds neither header nor cards.
                mHomeDataArrayList.add(new HomeSecureModel(CommonConstants.TYPE_HEADER, 0, shareWithMeLabel, ""));

                do {
                    String isAlertPanic = sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("alert_notification"));
                    boolean isPanicEnabled = isAlertPanic!=null && isAlertPanic.equalsIgnoreCase("true") ? true : false;

                    // Each shared row triggers one more lookup that turns the rmn column into a
                    // contact name, prefixed with "Shared by: ".
                    String rmn = "Shared by: " +CommonUtils.databaseInterface.onRequestGetContactName(sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("rmn")));

                    String deviceId = sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("device_id"));
                    String imei = sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("imei"));
                    String installStatus = sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("install_status"));
                    String disName = sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("dis_name"));
                    String lastSeen = sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("last_seen"));
                    String battStatus = sharedDevicesCursor.getString(sharedDevicesCursor.getColumnIndex("b_status"));

                    // Uses the same constructor as installed devices. Empty strings go to the
                    // p_date and loc_address positions, and the "Shared by" text goes to the
                    // position that carries loc_name for installed devices.
                    HomeSecureModel sharedDeviceModel = new HomeSecureModel(CommonConstants.TYPE_SHARED, deviceId, imei,
                            "", installStatus, disName, rmn, "", lastSeen, isPanicEnabled, battStatus);

                    mHomeDataArrayList.add(sharedDeviceModel);


                }while (sharedDevicesCursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(sharedDevicesCursor!= null){
                sharedDevicesCursor.close();
            }
        }

        // Returns whatever the sections added, even if some of them failed. The list can be empty
        // when devices, locations and contacts all exist but nothing else is found.
        return  mHomeDataArrayList;
    }
}
