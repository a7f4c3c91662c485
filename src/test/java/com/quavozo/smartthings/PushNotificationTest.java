/*
 * Sends simulated push messages to the app's messaging service through PushSupport and checks how
 * each kind is handled: token updates, battery alerts, trusted-contact requests answered from
 * notification actions, accepted, rejected, delete and unknown pushes, and forced logout.
 * Server-side results come from the running server's per-user state, and local ones from
 * Database.mITDatabase and the shadow NotificationManager. The last test calls
 * FirebaseDatabaseManager directly and reads Realtime Database nodes through node, which turns a
 * single-value read into a synchronous map by idling the main looper.
 */
package com.quavozo.smartthings;

import static com.quavozo.smartthings.PushSupport.deviceEvent;
import static com.quavozo.smartthings.PushSupport.push;
import static com.quavozo.smartthings.PushSupport.serverField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;

import com.galsavik.nbiotcommons.authentication.fragments.FragmentLogin;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quavozo.smartthings.authentication.AuthenticationNewActivity;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.firebase.FirebaseDatabaseManager;
import com.quavozo.smartthings.notification.AlertDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 23, 25, 26, 27: push token, battery and trusted-contact pushes, forced logout, Realtime-Database logs. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends TestSupport.WithStandInServer {
    /**
     * Most tests sign in as ASHA; VIKRAM is the other user, who adds ASHA as a trusted contact and
     * has a device shared with him.
     */
    private static final String ASHA = "9876543210";
    private static final String VIKRAM = "9123456780";

    @Test
    public void newTokenIsSavedAndSentOnlyWhenLoggedIn() throws Exception {
        // the OTP screen fetches the instance-id token
        TestSupport.prefs().saveStringPreference("mobile", ASHA);
        // With a saved mobile and LAND_ON_OTP, the launcher opens the OTP step, where the
        // instance-id token is fetched and saved as FCM_ID.
        TestSupport.prefs().saveStringPreference("KEY_LAND_ON", "LAND_ON_OTP");
        Robolectric.buildActivity(AuthenticationNewActivity.class).setup();
        // Idling lets the token task's callback run before FCM_ID is read.
        ShadowLooper.idleMainLooper();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), TestSupport.prefs().fetchStringPreference("FCM_ID", ""));

        // While logged out, a new token is still saved locally; nothing is checked on the server
        // here.
        PushSupport.service().onNewToken("token-logged-out");
        assertEquals("token-logged-out", TestSupport.prefs().fetchStringPreference("FCM_ID", ""));

        TestSupport.signIn(server, ASHA);
        PushSupport.service().onNewToken("token-2");
        assertEquals("token-2", TestSupport.prefs().fetchStringPreference("FCM_ID", ""));
        // After sign-in the token reaches the server asynchronously, so the test waits until that
        // user's fcmToken matches.
        TestSupport.waitFor(() -> "token-2".equals(fcmToken(ASHA)));
    }

    @Test
    public void batteryPushShowsNotificationThatOpensHome() throws Exception {
        TestSupport.signIn(server, ASHA);
        // The second argument reappears as the notification id looked up below, so the two events
        // produce separate notifications 502 and 503.
        deviceEvent("DS1001", "502", "BL", "L");
        deviceEvent("DS1002", "503", "BL", "M");
        Notification battery = notifications().getNotification(502);
        // The notification uses a custom RemoteViews layout; applying it inflates real views whose
        // title and message can be read.
        View shown = battery.contentView.apply(TestSupport.app(), new FrameLayout(TestSupport.app()));
        List<String> texts = new ArrayList<>();
        texts.add(((android.widget.TextView) shown.findViewById(R.id.title_txt)).getText().toString());
        texts.add(((android.widget.TextView) shown.findViewById(R.id.message_txt)).getText().toString());
        assertEquals("Battery low", texts.get(0));
        // The message should start with the device name and end with the fixed instruction, and
        // the part between is not checked; passing the message as the failure text shows it if the
        // check fails.
        assertTrue(texts.get(1), texts.get(1).startsWith("Front door, ") && texts.get(1).endsWith("\nReplace battery immediately"));

        // each battery notification opens home with its own id, which is cancelled there
        Intent open = shadowOf(battery.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(502, open.getIntExtra("id", 0));
        assertEquals(503, shadowOf(notifications().getNotification(503).contentIntent).getSavedIntent().getIntExtra("id", 0));
        // Opening MainActivity with id 502 cancels only that notification, so 503 remains.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertNull(notifications().getNotification(502));
        assertTrue(notifications().getNotification(503) != null);
    }

    @Test
    public void trustedContactRequestIsAnsweredFromItsNotification() throws Exception {
        TestSupport.signIn(server, ASHA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The acceptance value is itself a JSON string inside the outer object, with rmn holding
        // the requester's number.
        String request = new JSONObject().put("acceptance", new JSONObject().put("rmn", VIKRAM).toString()).toString();

        push("acceptance_" + VIKRAM, request);
        // The in-app prompt can show up as the text Accept or as the positive_txt view, so either
        // one ends the wait.
        TestSupport.waitFor(() -> TestSupport.screenTexts(main).contains("Accept") || main.findViewById(R.id.positive_txt) != null);
        Cursor row = Database.mITDatabase.getUserNotifications();
        assertTrue(row.moveToFirst());
        assertEquals(request, row.getString(row.getColumnIndex("notification_content")));
        // notification_id is stored as a string; parsing it gives the id of the matching system
        // notification.
        int id = Integer.parseInt(row.getString(row.getColumnIndex("notification_id")));
        Notification asked = notifications().getNotification(id);
        assertEquals("Confirmation", asked.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VIKRAM + " has added you as a trusted contact", asked.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Accept", asked.actions[0].title.toString());
        assertEquals("Reject", asked.actions[1].title.toString());

        // Sending the Accept action runs the app's handler; after idling, the test waits until
        // VIKRAM's trustee entry for ASHA on the server reads accepted.
        asked.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> "accepted".equals(trusteeStatus(VIKRAM, ASHA)));
        assertNull(notifications().getNotification(id));
        // An accepted request removes its pending row, adds the contact locally and clears the
        // in-app prompt.
        assertEquals(0, Database.mITDatabase.getUserNotifications().getCount());
        assertEquals(1, Database.mITDatabase.getAllOtherTrustedContacts().getCount());
        assertTrue(main.findViewById(R.id.positive_txt) == null);

        // a new request, rejected from the notification
        push("acceptance_" + VIKRAM, request);
        // The first request's row is already gone, so the first row now belongs to the new
        // request.
        Cursor again = Database.mITDatabase.getUserNotifications();
        assertTrue(again.moveToFirst());
        int id2 = Integer.parseInt(again.getString(again.getColumnIndex("notification_id")));
        notifications().getNotification(id2).actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> "rejected".equals(trusteeStatus(VIKRAM, ASHA)));
        assertNull(notifications().getNotification(id2));
    }

    @Test
    public void acceptedRejectedAndUnknownPushes() throws Exception {
        TestSupport.signIn(server, ASHA);
        String contact = new JSONObject().put("acceptance", new JSONObject().put("rmn", "9988776655").toString()).toString();
        // Push keys have the form kind_number; accepted_ and rejected_ update the acceptance
        // column of the local trusted contact.
        push("accepted_9988776655", contact);
        assertEquals("accepted", acceptance("9988776655"));
        push("rejected_9988776655", contact);
        assertEquals("rejected", acceptance("9988776655"));

        // An unknown kind posts no notification and leaves the stored contact unchanged.
        push("somethingNew_1", contact);
        assertEquals(0, notifications().getAllNotifications().size());
        assertEquals("rejected", acceptance("9988776655"));
    }

    @Test
    public void deletePushesRemoveSharedDevicesAndContact() throws Exception {
        TestSupport.signIn(server, VIKRAM);
        // Signing in as VIKRAM syncs one device shared with him, DS1001, and one trusted contact.
        assertEquals(1, Database.mITDatabase.getSharedDevice("DS1001").getCount());
        assertEquals(1, Database.mITDatabase.getAllOtherTrustedContacts().getCount());

        // A delete that names deviceIds removes only those shared devices and keeps the contact.
        push("deleteTrustedContactDevice_1", new JSONObject().put("acceptance",
                new JSONObject().put("rmn", ASHA).put("deviceIds", new org.json.JSONArray().put("DS1001")).toString()).toString());
        assertEquals(0, Database.mITDatabase.getSharedDevice("DS1001").getCount());
        assertEquals(1, Database.mITDatabase.getAllOtherTrustedContacts().getCount());

        // Deleting the trusted contact removes its local row.
        push("deleteTrustedContact_1", new JSONObject().put("acceptance", new JSONObject().put("rmn", ASHA).toString()).toString());
        assertEquals(0, Database.mITDatabase.getAllOtherTrustedContacts().getCount());
    }

    @Test
    public void loggedInElsewhereLogsOutToLoginScreen() throws Exception {
        TestSupport.signIn(server, ASHA);
        // The activity from this controller is expected to finish once the logout push is handled.
        ActivityController<MainActivity> main = TestSupport.openMainRefreshed();
        // The logout push clears the session before the dialog opens: land-on set to login, token
        // emptied and devices removed.
        push("logout", "You have been logged in from other device");
        Intent dialog = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("LAND_ON_LOGIN", TestSupport.prefs().fetchStringPreference("KEY_LAND_ON", ""));
        // With the default "x", this passes only when auth_token has been saved as empty, not when
        // it is missing.
        assertEquals("", TestSupport.prefs().fetchStringPreference("auth_token", "x"));
        assertEquals(0, Database.mITDatabase.getAllDevices().getCount());

        ActivityController<AlertDialogActivity> shown = Robolectric.buildActivity(AlertDialogActivity.class, dialog).setup();
        AlertDialogActivity alert = shown.get();
        assertTrue(TestSupport.screenTexts(alert).contains(alert.getString(R.string.error_used_another_one)));
        alert.findViewById(R.id.logout_btn_txt).performClick();
        assertTrue(alert.isFinishing());
        // the dialog showed over the lock screen; once it is gone the phone locks again
        shown.pause().stop().destroy();
        assertTrue(shadowOf(((KeyguardManager) alert.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled());

        // Idling lets main react to the logout, finish and start login, which then shows
        // FragmentLogin in its container.
        ShadowLooper.idleMainLooper();
        assertTrue(main.get().isFinishing());
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        AuthenticationNewActivity auth = Robolectric.buildActivity(AuthenticationNewActivity.class, login).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentLogin);
    }

    @Test
    public void realtimeDatabaseVersionLogSwitchLogsAndFeedback() throws Exception {
        TestSupport.prefs().saveStringPreference("mobile", ASHA);
        List<String> heard = new ArrayList<>();
        FirebaseDatabaseManager manager = new FirebaseDatabaseManager(new FirebaseDatabaseManager.FirebaseChangeListener() {
            @Override
            public void onAppVersion(int version) {
                heard.add("version " + version);
            }

            @Override
            public void onSuccess(String success) {
                heard.add(success);
            }

            @Override
            public void onError(String errorMsg) {
                heard.add(errorMsg);
            }
        });
        // All four calls are queued before a single idle, and every callback message goes into
        // heard; the flag is set to false first, so ending as true shows one of the two log calls
        // rewrote it.
        manager.updateAppVersion();
        manager.getPlayStoreAppVersion();
        TestSupport.prefs().saveStringPreference("KEY_FIREBASE_LOGS_ENABLED", "false");
        manager.updateCaptureASLogs();
        manager.getCaptureASLogsStatus();
        ShadowLooper.idleMainLooper();
        assertTrue(heard.contains("version 24"));
        assertEquals("true", TestSupport.prefs().fetchStringPreference("KEY_FIREBASE_LOGS_ENABLED", ""));

        // each request the app makes is logged (its description, then its response) as the signed-in user
        TestSupport.logIn(server, ASHA);
        // The existing entries are taken first so that only entries added by the next request are
        // counted.
        Map<?, ?> before = node("JHS/ASLogs/data");
        assertEquals(200, StandInServerTest.getAllDevices(TestSupport.prefs().fetchStringPreference("auth_token", "")).getResponseCode());
        List<String> added = new ArrayList<>();
        // Entries are read in sorted key order, and the description is expected before the
        // response.
        for (Map.Entry<?, ?> log : new java.util.TreeMap<>(node("JHS/ASLogs/data")).entrySet()) {
            if (before.containsKey(log.getKey())) continue;
            assertEquals(ASHA, ((Map<?, ?>) log.getValue()).get("userId"));
            added.add((String) ((Map<?, ?>) log.getValue()).get("payload"));
        }
        // Each request should add exactly two entries, one for the request and one for its
        // response.
        assertEquals(2, added.size());
        assertTrue(added.get(0), added.get(0).startsWith("Keys : [operation, mobile, token] Values : [getalldevices"));
        assertTrue(added.get(1), added.get(1).startsWith("Response code : 200"));
        // With logging switched off, another request adds no entries, so the count stays at the
        // earlier size plus 2.
        TestSupport.prefs().saveStringPreference("KEY_FIREBASE_LOGS_ENABLED", "false");
        StandInServerTest.getAllDevices(TestSupport.prefs().fetchStringPreference("auth_token", ""));
        assertEquals(before.size() + 2, children("JHS/ASLogs/data"));

        // saveFeedback reports through its own listener, and success is expected to arrive as
        // done.
        manager.saveFeedback("Works well", new FirebaseDatabaseManager.FirebaseChangeListener() {
            @Override
            public void onAppVersion(int version) {
            }

            @Override
            public void onSuccess(String success) {
                heard.add("feedback " + success);
            }

            @Override
            public void onError(String errorMsg) {
                heard.add("feedback " + errorMsg);
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(heard.contains("feedback done"));
        assertTrue(children("JHS/feedback/data") > 0);
    }

    private static int children(String path) {
        return node(path).size();
    }

    /**
     * The single-value callback runs on the main looper, so idling fills value; a missing node
     * gives null and becomes an empty map. If the callback has not run, value.get(0) throws.
     */
    private static Map<?, ?> node(String path) {
        List<Object> value = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value.get(0) == null ? new java.util.HashMap<>() : (Map<?, ?>) value.get(0);
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * A missing fcmToken gives an empty string through optString; parse errors become
     * AssertionError so waitFor lambdas can call this without checked exceptions.
     */
    private String fcmToken(String mobile) {
        try {
            return new JSONObject(server.userState(mobile)).optString("fcmToken");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the acceptanceStatus of the owner's trustees entry whose contactNumber matches
     * contact, as found by serverField; checked exceptions are wrapped so waitFor lambdas can use
     * it.
     */
    private String trusteeStatus(String owner, String contact) {
        try {
            return serverField(server, owner, "trustees", "contactNumber", contact, "acceptanceStatus");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the local trusted contact row and fails if none exists for this number.
     */
    private static String acceptance(String contact) {
        Cursor c = Database.mITDatabase.getTrustedContact(contact);
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndex("acceptance"));
    }
}
