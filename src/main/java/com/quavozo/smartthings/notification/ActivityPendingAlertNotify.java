/*
 * Shows one pending alert as a titleless dialog screen filled from the launching intent's extras:
 * device name, location, address, formatted timestamp and a body text stamped with the current
 * time. The device key from the "thingKey" extra drives the disarm action. Disarm passes that key
 * to CommonUtils with a false notify state, writes "false" to the device's local metadata and, if
 * a row changed, broadcasts a local data-refresh action. The FCM acknowledgement is sent at the
 * end of each onCreate, once the views are filled. Back presses are swallowed and outside touches
 * are ignored, so the cancel image or the alert-off button must finish the screen.
 */
package com.quavozo.smartthings.notification;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class ActivityPendingAlertNotify extends AppCompatActivity {

    /**
     * Set from the "thingKey" extra in onCreate and read later by the disarm branch of
     * clickListener; it is null if that extra was absent.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLoger.appLogs(ActivityPendingAlertNotify.class.getName(), "AlertNotifyDialogActivity onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pending_alert_notify);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed height in pixels whatever the screen size; the width keeps the value the window
        // attributes already hold.
        params.height = 1800;
        getWindow().setAttributes(params);
        ImageView imgCancel = findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // With the empty onBackPressed, this leaves the cancel image and the alert-off button as
        // the only ways the screen closes itself.
        setFinishOnTouchOutside(false);

        TextView bodyTextView = findViewById(R.id.txt_body);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Alert detected");
        Button btn_alert_off = findViewById(R.id.btn_alert_off);
        // The action buttons and the disarm button share one listener that chooses its action by
        // switching on the view id.
        btn_alert_off.setOnClickListener(clickListener);
        Button btn_call_police = findViewById(R.id.call_police);
        btn_call_police.setOnClickListener(clickListener);
        Button btnFindLocation = findViewById(R.id.get_location);
        btnFindLocation.setOnClickListener(clickListener);

        TextView txtName = findViewById(R.id.txtName);
        TextView txtLocation = findViewById(R.id.txtLocation);
        TextView txtAddress = findViewById(R.id.txtAddress);
        TextView txtDateTime = findViewById(R.id.txtDateTime);

        String data = getIntent().getStringExtra("data");
        String ackdata = getIntent().getStringExtra("ackData");

        deviceId = getIntent().getStringExtra("thingKey");
        String SensorType = getIntent().getStringExtra("isalaram");
        ImageView img_device = findViewById(R.id.img_device);
        // Only the door sensor type swaps the icon; any other value, including a missing extra,
        // keeps the layout's default image. Calling equalsIgnoreCase on the constant makes a null
        // extra safe.
        if ("DOORSENSOR".equalsIgnoreCase(SensorType)) {
            img_device.setImageResource(R.mipmap.door_window_sensor);
        }
        txtLocation.setText(getIntent().getStringExtra("location_name"));
        txtAddress.setText(getIntent().getStringExtra("location_address"));
        txtName.setText(getIntent().getStringExtra("name"));
        // The timestamp extra arrives as a string and is turned into display text by
        // CommonUtils.getDate.
        txtDateTime.setText(CommonUtils.INSTANCE.getDate(getIntent().getStringExtra("timestamp")));

        try {
            // The time shown is when the screen was built, not the alert's own time. For example,
            // data "Door opened" shown at 14:05 gives "Door opened\n at: 14:05 hrs"; a missing
            // extra prints as null.
            bodyTextView.setText(data + "\n at: " + timeFormat());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button btnDisarm = findViewById(R.id.disArm);
        btnDisarm.setOnClickListener(clickListener);
        // Disarm is offered only when the ownership extra equals DEVICE_OWN, ignoring case. Any
        // other or missing value hides it with GONE, so it takes no space.
        if ("DEVICE_OWN".equalsIgnoreCase(getIntent().getStringExtra("DEVICE_OWNERSHIP"))) {
            btnDisarm.setVisibility(View.VISIBLE);
        } else {
            btnDisarm.setVisibility(View.GONE);
        }
        // The acknowledgement is built from the "ackData" extra; because it runs in onCreate, a
        // recreated activity sends it again.
        new ServerCommunicationManager(this).acknowledgeFCMReceived(CommonUtils.INSTANCE.prepareFCMAcknowledgeRequest(ackdata));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLoger.appLogs(ActivityPendingAlertNotify.class.getName(), "onConfigurationChanged() called with: newConfig = [" + newConfig + "]");
    }


    /**
     * One field-initialised listener serves several buttons; ids with no case fall through the
     * switch without effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_alert_off:
                    finish();
                    break;
                case R.id.call_police:
                    CommonUtils.INSTANCE.callPolice(ActivityPendingAlertNotify.this);
                    break;
                case R.id.disArm:
                    // The notify-state update takes a list of device keys, so the single key is
                    // wrapped in a one-element array.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(deviceId);
                    CommonUtils.INSTANCE.updateDeviceAlertNotifyState(ActivityPendingAlertNotify.this, false, jsonArray);
                    ContentValues values = new ContentValues();
                    values.put("alert_notification", "false");
                    long updatedRows = CommonUtils.databaseInterface.onRequestUpdateDeviceMetaData(values, deviceId);
                    // The refresh broadcast goes out only when the local update changed at least
                    // one row, so listeners are not woken when no metadata row matched the key.
                    if (updatedRows > 0) {
                        Intent intent = new Intent();
                        intent.setAction("KEY_ACTION_UPDATE_DATA");
                        LocalBroadcastManager.getInstance(ApplicationBootstrap.getContext()).sendBroadcast(intent);

                    }
                    break;
            }
        }
    };

    /**
     * Empty on purpose of the code's flow: back presses neither finish nor dismiss this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLoger.appLogs(ActivityPendingAlertNotify.class.getName(), "act onStop() called");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        AppLoger.appLogs(ActivityPendingAlertNotify.class.getName(), "act onRestart() called");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        AppLoger.appLogs(ActivityPendingAlertNotify.class.getName(), "act onDestroy() called");
        super.onDestroy();
    }

    /**
     * Formats the current wall-clock time in the default locale and time zone as 24-hour hours and
     * minutes with a suffix; for example, 09:07 becomes "09:07 hrs".
     */
    public String timeFormat() {
        long currentTimeStamp = System.currentTimeMillis();
        Date date = new Date(currentTimeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String strtime = sdf.format(date);

        return strtime + " hrs";
    }
}
