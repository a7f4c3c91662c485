package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 21: emergency numbers, alert tone and vibrate, from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport.WithStandInServer {
    /**
     * Passing a mobile makes the base class sign that user in before every test.
     */
    public SettingsTest() {
        super("9876543210");
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree holds
     * none, so the dialog's input is reached by its type and not by an id.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void securityNumberIsSavedAndDialledByCallPolice() throws Exception {
        MainActivity main = ProfileTest.openFromDrawer(R.id.nav_settings);
        assertEquals("Settings", main.getSupportActionBar().getTitle());
        main.findViewById(R.id.security_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("9988776655");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work started by the positive button may be posted to the main looper, so it is run
        // before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals("9988776655", TestSupport.prefs().fetchStringPreference("SECURITY", ""));

        CommonUtils.INSTANCE.callPolice(main);
        // callPolice starts an activity that the shadow records, and its data must be the tel: URI
        // of the number saved above.
        assertEquals("tel:9988776655", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The phone's tones, as the media store lists them to RingtoneManager (_id, title, title, title_key). */
    public static class Tones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "title", "title_key"});
            // Only the internal media URI yields a row (_id 7, titled Chime), and any other URI,
            // external storage included, gets an empty cursor.
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) cursor.addRow(new Object[]{7, "Chime", "Chime", "chime"});
            return cursor;
        }

        /**
         * Returning true lets the provider be registered. The write methods do nothing because the
         * picker only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void alertToneAndVibrateAreSaved() throws Exception {
        // Registered under the media store's authority before the screen opens, so
        // RingtoneManager's queries reach Tones.
        Robolectric.setupContentProvider(Tones.class, MediaStore.AUTHORITY);
        MainActivity main = ProfileTest.openFromDrawer(R.id.nav_settings);
        TextView toneLabel = main.findViewById(R.id.label_default_tune);
        assertEquals("Default", toneLabel.getText().toString());

        main.findViewById(R.id.tune_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tones = dialog.getListView();
        assertEquals("Chime", tones.getAdapter().getItem(1).toString());
        shadowOf(tones).performItemClick(1);
        assertEquals("Chime", toneLabel.getText().toString());
        assertEquals("Chime", TestSupport.prefs().fetchStringPreference("KEY_SELECTED_TONE_NAME", ""));
        // The saved tone URI ends with the row's _id, 7, as set in Tones.
        assertTrue(TestSupport.prefs().fetchStringPreference("KEY_SELECTED_ALERT_TONE", "").endsWith("/7"));
        assertTrue(TestSupport.prefs().fetchBooleanPreference("KEY_IS_ALERT_TONE_SELECTED", false));

        SwitchCompat vibrate = main.findViewById(R.id.switch_vibrate);
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        // With a default of true, a false here can only come from the value the click saved.
        assertFalse(TestSupport.prefs().fetchBooleanPreference("KEY_VIBRATE", true));
    }
}
