/*
 * Drives the locations screens for a user whose mobile number is given to WithStandInServer
 * through the constructor. Static helpers open the main screen on a drawer item, build the
 * activity a screen has started from its recorded intent, click list rows and bottom-sheet
 * options, and read both the local store and the server for the signed-in user. The tests cover
 * listing with the type filter, adding a location with a map address and a picture and then
 * editing it, server answers that arrive after the activity was recreated, details with linked
 * devices and delete, and requests the server refuses because the token has expired. The data
 * these tests expect includes location LOC1, Home, at 12 MG Road, Pune, linked to Front door and
 * Balcony door.
 */
package com.quavozo.smartthings;

import static com.quavozo.smartthings.TestSupport.screenTexts;
import static com.quavozo.smartthings.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.myLocation.details.MapDetailActivity;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentLocationDetails;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentMyLocations;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentNewLocation;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.google.android.material.navigation.NavigationView;
import com.quavozo.smartthings.database.Database;
import com.quavozo.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 14-16: my locations (type filter), add and edit a location, location details and delete. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest extends TestSupport.WithStandInServer {
    /**
     * Passes the user's mobile number to WithStandInServer.
     */
    public LocationsTest() {
        super("9876543210");
    }

    /** The main screen, then an item of its drawer. */
    static ActivityController<MainActivity> openFromDrawer(int item) {
        // setup() runs create, start and resume, so the drawer exists before an item is chosen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the activity the screen started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Pops the oldest started activity, checks that it is of the expected class, then builds
        // it from that very intent so its extras arrive unchanged.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void clickRow(Activity activity, Class<? extends Fragment> shown, int position) {
        // The fragment must have been added with its class name as tag, or findFragmentByTag
        // returns null and the next line fails.
        Fragment fragment = ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag(shown.getName());
        RecyclerView list = fragment.requireView().findViewById(R.id.mRecyclerView);
        // getChildAt counts only laid-out rows, so position indexes the rows on screen rather than
        // the adapter's data.
        list.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Fragment shown(BaseActivity activity) {
        // Returns whatever fragment currently fills R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void chooseInSheet(int option) {
        // The bottom sheet is taken to be the latest dialog; option is the id of the row to tap in
        // it.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** What the stand-in answers to one operation for the signed-in user. */
    static String serverHolds(String operation) {
        // The request body carries the mobile and auth_token saved at sign-in; a missing
        // preference is sent as an empty string.
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", TestSupport.prefs().fetchStringPreference("mobile", ""))
                    .put("auth_token", TestSupport.prefs().fetchStringPreference("auth_token", ""));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Posts the operation name as the single key and value pair and returns the raw response
        // text, which the tests search with contains.
        return new ServerCommunicationManager(TestSupport.app())
                .xHttpPostRequest(new String[]{"operation"}, new String[]{operation}, body.toString()).getResponseMessage();
    }

    /**
     * Scans every stored location; when several share the name the last one wins, and null means
     * none matched.
     */
    static String storedLocationId(String name) {
        Cursor cursor = Database.mITDatabase.getAllLocations();
        String id = null;
        while (cursor.moveToNext()) {
            if (name.equals(cursor.getString(cursor.getColumnIndex("loc_name")))) id = cursor.getString(cursor.getColumnIndex("location_id"));
        }
        cursor.close();
        return id;
    }

    @Test
    public void myLocationsListsStoredLocationsAndFiltersByType() throws Exception {
        ActivityController<MainActivity> controller = openFromDrawer(R.id.nav_locations);
        MainActivity main = controller.get();
        // The list fills asynchronously, so wait until the stored location's address shows.
        waitFor(() -> screenTexts(main).contains("12 MG Road, Pune"));
        assertTrue(screenTexts(main).contains("My locations"));

        main.findViewById(R.id.location_view_sel_layout).performClick();
        // Choosing the office type hides the only location and shows the no-content layout.
        chooseInSheet(R.id.office_loc_lay);
        assertFalse(screenTexts(main).contains("12 MG Road, Pune"));
        assertTrue(main.findViewById(R.id.mNoContentFoundLay).isShown());

        main.findViewById(R.id.location_view_sel_layout).performClick();
        chooseInSheet(R.id.all_loc_lay);
        assertTrue(screenTexts(main).contains("12 MG Road, Pune"));
        // back on the list after another screen: "All locations" still lists every location
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(screenTexts(main).contains("12 MG Road, Pune"));
    }

    @Test
    public void addLocationWithMapAndPictureThenEditIt() throws Exception {
        // Grants location and camera and enables GPS, so the map and picture steps run without
        // prompts.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = openFromDrawer(R.id.nav_locations).get();
        main.findViewById(R.id.mAddLocation).performClick();
        LocationActivity add = follow(main, LocationActivity.class);
        assertTrue(shown(add) instanceof FragmentNewLocation);

        type(add, R.id.mLocationNameEdt, "Corner shop");
        add.findViewById(R.id.mLocationTypeTxt).performClick();
        chooseInSheet(R.id.shop_loc_lay);
        add.findViewById(R.id.mPickOnMapTxt).performClick();
        // getNextStartedActivityForResult returns the map request; the map screen is built from
        // it, and its result is fed back below.
        Intent mapRequest = shadowOf(add).getNextStartedActivityForResult().intent;
        MapDetailActivity map = Robolectric.buildActivity(MapDetailActivity.class, mapRequest).setup().get();
        type(map, R.id.mAddressEdt, "7 Station Road, Nashik");
        map.findViewById(R.id.mUseLocationBtn).performClick();
        assertTrue(map.isFinishing());
        // receiveResult delivers the map's result code and intent to the add screen, as the system
        // would deliver them to onActivityResult.
        shadowOf(add).receiveResult(mapRequest, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("7 Station Road, Nashik", ((EditText) add.findViewById(R.id.mLocationAddressEdt)).getText().toString());
        add.findViewById(R.id.mLocationImage).performClick();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Answers the picture request with a content URI; loc_pic is later expected to hold this
        // URI as a string.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));

        add.findViewById(R.id.mAddNewLocationBtn).performClick();
        // Saving replaces the new-location form with the details fragment showing the new name.
        waitFor(() -> shown(add) instanceof FragmentLocationDetails && screenTexts(add).contains("Corner shop"));
        assertTrue(screenTexts(add).contains("7 Station Road, Nashik"));
        String id = storedLocationId("Corner shop");
        Cursor stored = Database.mITDatabase.getLocation(id);
        stored.moveToFirst();
        assertEquals("Shop", stored.getString(stored.getColumnIndex("loc_type")));
        assertEquals(picture.toString(), stored.getString(stored.getColumnIndex("loc_pic")));
        stored.close();
        // The locationId and locationName are matched as adjacent keys, so the check also ties
        // this name to this id on the server.
        assertTrue(serverHolds("getlocation").contains("\"locationId\":\"" + id + "\",\"locationName\":\"Corner shop\""));

        // clickMenuItem runs the options-menu handler for edit; the idle lets the edit fragment
        // replace the details.
        shadowOf(add).clickMenuItem(R.id.action_edit);
        ShadowLooper.idleMainLooper();
        assertEquals("Corner shop", ((EditText) shown(add).requireView().findViewById(R.id.mLocationNameEdt)).getText().toString());
        ((EditText) shown(add).requireView().findViewById(R.id.mLocationNameEdt)).setText("Corner shop 2");
        shown(add).requireView().findViewById(R.id.mAddNewLocationBtn).performClick();
        // Saving an edit finishes the activity; the stored id must be unchanged under the new
        // name.
        waitFor(add::isFinishing);
        assertEquals(id, storedLocationId("Corner shop 2"));
        assertTrue(serverHolds("getlocation").contains("\"locationName\":\"Corner shop 2\""));
    }

    /** The phone is turned while the server's answer to an add or an edit is on its way: the answer is taken, nothing crashes. */
    @Test
    public void addAndEditAnsweredAfterThePhoneTurned() throws Exception {
        // Exceptions from any thread are collected, not thrown, so a late crash shows up in the
        // final assertion; the previous handler is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<LocationActivity> add = Robolectric.buildActivity(LocationActivity.class,
                    new Intent(TestSupport.app(), LocationActivity.class).putExtra("isFrom", "ADD_NEW_LOCATION")).setup();
            type(add.get(), R.id.mLocationNameEdt, "Godown");
            add.get().findViewById(R.id.mLocationTypeTxt).performClick();
            chooseInSheet(R.id.warehouse_loc_lay);
            type(add.get(), R.id.mLocationAddressEdt, "Plot 9, MIDC");
            synchronized (server) { // the stand-in answers once the phone has turned
                // While this thread holds the server's monitor, the reply cannot be sent, so the
                // recreate runs before the answer lands.
                add.get().findViewById(R.id.mAddNewLocationBtn).performClick();
                add.recreate();
            }
            // Runs after the lock is released; serverHolds is itself a server request, so it can
            // only answer outside the synchronized block.
            waitFor(() -> serverHolds("getlocation").contains("Godown"));

            ActivityController<LocationActivity> edit = Robolectric.buildActivity(LocationActivity.class, new Intent(TestSupport.app(), LocationActivity.class)
                    .putExtra("isFrom", "LOCATION_DETAILS").putExtra("locationId", "LOC1")).setup();
            shadowOf(edit.get()).clickMenuItem(R.id.action_edit);
            ShadowLooper.idleMainLooper();
            ((EditText) shown(edit.get()).requireView().findViewById(R.id.mLocationNameEdt)).setText("Home 2");
            synchronized (server) {
                shown(edit.get()).requireView().findViewById(R.id.mAddNewLocationBtn).performClick();
                edit.recreate();
            }
            // The rename must reach the store under LOC1's id.
            waitFor(() -> "LOC1".equals(storedLocationId("Home 2")));
            // The pause gives late callbacks on background threads time to run before the crash
            // list is checked.
            Thread.sleep(300);
            waitFor(() -> true);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void locationDetailsShowLinkedDevicesAndDeleteRemovesLocation() throws Exception {
        ActivityController<MainActivity> controller = openFromDrawer(R.id.nav_locations);
        MainActivity main = controller.get();
        // Taps the first location row, then stops the main screen as happens when the details
        // screen covers it.
        clickRow(main, FragmentMyLocations.class, 0);
        controller.pause().stop();
        LocationActivity details = follow(main, LocationActivity.class);
        // The details show the location's name and address and the names of its linked devices.
        assertTrue(screenTexts(details).containsAll(java.util.Arrays.asList("Home", "12 MG Road, Pune", "Front door", "Balcony door")));

        shadowOf(details).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // The delete removes LOC1 both from the store and from the server's location list.
        assertEquals(0, Database.mITDatabase.getLocation("LOC1").getCount());
        assertFalse(serverHolds("getlocation").contains("LOC1"));
        // Bringing the main screen back must reload the list, which is now empty.
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(screenTexts(main).contains("12 MG Road, Pune"));
        assertTrue(main.findViewById(R.id.mNoContentFoundLay).isShown());
    }

    @Test
    public void refusedAddIsUndoneLocallyAndRefusedDeleteKeepsLocation() throws Exception {
        // An expired token makes the server refuse both the add and the delete below.
        TestSupport.prefs().saveStringPreference("auth_token", "expired");
        MainActivity main = openFromDrawer(R.id.nav_locations).get();
        main.findViewById(R.id.mAddLocation).performClick();
        LocationActivity add = follow(main, LocationActivity.class);
        type(add, R.id.mLocationNameEdt, "Warehouse 3");
        add.findViewById(R.id.mLocationTypeTxt).performClick();
        chooseInSheet(R.id.warehouse_loc_lay);
        type(add, R.id.mLocationAddressEdt, "Plot 3, MIDC");
        add.findViewById(R.id.mAddNewLocationBtn).performClick();
        // The refusal surfaces as the server's session-expired text in a toast.
        waitFor(() -> StandInServer.SESSION_EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
        // The local insert is undone and the user stays on the new-location form.
        assertEquals(null, storedLocationId("Warehouse 3"));
        assertTrue(shown(add) instanceof FragmentNewLocation);

        LocationActivity details = Robolectric.buildActivity(LocationActivity.class, new Intent(TestSupport.app(), LocationActivity.class)
                .putExtra("isFrom", "LOCATION_DETAILS").putExtra("locationId", "LOC1")).setup().get();
        // Clears the add's toast, so the wait below can only be satisfied by the delete's refusal.
        ShadowToast.reset();
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> StandInServer.SESSION_EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete keeps the details screen open and LOC1 in the store.
        assertFalse(details.isFinishing());
        assertEquals(1, Database.mITDatabase.getLocation("LOC1").getCount());
    }
}
