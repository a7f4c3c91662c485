/*
 * Shows a near-full-screen alert dialog that pages through device alerts, each held as a
 * FragmentDeviceAlert in the addFragments list that the inner pager adapter reads directly. The
 * first alert comes from the launching intent. Later ones arrive through onNewIntent or the local
 * "com.quavozo.iot.alert.received" broadcast and go through addFragment, which acknowledges the
 * push to the server, appends a page and jumps to it. On start the dialog wakes and unlocks the
 * screen, loops an alarm sound and may vibrate; stopping (API 26 and up) or destroying silences
 * it. Fragments call back through the interface methods to remove themselves, disarm a device,
 * phone the police or read device data.
 */
package com.quavozo.smartthings.notification;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.notification.fragments.FragmentDeviceAlert;
import com.galsavik.nbiotcommons.notification.fragments.FragmentDeviceAlertInterface;
import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.database.Database;

import java.util.ArrayList;

import org.json.JSONArray;

public class AlertNotifyDialogActivity_ extends AppCompatActivity implements FragmentDeviceAlertInterface {
    private ViewPager viewPager;
    private Ringtone mRingtone;
    private MediaPlayer mediaPlayer;
    private Button mNext, mPrevious;
    private Vibrator mVibrator;
    private KeyguardManager.KeyguardLock keyguardLock;
    TextView txtCount;
    ArrayList<Fragment> addFragments;
    /**
     * Static so other code can tell whether an alert screen is showing without an instance. It is
     * true from onCreate or onRestart until onDestroy, or until onStop on API 26 and above.
     */
    public static boolean isAcitivyAlive;
    /**
     * Built over addFragments, so every change to that list must be followed by
     * notifyDataSetChanged on this adapter.
     */
    ScheduleDialogActivityNewAdapter adapter;

    /**
     * Handles alerts broadcast while this screen is registered, which is from onStart on. A
     * missing "notification_id" extra becomes 0 before the alert is appended through addFragment.
     */
    private BroadcastReceiver DatabaseUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLoger.appLogs(AlertNotifyDialogActivity_.class.getName(),"DatabaseUpdateListener onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
            String thingKey = intent.getStringExtra("thingKey");
            String notificationtime = intent.getStringExtra("timestamp");
            String notificationData = intent.getStringExtra("ackData");
            int id = intent.getIntExtra("notification_id",0);
            AlertNotifyDialogActivity_.this.addFragment(thingKey,notificationtime,id,notificationData);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLoger.appLogs(AlertNotifyDialogActivity_.class.getName(),"AlertNotifyDialogActivity onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        isAcitivyAlive = true;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Must come before setContentView, because window features have to be requested before
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);


        this.setContentView(R.layout.activity_alert_notify);

        // Sizes the dialog window to 90% of the screen height and 95% of its width, e.g. a 1080 by
        // 2400 screen gives 1026 by 2160. When the reported height is 0, only the height is forced
        // to 1600.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        if (displaymetrics.heightPixels != 0) {
            params.height = (int) (displaymetrics.heightPixels * (0.9));
            params.width = (int) (displaymetrics.widthPixels * (0.95));
        } else {
            params.height = 1600;

        }
        this.getWindow().setAttributes(params);
        viewPager = findViewById(R.id.viewpager);
        mNext = findViewById(R.id.next);
        mPrevious = findViewById(R.id.previous);
        mNext.setTextColor(CommonUtils.INSTANCE.getColorAccent());
        mPrevious.setTextColor(CommonUtils.INSTANCE.getColorAccent());
        ImageView imgCancel = findViewById(R.id.imgCancel);
        txtCount = findViewById(R.id.txtTitle);

        // Steps back one page; on the first page nothing happens.
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();

                if(position == 0){
                    return;
                }

                viewPager.setCurrentItem(position - 1);
            }
        });

        // Steps forward one page; the pager itself clamps the index to its last page.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();
                if(position == addFragments.size()){
                    return;
                }
                viewPager.setCurrentItem(position + 1);
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppNotificationManager().cancelAllNotification();
                finish();
            }
        });


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // With back also swallowed, the cancel icon and removing the last alert are the two paths
        // in this class that call finish.
        this.setFinishOnTouchOutside(false);

        addFragments = new ArrayList<>();


        mediaPlayer = new MediaPlayer();

        String thingKey = getIntent().getStringExtra("thingKey");
        String notificationtime = getIntent().getStringExtra("timestamp");
        String notificationData = getIntent().getStringExtra("ackData");
        int id = getIntent().getIntExtra("notification_id",0);

        // The first alert is appended straight from the launching intent, without the server
        // acknowledgement that addFragment sends. The third argument is the list size plus one,
        // here 1.
        addFragments.add(FragmentDeviceAlert.newInstance(thingKey, notificationtime,addFragments.size()+1,id));


        adapter = new ScheduleDialogActivityNewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // With one alert both navigation buttons start disabled, and they stay so until a second
        // alert arrives or a page is selected.
        if (addFragments.size() == 1) {
            txtCount.setText(addFragments.size() + " Alert Detected");
            setNavigationButton(mPrevious,false);
            setNavigationButton(mNext,false);
        } else {
            txtCount.setText(addFragments.size() + " Alerts Detected");
        }

        // Wakes the device over the lock screen, then starts the looping sound and the vibration
        // chosen in preferences.
        unlockScreen();
        playNotification();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    setNavigationButton(mPrevious,false);
                }else{
                    setNavigationButton(mPrevious,true);
                }

                if(position == addFragments.size()-1){
                    setNavigationButton(mNext,false);
                }else{
                    setNavigationButton(mNext,true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Left empty so the back key cannot dismiss the alert.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLoger.appLogs(AlertNotifyDialogActivity_.class.getName(),"onConfigurationChanged() called with: newConfig = [" + newConfig + "]");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
        // DatabaseUpdateListener. It stays registered through onStop.
        IntentFilter pushReceiver = new IntentFilter();
        pushReceiver.addAction("com.quavozo.iot.alert.received");
        LocalBroadcastManager.getInstance(this).registerReceiver(DatabaseUpdateListener, pushReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // an alert that came while this screen was stopped (not alive): the push started it again with that alert
        super.onNewIntent(intent);
        addFragment(intent.getStringExtra("thingKey"), intent.getStringExtra("timestamp"), intent.getIntExtra("notification_id", 0), intent.getStringExtra("ackData"));
    }

    /**
     * Acknowledges the push to the server using the ackData payload, appends a page numbered by
     * the list size plus one, refreshes the adapter and moves to the new last page. Because the
     * pager now sits on the last page, Next is disabled and Previous is enabled once there are two
     * or more alerts. For example, a second alert gives "2 Alerts Detected" on page index 1.
     */
    public void addFragment(String thingKey, String notificationtime,int notificationId,String ackData) {
        ServerCommunicationManager manager = new ServerCommunicationManager(this);
        manager.acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackData));
        addFragments.add(FragmentDeviceAlert.newInstance(thingKey, notificationtime,addFragments.size()+1,notificationId));
        adapter.notifyDataSetChanged();
        // getCount already includes the new page, so count minus one is its index.
        viewPager.setCurrentItem(adapter.getCount() - 1);

        if (addFragments.size() == 1) {
            txtCount.setText(addFragments.size() + " Alert Detected");
        } else {
            txtCount.setText(addFragments.size() + " Alerts Detected");
        }

        if(addFragments.size()>1){
            setNavigationButton(mNext,false);
            setNavigationButton(mPrevious,true);
        }else{
            setNavigationButton(mPrevious,false);
            setNavigationButton(mNext,false);
        }
    }



    /**
     * Removes the given fragment instance from the list, and the dialog finishes when none are
     * left. At one remaining alert the title is singular and both buttons are disabled; otherwise
     * the title is plural.
     */
    public void removeFragment(Fragment fragment, int position) {
        try {
            addFragments.remove(fragment);
            if (addFragments != null && addFragments.size() == 0) {
                finish();
            }

            if (addFragments.size() == 1) {
                txtCount.setText(addFragments.size() + " Alert Detected");
                setNavigationButton(mPrevious,false);
                setNavigationButton(mNext,false);
            } else {
                txtCount.setText(addFragments.size() + " Alerts Detected");
            }
            // getItemPosition reports POSITION_NONE for the removed fragment, so this call makes
            // the pager drop its page and shift the rest.
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
            AppLoger.appErrorLogs(AlertNotifyDialogActivity_.class.getName(),"Error removeFragment() "+e.toString());
        }
    }



    @Override
    public void onPlayNotifyAlarm() {

    }



    @Override
    public Cursor onDeviceInstallationDetails(String thingkey) {
        return Database.mITDatabase.getDeviceData(thingkey);
    }

    @Override
    public Cursor onSharedDeviceDetails(String thingkey) {
        return Database.mITDatabase.getSharedDevice(thingkey);
    }

    @Override
    public Cursor onDeviceEventDetails(String thingkey,int notification) {
        // The notification id is passed to the database as a string.
        return Database.mITDatabase.getNotifyEvent(thingkey, ""+notification);
    }

    @Override
    public void cancelNotification(int id) {
        new AppNotificationManager().cancelNotification(id);
    }

    @Override
    public void onClickCallPolice() {
        // Reads the number stored under "SECURITY", falling back to "100". ACTION_CALL places the
        // call at once instead of opening the dialer, which needs the call-phone permission.
        String policeNumber = AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("SECURITY","100");
        String uri = "tel:" + policeNumber;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public void onClickAlertOff(String thingkey) {

    }

    @Override
    public void onClickFindLocation(String lat, String lon) {
    }

    @Override
    public void onClickRemove(Fragment fragment,int position) {
        removeFragment(fragment,position);
    }

    @Override
    public void onClickDisarmAlert(String thingkey) {
        // Wraps the single thing key in a JSON array for updateDeviceAlertNotifyState, then sets
        // "alert_notification" to "false" in the device's stored metadata.
        JSONArray thingKeyArray = new JSONArray();
        thingKeyArray.put(thingkey);

        CommonUtils.INSTANCE.updateDeviceAlertNotifyState(AlertNotifyDialogActivity_.this,false,thingKeyArray);
        ContentValues values = new ContentValues();
        values.put("alert_notification","false");
        int table_uid = CommonUtils.databaseInterface.onRequestUpdateDeviceMetaData(values,thingkey);
        // A positive result from the metadata update counts as success. Only then are other
        // screens told through the "KEY_ACTION_UPDATE_DATA_DISARAM" local broadcast.
        if(table_uid > 0){
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setAction("KEY_ACTION_UPDATE_DATA_DISARAM");
            LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(intent);
        }
        // Replacing the adapter makes the pager lay out its pages again. The current index is
        // saved first because setAdapter puts the pager back on the first page.
        int position = viewPager.getCurrentItem();
        adapter = new ScheduleDialogActivityNewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onUnlockScreen() {
        unlockScreen();
    }

    /**
     * Pager adapter that serves the stored fragment instances from addFragments rather than
     * creating new ones.
     */
    class ScheduleDialogActivityNewAdapter extends FragmentStatePagerAdapter {



        ScheduleDialogActivityNewAdapter(FragmentManager fm) {
            super(fm);
        }



        @Override
        public Fragment getItem(int position) {
            return addFragments.get(position);
        }

        @Override
        public int getCount() {
            return addFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default would be POSITION_UNCHANGED, which leaves removed pages on screen.
            // Returning the current index lets the remaining pages move, and POSITION_NONE drops
            // the missing ones.
            int index = addFragments.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }
    }

    @Override
    protected void onStop() {
        AppLoger.appLogs(AlertNotifyDialogActivity_.class.getName(),"act onStop() called");
        super.onStop();
        // Only on API 26 and above does stopping clear the alive flag and silence sound and
        // vibration. Below that, both continue after the activity stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isAcitivyAlive = false;
            stopBeep();
            stopTune();
            stopVibration();
        }
    }

    @Override
    protected void onRestart() {
        AppLoger.appLogs(AlertNotifyDialogActivity_.class.getName(),"act onRestart() called");
        super.onRestart();
        isAcitivyAlive = true;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(DatabaseUpdateListener); // onStart registers it again
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each play call releases any earlier player through stopBeep, so restarting does not
        // stack two sounds; vibration is started anew.
        playNotification();
    }

    @Override
    protected void onDestroy() {
        AppLoger.appLogs(AlertNotifyDialogActivity_.class.getName(),"act onDestroy() called");
        super.onDestroy();

        stopBeep();
        stopTune();
        stopVibration();
        // Gives back the keyguard disabled by unlockScreen; this runs only if a lock was created.
        if (keyguardLock != null) keyguardLock.reenableKeyguard();
        isAcitivyAlive = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(DatabaseUpdateListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays the tone path saved under "KEY_SELECTED_ALERT_TONE" when "KEY_IS_ALERT_TONE_SELECTED"
     * is true, and otherwise the bundled alarm. Vibration follows unless "KEY_VIBRATE" is false;
     * it defaults to true.
     */
    public void playNotification() {
        try {

            boolean isAlertToneSelected = AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchBooleanPreference("KEY_IS_ALERT_TONE_SELECTED", false);
            if (isAlertToneSelected) {
                String alertTonePath = AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("KEY_SELECTED_ALERT_TONE", "");
                playBeep(alertTonePath);
            } else {
                playBeep();
            }

            boolean isVibrate = AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchBooleanPreference("KEY_VIBRATE", true);
            if (isVibrate){
                startVibration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startVibration() {
        try {
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Timings in milliseconds alternate off and on, with amplitude 0 or 255 (full). Repeat
            // index 1 makes the pattern loop from the first 400 ms buzz, a cycle of
            // 400+800+600+800+800+800+1000 = 5200 ms, until cancel. Below API 26 it is a single
            // 500 ms buzz.
            long[] pattern = {0, 400, 800, 600, 800, 800, 800, 1000};
            int[] amplitudes = {0, 255, 0, 255, 0, 255, 0, 255};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1));
            } else {
                mVibrator.vibrate(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVibration() {
        try {
            // If vibration was never started, mVibrator is null, and the exception is caught and
            // printed.
            mVibrator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Calls stopBeep first, so at most one MediaPlayer is held. The bundled "alaram.mp3" asset is
    * read through its descriptor's offset and length, then prepared synchronously and looped at
    * full volume.
    */
   private void playBeep() {
        stopBeep();

        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd("alaram.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void playBeep(String path) {
        stopBeep();
        try {
            // MediaPlayer.create returns an already prepared player, so start can follow directly.
            mediaPlayer = MediaPlayer.create(ApplicationBootstrap.getContext(), Uri.parse(path));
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

    private void stopTune() {
        try {
            if (mRingtone != null && mRingtone.isPlaying()) {
                mRingtone.stop();
                mRingtone = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopBeep() {
        try {
            // release frees the player's native resources. Setting the field to null lets the next
            // play call and later stop calls see that nothing is held.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unlockScreen() {
        AppLoger.appLogs(AlertNotifyDialogActivity_.class.getName(), "AlertNotifyDialogActivity unlockScreen() called");
        try {
            // API 27 and up use these activity methods; the window flags below are still added on
            // every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            }

            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardLock == null) keyguardLock = keyguardManager.newKeyguardLock("MyKeyguardLock"); // one lock, re-enabled at onDestroy
            keyguardLock.disableKeyguard();
        } catch (Exception e) {
            e.printStackTrace();
            AppLoger.appErrorLogs(AlertNotifyDialogActivity_.class.getName(), "AlertNotifyDialogActivity unlockScreen() exception : "+e.toString());
        }
    }

    /**
     * Enabled buttons get full opacity and the active background. Disabled ones drop to half
     * opacity with the inactive background.
     */
    private void setNavigationButton(Button button,boolean isEnable){
        try {
            button.setEnabled(isEnable);
            if (isEnable) {
                button.setAlpha(1.0f);
                button.setBackground(CommonUtils.context.getResources().getDrawable(R.drawable.pop_alert_buttons_background));
            } else {
                button.setAlpha(0.5f);
                button.setBackground(CommonUtils.context.getResources().getDrawable(R.drawable.rectangle_solid_bg_inactive));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
