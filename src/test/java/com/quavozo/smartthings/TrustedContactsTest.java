package com.quavozo.smartthings;

import static com.quavozo.smartthings.TestSupport.prefs;
import static com.quavozo.smartthings.TestSupport.screenTexts;
import static com.quavozo.smartthings.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quavozo.smartthings.contacts.ContactDetailsActivity;
import com.quavozo.smartthings.contacts.SelectContactActivity;
import com.quavozo.smartthings.contacts.TrustedContactsActivity;
import com.quavozo.smartthings.contacts.selectdevices.SelectDevicesActivity;
import com.quavozo.smartthings.database.Database;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 11-13: trusted-contact lists, adding one from the phone's contacts, a contact's details. */
@RunWith(RobolectricTestRunner.class)
public class TrustedContactsTest extends TestSupport.WithStandInServer {
    private static final String ASHA = "9876543210", VIKRAM = "9123456780", RAHUL = "9000011111";
    /**
     * Maps each activity built by next or turned to its controller, so turned can recreate it.
     * Entries are only added, never removed, within a test.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Test
    public void listsMyTrustedContactsAndThoseWhoTrustMe() throws Exception {
        startAs(VIKRAM, "Asha Rao", "+91 98765 43210");
        TrustedContactsActivity list = openFromDrawer();
        // The list fills after a server fetch, so the test waits for the contact's name before
        // checking the rest.
        waitFor(() -> screenTexts(list).contains("Asha Rao"));
        assertTrue(screenTexts(list).containsAll(Arrays.asList(ASHA, "Sent", "Add trusted contact")));

        ((TabLayout) list.findViewById(R.id.tabs)).getTabAt(1).select();
        // Waiting for Sent to vanish shows that the second tab has been drawn.
        waitFor(() -> !screenTexts(list).contains("Sent"));
        assertTrue(screenTexts(list).containsAll(Arrays.asList("Asha Rao", ASHA)));
        assertFalse(screenTexts(list).contains("Add trusted contact"));
    }

    @Test
    public void addsPhoneContactThatLaterAcceptsAndLinksDevices() throws Exception {
        // Name and number pairs in several formats: spaces, a +91 prefix, a 0091 prefix on the
        // user's own number, and a +1 foreign number.
        startAs(ASHA, "Rahul Iyer", "90000 11111", "Vikram Mehta", "+91 91234 56780", "Me", "0091 9876543210",
                "Sam Abroad", "+1 555 010 9999");
        TrustedContactsActivity list = openFromDrawer();
        waitFor(() -> screenTexts(list).contains("Vikram Mehta"));
        list.findViewById(R.id.btn_positive).performClick();
        SelectContactActivity pick = next(SelectContactActivity.class);
        waitFor(() -> screenTexts(pick).contains("Rahul Iyer"));
        // The picker shows Rahul's number without its spaces, as RAHUL, and it still lists the
        // user's own number.
        assertTrue(screenTexts(pick).containsAll(Arrays.asList("Rahul Iyer", RAHUL, "Me")));
        assertFalse(screenTexts(pick).contains("Vikram Mehta"));   // already trusted
        assertFalse(screenTexts(pick).contains("Sam Abroad"));     // not an Indian number

        // the server refuses my own number: its message is shown and nothing is stored
        row(pick, "Me").findViewById(R.id.checkBox).performClick();
        pick.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> "You cannot add your own number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pick.isFinishing());

        // Setting the query without submitting filters the list, and the wait for Me to disappear
        // shows that the filter has run.
        find(pick.getWindow().getDecorView(), SearchView.class).setQuery("rah", false);
        waitFor(() -> !screenTexts(pick).contains("Me"));
        row(pick, "Rahul Iyer").findViewById(R.id.checkBox).performClick();
        pick.findViewById(R.id.btn_positive).performClick();
        waitFor(pick::isFinishing);
        assertEquals("sent", stored(RAHUL, "acceptance"));
        assertEquals("sent", serverTrustee(RAHUL).getString("acceptanceStatus"));
        assertEquals("Rahul Iyer", serverTrustee(RAHUL).getString("contactName"));
        waitFor(() -> screenTexts(list).contains("Rahul Iyer"));

        // Rahul accepts on his phone; the list fetched again shows it (no longer "Sent")
        answerOnPhoneOf(RAHUL, ASHA, "accepted");
        // A new list, opened again from the drawer, fetches the contacts anew, so the acceptance
        // reaches the store.
        TrustedContactsActivity again = openFromDrawer();
        waitFor(() -> "accepted".equals(stored(RAHUL, "acceptance")));
        // Only one Sent label may remain, which means Rahul's row no longer shows it.
        waitFor(() -> screenTexts(again).contains("Rahul Iyer") && Collections.frequency(screenTexts(again), "Sent") == 1);

        // he can now be linked to the front door, which already alerts Vikram
        ContactDetailsActivity details = openDetails(again, "Rahul Iyer");
        details.findViewById(R.id.add_devices).performClick();
        SelectDevicesActivity devices = next(SelectDevicesActivity.class);
        row(devices, "Front door").findViewById(R.id.checkBox).performClick();
        devices.findViewById(R.id.btn_positive).performClick();
        deliverResult(details, devices);
        details.findViewById(R.id.btnComplete).performClick();
        waitFor(details::isFinishing);
        // Front door is DS1001. Its contact list now holds Vikram, who was already there, and then
        // Rahul, joined by a comma.
        assertEquals("[\"DS1001\"]", serverTrustee(RAHUL).getJSONArray("deviceIds").toString());
        assertEquals(VIKRAM + "," + RAHUL, contactIds("DS1001"));

        // saving him again keeps one entry per contact on the device
        ContactDetailsActivity resave = openDetails(again, "Rahul Iyer");
        resave.findViewById(R.id.btnComplete).performClick();
        waitFor(resave::isFinishing);
        // Saving the same links again must not add Rahul a second time.
        assertEquals(VIKRAM + "," + RAHUL, contactIds("DS1001"));
    }

    @Test
    public void contactDetailsLinkDeviceTurnAlertsOffAndDelete() throws Exception {
        startAs(ASHA);
        for (int i = 1; i <= 12; i++) { // more devices at home than the picker shows at once
            ContentValues window = new ContentValues();
            window.put("device_id", "WS" + i);
            window.put("dis_name", "Window " + i);
            window.put("install_status", "1");
            Database.mITDatabase.insertSmartSecureDevices(window);
            // Cleared so the update below sets only location_id, without rewriting the inserted
            // columns.
            window.clear();
            window.put("location_id", "LOC1");
            Database.mITDatabase.updateDevice(window, "WS" + i);
        }
        TrustedContactsActivity list = openFromDrawer();
        waitFor(() -> screenTexts(list).contains("Vikram Mehta"));
        ContactDetailsActivity details = openDetails(list, "Vikram Mehta");
        assertTrue(screenTexts(details).containsAll(Arrays.asList("Vikram Mehta", VIKRAM, "Front door")));

        details.findViewById(R.id.add_devices).performClick();
        SelectDevicesActivity devices = next(SelectDevicesActivity.class);
        // A device already linked to this contact is left out of the picker.
        assertFalse(screenTexts(devices).contains("Front door"));  // already linked
        row(devices, "Balcony door").findViewById(R.id.checkBox).performClick();
        RecyclerView picker = devices.findViewById(R.id._recycler_view);
        picker.scrollBy(0, 10000); // its row is shown again for other devices, then back
        picker.scrollBy(0, -10000);
        // The row view was reused for other devices and then rebound, yet Balcony door must still
        // be checked, so the check state has to live with the item, not with the view.
        assertTrue(((CheckBox) row(devices, "Balcony door").findViewById(R.id.checkBox)).isChecked());
        devices.findViewById(R.id.btn_positive).performClick();
        deliverResult(details, devices);
        waitFor(() -> screenTexts(details).contains("Balcony door"));
        details.findViewById(R.id.btnComplete).performClick();
        waitFor(details::isFinishing);
        assertEquals("[\"DS1001\",\"DS1002\"]", serverTrustee(VIKRAM).getJSONArray("deviceIds").toString());
        assertEquals("DS1001,DS1002", stored(VIKRAM, "device_ids"));
        // Vikram is the only contact on DS1002.
        assertEquals(VIKRAM, contactIds("DS1002"));

        ContactDetailsActivity alerts = openDetails(list, "Vikram Mehta");
        alerts.findViewById(R.id.switchPush).performClick();
        waitFor(() -> "false".equals(stored(VIKRAM, "alert_notification")));
        assertEquals("false", serverTrustee(VIKRAM).getString("isAppAlertEnabled"));

        confirmDelete(alerts);
        waitFor(alerts::isFinishing);
        assertNull(stored(VIKRAM, "c_name"));
        assertNull(serverTrustee(VIKRAM));
        assertEquals("", contactIds("DS1001"));
        assertEquals("", contactIds("DS1002"));
        waitFor(() -> !screenTexts(list).contains("Vikram Mehta"));
    }

    @Test
    public void rejectedContactIsDeletedOnlyOnThePhone() throws Exception {
        // Vikram has trusted Asha, and she rejects him on her phone before his list is opened.
        startAs(VIKRAM, "Asha Rao", "9876543210");
        answerOnPhoneOf(ASHA, VIKRAM, "rejected");
        TrustedContactsActivity list = openFromDrawer();
        waitFor(() -> screenTexts(list).contains("Rejected"));
        ContactDetailsActivity details = openDetails(list, "Asha Rao");
        // A rejected contact cannot be given devices.
        assertFalse(details.findViewById(R.id.add_devices).isEnabled());

        confirmDelete(details);
        assertTrue(details.isFinishing());
        assertNull(stored(ASHA, "c_name"));
        assertEquals("rejected", serverTrustee(ASHA).getString("acceptanceStatus"));
    }

    @Test
    public void turnedScreensKeepOneWorkingCopyAndLearnOfADeleteAnsweredAfterTheTurn() throws Exception {
        startAs(ASHA, "Rahul Iyer", "90000 11111");
        // Recreating the list right after it opens must not draw a second add button.
        TrustedContactsActivity list = turned(openFromDrawer());
        waitFor(() -> screenTexts(list).contains("Vikram Mehta"));
        assertEquals(1, Collections.frequency(screenTexts(list), "Add trusted contact"));
        list.findViewById(R.id.btn_positive).performClick();
        SelectContactActivity pick = turned(next(SelectContactActivity.class));
        row(pick, "Rahul Iyer").findViewById(R.id.checkBox).performClick();
        pick.findViewById(R.id.btn_positive).performClick();
        waitFor(pick::isFinishing);

        ContactDetailsActivity details = turned(openDetails(list, "Vikram Mehta"));
        // After recreation the details screen shows the name once.
        assertEquals(1, Collections.frequency(screenTexts(details), "Vikram Mehta"));
        details.findViewById(R.id.add_devices).performClick();
        // The device picker is opened and left open, and the test carries on with details.
        next(SelectDevicesActivity.class);

        // the stand-in answers under its lock: holding it, the delete is answered only after the screen is turned;
        // on a phone a thread that dies of an exception ends the app
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The default handler is swapped for one that records the exception, so a worker thread
        // dying after the turn fails the test at assertNull.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            synchronized (server) {
                confirmDelete(details);
                // Turning inside the lock means the delete's reply can only arrive after the old
                // details screen is gone.
                details = turned(details);
            }
            waitFor(() -> !screenTexts(list).contains("Vikram Mehta"));
        } finally {
            // Restored in finally so that a failed wait does not leave the recorder in place for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash.get());
        assertTrue(turned(details).isFinishing()); // nothing left to show
    }

    // ---- the user's steps ----

    /** A fresh install (the store is static, so it outlives a test) with these phone contacts (read at sync), then login. */
    private void startAs(String mobile, String... phoneContacts) throws Exception {
        // A new provider is registered under the contacts authority for each test, with its own
        // empty rows.
        PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // Arguments come in name, number pairs: startAs(ASHA, "Rahul Iyer", "90000 11111") adds
        // one contact. An odd count throws on the missing number.
        for (int i = 0; i < phoneContacts.length; i += 2) phone.add(phoneContacts[i], phoneContacts[i + 1]);
        // Signing in runs the first sync, which reads these contacts, so they must be added before
        // it.
        TestSupport.signIn(server, mobile);
    }

    private TrustedContactsActivity openFromDrawer() {
        // A new main screen is built on each call. The drawer item's action starts the list, which
        // next then builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_trusted_contacts, 0);
        return next(TrustedContactsActivity.class);
    }

    private ContactDetailsActivity openDetails(TrustedContactsActivity list, String name) {
        // The click goes to the row that holds the name, not to the text view itself.
        row(list, name).performClick();
        return next(ContactDetailsActivity.class);
    }

    private static void deliverResult(ContactDetailsActivity details, SelectDevicesActivity picker) {
        assertTrue(picker.isFinishing());
        // Details receives the picker's result code and intent through its shadow, matched by the
        // intent that started the picker, as onActivityResult would get them.
        shadowOf(details).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void confirmDelete(Activity details) throws Exception {
        // The delete menu item opens a confirmation dialog, and its positive button confirms.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition skips the wait loop, so this only idles the main looper once.
        waitFor(() -> true);
    }

    /** The activity the app started last of this type, opened as Android would open it. */
    private <T extends Activity> T next(Class<T> type) {
        // Started intents are popped one at a time and those for other activities are dropped, so
        // each started intent can be taken only once.
        Intent intent;
        do {
            intent = shadowOf(TestSupport.app()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        // Null means no intent for this type was left to take.
        assertTrue("not started: " + type.getSimpleName(), intent != null);
        // Built with the app's own intent and run through setup, so its extras reach the activity
        // as they would on a device.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen turned (e.g. to landscape): Android recreates it from the state it saved. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T turned(T activity) {
        // Only activities built by next or turned are in the map, and any other activity gives a
        // null controller.
        ActivityController<T> controller = (ActivityController<T>) controllers.get(activity);
        // Recreation yields a new instance. It is mapped to the same controller so it can be
        // turned again, as the details screen is turned twice.
        controllers.put(controller.recreate().get(), controller);
        return controller.get();
    }

    /** The list row showing this text. */
    private static View row(Activity activity, String text) {
        // Climbs from the matched text view to the direct child of the RecyclerView, which is the
        // row. A missing text gives null and ends in a NullPointerException.
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View findText(View view, String text) {
        // Hidden subtrees are skipped, so only shown views match, and the first exact match in
        // depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the given type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- what the store and the stand-in hold ----

    private static String stored(String number, String column) {
        try (Cursor c = Database.mITDatabase.getTrustedContact(number)) {
            // Null when the store has no trusted contact with that number, which the delete checks
            // rely on.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    private static String contactIds(String deviceId) {
        try (Cursor c = Database.mITDatabase.getContactIds(deviceId)) {
            // The first column of the first row holds the device's contact numbers joined by
            // commas, e.g. "9123456780,9000011111", or an empty string once none are left.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** My trusted contact as the stand-in holds it (asked with the app's own request), or null. */
    private static JSONObject serverTrustee(String number) throws Exception {
        // Asks as the phone's current login and searches the trustees array by contactNumber. It
        // returns null when the number is absent, as after a delete.
        JSONArray trustees = new JSONObject(post("getalldevicesfortrustedcontacts", new JSONObject()).getResponseMessage())
                .getJSONArray("trustees");
        for (int i = 0; i < trustees.length(); i++) {
            if (trustees.getJSONObject(i).getString("contactNumber").equals(number)) return trustees.getJSONObject(i);
        }
        return null;
    }

    private static ASResponse post(String operation, JSONObject body) throws Exception {
        // Every request carries the login held in the prefs, so it speaks for whichever user
        // logged in last.
        body.put("mobile", prefs().fetchStringPreference("mobile", "")).put("auth_token", prefs().fetchStringPreference("auth_token", ""));
        return new ServerCommunicationManager(TestSupport.app()).xHttpPostRequest(new String[]{"operation"}, new String[]{operation}, body.toString());
    }

    /** The contact logs in on his own phone and answers the owner's request; then this phone's login is put back. */
    private void answerOnPhoneOf(String contact, String owner, String acceptance) throws Exception {
        // logIn overwrites mobile and auth_token, so both are kept here and put back after the
        // answer.
        String mobile = prefs().fetchStringPreference("mobile", ""), token = prefs().fetchStringPreference("auth_token", "");
        TestSupport.logIn(server, contact);
        // The contact, now logged in, answers the owner's request, and any response code other
        // than 200 fails the test.
        assertEquals(200, post("trustedcontactacceptance", new JSONObject().put("rmn", owner).put("acceptance", acceptance)).getResponseCode());
        prefs().saveStringPreference("mobile", mobile);
        prefs().saveStringPreference("auth_token", token);
    }

    /** The phone's contacts provider: ContactsContract's contacts and data tables, queried with the caller's SQL. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * An in-memory database, created anew with each provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table contacts(_id integer primary key, has_phone_number integer)");
            db.execSQL("create table data(_id integer primary key, contact_id integer, raw_contact_id integer, mimetype text,"
                    + " data1 text, data2 text, display_name text, photo_thumb_uri text)");
            return true;
        }

        void add(String name, String number) {
            ContentValues contact = new ContentValues();
            contact.put("has_phone_number", 1);
            // The contact's row id is reused as both contact_id and raw_contact_id, so each name
            // has one raw contact and one number.
            long id = db.insert("contacts", null, contact);
            ContentValues data = new ContentValues();
            data.put("contact_id", id);
            data.put("raw_contact_id", id);
            // The mimetype marks a phone-number row, and a data2 of 2 is the mobile type in
            // ContactsContract's numbering.
            data.put("mimetype", "vnd.android.cursor.item/phone_v2");
            data.put("data1", number);
            data.put("data2", "2");
            data.put("display_name", name);
            db.insert("data", null, data);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI is ignored: every query runs the caller's projection, selection and order
            // against the data table, so the contacts table is never read here.
            return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not stored.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
