/*
 * Drives MainActivity under Robolectric through the device screens: device details with rename,
 * history and the device's trusted contacts, then the My devices list and its location filter.
 * Each step clicks a row, menu item or dialog entry and polls TestSupport.waitFor until the
 * expected fragment or text shows. Most changes are checked on both sides: in the local Database
 * row read by HomeTest.stored, and in the JSON the server returns through HomeTest.serverDevices.
 */
package com.quavozo.smartthings;

import static com.quavozo.smartthings.HomeTest.ASHA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactManager;
import com.galsavik.nbiotcommons.contacts.trusted.TrustedContactModel;
import com.galsavik.nbiotcommons.devices.DevicesManager;
import com.galsavik.nbiotcommons.devices.fragments.FragmentDeviceDetails;
import com.galsavik.nbiotcommons.devices.fragments.FragmentMyDevices;
import com.galsavik.nbiotcommons.devices.installed.FragmentInstalledDeviceTrustedContacts;
import com.google.android.material.navigation.NavigationView;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.history.EventHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9-10: device details, rename, the device's trusted contacts and history; My devices with its filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp") // a tall screen: every row of the lists is laid out
public class DevicesTest extends TestSupport.WithStandInServer {

    /**
     * Returns the fragment now in R.id.container, or null when there is none; tests poll it
     * through waitFor instead of checking once right after a click.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void deviceDetailsRenameTrustedContactsAndHistory() throws Exception {
        // Signs in as ASHA and waits until the home list shows the DS1001 row by its display name.
        MainActivity activity = HomeTest.openHome(server, ASHA, "Front door");
        // The click goes to the row's R.id.parent view, not to the row itself.
        HomeTest.row(activity, "Front door").findViewById(R.id.parent).performClick();
        TestSupport.waitFor(() -> shown(activity) instanceof FragmentDeviceDetails);
        // containsAll needs each value to be a whole text on screen: the location name, the serial
        // and the number fixed for DS1001.
        assertTrue(TestSupport.screenTexts(activity).containsAll(List.of("Home", "SN-DS1001", "866123450001001")));

        // The first press of action_done_ only enables the name field, as the next assert shows;
        // the second press, after the new text is set, saves it.
        shadowOf(activity).clickMenuItem(R.id.action_done_);
        EditText name = activity.findViewById(R.id.display_name_txt);
        assertTrue(name.isEnabled());
        name.setText("Main door");
        shadowOf(activity).clickMenuItem(R.id.action_done_);
        // The rename must reach the local dis_name column first, and then the server's common_name
        // for the same device.
        TestSupport.waitFor(() -> "Main door".equals(HomeTest.stored("DS1001", "dis_name")));
        assertEquals("Main door", HomeTest.device(HomeTest.serverDevices().getJSONArray("installedDevices"), "DS1001").getString("common_name"));

        shadowOf(activity).clickMenuItem(R.id.action_device_history);
        // getNextStartedActivity returns the intent without launching it, so only the target class
        // and its two extras are checked.
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("DS1001", history.getStringExtra("device_id"));
        assertEquals("DOORSENSOR", history.getStringExtra("device_type"));

        shadowOf(activity).clickMenuItem(R.id.action_device_trusted_contacts);
        TestSupport.waitFor(() -> shown(activity) instanceof FragmentInstalledDeviceTrustedContacts);
        // On the contacts screen the one linked contact shows its name, its number and a "Remove"
        // label.
        assertTrue(TestSupport.screenTexts(activity).containsAll(List.of("Vikram Mehta", HomeTest.VIKRAM, "Remove")));
        // First tap unlinks: the local contact_ids leaves VIKRAM and the server's
        // trustedContactsSize drops to "0".
        unlinkOrLink(activity);
        TestSupport.waitFor(() -> !HomeTest.VIKRAM.equals(HomeTest.stored("DS1001", "contact_ids")));
        assertEquals("0", HomeTest.device(HomeTest.serverDevices().getJSONArray("installedDevices"), "DS1001").getString("trustedContactsSize"));
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains("Add")); // the icon's word follows the link
        // Second tap links the same contact again, bringing the local ids back to VIKRAM and the
        // server count to "1".
        unlinkOrLink(activity);
        TestSupport.waitFor(() -> HomeTest.VIKRAM.equals(HomeTest.stored("DS1001", "contact_ids")));
        assertEquals("1", HomeTest.device(HomeTest.serverDevices().getJSONArray("installedDevices"), "DS1001").getString("trustedContactsSize"));
    }

    /** Taps the icon on Vikram's row: delete when linked, add when not. */
    private static void unlinkOrLink(MainActivity activity) throws Exception {
        // A waitFor whose condition holds at once; it gives waitFor's own pass a chance to run
        // before the list is read.
        TestSupport.waitFor(() -> true);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only laid-out children are searched, which the tall-screen @Config makes sure of, and
        // the first one with an R.id.details view gets the click.
        for (int i = 0; i < list.getChildCount(); i++) {
            View details = list.getChildAt(i).findViewById(R.id.details);
            if (details != null) {
                details.performClick();
                return;
            }
        }
        // Reached when no laid-out row has a details view, for example when the list is still
        // empty.
        throw new AssertionError("no contact row");
    }

    /** Id lists are stored joined with ",": a contact already linked to a device is not added to it twice. */
    @Test
    public void savingContactDevicesAddsNoDuplicateIds() throws Exception {
        TestSupport.signIn(server, ASHA);
        ContentValues ids = new ContentValues();
        // DS1001 already holds VIKRAM, first of two ids.
        ids.put("contact_ids", "9123456780,9988776655");
        Database.mITDatabase.updateDevice(ids, "DS1001");
        // Picks VIKRAM's entry from the self trusted contacts; get() throws NoSuchElementException
        // if that number is missing.
        TrustedContactModel vikram = new TrustedContactManager().getSelfTrustedContacts().stream()
                .filter(c -> c.getContactNumber().equals(HomeTest.VIKRAM)).findFirst().get();
        // Links the contact to DS1001 again, the id list holding just that device.
        new TrustedContactManager().updateTrustedContact(vikram, new DevicesManager().getDevices("1"), new ArrayList<>(List.of("DS1001")));
        // The stored string must stay exactly as seeded: VIKRAM is not appended a second time and
        // the other id keeps its place.
        assertEquals("9123456780,9988776655", HomeTest.stored("DS1001", "contact_ids"));
    }

    @Test
    public void myDevicesFromDrawerWithFilter() throws Exception {
        MainActivity activity = HomeTest.openHome(server, ASHA, "Front door");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_devices, 0);
        TestSupport.waitFor(() -> shown(activity) instanceof FragmentMyDevices);
        List<String> texts = TestSupport.screenTexts(activity);
        System.out.println("My devices: " + texts);
        // Before any filter the list shows both section headers, the installed rows and the
        // ready-to-install sensor.
        assertTrue(texts.containsAll(List.of("Installed", "Front door", "Balcony door", "Ready to Install", "Door sensor")));

        shadowOf(activity).clickMenuItem(R.id.action_filter_devices);
        // Picks the home location entry in the filter dialog just opened; the list drops the
        // DS1001 row.
        ShadowDialog.getLatestDialog().findViewById(R.id.home_loc_lay).performClick();
        TestSupport.waitFor(() -> !TestSupport.screenTexts(activity).contains("Front door"));
        assertTrue(TestSupport.screenTexts(activity).contains("Door sensor"));
        // With this filter the action bar title becomes the ready_to_install string.
        assertEquals(activity.getString(R.string.ready_to_install), activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_filter_devices);
        // The office entry brings in the DS1002 row and hides the ready-to-install sensor.
        ShadowDialog.getLatestDialog().findViewById(R.id.office_loc_lay).performClick();
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains("Balcony door"));
        assertFalse(TestSupport.screenTexts(activity).contains("Door sensor"));
        // Looks up the row in the My devices list (R.id.recycler_view), not in the home list.
        HomeTest.row((RecyclerView) activity.findViewById(R.id.recycler_view), "Balcony door").performClick();
        TestSupport.waitFor(() -> shown(activity) instanceof FragmentDeviceDetails);
        // The details screen opened from the filtered list shows DS1002's number.
        assertTrue(TestSupport.screenTexts(activity).contains("866123450001002"));
    }

    /** The owner line is a shared device's only: a row that showed one loses it when the filter shows an own device there. */
    @Test
    public void myDevicesOwnerLineOnlyOnSharedDevices() throws Exception {
        // Signs in as VIKRAM, whose list holds devices shared by ASHA as well as his own.
        MainActivity activity = HomeTest.openHome(server, HomeTest.VIKRAM, "Front door");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_devices, 0);
        TestSupport.waitFor(() -> shown(activity) instanceof FragmentMyDevices);
        shadowOf(activity).clickMenuItem(R.id.action_filter_devices);
        ShadowDialog.getLatestDialog().findViewById(R.id.shop_loc_lay).performClick();
        // The shop filter shows a shared device, whose row carries the owner line with ASHA's
        // number.
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains("Device owner: " + ASHA));

        shadowOf(activity).clickMenuItem(R.id.action_filter_devices);
        ShadowDialog.getLatestDialog().findViewById(R.id.office_loc_lay).performClick();
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains("Shop shutter"));
        // The joined string is searched so that "Device owner" is caught inside any text, not only
        // as a whole entry.
        assertFalse(TestSupport.screenTexts(activity).toString().contains("Device owner"));
    }
}
