/*
 * Shows a blocking message that the account is in use elsewhere, waking the device and lifting the
 * lock screen so the message is seen, and offers a single logout action. Logout broadcasts a local
 * logout action, clears all database tables, stores a preference so the next launch lands on
 * login, and then finishes. The keyguard disabled in onCreate is re-enabled in onDestroy.
 */
package com.quavozo.smartthings.notification;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.database.Database;

public class AlertDialogActivity extends AppCompatActivity {
    /**
     * Set by unlockScreen; it stays null if getting or disabling the lock threw, which is why
     * onDestroy checks it before re-enabling.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_activity);
        // Touches outside the window do not dismiss it; the logout text is the exit this screen
        // offers.
        setFinishOnTouchOutside(false);
        TextView textView = findViewById(R.id.message_txt);
        TextView logOutBtn = findViewById(R.id.logout_btn_txt);
        textView.setText(getResources().getString(R.string.error_used_another_one));
        unlockScreen();
        logOutBtn.setOnClickListener(logoutClickListener);
    }

    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent("KEY_ACTION_LOGOUT_APP");
            LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(intent);
            // LocalBroadcastManager delivers sendBroadcast through the main looper, so receivers
            // run after this handler returns, by which time the tables are cleared and the landing
            // preference saved.
            Database.mITDatabase.clearAllTables();
            AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).
                    saveStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN");
            finish();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyguardLock != null) keyguardLock.reenableKeyguard();
    }

    /**
     * The window flags let the activity show above the keyguard, dismiss it and turn the screen
     * on. The KeyguardLock also disables the keyguard until onDestroy re-enables it. Failures are
     * only printed, and the flags stay in effect.
     */
    private void unlockScreen() {

        //Window is used to get pointer of current screen
        final Window window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        try {
            keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("MyKeyguardLock");
            keyguardLock.disableKeyguard();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
