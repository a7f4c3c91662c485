/*
 * Drives AuthenticationNewActivity from launch against the test server, from entering a number
 * through the OTP to the first data sync. Small helpers type into fields, click and idle the main
 * looper, read the fragment in the container, read string preferences, wait for an alert dialog
 * and count table rows. KEY_LAND_ON records which screen the app should open on, and several tests
 * check how it moves between LAND_ON_LOGIN, LAND_ON_OTP and LAND_ON_HOME. Holding the server's
 * monitor delays its replies, which lets tests recreate a screen while a request is still out.
 * PhoneContacts supplies a fixed address book for the contact import during sync.
 */
package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galsavik.nbiotcommons.authentication.ConfigDialogActivity;
import com.galsavik.nbiotcommons.authentication.fragments.FragmentForgotNumber;
import com.galsavik.nbiotcommons.authentication.fragments.FragmentKnowMore;
import com.galsavik.nbiotcommons.authentication.fragments.FragmentLogin;
import com.galsavik.nbiotcommons.authentication.fragments.FragmentOTP;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.quavozo.smartthings.authentication.AuthenticationNewActivity;
import com.quavozo.smartthings.database.Database;
import com.runtimepermissions.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 1-5: the login screens as a user drives them from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport.WithStandInServer {
    /**
     * The number registered on the server; it receives OTPs and its stored data is synced after
     * login.
     */
    private static final String ASHA = "9876543210";

    private static AuthenticationNewActivity launch() {
        // After setup the looper is idled, so posted fragment transactions have shown the first
        // screen.
        AuthenticationNewActivity activity = Robolectric.buildActivity(AuthenticationNewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The OTP screen, reached from the login screen with Asha's number. */
    private static AuthenticationNewActivity otpScreen() throws InterruptedException {
        AuthenticationNewActivity activity = launch();
        type(activity, R.id.mNumberEdt, ASHA);
        click(activity, R.id.loginBtn);
        // The OTP request runs asynchronously, so wait until the container holds FragmentOTP.
        TestSupport.waitFor(() -> shown(activity) instanceof FragmentOTP);
        return activity;
    }

    private static Fragment shown(AuthenticationNewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks only the view's own visibility flag, not whether its parents are shown.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String pref(String key) {
        // Defaults to an empty string, so a missing key compares as empty rather than null.
        return TestSupport.prefs().fetchStringPreference(key, "");
    }

    /** The alert dialog on top (not the progress dialog), once it shows. */
    private static AlertDialog alert() throws InterruptedException {
        // The progress dialog can be the latest dialog for a while; this polls until the latest is
        // an AlertDialog that is showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the platform's message TextView inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static long rows(String table) {
        // queryNumEntries counts rows straight from the app's SQLite database.
        return DatabaseUtils.queryNumEntries(Database.mITDatabase.getmSQLiteDatabase(), table);
    }

    /** The phone's address book: one Indian number, one foreign (which the app leaves out). */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1", "photo_thumb_uri"});
            cursor.addRow(new Object[]{"Vikram Mehta", "+91 91234-56780", null});
            cursor.addRow(new Object[]{"Abroad", "+1 555 010 0100", null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void otpLoginSyncsTheStoreAndOpensHome() throws Exception {
        // Registered under ContactsContract.AUTHORITY, so the app's contact queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AuthenticationNewActivity activity = otpScreen();
        // Requesting the OTP saves the number and moves KEY_LAND_ON to LAND_ON_OTP.
        assertEquals("LAND_ON_OTP", pref("KEY_LAND_ON"));
        assertEquals(ASHA, pref("mobile"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The number is masked to its first digit and last four, so 9876543210 shows as
        // 9XXXXX3210; joining all texts with | lets a single substring search cover every view.
        assertTrue(String.join("|", TestSupport.screenTexts(activity)).contains("An OTP has been sent to 9XXXXX3210"));

        // lastOtp returns the code the server issued for this number.
        type(activity, R.id.mOTPView, server.lastOtp(ASHA));
        click(activity, R.id.mLoginBtn);
        TestSupport.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitializationActivity.class.getName(), next.getComponent().getClassName());
        // A successful login stores a non-empty auth token and starts InitializationActivity.
        assertFalse(pref("auth_token").isEmpty());

        InitializationActivity sync;
        synchronized (server) { // the stand-in answers under its lock: held, it is a slow server
            sync = Robolectric.buildActivity(InitializationActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the sync starts and waits; the screen stays live
            assertFalse(sync.isFinishing());
        }
        // After the lock is released the sync can complete and open MainActivity.
        TestSupport.waitFor(sync::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        assertEquals("LAND_ON_HOME", pref("KEY_LAND_ON"));
        assertEquals("Asha Rao", pref("KEY_USER_FULL_NAME"));
        assertEquals("asha.rao@example.com", pref("KEY_EMAIL"));
        // The counts match the user's server data: three devices, two trusted contacts and one
        // location.
        assertEquals(3, rows("devices_metadata"));
        assertEquals(2, rows("trusted_contacts"));
        assertEquals(1, rows("locations"));
        // The first contact's +91 91234-56780 is stored as 9123456780, with the country code,
        // space and dash removed; the foreign contact is left out, so one row remains.
        assertEquals("Vikram Mehta", Database.mITDatabase.getNativeName("9123456780"));
        assertEquals(1, rows("contacts_native"));
    }

    @Test
    public void requestOtpRefusesShortUnknownNumbersAndNoNetwork() throws Exception {
        AuthenticationNewActivity activity = launch();
        // Five digits are refused on the device before any request goes out.
        type(activity, R.id.mNumberEdt, "98765");
        click(activity, R.id.loginBtn);
        assertEquals("Please enter valid number", ShadowToast.getTextOfLatestToast());

        assertFalse(visible(activity, R.id.mInvalidUser));
        // The server does not know this number: the invalid-user view shows and the login form
        // stays.
        type(activity, R.id.mNumberEdt, "9111111111");
        click(activity, R.id.loginBtn);
        TestSupport.waitFor(() -> visible(activity, R.id.mInvalidUser));
        assertTrue(shown(activity) instanceof FragmentLogin);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no active network the check fails before a request is sent, so no OTP is issued for
        // this number.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(activity, R.id.mNumberEdt, ASHA);
        click(activity, R.id.loginBtn);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastOtp(ASHA));
    }

    @Test
    public void reopenedOtpScreenWrongCodeResendAndChangeNumber() throws Exception {
        // Presets the preferences as if the app had been closed on the OTP screen, so launch opens
        // FragmentOTP directly.
        TestSupport.prefs().saveStringPreference("KEY_LAND_ON", "LAND_ON_OTP");
        TestSupport.prefs().saveStringPreference("mobile", ASHA);
        AuthenticationNewActivity activity = launch();
        assertTrue(shown(activity) instanceof FragmentOTP);

        type(activity, R.id.mOTPView, "123456");
        click(activity, R.id.mLoginBtn);
        TestSupport.waitFor(() -> visible(activity, R.id.mIncorrectOtpTxt));
        assertTrue(TestSupport.screenTexts(activity).contains("Incorrect OTP"));

        // Resend stays disabled during the countdown; sixty seconds of looper time end it.
        assertFalse(activity.findViewById(R.id.mResendOTPTxt).isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(R.id.mResendOTPTxt).isEnabled());
        // After the countdown the screen shows how many resend attempts are left.
        assertTrue(TestSupport.screenTexts(activity).contains(" (3 attempt left)"));
        synchronized (server) { // the reply held: the countdown is back and resend off from the tap
            click(activity, R.id.mResendOTPTxt);
            assertFalse(activity.findViewById(R.id.mResendOTPTxt).isEnabled());
            assertTrue(visible(activity, R.id.mCountDownTxt));
        }
        // Once the reply arrives a new OTP exists, and resend stays disabled for the next
        // countdown.
        TestSupport.waitFor(() -> server.lastOtp(ASHA) != null && !activity.findViewById(R.id.mResendOTPTxt).isEnabled());
        assertTrue(visible(activity, R.id.mCountDownTxt));

        // Changing the number returns to the login form and resets KEY_LAND_ON.
        click(activity, R.id.mChangeNumberInvalidOTPtxt);
        assertTrue(shown(activity) instanceof FragmentLogin);
        assertEquals("LAND_ON_LOGIN", pref("KEY_LAND_ON"));
    }

    @Test
    public void smsRetrieverBroadcastFillsTheOtp() throws Exception {
        AuthenticationNewActivity activity = otpScreen();

        String otp = server.lastOtp(ASHA);
        shadowOf(TestSupport.app()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        // A successful SMS Retriever result whose message carries the OTP; the app has to pick the
        // code out of the message text.
        TestSupport.app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your SmartThings OTP is " + otp + " abcdefghijk"));
        ShadowLooper.idleMainLooper();
        assertEquals(otp, ((TextView) activity.findViewById(R.id.mOTPView)).getText().toString());
    }

    @Test
    public void forgotNumberShowsTheRegisteredNumberOrTheError() throws Exception {
        AuthenticationNewActivity activity = launch();
        click(activity, R.id.mForgotNumberTxt);
        assertTrue(shown(activity) instanceof FragmentForgotNumber);

        // A five-digit device number is refused locally with a toast.
        type(activity, R.id.number_edt, "12345");
        click(activity, R.id.continue_btn);
        assertEquals("Please Enter valid number.", ShadowToast.getTextOfLatestToast());

        // A fifteen-digit device number registered to this user; the dialog must name the
        // registered mobile.
        type(activity, R.id.number_edt, "866123450001001");
        click(activity, R.id.continue_btn);
        AlertDialog found = alert();
        assertTrue(message(found).startsWith("The registered Mobile number for this device is " + ASHA));
        // Confirming the dialog returns to the login form.
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof FragmentLogin);

        click(activity, R.id.mForgotNumberTxt);
        type(activity, R.id.number_edt, "000000000000000");
        click(activity, R.id.continue_btn);
        // Waits for a new dialog, not the earlier one, before reading the not-found message.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != found && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("No registered number found for this device", message(alert()));

        // the screen turns while the request is out: the old screen's reply is dropped, the app goes on
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Collects any uncaught exception, so a crash from the old screen fails the assertion
        // below instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            Dialog progress;
            synchronized (server) {
                // The request goes out while the server is held, and the screen is recreated
                // before the reply comes back.
                click(activity, R.id.continue_btn);
                progress = ShadowDialog.getLatestDialog();
                activity.recreate();
                ShadowLooper.idleMainLooper();
            }
            // Ends on a crash or once the progress dialog is no longer showing.
            TestSupport.waitFor(() -> crash.get() != null || !progress.isShowing());
            assertNull(crash.get());
        } finally {
            // Clears the default handler set above.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void otpScreenTurnedWhileTheLoginIsOutStillLogsIn() throws Exception {
        AuthenticationNewActivity activity = otpScreen();
        type(activity, R.id.mOTPView, server.lastOtp(ASHA));
        // The correct OTP is submitted and the screen recreated before the server can answer.
        synchronized (server) {
            click(activity, R.id.mLoginBtn);
            activity.recreate();
            ShadowLooper.idleMainLooper();
        }
        // The login still completes: KEY_LAND_ON reaches LAND_ON_HOME and the original activity
        // records the start of InitializationActivity.
        TestSupport.waitFor(() -> pref("KEY_LAND_ON").equals("LAND_ON_HOME"));
        assertEquals(InitializationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zeroNumberOpensServerDialogAndKnowMoreOpensItsPage() throws Exception {
        AuthenticationNewActivity activity = launch();
        // Ten zeros open the server configuration dialog instead of requesting an OTP.
        type(activity, R.id.mNumberEdt, "0000000000");
        click(activity, R.id.loginBtn);
        Intent config = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigDialogActivity.class.getName(), config.getComponent().getClassName());

        ConfigDialogActivity dialog = Robolectric.buildActivity(ConfigDialogActivity.class, config).setup().get();
        // The field is filled in with the server address currently in use.
        assertEquals(server.url(), ((EditText) dialog.findViewById(R.id.config_asip_edt)).getText().toString());
        // Spaces around the typed address are trimmed before it is saved as ASIP.
        type(dialog, R.id.config_asip_edt, " https://10.0.2.2:8443/as ");
        click(dialog, R.id.config_save_btn);
        assertEquals("https://10.0.2.2:8443/as", pref("ASIP"));
        assertTrue(dialog.isFinishing());

        // Know more starts an ACTION_VIEW intent and also shows FragmentKnowMore with its text.
        click(activity, R.id.mKnowMoreTxt);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shown(activity) instanceof FragmentKnowMore);
        assertTrue(visible(activity, R.id.know_more_txt));
    }

    @Test
    public void refusedPermissionsShowTheInfoDialog() throws Exception {
        // READ_CONTACTS is denied and a rationale is allowed, which selects the plain
        // all-permissions dialog.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        AuthenticationNewActivity activity = launch();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS};
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        Intent ask = shadowOf(activity).getNextStartedActivity();
        // Feeds the result for request code 1: storage granted, contacts denied.
        Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get().onRequestPermissionsResult(1, asked, answers);
        AlertDialog dialog = alert();
        assertEquals("To use this application we need all permissions", message(dialog));
        // Confirming the dialog asks again by starting PermissionsActivity once more.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // Without a rationale the denial counts as final, so the dialog points to settings
        // instead.
        shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get().onRequestPermissionsResult(1, asked, answers);
        AlertDialog never = alert();
        assertEquals("To use this application we need all permissions,please grant from settings", message(never));
        never.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:com.quavozo.smartthings", settings.getDataString());
    }
}
