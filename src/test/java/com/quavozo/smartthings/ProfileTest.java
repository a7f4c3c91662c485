/*
 * Drives the profile screen from the main drawer: details refreshed from the server, picking,
 * cropping and removing a profile picture, and logging out. Every test begins with openFromDrawer,
 * which goes through the launcher as a logged-in user. Two logout tests use confirmLogout, which
 * answers the confirmation dialog, and assertBackOnLogin, which checks that local session state is
 * cleared and the login screen appears. The offline test checks the opposite: a refused logout
 * leaves preferences and devices as they were. That test also stops the shared server and assigns
 * a new one to the inherited field.
 */
package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.utils.DeleteImgActivity;
import com.google.android.material.navigation.NavigationView;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.quavozo.smartthings.authentication.AuthenticationNewActivity;
import com.quavozo.smartthings.database.Database;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Job 19 (profile details and picture) and job 20 (logout), from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport.WithStandInServer {
    public ProfileTest() {
        // The base class signs in with this number.
        super("9876543210");
    }

    /** The launcher sends the logged-in user home; the drawer item opens the screen. */
    static MainActivity openFromDrawer(int item) throws Exception {
        // A logged-in user does not stay on the launcher; the intent it starts for MainActivity is
        // taken from the shadow's queue and used to build a real MainActivity.
        AuthenticationNewActivity launcher = Robolectric.buildActivity(AuthenticationNewActivity.class).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The condition is already true, so waitFor returns at its first check.
        TestSupport.waitFor(() -> true);
        return main;
    }

    /**
     * The cast assumes the id belongs to an EditText.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsDetailsRefreshedFromServer() throws Exception {
        // A stale email is saved first, so the later wait shows the field was updated from the
        // server reply and not only read from preferences.
        TestSupport.prefs().saveStringPreference("KEY_EMAIL", "old@example.com");
        MainActivity main = openFromDrawer(R.id.nav_profile);
        // The number is checked right away, but the email must be awaited because it changes only
        // once the server responds.
        assertEquals("9876543210", text(main, R.id.edtNumber));
        TestSupport.waitFor(() -> text(main, R.id.edtEmail).equals("asha.rao@example.com"));
        assertEquals("Asha Rao", text(main, R.id.edtName));
        assertEquals("Profile", main.getSupportActionBar().getTitle());
    }

    @Test
    public void pictureIsPickedCroppedAndRemoved() throws Exception {
        // Camera permission is granted in advance; the test expects the tap on the picture to
        // start the chooser directly.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openFromDrawer(R.id.nav_profile);
        main.findViewById(R.id.imgProfile).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the user picks a 800x600 photo from the gallery; the cropper makes it 400x400
        File photo = new File(main.getCacheDir(), "photo.png");
        // ImageIO writes a real 800x600 PNG, so the cropper has pixels to read; its file URI is
        // returned as the chooser's result data.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's own result code and intent are passed back to main as the answer to the
        // crop request.
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropped picture is stored in USER_IMAGE as a URI string; its path is opened to
        // confirm the output is 400x400.
        String stored = TestSupport.prefs().fetchStringPreference("USER_IMAGE", "");
        BufferedImage cropped = ImageIO.read(new File(Uri.parse(stored).getPath()));
        assertEquals(400, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        ImageView picture = main.findViewById(R.id.imgProfile);
        // The image view is updated asynchronously, so the test waits for a RoundedBitmapDrawable
        // before checking that it is circular.
        TestSupport.waitFor(() -> picture.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(((RoundedBitmapDrawable) picture.getDrawable()).isCircular());

        // with a picture set, the chooser offers removing it
        main.findViewById(R.id.imgProfile).performClick();
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The remove option is expected to be the last of EXTRA_INITIAL_INTENTS, so with three
        // entries it would be extra[2].
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent remove = (Intent) extra[extra.length - 1];
        assertEquals(DeleteImgActivity.class.getName(), remove.getComponent().getClassName());
        DeleteImgActivity deleter = Robolectric.buildActivity(DeleteImgActivity.class, remove).setup().get();
        shadowOf(main).receiveResult(chooser, shadowOf(deleter).getResultCode(), shadowOf(deleter).getResultIntent());
        // Because of the default "x", this passes only when USER_IMAGE has been saved as empty,
        // not when the key is missing.
        assertEquals("", TestSupport.prefs().fetchStringPreference("USER_IMAGE", "x"));
    }

    private static void confirmLogout(MainActivity main) {
        main.findViewById(R.id.txtLogout).performClick();
        // getLatestAlertDialog returns the dialog most recently shown, which the tap on txtLogout
        // should have opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to logout?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the caller checks
        // results.
        ShadowLooper.idleMainLooper();
    }

    private static void assertBackOnLogin(MainActivity main) throws Exception {
        // Logout finishes only after the server replies, so the test waits for main to finish,
        // then checks the started intent, KEY_LAND_ON and an empty device table.
        TestSupport.waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthenticationNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LAND_ON_LOGIN", TestSupport.prefs().fetchStringPreference("KEY_LAND_ON", ""));
        assertEquals(0, Database.mITDatabase.getAllDevices().getCount());
        AuthenticationNewActivity login = Robolectric.buildActivity(AuthenticationNewActivity.class, next).setup().get();
        // A login screen is built from that intent and must reach the Get OTP step.
        TestSupport.waitFor(() -> TestSupport.screenTexts(login).contains("Get OTP"));
    }

    @Test
    public void logoutEndsSessionAndReturnsToLogin() throws Exception {
        MainActivity main = openFromDrawer(R.id.nav_profile);
        // The token is read before logout clears it, so it can be replayed afterwards.
        String token = TestSupport.prefs().fetchStringPreference("auth_token", "");
        confirmLogout(main);
        assertBackOnLogin(main);
        // the stand-in dropped the session: the old token no longer works
        CountDownLatch done = new CountDownLatch(1);
        // The lambda writes the response code into a one-element array, and the latch waits up to
        // 20 seconds; if it times out the code stays 0 and the 401 check fails.
        int[] code = {0};
        new ServerCommunicationManager(TestSupport.app()).getUserdetails(response -> {
            code[0] = response.getResponseCode();
            done.countDown();
        }, new JSONObject().put("mobile", "9876543210").put("auth_token", token).toString());
        done.await(20, TimeUnit.SECONDS);
        assertEquals(401, code[0]);
    }

    @Test
    public void logoutWithExpiredSessionStillLogsOut() throws Exception {
        MainActivity main = openFromDrawer(R.id.nav_profile);
        // The saved token is replaced with one the server rejects; logout must still clear local
        // state and return to login.
        TestSupport.prefs().saveStringPreference("auth_token", "expired");
        confirmLogout(main);
        assertBackOnLogin(main);
    }

    @Test
    public void logoutRefusedOfflineOrWhenServerUnreachable() throws Exception {
        MainActivity main = openFromDrawer(R.id.nav_profile);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With a null active network the app sees no connection; the original info is kept so it
        // can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        confirmLogout(main);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Second case: the network is back but the server is stopped, so the logout request fails,
        // a toast appears, and session state and devices stay.
        server.stop();
        // The reset ensures the wait below sees only a toast from this second attempt.
        ShadowToast.reset();
        confirmLogout(main);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(main.isFinishing());
        assertEquals("LAND_ON_HOME", TestSupport.prefs().fetchStringPreference("KEY_LAND_ON", ""));
        assertTrue(Database.mITDatabase.getAllDevices().getCount() > 0);
        // A fresh server replaces the stopped one in the inherited field.
        server = TestSupport.startServer();
    }
}
