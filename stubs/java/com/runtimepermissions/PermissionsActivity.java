// Stand-in for android-permissions (com.runtimepermissions): PermissionsActivity, a window-less activity that shows the system permission request.
package com.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> neverAsk = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                denied.add(permissions[i]);
            } else {
                neverAsk.add(permissions[i]);
            }
        }
        PermissionCallBack callBack = PermissionsManager.pendingCallBack;
        PermissionsManager.pendingCallBack = null;
        if (callBack != null) {
            PermissionsManager.report(callBack, granted, denied, neverAsk);
        }
        finish();
    }
}
