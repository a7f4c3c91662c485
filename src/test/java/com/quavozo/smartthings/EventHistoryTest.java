/*
 * Opens EventHistoryActivity for a door sensor with device_id and device_type extras and checks
 * two things: the rows stored in Database for that device, and the item count of the R.id.history
 * adapter. Further tests cover no network, a device with no events and an unknown id. The last
 * test holds the database in a transaction, and then the server object's monitor, so that each
 * result is posted to the main looper but not yet run, and destroys the activity before it runs.
 */
package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.quavozo.smartthings.database.Database;
import com.quavozo.smartthings.history.EventHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 22: a device's event history (EventHistoryActivity with device_id / device_type). */
@RunWith(RobolectricTestRunner.class)
public class EventHistoryTest extends TestSupport.WithStandInServer {
    public EventHistoryTest() {
        // The same number shows first in the expected "Sent to" line of
        // historyFromServerIsStoredAndListed.
        super("9876543210");
    }

    private static EventHistoryActivity open(String deviceId) {
        return screen(deviceId).get();
    }

    /**
     * setup() takes the activity through create, start and resume, so its screen is up when the
     * controller returns.
     */
    private static ActivityController<EventHistoryActivity> screen(String deviceId) {
        Intent intent = new Intent(TestSupport.app(), EventHistoryActivity.class)
                .putExtra("device_id", deviceId).putExtra("device_type", "DOORSENSOR");
        return Robolectric.buildActivity(EventHistoryActivity.class, intent).setup();
    }

    /** Waits, without running it, until a worker thread has posted to the main thread. */
    private static void awaitPost() throws InterruptedException {
        // Gives up after 20 seconds; until then it checks every 10 ms whether the main looper has
        // a message queued.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    private static int rows(EventHistoryActivity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.history)).getAdapter();
        // Returns -1 while no adapter is set, so waiting for 0 rows means a list that is shown and
        // empty.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static int stored(String deviceId) {
        // Counts the stored events for the device and closes the cursor before returning the
        // count.
        Cursor cursor = Database.mITDatabase.getEventHistory(deviceId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void historyFromServerIsStoredAndListed() throws Exception {
        EventHistoryActivity activity = open("DS1001");
        assertEquals("History", activity.getSupportActionBar().getTitle());
        // two "door open" events of the three; the battery event is not listed
        TestSupport.waitFor(() -> stored("DS1001") == 2 && rows(activity) == 2);
        List<String> texts = TestSupport.screenTexts(activity);
        assertTrue(texts.toString(), texts.contains("Door/Window open"));
        assertTrue(texts.toString(), texts.contains("20240103T231210"));
        // One text holds three lines joined by newlines: sent to, delivered to and alert off.
        assertTrue(texts.toString(), texts.contains("Sent to: 9876543210, 9123456780\nDelivered to: 9876543210\nAlert off: 9123456780"));
        // With rows listed, the no-content text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_txt).getVisibility());
    }

    @Test
    public void offlineShowsStoredHistoryAndMessage() throws Exception {
        EventHistoryActivity first = open("DS1001");
        // The first screen fills the store with the two events.
        TestSupport.waitFor(() -> rows(first) == 2);
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next screen offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        EventHistoryActivity offline = open("DS1001");
        // Offline, the list still comes from the store and a toast reports no connection.
        TestSupport.waitFor(() -> rows(offline) == 2);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyHistoryShowsNoContentAndErrorsAreToasted() throws Exception {
        EventHistoryActivity empty = open("DS1002");
        // Waits for the progress bar to hide as well as for 0 rows, so the check runs after
        // loading ends.
        TestSupport.waitFor(() -> rows(empty) == 0 && empty.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(TestSupport.screenTexts(empty).contains("No history found"));

        EventHistoryActivity unknown = open("XX0000");
        // An id the server does not know gives an "Unknown device" toast.
        TestSupport.waitFor(() -> "Unknown device".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheListOrTheReplyShowsDoesNotCrash() throws Exception {
        // the stored list is read once the screen is up (the store busy till then) and posted; the user leaves before it shows
        ActivityController<EventHistoryActivity> early;
        SQLiteDatabase store = Database.mITDatabase.getmSQLiteDatabase();
        // The open transaction holds the database lock, so the screen's read of the stored list
        // waits until endTransaction.
        store.beginTransaction();
        try {
            early = screen("DS1001");
        } finally {
            store.endTransaction();
        }
        // Returns once the read result is posted to the main thread but before it runs.
        awaitPost();
        early.pause().stop().destroy();
        // Runs the posted result after destroy; the test passes as long as this throws nothing.
        ShadowLooper.idleMainLooper();

        // the server's reply (held till the stored list shows) is posted; the user leaves before it shows
        ActivityController<EventHistoryActivity> late;
        // Holding the server's monitor keeps its reply back while the stored list, empty here, is
        // shown.
        synchronized (server) {
            late = screen("DS1001");
            TestSupport.waitFor(() -> rows(late.get()) == 0);
        }
        // Leaving the synchronized block lets the reply through; this waits until it is posted.
        awaitPost();
        late.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
