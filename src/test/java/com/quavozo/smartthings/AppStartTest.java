package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.galsavik.nbiotcommons.authentication.fragments.FragmentLogin;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.quavozo.smartthings.authentication.AuthenticationNewActivity;
import com.quavozo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher activity as a user opens it. Also the README's start command (it prints the screen). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserSeesLoginScreen() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
            AppSharedPreference.Companion.getInstance(RuntimeEnvironment.getApplication())
                    .saveStringPreference("ASIP", server.url());
            AuthenticationNewActivity activity = Robolectric.buildActivity(AuthenticationNewActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            List<String> texts = screenTexts(activity);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " / " + shown.getClass().getSimpleName());
            System.out.println("Texts: " + texts);
            assertTrue(shown instanceof FragmentLogin);
            assertTrue(texts.contains("Get OTP"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void loggedInUserLandsOnHome() {
        AppSharedPreference.Companion.getInstance(RuntimeEnvironment.getApplication())
                .saveStringPreference("KEY_LAND_ON", "LAND_ON_HOME");
        AuthenticationNewActivity activity = Robolectric.buildActivity(AuthenticationNewActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
