// Stand-in for android-permissions (com.runtimepermissions): PermissionsManager, asks for runtime permissions through PermissionsActivity.
package com.runtimepermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public final class PermissionsManager {
    /** The callback of the request PermissionsActivity is running (a callback cannot travel in an Intent). */
    static PermissionCallBack pendingCallBack;

    private PermissionsManager() {
    }

    /**
     * Reports at once if every permission is held; otherwise PermissionsActivity asks the user and reports.
     * All three callbacks are called, in the order accepted, denied, never-ask, each with its (maybe empty) list.
     */
    public static void askPermissions(Context context, String[] permissions, PermissionCallBack callBack) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingCallBack = callBack;
                Intent intent = new Intent(context, PermissionsActivity.class)
                        .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        report(callBack, new ArrayList<>(Arrays.asList(permissions)), new ArrayList<>(), new ArrayList<>());
    }

    static void report(PermissionCallBack callBack, ArrayList<String> granted, ArrayList<String> denied,
                       ArrayList<String> neverAsk) {
        callBack.onAccepted(granted);
        callBack.onDenied(denied);
        callBack.onNeverAskPermissions(neverAsk);
    }
}
