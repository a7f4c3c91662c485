/*
 * Robolectric tests of the launcher activity. With no stored landing preference it shows the login
 * fragment with a "Get OTP" text. With KEY_LAND_ON set to LAND_ON_HOME it starts MainActivity and
 * finishes. The first test runs with a server from TestSupport.startServer, prints the screen name
 * and texts, and stops the server in finally.
 */
package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galsavik.nbiotcommons.authentication.fragments.FragmentLogin;
import com.quavozo.smartthings.authentication.AuthenticationNewActivity;
import com.quavozo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The start: the launcher activity as a user opens it. Also the README's start command (it prints the screen). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserSeesLoginScreen() throws Exception {
        StandInServer server = TestSupport.startServer();
        // The finally block stops the server even when an assertion fails.
        try {
            AuthenticationNewActivity activity = Robolectric.buildActivity(AuthenticationNewActivity.class).setup().get();
            // Runs pending main-looper tasks, such as the fragment commit, so the container holds
            // its fragment before it is read.
            ShadowLooper.idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            List<String> texts = TestSupport.screenTexts(activity);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " / " + shown.getClass().getSimpleName());
            System.out.println("Texts: " + texts);
            assertTrue(shown instanceof FragmentLogin);
            // contains needs an exact match with one whole text on the screen.
            assertTrue(texts.contains("Get OTP"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void loggedInUserLandsOnHome() {
        // Written before the activity is built because the landing choice is made during setup.
        TestSupport.prefs().saveStringPreference("KEY_LAND_ON", "LAND_ON_HOME");
        AuthenticationNewActivity activity = Robolectric.buildActivity(AuthenticationNewActivity.class).setup().get();
        // Returns the next started-activity intent and consumes it. If no activity was started it
        // returns null and getComponent fails.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
