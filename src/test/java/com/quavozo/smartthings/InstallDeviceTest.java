/*
 * Drives InstallDeviceActivity for the ready-to-install sensor DS1003, reached from a location's
 * details screen, from the home card, or started directly with deviceId, locationId and operation
 * extras. Navigation reuses LocationsTest helpers that follow started activities and click rows of
 * a named fragment, and ShadowLooper.idleMainLooper runs posted work after each synchronous step.
 * Results are checked in the local device tables and by posting operations straight to the server
 * with the stored mobile and auth_token, comparing exact JSON fragments. The contact step allows
 * at most five ticks, and it keeps the install from completing while the name is blank.
 */
package com.quavozo.smartthings;

import static com.quavozo.smartthings.LocationsTest.chooseInSheet;
import static com.quavozo.smartthings.LocationsTest.clickRow;
import static com.quavozo.smartthings.LocationsTest.follow;
import static com.quavozo.smartthings.LocationsTest.openFromDrawer;
import static com.quavozo.smartthings.LocationsTest.shown;
import static com.quavozo.smartthings.LocationsTest.storedLocationId;
import static com.quavozo.smartthings.LocationsTest.type;
import static com.quavozo.smartthings.TestSupport.screenTexts;
import static com.quavozo.smartthings.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.myLocation.fragments.FragmentDevices;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentInstallDeviceSelectLocation;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentMyLocations;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentNewDeviceToExistingLocation;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.quavozo.smartthings.database.Database;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 17: install Asha's ready-to-install door sensor DS1003 at a location, with trusted contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // every contact row on screen
public class InstallDeviceTest extends TestSupport.WithStandInServer {

    /**
     * Sends the operation name as the only query parameter and returns the raw response body, on
     * the calling thread.
     */
    private static String post(String operation, JSONObject body) {
        return new ServerCommunicationManager(TestSupport.app())
                .xHttpPostRequest(new String[]{"operation"}, new String[]{operation}, body.toString()).getResponseMessage();
    }

    /**
     * Reads the credentials of whoever signed in last, so calling it after each signIn captures
     * that user.
     */
    private static JSONObject signedIn() throws Exception {
        return new JSONObject().put("mobile", TestSupport.prefs().fetchStringPreference("mobile", ""))
                .put("auth_token", TestSupport.prefs().fetchStringPreference("auth_token", ""));
    }

    private static String device(String column) {
        // location_id and contact_ids are read through getDeviceDetails; every other column comes
        // from getDevice.
        Cursor cursor = column.equals("location_id") || column.equals("contact_ids")
                ? Database.mITDatabase.getDeviceDetails("DS1003") : Database.mITDatabase.getDevice("DS1003");
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    private static RecyclerView contacts(InstallDeviceActivity install) {
        return shown(install).requireView().findViewById(R.id.mRecyclerView);
    }

    private static void check(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so a row off screen
        // makes this throw.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBox).performClick();
    }

    @Test
    public void installFromLocationDetailsWithTwoTrustedContacts() throws Exception {
        // Rahul accepts Asha's request on the stand-in; Asha's app then syncs
        TestSupport.signIn(server, "9000011111");
        // 9000011111's credentials are saved here, before signing in as 9876543210 replaces them
        // in the preferences.
        JSONObject rahul = signedIn();
        TestSupport.signIn(server, "9876543210");
        post("addtrustedcontacts", signedIn().put("contact_number", "9000011111").put("contact_name", "Rahul Iyer")
                .put("isAppAlertEnabled", "true"));
        // The acceptance is posted with the saved credentials, so the contact itself answers
        // 9876543210's request.
        post("trustedcontactacceptance", rahul.put("rmn", "9876543210").put("acceptance", "accepted"));
        InitializationActivity sync = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        // The InitializationActivity sync pulls the accepted contact into the local store and
        // finishes.
        waitFor(sync::isFinishing);

        MainActivity main = openFromDrawer(R.id.nav_locations).get();
        clickRow(main, FragmentMyLocations.class, 0);
        LocationActivity details = follow(main, LocationActivity.class);
        details.findViewById(R.id.link_new_device_txt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screenTexts(details).contains("Door sensor"));
        clickRow(details, FragmentDevices.class, 0);
        // Picking the device closes the details screen and starts the install.
        assertTrue(details.isFinishing());

        InstallDeviceActivity install = follow(details, InstallDeviceActivity.class);
        assertTrue(screenTexts(install).contains("Take the sensor and the magnet out of the box"));
        install.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(install) instanceof FragmentNewDeviceToExistingLocation);
        // The contact step lists the location, DS1003's serial and number, and both accepted
        // contacts.
        assertTrue(screenTexts(install).toString(), screenTexts(install).containsAll(Arrays.asList("Home", "SN-DS1003", "866123450001003", "Vikram Mehta", "Rahul Iyer")));
        check(contacts(install), 0);
        check(contacts(install), 1);
        ((EditText) shown(install).requireView().findViewById(R.id.display_name_txt)).setText("Garage door");
        shown(install).requireView().findViewById(R.id.complete_btn).performClick();
        waitFor(install::isFinishing);

        assertEquals("1", device("install_status"));
        assertEquals("Garage door", device("dis_name"));
        assertEquals("LOC1", device("location_id"));
        // Both numbers must be present in the stored id list; their order is not checked.
        assertTrue(device("contact_ids"), device("contact_ids").contains("9123456780") && device("contact_ids").contains("9000011111"));
        String trustees = post("getalldevicesfortrustedcontacts", signedIn());
        // The existing contact keeps DS1001 and gains DS1003, while the new contact has DS1003
        // only.
        assertTrue(trustees.contains("\"contactNumber\":\"9123456780\",\"isAppAlertEnabled\":\"true\",\"acceptanceStatus\":\"accepted\",\"deviceIds\":[\"DS1001\",\"DS1003\"]"));
        assertTrue(trustees.contains("\"contactNumber\":\"9000011111\",\"isAppAlertEnabled\":\"true\",\"acceptanceStatus\":\"accepted\",\"deviceIds\":[\"DS1003\"]"));
        // The location now lists DS1003 after its two earlier devices.
        assertTrue(post("getlocation", signedIn()).contains("\"deviceIds\":[\"DS1001\",\"DS1002\",\"DS1003\"]"));
    }

    @Test
    public void installFromHomeCardAtALocationAddedOnTheWay() throws Exception {
        TestSupport.signIn(server, "9876543210");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home card counts DS1003 as the one new device.
        waitFor(() -> screenTexts(main).contains("1 new device(s) found"));
        main.findViewById(R.id.new_devices_found_layout).performClick();
        InstallDeviceActivity install = follow(main, InstallDeviceActivity.class);
        install.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
        // With no location in the extras, the install first asks for one and lists the existing
        // address.
        assertTrue(shown(install) instanceof FragmentInstallDeviceSelectLocation);
        assertTrue(screenTexts(install).contains("12 MG Road, Pune"));

        install.findViewById(R.id.add_new_location_txt).performClick();
        LocationActivity add = follow(install, LocationActivity.class);
        type(add, R.id.mLocationNameEdt, "Farm house");
        add.findViewById(R.id.mLocationTypeTxt).performClick();
        // other_loc_lay sets the location type that the server later reports as "Other".
        chooseInSheet(R.id.other_loc_lay);
        type(add, R.id.mLocationAddressEdt, "Survey 12, Lonavala");
        add.findViewById(R.id.mAddNewLocationBtn).performClick();
        waitFor(add::isFinishing);
        // Back on the install screen the new address joins the list.
        waitFor(() -> screenTexts(install).contains("Survey 12, Lonavala"));

        // Position 1 is the new location, after the existing one at 0.
        clickRow(install, FragmentInstallDeviceSelectLocation.class, 1);
        // The first complete_btn press only moves to the contacts step, which names the chosen
        // location; the second press installs.
        shown(install).requireView().findViewById(R.id.complete_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screenTexts(install).toString(), screenTexts(install).contains("Farm house"));
        shown(install).requireView().findViewById(R.id.complete_btn).performClick();
        waitFor(install::isFinishing);
        // The id given to the new location must be the one stored on the device and sent by the
        // server.
        String id = storedLocationId("Farm house");
        assertEquals(id, device("location_id"));
        assertEquals("1", device("install_status"));
        assertTrue(post("getlocation", signedIn()), post("getlocation", signedIn()).contains("\"locationId\":\"" + id + "\",\"locationName\":\"Farm house\","
                + "\"locationAddress\":\"Survey 12, Lonavala\",\"locationType\":\"Other\",\"deviceIds\":[\"DS1003\"]"));
    }

    /** Asha with this many more accepted trusted contacts, on the contacts step of installing DS1003 at Home. */
    private InstallDeviceActivity contactStepWith(int contacts) throws Exception {
        TestSupport.signIn(server, "9876543210");
        for (int i = 1; i <= contacts; i++) {
            ContentValues contact = new ContentValues();
            // Ids and numbers run 9000000001, 9000000002 and on, one per inserted contact.
            contact.put("contact_id", String.valueOf(9000000000L + i));
            contact.put("c_number", String.valueOf(9000000000L + i));
            contact.put("c_name", "Contact " + i);
            contact.put("acceptance", "accepted");
            Database.mITDatabase.insertTrustedContact(contact);
        }
        // Starts the install directly with deviceId, locationId and operation extras, skipping the
        // location step.
        InstallDeviceActivity install = Robolectric.buildActivity(InstallDeviceActivity.class, new Intent(TestSupport.app(), InstallDeviceActivity.class)
                .putExtra("deviceId", "DS1003").putExtra("locationId", "LOC1").putExtra("operation", "ACTION_INSTALL")).setup().get();
        install.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
        return install;
    }

    @Test
    public void installNeedsADisplayNameAndTakesAtMostFiveContacts() throws Exception {
        InstallDeviceActivity install = contactStepWith(5);
        RecyclerView list = contacts(install);
        // Six rows: the five inserted contacts plus the accepted contact the account already has.
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) check(list, i);
        assertEquals("Max limit is 5", ShadowToast.getTextOfLatestToast());
        // The sixth tick is refused with the toast and its box stays unchecked.
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.checkBox)).isChecked());

        ((EditText) shown(install).requireView().findViewById(R.id.display_name_txt)).setText(" ");
        // A name of one space counts as empty: the install stays open and install_status stays
        // "0".
        shown(install).requireView().findViewById(R.id.complete_btn).performClick();
        assertEquals("Please enter the device name", ShadowToast.getTextOfLatestToast());
        assertFalse(install.isFinishing());
        assertEquals("0", device("install_status"));
    }

    @Test
    @Config(qualifiers = "h470dp") // a few contact rows on screen: scrolling shows other contacts in the same rows
    public void everyContactRowKeepsItsCheckBoxWhileTheListScrolls() throws Exception {
        // Twenty inserted contacts plus the existing one, far more than the h470dp screen shows at
        // once.
        RecyclerView list = contacts(contactStepWith(20));
        check(list, 0);
        int row = list.getChildAt(0).getHeight();
        // Scrolling ten rows down and back again makes the list reuse row views for other
        // contacts.
        list.scrollBy(0, 10 * row);
        list.scrollBy(0, -10 * row); // back up: the ticked contact is shown again
        for (int i = 0; i < 10; i++) { // down again a row at a time: each contact coming in has its check box
            list.scrollBy(0, row);
            // The last child is the row that has just scrolled in.
            assertEquals(View.VISIBLE, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.checkBox).getVisibility());
        }
    }
}
