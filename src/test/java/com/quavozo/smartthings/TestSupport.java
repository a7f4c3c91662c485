package com.quavozo.smartthings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.nbiotcommons.authentication.AuthenticationListener;
import com.galsavik.nbiotcommons.authentication.LoginManager;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.quavozo.smartthings.database.Database;
import com.quavozo.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in server in-process, the app pointed at it by its ASIP preference, a login. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * The current test's application, which is new for each test.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AppSharedPreference prefs() {
        return AppSharedPreference.Companion.getInstance(app());
    }

    /** Starts the stand-in on a free port and points the app at it, as the server-address dialog does. */
    static StandInServer startServer() throws Exception {
        Database.mITDatabase.clearAllTables(); // the store is static: it outlives each test's application
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true); // FileProvider keeps the first test's file roots (its cache folder) statically
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Port 0 lets the system pick a free port.
        StandInServer server = StandInServer.start(0);
        // ServerCommunicationManager reads its server address from the ASIP preference.
        prefs().saveStringPreference("ASIP", server.url());
        // Granted up front so that flows needing storage or contacts don't stop at a permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        return server;
    }

    /** A test class's stand-in server: started before each test (with the user signed in, if one is given), stopped after. */
    public abstract static class WithStandInServer {
        private final String user;
        protected StandInServer server;

        protected WithStandInServer() {
            this(null);
        }

        protected WithStandInServer(String user) {
            this.user = user;
        }

        @Before
        public void startServerAndSignIn() throws Exception {
            server = startServer();
            // A null user means the test starts logged out.
            if (user != null) signIn(server, user);
        }

        @After
        public void stopServer() {
            // Runs after every test, so each test gets its own server and port.
            server.stop();
        }
    }

    /** Logs in, then runs the app's first sync (InitializationActivity) into the store. */
    static void signIn(StandInServer server, String mobile) throws Exception {
        logIn(server, mobile);
        ActivityController<InitializationActivity> sync = Robolectric.buildActivity(InitializationActivity.class).setup();
        // InitializationActivity finishes once its sync is done.
        waitFor(() -> sync.get().isFinishing());
    }

    /** Logs in through the app's LoginManager with the OTP the stand-in sent (the auth token lands in the prefs). */
    static void logIn(StandInServer server, String mobile) throws Exception {
        prefs().saveStringPreference("mobile", mobile);
        call(listener -> new LoginManager(listener, app()).getOTP(mobile));
        JSONObject body = new JSONObject().put("mobile", mobile).put("otp", server.lastOtp(mobile))
                .put("fcm_token", "").put("device_type", "android");
        call(listener -> new LoginManager(listener, app()).submitOTP(body.toString()));
    }

    interface LoginCall {
        void run(AuthenticationListener listener);
    }

    /**
     * Blocks until either callback fires. An error also releases the latch, so a failed login does
     * not throw here; only a 20-second silence does.
     */
    private static void call(LoginCall call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        call.run(new AuthenticationListener() {
            @Override
            public void onSuccess(String message, ASResponse response) {
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("timed out");
    }

    /** Opens the main screen and waits until home's device refresh on start is in the store (a push before it would be overwritten). */
    static ActivityController<MainActivity> openMainRefreshed() throws InterruptedException {
        AtomicBoolean refreshed = new AtomicBoolean();
        // Registered before main is built so that the first table-update broadcast is not missed.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.set(true);
            }
        }, new IntentFilter("KEY_ACTION_DEVICE_TABLE_UPDATE"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(refreshed::get);
        return main;
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, while worker threads talk to the server. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 seconds. Each round runs 100 ms of main-looper time, including delayed
        // posts, then sleeps 20 ms so worker threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Runs whatever the change that satisfied the condition posted.
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts of a screen, top to bottom. */
    static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Any view that is not VISIBLE is skipped together with its whole subtree. Empty texts are
        // skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
