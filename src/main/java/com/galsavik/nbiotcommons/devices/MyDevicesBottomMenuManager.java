/*
 * Builds a bottom sheet that lets the user pick one of five device filters: all devices, ready to
 * install, installed, shared or lost. The constructor inflates the sheet and highlights the row
 * whose label matches the passed message. It then wires every row so that a tap reports that row's
 * label and CommonConstants code to the listener and closes the sheet. The click handlers call
 * mListener without a null check, so setListener has to be called before the user can tap a row.
 */
package com.galsavik.nbiotcommons.devices;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;

public class MyDevicesBottomMenuManager {
    /**
     * Receives the chosen filter. It stays null until setListener is called.
     */
    private MyDevicesBottomMenuListener mListener;
    /**
     * Created once in the constructor and shared by show and by every row's click handler, which
     * dismiss it after reporting a choice.
     */
    private BottomSheetDialog mBottomSheetDialog;

    public void setListener(MyDevicesBottomMenuListener iListener) {
        this.mListener = iListener;
    }

    /**
     * The message is compared, ignoring case, with the localized labels read through
     * CommonUtils.context. It must be non-null because equalsIgnoreCase is called on it. If it
     * matches no label, no row is highlighted.
     */
    public MyDevicesBottomMenuManager(Activity activity, String message) {
        View sheetView = activity.getLayoutInflater().inflate(R.layout.my_devices_menu_sheet, null);

        LinearLayout mAllDevicesLoc = sheetView.findViewById(R.id.all_loc_lay);
        LinearLayout mShowFilter = sheetView.findViewById(R.id.fragment_menu_bottom);
        LinearLayout mReadyToInstall = sheetView.findViewById(R.id.home_loc_lay);
        LinearLayout mInstalled = sheetView.findViewById(R.id.office_loc_lay);
        LinearLayout mShared = sheetView.findViewById(R.id.shop_loc_lay);
        LinearLayout mLost = sheetView.findViewById(R.id.warehouse_loc_lay);

        TextView txtAllDevices = sheetView.findViewById(R.id.txtAllDevice);
        TextView txtReadyToInstall = sheetView.findViewById(R.id.txtReadyToInstall);
        TextView txtInstalled = sheetView.findViewById(R.id.txtInstall);
        TextView txtShared = sheetView.findViewById(R.id.txtShared);
        TextView txtLost = sheetView.findViewById(R.id.txtLost);

        ImageView imgAllDevicesDone = sheetView.findViewById(R.id.imgDoneAllDevices);
        ImageView imgInstalledDone = sheetView.findViewById(R.id.imgDoneInstalled);
        ImageView imgLostDone = sheetView.findViewById(R.id.imgDoneLost);
        ImageView imgReadyToInstallDone = sheetView.findViewById(R.id.imgDoneReadyToInstall);
        ImageView imgSharedDone = sheetView.findViewById(R.id.imgDoneShared);


        // The content view is set only here, so the rows and their highlight are fixed for the
        // life of this manager.
        mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setContentView(sheetView);

        // Only the first matching branch runs, so at most one row is highlighted. For example, a
        // message equal to the installed label in any letter case tints only the installed row,
        // colors its text with the accent color and shows its check image.
        if(message.equalsIgnoreCase(CommonUtils.context.getResources().getString(R.string.all_devices))) {
            // The highlight tint depends on the app. HOME_SECURE gets colorRedTrans and every
            // other app gets colorBlueTrans.
            if(CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE)
                mAllDevicesLoc.setBackgroundColor(activity.getResources().getColor(R.color.colorRedTrans));
            else
                mAllDevicesLoc.setBackgroundColor(activity.getResources().getColor(R.color.colorBlueTrans));
            txtAllDevices.setTextColor(CommonUtils.INSTANCE.getColorAccent());
            imgAllDevicesDone.setVisibility(View.VISIBLE);
        }else  if(message.equalsIgnoreCase(CommonUtils.context.getResources().getString(R.string.ready_to_install))) {
            if(CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE)
                mReadyToInstall.setBackgroundColor(activity.getResources().getColor(R.color.colorRedTrans));
            else
                mReadyToInstall.setBackgroundColor(activity.getResources().getColor(R.color.colorBlueTrans));
            txtReadyToInstall.setTextColor(CommonUtils.INSTANCE.getColorAccent());
            imgReadyToInstallDone.setVisibility(View.VISIBLE);
        }else if(message.equalsIgnoreCase(CommonUtils.context.getResources().getString(R.string.shared))) {
            if(CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE)
                mShared.setBackgroundColor(activity.getResources().getColor(R.color.colorRedTrans));
            else
                mShared.setBackgroundColor(activity.getResources().getColor(R.color.colorBlueTrans));
            txtShared.setTextColor(CommonUtils.INSTANCE.getColorAccent());
            imgSharedDone.setVisibility(View.VISIBLE);
        }else if(message.equalsIgnoreCase(CommonUtils.context.getResources().getString(R.string.lost))) {
            if(CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE)
                mLost.setBackgroundColor(activity.getResources().getColor(R.color.colorRedTrans));
            else
                mLost.setBackgroundColor(activity.getResources().getColor(R.color.colorBlueTrans));
            txtLost.setTextColor(CommonUtils.INSTANCE.getColorAccent());
            imgLostDone.setVisibility(View.VISIBLE);
        }else if(message.equalsIgnoreCase(CommonUtils.context.getResources().getString(R.string.installed))) {
            if(CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE)
                mInstalled.setBackgroundColor(activity.getResources().getColor(R.color.colorRedTrans));
            else
                mInstalled.setBackgroundColor(activity.getResources().getColor(R.color.colorBlueTrans));
            txtInstalled.setTextColor(CommonUtils.INSTANCE.getColorAccent());
            imgInstalledDone.setVisibility(View.VISIBLE);
        }

        // Each handler re-reads its label from resources at click time and passes it together with
        // the matching CommonConstants code. It dismisses the sheet only after the listener
        // returns.
        mAllDevicesLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelected(CommonUtils.context.getResources().getString(R.string.all_devices), CommonConstants.ALL_DEVICES);
                mBottomSheetDialog.dismiss();
            }
        });

        mReadyToInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelected(CommonUtils.context.getResources().getString(R.string.ready_to_install), CommonConstants.READY_TO_INSTALL);
                mBottomSheetDialog.dismiss();
            }
        });

        mInstalled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelected(CommonUtils.context.getResources().getString(R.string.installed), CommonConstants.INSTALLED);
                mBottomSheetDialog.dismiss();
            }
        });

        mShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelected(CommonUtils.context.getResources().getString(R.string.shared), CommonConstants.SHARED);
                mBottomSheetDialog.dismiss();
            }
        });

        mLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelected(CommonUtils.context.getResources().getString(R.string.lost), CommonConstants.LOST);
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Any exception thrown while showing is printed and swallowed, so the caller gets no signal
     * when the sheet fails to appear.
     */
    public void show() {
        try {
            mBottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
