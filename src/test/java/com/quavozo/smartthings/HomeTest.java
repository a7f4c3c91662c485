/*
 * Tests the home dashboard of MainActivity and holds static helpers that the other device tests
 * reuse. The helpers sign in and wait for a text, find a laid-out row by the exact text of any
 * TextView inside it, and read a device both from the local Database and from the server's
 * getAllDevices reply, so a test can check that a change reached both sides. Trusted-contact
 * requests are written straight into the user-notifications table as JSON before MainActivity
 * starts, then answered from the home card.
 */
package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.toggle.widget.LabeledSwitch;
import com.quavozo.smartthings.database.Database;
import com.quavozo.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 6-8: the home dashboard after login, arming a device, the pop-up switch, answering a trusted-contact request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp") // a tall screen: every row of the lists is laid out
public class HomeTest extends TestSupport.WithStandInServer {
    /**
     * ASHA is the owner signed in for most tests; VIKRAM is the number of one of her trusted
     * contacts.
     */
    static final String ASHA = "9876543210", VIKRAM = "9123456780";

    /** Logs in and opens the main screen as InitializationActivity does, until home is refreshed and shows the text. */
    static MainActivity openHome(StandInServer server, String mobile, String shows) throws Exception {
        TestSupport.signIn(server, mobile);
        MainActivity activity = TestSupport.openMainRefreshed().get();
        // Blocks until the refreshed home list shows the given text, so callers can look up rows
        // right away.
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains(shows));
        return activity;
    }

    /** The home row showing this text. */
    static View row(MainActivity activity, String text) {
        return row((RecyclerView) activity.findViewById(R.id.home_recycler_view), text);
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children already laid out are searched: a row scrolled off screen is not found,
            // hence the tall-screen @Config.
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean contains(View view, String text) {
        // Matches the whole text, not a substring: "Front door" does not match the card "Front
        // door, Home, 12 MG Road, Pune".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            // Searches depth first through every nested ViewGroup.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** What the stand-in now answers to getalldevices for the logged-in user. */
    static JSONObject serverDevices() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ASResponse> reply = new AtomicReference<>();
        // The reply comes through a callback, so the latch and the AtomicReference carry it back
        // to the test thread.
        new ServerCommunicationManager(TestSupport.app()).getAllDevices("true", r -> {
            reply.set(r);
            done.countDown();
        });
        // If no reply comes in 20 seconds, await returns false, reply.get() stays null and the
        // next line throws NullPointerException.
        done.await(20, TimeUnit.SECONDS);
        return new JSONObject(reply.get().getResponseMessage());
    }

    static JSONObject device(JSONArray devices, String id) throws Exception {
        // Returns null when no entry has the id; callers then fail on getString.
        for (int i = 0; i < devices.length(); i++) if (devices.getJSONObject(i).getString("device_id").equals(id)) return devices.getJSONObject(i);
        return null;
    }

    static String stored(String deviceId, String column) {
        Cursor c = Database.mITDatabase.getDeviceData(deviceId);
        // The moveToFirst result is not checked: with no row for the id, getString throws.
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        return value;
    }

    private static void addRequestFrom(String rmn) throws Exception {
        ContentValues values = new ContentValues();
        // The id is 4242 plus the current number of requests, so two calls in a row store 4242 and
        // 4243.
        values.put("notification_id", String.valueOf(4242 + requests()));
        // The acceptance value is itself a JSON string: {"acceptance":"{\"rmn\":\"9123456780\"}"}.
        values.put("notification_content", new JSONObject().put("acceptance", new JSONObject().put("rmn", rmn).toString()).toString());
        Database.mITDatabase.addUserNotification(values);
    }

    private static int requests() {
        Cursor c = Database.mITDatabase.getUserNotifications();
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void homeListsOwnDevicesPromoCardsAndRequest() throws Exception {
        TestSupport.signIn(server, ASHA);
        addRequestFrom(VIKRAM);
        // Started directly, not through openHome, since sign-in had to come before the request was
        // added.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains("Balcony door"));
        String texts = TestSupport.screenTexts(activity).toString();
        System.out.println("Home: " + texts);
        // The card joins the device name, location name and address with commas.
        assertTrue(texts.contains("Front door, Home, 12 MG Road, Pune"));
        assertTrue(texts.contains("1 new device(s) found, Ready to install"));
        assertTrue(texts.contains(VIKRAM + " " + activity.getString(R.string.trusted_contact_added)));
        // Front door starts armed and Balcony door does not, as the server data says.
        assertTrue(((LabeledSwitch) row(activity, "Front door").findViewById(R.id.labeled_switch)).isOn());
        assertFalse(((LabeledSwitch) row(activity, "Balcony door").findViewById(R.id.labeled_switch)).isOn());
    }

    @Test
    public void sharedDeviceIsListedAndOpensItsDetails() throws Exception {
        MainActivity activity = openHome(server, VIKRAM, "Front door");
        // For VIKRAM the Front door row is listed under the shared_with_me heading.
        assertTrue(TestSupport.screenTexts(activity).contains(activity.getString(R.string.shared_with_me)));
        row(activity, "Front door").findViewById(R.id.parent).performClick();
        // The shared device's details show the owner's number, ASHA.
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains(ASHA));
        assertTrue(TestSupport.screenTexts(activity).contains("866123450001001"));
    }

    @Test
    public void armDeviceAndPopUpSwitch() throws Exception {
        MainActivity activity = openHome(server, ASHA, "Balcony door");
        row(activity, "Balcony door").findViewById(R.id.labeled_switch).performClick();
        // Arming writes "true" to the local alert_notification column and sets alert_flag on the
        // server.
        TestSupport.waitFor(() -> "true".equals(stored("DS1002", "alert_notification")));
        assertEquals("true", device(serverDevices().getJSONArray("installedDevices"), "DS1002").getString("alert_flag"));
        assertTrue(((LabeledSwitch) row(activity, "Balcony door").findViewById(R.id.labeled_switch)).isOn());

        activity.findViewById(R.id.alert_switch).performClick();
        // The default given is the opposite of the expected value, so a missing preference key
        // cannot let the assert pass.
        assertFalse(TestSupport.prefs().fetchBooleanPreference("APP_POP_UP_NOTIFICATION", true));
        activity.findViewById(R.id.alert_switch).performClick();
        assertTrue(TestSupport.prefs().fetchBooleanPreference("APP_POP_UP_NOTIFICATION", false));
    }

    @Test
    public void armSwitchRevertsWhenOfflineOrRefused() throws Exception {
        MainActivity activity = openHome(server, ASHA, "Front door");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored for the second half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LabeledSwitch frontDoor = row(activity, "Front door").findViewById(R.id.labeled_switch);
        frontDoor.performClick();
        // The switch flips off at once, then turns back on when the request fails, with the
        // check_internet toast.
        assertFalse(frontDoor.isOn());
        TestSupport.waitFor(frontDoor::isOn);
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // An expired token makes the server refuse the request: the switch stays on and the stored
        // value stays "true".
        TestSupport.prefs().saveStringPreference("auth_token", "expired");
        row(activity, "Front door").findViewById(R.id.labeled_switch).performClick();
        TestSupport.waitFor(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((LabeledSwitch) row(activity, "Front door").findViewById(R.id.labeled_switch)).isOn());
        assertEquals("true", stored("DS1001", "alert_notification"));
    }

    @Test
    public void acceptTrustedContactRequest() throws Exception {
        TestSupport.signIn(server, ASHA);
        addRequestFrom(VIKRAM);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no phone contact for VIKRAM, the card shows the number before the message.
        String text = VIKRAM + " " + activity.getString(R.string.trusted_contact_added);
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains(text));
        // positive_txt accepts: the request row is deleted, the card leaves, and the number goes
        // into the other-trusted-contacts table.
        row(activity, text).findViewById(R.id.positive_txt).performClick();
        TestSupport.waitFor(() -> requests() == 0);
        TestSupport.waitFor(() -> !TestSupport.screenTexts(activity).contains(text));
        Cursor others = Database.mITDatabase.getAllOtherTrustedContacts();
        assertTrue(others.moveToFirst());
        assertEquals(VIKRAM, others.getString(others.getColumnIndex("c_number")));
        others.close();
        // After accepting, the server lists DS2001 as the first device shared with ASHA.
        assertEquals("DS2001", serverDevices().getJSONArray("sharedDevices").getJSONObject(0).getString("device_id"));
    }

    /** After a phone contact's request is answered, the next one, from a number the phone doesn't know, shows no number under it. */
    @Test
    public void nextRequestShowsNoNumberOfTheAnsweredOne() throws Exception {
        TestSupport.signIn(server, ASHA);
        ContentValues vikram = new ContentValues();
        vikram.put("c_number", VIKRAM);
        vikram.put("c_name", "Vikram Mehta");
        // This phone contact gives the first card a name, with the number shown beneath it.
        Database.mITDatabase.insertNativeContact(vikram);
        addRequestFrom(VIKRAM);
        addRequestFrom("9000011111");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String fromVikram = "Vikram Mehta " + activity.getString(R.string.trusted_contact_added);
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains(fromVikram));
        assertTrue(TestSupport.screenTexts(activity).contains(VIKRAM));
        row(activity, fromVikram).findViewById(R.id.positive_txt).performClick();
        String fromRahul = "9000011111 " + activity.getString(R.string.trusted_contact_added);
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains(fromRahul));
        // The second card's sub_text must be empty, not still holding VIKRAM's number from the
        // card answered before it.
        assertEquals("", ((TextView) row(activity, fromRahul).findViewById(R.id.sub_text)).getText().toString());
    }

    @Test
    public void refusedAnswerKeepsTheRequest() throws Exception {
        TestSupport.signIn(server, ASHA);
        addRequestFrom("9000011111"); // Rahul never asked: the stand-in refuses the answer
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String text = "9000011111 " + activity.getString(R.string.trusted_contact_added);
        TestSupport.waitFor(() -> TestSupport.screenTexts(activity).contains(text));
        // negative_txt declines; the server refuses it, so the request must stay.
        row(activity, text).findViewById(R.id.negative_txt).performClick();
        // There is no change to wait for, so the test sleeps a fixed time and then makes one
        // waitFor pass before checking.
        Thread.sleep(1500);
        TestSupport.waitFor(() -> true);
        assertEquals(1, requests());
        assertTrue(TestSupport.screenTexts(activity).contains(text));
    }
}
