/*
 * Gathers every pending alert into a swipeable pager of FragmentDeviceAlert pages, one per notify
 * event, and answers the fragments' data and action callbacks through
 * FragmentDeviceAlertInterface. On create it stops the foreground service, sizes the window to a
 * share of the screen and loads stored notify events from the database. While the activity is
 * started, a local broadcast receiver appends new alerts as they arrive. addFragment and
 * removeFragment keep the shared addFragments list, the adapter, the title count and the
 * Previous/Next button states in step. Stored notify events are deleted on stop and destroy.
 */
package com.quavozo.smartthings.notification;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class AlertNotifyDialogActivityAndroid10_ extends AppCompatActivity implements FragmentDeviceAlertInterface {
    private ViewPager viewPager;
    /**
     * Static, so it can be read without an instance. Set true in onCreate and onRestart, cleared
     * in onDestroy and, on API 26 and above, in onStop.
     */
    public static boolean isAcitivyAlive = false;
    /**
     * Backing list for the pager: the adapter reads pages and positions straight from it, so each
     * change must be followed by adapter.notifyDataSetChanged().
     */
    ArrayList<Fragment> addFragments;
    TextView txtCount;
    private Button mNext, mPrevious;
    /**
     * Replaced by a fresh instance after each disarm in onClickDisarmAlert.
     */
    ScheduleDialogActivityNewAdapter adapter;

    /**
     * Returns the database cursor as is, so closing it falls to the calling fragment.
     */
    @Override
    public Cursor onDeviceInstallationDetails(String thingKey) {
        return Database.mITDatabase.getDeviceData(thingKey);
    }

    @Override
    public Cursor onSharedDeviceDetails(String thingKey) {
        return Database.mITDatabase.getSharedDevice(thingKey);
    }

    @Override
    public Cursor onDeviceEventDetails(String thingKey, int notifyId) {
        // The notify id is turned into a string because the database query takes text.
        return Database.mITDatabase.getNotifyEvent(thingKey, notifyId + "");
    }

    /**
     * The alarm, alert-off and find-location callbacks have empty bodies, so those fragment
     * actions have no effect in this activity.
     */
    @Override
    public void onPlayNotifyAlarm() {
    }

    @Override
    public void onClickAlertOff(String thingKey) {
    }

    @Override
    public void onClickFindLocation(String location, String address) {
    }

    @Override
    public void onClickRemove(Fragment fragment, int position) {
        // A fragment asking to be removed goes through removeFragment, which also updates the
        // count and may finish the activity.
        removeFragment(fragment, position);
    }

    @Override
    public void onUnlockScreen() {

    }

    @Override
    public void cancelNotification(int id) {
        new AppNotificationManager().cancelNotification(id);
    }

    @Override
    public void onClickCallPolice() {
        // Dials the number stored under the SECURITY preference, falling back to a fixed value
        // when it is unset. ACTION_CALL places the call directly and needs the CALL_PHONE
        // permission; without it startActivity throws SecurityException.
        String phone = "tel:" + AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("SECURITY", "100");
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse(phone));
        startActivity(phoneIntent);
    }

    @Override
    public void onClickDisarmAlert(String thingKey) {
        // The notify-state update takes a list of keys, so the one key is wrapped in a one-element
        // array.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(thingKey);
        CommonUtils.INSTANCE.updateDeviceAlertNotifyState(this, false, jsonArray);
        ContentValues values = new ContentValues();
        values.put("alert_notification", "false");
        long updatedRows = CommonUtils.databaseInterface.onRequestUpdateDeviceMetaData(values, thingKey);
        // The update broadcast is sent only when the local metadata update changed a row.
        if (updatedRows > 0) {
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setAction("KEY_ACTION_UPDATE_DATA_DISARAM");
            LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(intent);

        }
        // The pager is rebuilt with a new adapter whatever the update result, so every page is
        // recreated from addFragments. The saved index is restored so the user stays on the same
        // alert.
        int curretnItem = viewPager.getCurrentItem();
        adapter = new ScheduleDialogActivityNewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(curretnItem);
    }

    /**
     * Pages come from addFragments by index. getItemPosition returns POSITION_NONE for a fragment
     * no longer in the list, so after notifyDataSetChanged the pager drops removed pages and moves
     * the rest; removing page 0 of three makes the old page 1 report index 0.
     */
    class ScheduleDialogActivityNewAdapter extends FragmentStatePagerAdapter {

        ScheduleDialogActivityNewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return addFragments.get(position);
        }

        public int getCount() {
            return addFragments.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int index = addFragments.indexOf(object);

            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }
    }


    /**
     * Needs at least one back-stack entry; with none, getBackStackEntryAt(-1) throws. It returns
     * the fragment tagged with the top entry's name.
     */
    public Fragment getCurrentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
        String name = backEntry.getName();
        return manager.findFragmentByTag(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLoger.appLogs(AlertNotifyDialogActivityAndroid10_.class.getName(), "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        // Stops ForegroundService before the alerts show; onStop stops it again if it is still
        // running in the foreground.
        Intent intent = new Intent(this, ForegroundService.class);
        intent.setAction("STOP_FOREGROUND_ACTION");
        stopService(intent);

        isAcitivyAlive = true;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert_notify);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A zero display height falls back to a fixed pixel height and leaves the width unchanged.
        // Otherwise the window takes 80% of the height and 95% of the width; a 1080x2000 display
        // gives 1026x1600.
        if (displayMetrics.heightPixels != 0) {
            params.height = (int) (displayMetrics.heightPixels * 0.80);
            params.width = (int) (displayMetrics.widthPixels * 0.95);
        } else {
            params.height = 1600;
        }
        getWindow().setAttributes(params);

        viewPager = findViewById(R.id.viewpager);
        mNext = findViewById(R.id.next);
        mPrevious = findViewById(R.id.previous);
        mNext.setTextColor(CommonUtils.INSTANCE.getColorAccent());
        mPrevious.setTextColor(CommonUtils.INSTANCE.getColorAccent());
        ImageView imgCancel = findViewById(R.id.imgCancel);
        // The title view holds the alert count text that addFragment and removeFragment keep
        // updating.
        txtCount = findViewById(R.id.txtTitle);

        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPAge = viewPager.getCurrentItem();
                if (currentPAge != 0)
                    viewPager.setCurrentItem(currentPAge - 1);
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPAge = viewPager.getCurrentItem();
                // ViewPager clamps an index past the last page to the last page, so pressing Next
                // on the final page leaves it in place.
                if (currentPAge != addFragments.size())
                    viewPager.setCurrentItem(currentPAge + 1);
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels every notification before finishing; onStop and onDestroy then delete
                // the stored notify events.
                new AppNotificationManager().cancelAllNotification();
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setFinishOnTouchOutside(false);

        // The list and adapter must exist before the cursor loop, because addFragment uses both.
        addFragments = new ArrayList<>();
        adapter = new ScheduleDialogActivityNewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Each stored notify event becomes one page. The notification_id column is read as a
        // string and parsed, so a non-numeric value throws NumberFormatException out of onCreate.
        Cursor cursor = Database.mITDatabase.getAllNotifyEvent();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String thingKey = cursor.getString(cursor.getColumnIndex("thing_key"));
                String referenceId = cursor.getString(cursor.getColumnIndex("time_stamp"));
                String ackdata = cursor.getString(cursor.getColumnIndex("ack_data"));
                // Each loaded event also sends its FCM acknowledgement through addFragment.
                addFragment(thingKey, referenceId, Integer.parseInt(cursor.getString(cursor.getColumnIndex("notification_id"))), ackdata);
            } while (cursor.moveToNext());
        } else {
            AppLoger.appLogs(AlertNotifyDialogActivityAndroid10_.class.getName(), "onCreate cursor may null");
        }
        // The cursor is closed after the loop, and also when it held no rows.
        if (cursor != null) cursor.close();

        // With exactly one alert both buttons are disabled. With more, the states from the last
        // addFragment call stay, matching the pager sitting on the last page.
        if (addFragments.size() == 1) {
            txtCount.setText(addFragments.size() + " Alert Detected");
            setNavigationButton(mPrevious, false);
            setNavigationButton(mNext, false);
        } else {
            txtCount.setText(addFragments.size() + " Alerts Detected");
        }

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The warning appears only when the media stream (STREAM_MUSIC) volume index is below 5;
        // other streams are not checked.
        if (volumeLevel < 5) {
            Toast.makeText(this, "Please increase volume", Toast.LENGTH_SHORT).show();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Previous is disabled on the first page and Next on the last. With three pages,
                // selecting index 2 enables Previous and disables Next.
                if (position == 0) {
                    setNavigationButton(mPrevious, false);
                } else {
                    setNavigationButton(mPrevious, true);
                }
                if (position == addFragments.size() - 1) {
                    setNavigationButton(mNext, false);
                } else {
                    setNavigationButton(mNext, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered on every start; onRestart unregisters it first so it is not
        // added twice.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavozo.iot.alert.received");
        LocalBroadcastManager.getInstance(this).registerReceiver(DatabaseUpdateListener, intentFilter);
    }


    /**
     * Turns each local alert broadcast into a new last page. A missing notification_id extra
     * becomes 0.
     */
    private BroadcastReceiver DatabaseUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String thingKey = intent.getStringExtra("thingKey");
            String referencce = intent.getStringExtra("timestamp");
            String ackData = intent.getStringExtra("ackData");
            int notification_id = intent.getIntExtra("notification_id", 0);
            addFragment(thingKey, referencce, notification_id, ackData);
        }
    };

    public void addFragment(String thingKey, String referenceId, int notifyId, String ackData) {
        // Every page added, whether loaded from the database or received by broadcast, first sends
        // its FCM acknowledgement built from ackData.
        new ServerCommunicationManager(CommonUtils.context).acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackData));
        // The third argument is the list size plus one, which is the new page's 1-based position
        // at insertion time. Later removals do not update it.
        addFragments.add(FragmentDeviceAlert.newInstance(thingKey, referenceId, addFragments.size() + 1, notifyId));
        adapter.notifyDataSetChanged();
        // Jumps to the page just added, which is always the last one.
        viewPager.setCurrentItem(adapter.getCount() - 1);

        if (addFragments.size() == 1) {
            txtCount.setText(addFragments.size() + " Alert Detected");
        } else {
            txtCount.setText(addFragments.size() + " Alerts Detected");
        }

        // Since the new page is the last one, Next is disabled and Previous enabled once there are
        // two or more pages.
        if (addFragments.size() > 1) {
            setNavigationButton(mNext, false);
            setNavigationButton(mPrevious, true);
        } else {
            setNavigationButton(mPrevious, false);
            setNavigationButton(mNext, false);
        }
    }

    public void removeFragment(Fragment fragment, int positionOf) {
        try {
            // Removes by identity first. If the fragment is no longer in the list, it falls back
            // to the given index; an index out of range throws IndexOutOfBoundsException, which
            // the catch below logs.
            boolean remove = addFragments.remove(fragment);
            if (!remove) addFragments.remove(positionOf);
            adapter.notifyDataSetChanged();

            // Finishing on an empty list closes the screen once the last alert is removed. The
            // count text below is still updated while the finish is pending.
            if (addFragments != null) {
                if (addFragments.size() == 0) {
                    finish();
                }
            }

            if (addFragments.size() == 1) {
                txtCount.setText(addFragments.size() + " Alert Detected");
            } else {
                txtCount.setText(addFragments.size() + " Alerts Detected");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLoger.appErrorLogs(AlertNotifyDialogActivityAndroid10_.class.getName(), "Error removeFragment() "+e.toString());
        }
    }

    @Override
    protected void onStop() {
        AppLoger.appLogs(AlertNotifyDialogActivityAndroid10_.class.getName(), "onStop() called");
        super.onStop();

        // Only on API 26 and above does stopping clear the flag; on older versions it stays true
        // until onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isAcitivyAlive = false;
        }
        // Deletes the stored notify events, so a later onCreate loads only alerts stored after
        // this point. Pages already in addFragments stay shown.
        Database.mITDatabase.deleteNotifyEvents();
        // The service is stopped here only when the scan finds it running in the foreground.
        if (isServiceRunningInForeground(ApplicationBootstrap.getContext(), ForegroundService.class)) {
            Intent stopSelf = new Intent(ApplicationBootstrap.getContext(), ForegroundService.class);
            stopSelf.setAction("STOP_FOREGROUND_ACTION");
            stopService(stopSelf);
        }
    }

    @Override
    protected void onRestart() {
        AppLoger.appLogs(AlertNotifyDialogActivityAndroid10_.class.getName(), "onRestart() called");
        super.onRestart();
        isAcitivyAlive = true;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(DatabaseUpdateListener); // onStart registers it again
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        AppLoger.appLogs(AlertNotifyDialogActivityAndroid10_.class.getName(), "onDestroy() called");
        super.onDestroy();
        isAcitivyAlive = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(DatabaseUpdateListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Database.mITDatabase.deleteNotifyEvents();
    }


    /**
     * Scans getRunningServices for an entry whose class name matches and reports whether any match
     * runs in the foreground. From API 26 that call lists only the caller's own services.
     */
    public boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Disabled buttons are dimmed to half opacity with the inactive background; enabled ones are
     * fully opaque with the alert-button background. Drawables load through CommonUtils.context,
     * and any exception is only printed.
     */
    private void setNavigationButton(Button btnNav, boolean isEnable) {
        try {
            btnNav.setEnabled(isEnable);

            if (isEnable) {
                btnNav.setAlpha(1f);
                btnNav.setBackground(CommonUtils.context.getResources().getDrawable(R.drawable.pop_alert_buttons_background
                ));
            } else {
                btnNav.setAlpha(0.5f);
                btnNav.setBackground(CommonUtils.context.getResources().getDrawable(R.drawable.rectangle_solid_bg_inactive
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
