/*
 * A RecyclerView adapter that lists devices, each with a checkbox, so the user can select several.
 * Every entry is cast to HomeSecureModel, so the list must hold only that type. The checked state
 * is kept on each model rather than in the view, so it survives view recycling. Each change is
 * reported to the SelectMultipleDevicesListener with the device id and list position.
 */
package com.galsavik.nbiotcommons.devices.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.util.ArrayList;

public class AdapterSelectMultipleDevices extends RecyclerView.Adapter<AdapterSelectMultipleDevices.DevicesViewHolder> {

    private ArrayList<NBIoTDevice> deviceModels;
    private SelectMultipleDevicesListener mSelectMultipleDevicesListener;

    public AdapterSelectMultipleDevices(ArrayList<NBIoTDevice> devices, SelectMultipleDevicesListener listener) {
        this.deviceModels = devices;
        this.mSelectMultipleDevicesListener = listener;
    }

    @Override
    public DevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_devices_row_template, parent, false);
        return new DevicesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DevicesViewHolder holder, final int position) {
        // The cast fails for any entry that is not a HomeSecureModel.
        final HomeSecureModel deviceModel = (HomeSecureModel) deviceModels.get(position);

         holder.txtDeviceName.setText(deviceModel.getDeviceDisplayName());
         holder.txtDeviceName.setTextColor(CommonUtils.INSTANCE.getColorAccent());
         holder.txtDeviceDesc.setText(deviceModel.getDeviceDesc());
         holder.txtDeviceLoc.setText(deviceModel.getDeviceLocationName());
         // The old listener is removed first so that restoring the model's state on a recycled
         // checkbox does not fire the previous row's listener and change another model.
         holder.checkBox.setOnCheckedChangeListener(null);
         holder.checkBox.setChecked(deviceModel.isChecked());
         // The bound position is stored in the tag and read back in the callback.
         holder.checkBox.setTag(position);

         holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // The model is updated before the listener is notified, so the listener already
                 // sees the new state when it is called.
                 deviceModel.setChecked(isChecked);

                 if(isChecked) {
                     mSelectMultipleDevicesListener.onCheck(deviceModel.getDeviceId(), (Integer)holder.checkBox.getTag());
                 }else {
                     mSelectMultipleDevicesListener.onUnCheck(deviceModel.getDeviceId(), (Integer)holder.checkBox.getTag());
                 }
             }
         });

        // HOME_SECURE devices get the door and window sensor icon, and any other type gets the
        // shutter icon.
        if(deviceModel.getDeviceType() == CommonConstants.HOME_SECURE) {
            holder.imgDevice.setImageResource(R.mipmap.door_window_sensor);
        }else {
            holder.imgDevice.setImageResource(R.mipmap.shutter);
        }
    }

    @Override
    public int getItemCount() {
        return deviceModels.size();
    }

    class DevicesViewHolder extends RecyclerView.ViewHolder {
        /**
         * Java runs these field initializers after super(itemView), so itemView is already set
         * when they look up the views.
         */
        TextView txtDeviceName = itemView.findViewById(R.id.txtDeviceName);
        TextView txtDeviceDesc = itemView.findViewById(R.id.txtDeviceDesc);
        TextView txtDeviceLoc = itemView.findViewById(R.id.txtDeviceLoc);
        CheckBox checkBox = itemView.findViewById(R.id.checkBox);

        ImageView imgDevice = itemView.findViewById(R.id.imgDeviceType);

        DevicesViewHolder(View itemView) {
            super(itemView);
        }

    }
}
