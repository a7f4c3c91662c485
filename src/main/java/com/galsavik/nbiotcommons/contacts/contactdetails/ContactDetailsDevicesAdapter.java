/*
 * Feeds a RecyclerView with a list of NBIoTDevice items and shows each one in a row giving its
 * name, description, location and an icon. The adapter takes each item's view type from
 * getDeviceType. It always inflates home_secure_devices_row, whatever the view type, so every row
 * gets the same holder. Binding treats each item as a HomeSecureModel.
 */
package com.galsavik.nbiotcommons.contacts.contactdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;

import java.util.ArrayList;

public class ContactDetailsDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<NBIoTDevice> deviceModels;

    /**
     * Keeps the caller's list reference, so it must not be null; getItemCount reads its size.
     */
    ContactDetailsDevicesAdapter(ArrayList<NBIoTDevice> deviceModels) {
        this.deviceModels = deviceModels;
    }

    /**
     * Swaps in the new list and redraws every row, without any per-item change animation.
     */
    public void changeDataSet(ArrayList<NBIoTDevice> deviceModels) {
        this.deviceModels = deviceModels;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both branches build the same layout and holder, so every view type ends up in
        // HomeSecureDeviceViewHolder.
        if (viewType == CommonConstants.HOME_SECURE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_secure_devices_row, parent, false);
            return new HomeSecureDeviceViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_secure_devices_row, parent, false);
            return new HomeSecureDeviceViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeSecureDeviceViewHolder) {
            // Requires the item at this position to be a HomeSecureModel; any other NBIoTDevice
            // subtype fails this cast.
            HomeSecureModel homeSecureModel = (HomeSecureModel) deviceModels.get(position);
            HomeSecureDeviceViewHolder viewHolder = (HomeSecureDeviceViewHolder) holder;

            viewHolder.txtDeviceName.setText(homeSecureModel.getDeviceDisplayName());
            viewHolder.txtDeviceName.setTextColor(CommonUtils.INSTANCE.getColorPrimary());

            viewHolder.txtDeviceDesc.setText(homeSecureModel.getDeviceDesc());
            viewHolder.txtDeviceLoc.setText(homeSecureModel.getDeviceLocationName());

            // The icon is chosen by which app is running, not by the device: HOME_SECURE shows
            // door_window_sensor, and any other app shows shutter.
            if (CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE) {
                viewHolder.imgDevice.setImageResource(R.mipmap.door_window_sensor);
            } else {
                viewHolder.imgDevice.setImageResource(R.mipmap.shutter);
            }
        }
    }

    @Override
    public int getItemCount() {
        return deviceModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The device type becomes the RecyclerView view type and is compared with
        // CommonConstants.HOME_SECURE in onCreateViewHolder.
        return deviceModels.get(position).getDeviceType();
    }

    /**
     * Caches the views found in a home_secure_devices_row so that binding does not have to look
     * them up again for each row.
     */
    class HomeSecureDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView txtDeviceName, txtDeviceDesc, txtDeviceLoc;
        ImageView imgDevice;

        HomeSecureDeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            txtDeviceName = itemView.findViewById(R.id.txtDeviceName);
            txtDeviceDesc = itemView.findViewById(R.id.txtDeviceDesc);
            txtDeviceLoc = itemView.findViewById(R.id.txtDeviceLoc);

            imgDevice = itemView.findViewById(R.id.imgDeviceType);
        }
    }
}
