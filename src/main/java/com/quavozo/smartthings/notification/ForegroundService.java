/*
 * Runs the intrusion alarm as a foreground service. Each start command posts the required ongoing
 * notification, which opens the Android 10 alert screen when tapped, then restarts the alarm tone
 * and the optional vibration. The tone is a user-chosen URI or a bundled asset, and it loops. The
 * mediaPlayer and mVibrator fields hold the current playback so stopBeep and stopVibration can end
 * it, which onDestroy does. The service is not bindable and is not recreated after being killed.
 */
package com.quavozo.smartthings.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.utils.ApplicationConstants;

public class ForegroundService extends Service {

    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;

    @Override
    public void onCreate() {
        AppLoger.appLogs(ForegroundService.class.getName(), "onCreate() called");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLoger.appLogs(ForegroundService.class.getName(), "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");


        // Tapping the notification opens the Android 10 alert screen; request code 0 is used.
        Intent notificationIntent = new Intent(ApplicationBootstrap.getContext(), AlertNotifyDialogActivityAndroid10_.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(ApplicationBootstrap.getContext(), 0, notificationIntent, 0);

        Notification notification =
                new NotificationCompat.Builder(this, NotificationConstants.CHANNEL_FOREGROUND_SERVICE_ID)
                        .setContentTitle(ApplicationBootstrap.getContext().getResources().getString(R.string.label_intrusion_alert))
                        .setContentText(ApplicationBootstrap.getContext().getResources().getString(R.string.label_more_details))
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentIntent(pendingIntent)
                        .build();

        // A fixed id means repeated starts replace one notification instead of adding more.
        startForeground(ApplicationConstants.FOREGROUND_SERVICE_NOTIFICATION_ID, notification);

        // Stopping first keeps a second start command from leaving an earlier looping player
        // running beside the new one.
        stopBeep();
        playNotification();

        return Service.START_NOT_STICKY;
    }

    public void playNotification() {
        try {
            // The custom tone is used only when its flag is set; the URI is read only in that
            // case.
            if (AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchBooleanPreference("KEY_IS_ALERT_TONE_SELECTED", false)) {
                playBeep(AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("KEY_SELECTED_ALERT_TONE", ""));
            } else {
                playBeep();
            }

            // Vibration defaults to on when the preference was never saved.
            if (AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchBooleanPreference("KEY_VIBRATE", true)) {
                startVibration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playBeep() {
        stopBeep();
        mediaPlayer = new MediaPlayer();
        try {
            // openFd works only on assets stored uncompressed in the package. The descriptor is
            // closed once setDataSource returns.
            AssetFileDescriptor afd = getAssets().openFd("alaram.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
            // Looping keeps the alarm sounding until stopBeep runs on a later start or on destroy.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopBeep() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Releasing and nulling the player makes repeated stopBeep calls no-ops.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVibration() {
        try {
            // If vibration never started, mVibrator is null and the resulting exception is caught
            // here.
            mVibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playBeep(String selectedToneUri) {
        stopBeep();
        try {
            // create returns a prepared player or null. The null case falls back to the bundled
            // tone, and the return skips the calls that follow.
            mediaPlayer = MediaPlayer.create(ApplicationBootstrap.getContext(), Uri.parse(selectedToneUri));
            if (mediaPlayer == null) { // the saved tone is gone or unplayable: ring the built-in alarm
                playBeep();
                return;
            }
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startVibration() {
        try {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The timings are in milliseconds and pair with the amplitudes. Amplitude 0 is silent
            // and 255 is full strength: 400 on, 800 off, 600 on, 800 off, 800 on, 800 off, 1000
            // on. Repeating from index 1 skips the leading 0 ms entry on each cycle. Before
            // Android 8, a single 500 ms buzz is used with no repeat.
            long[] pattern = {0, 400, 800, 600, 800, 800, 800, 1000};
            // repeat the waveform from index 1
            final int indexInPatternToRepeat = 1;
            int[] WAVEFORM_VALUE = {0, 255, 0, 255, 0, 255, 0, 255};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createWaveform(pattern, WAVEFORM_VALUE, indexInPatternToRepeat));
            } else {
                mVibrator.vibrate(500);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        AppLoger.appLogs(ForegroundService.class.getName(), "onDestroy() called");
        super.onDestroy();

        try {
            stopBeep();
            stopVibration();
            // true also removes the foreground notification.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLoger.appLogs(ForegroundService.class.getName(), "onBind() called with: intent = [" + intent + "]");
        return null;
    }
}
