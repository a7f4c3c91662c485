// Stand-in for android-permissions (com.runtimepermissions): PermissionCallBack, told which permissions were granted, denied, or denied for good.
package com.runtimepermissions;

import java.util.ArrayList;

public interface PermissionCallBack {
    /** The permissions the app holds, of those asked. */
    void onAccepted(ArrayList<String> permissions);

    /** Refused, but the system may still ask again. */
    void onDenied(ArrayList<String> permissions);

    /** Refused with "never ask again": only the app settings can grant them now. */
    void onNeverAskPermissions(ArrayList<String> permissions);
}
