/*
 * Pushes intrusion events through the app for a signed-in user whose home screen has already
 * refreshed its devices. With pop-ups on, a push should start ForegroundService, whose ongoing
 * notification opens the alert pager; the first test then pages, calls, disarms and dismisses
 * there. With pop-ups off, each push posts its own notification that opens
 * ActivityPendingAlertNotify for that one device. The third test checks that the alarm falls back
 * from a deleted tone and that only one player sounds at a time. The helpers find a pager page by
 * thingKey, click only visible buttons and idle the main looper, read arm switches from the home
 * list, and wait for a disarm to reach both the server and the local store.
 */
package com.quavozo.smartthings;

import static com.quavozo.smartthings.PushSupport.deviceEvent;
import static com.quavozo.smartthings.PushSupport.serverField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galsavik.nbiotcommons.notification.fragments.FragmentDeviceAlert;
import com.galsavik.nbiotcommons.toggle.widget.LabeledSwitch;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.notification.ActivityPendingAlertNotify;
import com.quavozo.smartthings.notification.AlertNotifyDialogActivityAndroid10_;
import com.quavozo.smartthings.notification.ForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 24: an intrusion push, with pop-ups on (Android 10+: foreground service → alert pager) and off (pending-alert notification). */
@RunWith(RobolectricTestRunner.class)
public class IntrusionAlertTest extends TestSupport.WithStandInServer {
    /**
     * The user signed in before each test; it is also the key used to read this user's stored
     * devices from the server.
     */
    private static final String ASHA = "9876543210";
    /**
     * Home screen opened in setUp; homeSwitch reads its list, and the pop-ups-off test clicks its
     * alert switch.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Sign in first, so the home refresh and every later push run inside this user's session.
        TestSupport.signIn(server, ASHA);
        // The SECURITY preference holds the number the call-police buttons dial; both alert
        // screens are later expected to start tel:112.
        TestSupport.prefs().saveStringPreference("SECURITY", "112");
        // home refreshes the devices on start: let that finish before a push stores battery and signal
        main = TestSupport.openMainRefreshed().get();
        // Polls until the refreshed list has bound a row named Front door, so the devices exist
        // locally before any push arrives.
        TestSupport.waitFor(() -> homeSwitch("Front door") != null);
    }

    @After
    public void tearDown() {
        // The field is static and outlives a test, so it is cleared here after a test that may
        // have opened the pager.
        AlertNotifyDialogActivityAndroid10_.isAcitivyAlive = false;
    }

    @Test
    public void popUpAlertRingsAndOpensPagerWithItsActions() throws Exception {
        // The device row is read straight after the push: b_status takes the event's last
        // argument, L here, and signal must read -70.
        deviceEvent("DS1001", "501", "O", "L");
        Cursor device = Database.mITDatabase.getDeviceData("DS1001");
        assertTrue(device.moveToFirst());
        assertEquals("L", device.getString(device.getColumnIndex("b_status")));
        assertEquals("-70", device.getString(device.getColumnIndex("signal")));

        // Android 10+: the push starts the foreground service, whose notification opens the alert pager
        Intent started = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records service starts, so the service is built from the captured
        // intent and given a start command to make it post its foreground notification.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Intrusion alert", ongoing.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent unwraps the PendingIntent into the Intent it would launch, so the pager
        // is opened exactly as a tap on the notification would open it.
        Intent open = shadowOf(ongoing.contentIntent).getSavedIntent();
        ActivityController<AlertNotifyDialogActivityAndroid10_> pager = Robolectric.buildActivity(AlertNotifyDialogActivityAndroid10_.class, open).setup();
        AlertNotifyDialogActivityAndroid10_ alert = pager.get();
        // Runs posted work such as fragment setup before the screen's texts are read.
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.screenTexts(alert).contains("1 Alert Detected"));
        assertTrue(TestSupport.screenTexts(alert).containsAll(java.util.Arrays.asList("Front door", "Home")));

        // the screen goes off and on; a second alert then adds one page
        pager.pause().stop().restart().resume();
        deviceEvent("DS1002", "505", "O", "H");
        // Advances the main looper by one second so delayed pager updates run before the count is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(TestSupport.screenTexts(alert).contains("2 Alerts Detected"));
        // An adapter count of 2 shows that the second push added a page instead of replacing the
        // first.
        assertEquals(2, ((ViewPager) alert.findViewById(R.id.viewpager)).getAdapter().getCount());

        // page() looks the fragment up by thingKey, so the click hits DS1002's page whatever
        // position the pager is showing.
        click(page(alert, "DS1002"), R.id.call_police);
        Intent call = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:112", call.getDataString());

        // disarm: the server, the store and the home list all show the device disarmed
        assertTrue(homeSwitch("Front door").isOn());
        ((ViewPager) alert.findViewById(R.id.viewpager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(page(alert, "DS1001"), R.id.disArm);
        // Blocks until the server holds DS1001 disarmed, then checks the device row in the store.
        frontDoorDisarmedOnServerAndInStore();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a further second of looper time the home list must show Front door's switch off.
        assertTrue(!homeSwitch("Front door").isOn());

        // turn off both pages: the pager closes and forgets the events
        click(page(alert, "DS1001"), R.id.save);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(TestSupport.screenTexts(alert).contains("1 Alert Detected"));
        click(page(alert, "DS1002"), R.id.save);
        assertTrue(alert.isFinishing());
        // Once the pager is torn down, no notify events remain in the store: both dismissed events
        // were deleted.
        pager.pause().stop().destroy();
        assertEquals(0, Database.mITDatabase.getAllNotifyEvent().getCount());
    }

    @Test
    public void popUpsOffGivePendingAlertNotificationsOpeningTheirOwnAlert() throws Exception {
        // The home alert switch turns pop-ups off; the preference, read with a default of true,
        // must now be false.
        main.findViewById(R.id.alert_switch).performClick();
        assertTrue(!TestSupport.prefs().fetchBooleanPreference("APP_POP_UP_NOTIFICATION", true));

        deviceEvent("DS1001", "501", "O", "M");
        deviceEvent("DS1002", "502", "O", "M");
        // A null result means neither push recorded a service start.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        // Both events are still stored, although no pager is showing.
        assertEquals(2, Database.mITDatabase.getAllNotifyEvent().getCount());
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification is posted under the event's second argument as its id, 501 and 502
        // here.
        Notification first = shadowOf(manager).getNotification(501);
        assertEquals("Intrusion Alert", first.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the device name and the location name with a comma and a space.
        assertEquals("Front door, Home", first.extras.getString(Notification.EXTRA_TEXT));
        Intent second = shadowOf(shadowOf(manager).getNotification(502).contentIntent).getSavedIntent();
        // The second notification's intent carries its own thingKey, so each one opens its own
        // alert.
        assertEquals("DS1002", second.getStringExtra("thingKey"));

        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        ActivityPendingAlertNotify screen = Robolectric.buildActivity(ActivityPendingAlertNotify.class, open).setup().get();
        assertTrue(TestSupport.screenTexts(screen).containsAll(java.util.Arrays.asList("Alert detected", "Front door", "Home")));
        click(screen.getWindow().getDecorView(), R.id.call_police);
        assertEquals("tel:112", shadowOf(screen).getNextStartedActivity().getDataString());
        // With checkActivities on, startActivity throws when nothing resolves the call intent, so
        // the second tap has to show the error toast.
        shadowOf(TestSupport.app()).checkActivities(true); // a phone with no dialer: the call fails and says so
        click(screen.getWindow().getDecorView(), R.id.call_police);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        click(screen.getWindow().getDecorView(), R.id.disArm);
        frontDoorDisarmedOnServerAndInStore();
        // Turning the alert off closes this screen.
        click(screen.getWindow().getDecorView(), R.id.btn_alert_off);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmRingsOnceWithTheBuiltInToneWhenTheSavedToneIsGone() throws Exception {
        // the tone picked in settings was deleted from the phone since; the app's own alarm sound is there
        String gone = "content://media/internal/audio/media/7";
        TestSupport.prefs().saveStringPreference("KEY_SELECTED_ALERT_TONE", gone);
        TestSupport.prefs().saveBooleanPreference("KEY_IS_ALERT_TONE_SELECTED", true);
        // The provider returns no media info for the saved tone, so Robolectric's player fails
        // setDataSource for it; any other source gets default info and plays, which leaves the
        // app's built-in tone as the only working choice.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(gone)) ? null : new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, so playing() can count those currently
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // two alerts in a row each start the foreground service
        deviceEvent("DS1001", "501", "O", "L");
        deviceEvent("DS1002", "502", "O", "L");
        // The two service starts are popped in the order the pushes caused them.
        Intent first = shadowOf(TestSupport.app()).getNextStartedService();
        Intent second = shadowOf(TestSupport.app()).getNextStartedService();
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, first).create().startCommand(0, 1);
        assertEquals(1, playing(players));
        // A second start on the same service instance, with startId 2, must not add a second
        // sounding player.
        service.withIntent(second).startCommand(0, 2);
        assertEquals(1, playing(players));
        // Destroying the service must stop the player it started.
        service.destroy();
        assertEquals(0, playing(players));
    }

    /**
     * Counts recorded players whose shadow state is STARTED; players never started or already
     * stopped are not counted.
     */
    private static long playing(List<MediaPlayer> players) {
        return players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED).count();
    }

    /** Waits until the stand-in has DS1001 disarmed, then checks the store has it disarmed too. */
    private void frontDoorDisarmedOnServerAndInStore() throws Exception {
        // Polls the server, because the disarm request runs asynchronously; any failure while
        // reading the server is rethrown as an AssertionError, which ends the test.
        TestSupport.waitFor(() -> {
            try {
                return "false".equals(serverField(server, ASHA, "devices", "device_id", "DS1001", "alert_flag"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Cursor disarmed = Database.mITDatabase.getDeviceData("DS1001");
        assertTrue(disarmed.moveToFirst());
        // The row's alert_notification column must read "false" once the device is disarmed.
        assertEquals("false", disarmed.getString(disarmed.getColumnIndex("alert_notification")));
    }

    /**
     * Searches the pager activity's fragments for a FragmentDeviceAlert whose thingKey argument
     * matches and returns its view; a missing page fails the test with the key in the message.
     */
    private static View page(Activity alert, String thingKey) {
        for (Fragment f : ((AlertNotifyDialogActivityAndroid10_) alert).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentDeviceAlert && thingKey.equals(f.getArguments().getString("thingKey"))) return f.getView();
        }
        throw new AssertionError("no page for " + thingKey);
    }

    /**
     * Fails if the button is absent or not VISIBLE, so a hidden button cannot be clicked by
     * accident; idles the looper after the click so its effects show.
     */
    private static void click(View root, int id) {
        View button = root.findViewById(id);
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The arm switch of a device on the home list, found by the device's name. */
    private LabeledSwitch homeSwitch(String name) {
        // Scans only rows the RecyclerView has laid out; it returns null while the list or the row
        // is not yet there, which the waitFor in setUp relies on.
        RecyclerView list = main.findViewById(R.id.home_recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.device_display_name_txt);
            // contentEquals compares against the label's CharSequence directly, without building a
            // String.
            if (label != null && name.contentEquals(label.getText())) return row.findViewById(R.id.labeled_switch);
        }
        return null;
    }
}
