/*
 * A RecyclerView adapter that shows a mixed list of header rows and device rows built from
 * NBIoTDevice entries. getItemViewType picks the row kind from each entry's list entry type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. Device rows
 * are filled only for HomeSecureModel entries, and their two detail lines depend on the
 * installation state. Shared devices also show an owner, looked up through
 * CommonUtils.databaseInterface. Taps on device rows are forwarded to the listener set through
 * setClickListener.
 */
package com.galsavik.nbiotcommons.devices.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.galsavik.nbiotcommons.utils.RecyclerViewOnClickListener;

import java.util.ArrayList;

public class AdapterMyDevices  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes are what getItemViewType returns and what onCreateViewHolder switches on.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM  = 1;

    /**
     * The adapter holds the caller's list by reference. updateDataset replaces it.
     */
    private ArrayList<NBIoTDevice> mDevices;
    private RecyclerViewOnClickListener mListener;

    public AdapterMyDevices(ArrayList<NBIoTDevice> devices) {
        this.mDevices = devices;
    }

    /**
     * notifyDataSetChanged makes the RecyclerView rebind every visible row from the new list.
     */
    public void updateDataset(ArrayList<NBIoTDevice> devices) {
        this.mDevices = devices;
        notifyDataSetChanged();
    }

    public void setClickListener(RecyclerViewOnClickListener iListener) {
        this.mListener = iListener;
    }

    /**
     * Looks up the row's views once per inflated view, so binding does not search the layout
     * again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView DisplayName;
        ImageView DeviceIcon;
        TextView SerialNumber;
        TextView IMEI;
        TextView PurchaseDate;
        TextView InstallNow;
        LinearLayout InstallLayout;
        public ItemViewHolder(View itemView) {
            super(itemView);

            DisplayName = itemView.findViewById(R.id.device_display_name_txt);
            SerialNumber = itemView.findViewById(R.id.device_serial_no_txt);
            IMEI = itemView.findViewById(R.id.device_imei_txt);
            PurchaseDate = itemView.findViewById(R.id.device_purchase_date);
            DeviceIcon = itemView.findViewById(R.id.device_image);
            InstallLayout = itemView.findViewById(R.id.install_layout);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView HeaderTxt;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            HeaderTxt = itemView.findViewById(R.id.header_txt);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;

        if (viewType == TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_devices_template, parent, false);
            // One listener is attached per inflated view, and it forwards the tapped row view.
            // mListener is used without a null check, so setClickListener must be called before
            // the first tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick(view);
                }
            });
            holder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_devices_heade_template, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else {
            // getItemViewType returns only 0 or 1, so this branch runs only when the two methods
            // disagree.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.HeaderTxt.setText(mDevices.get(position).getHeaderMessage());
        } else if (holder instanceof ItemViewHolder) {
            // An item entry of any other class is not bound, so its view keeps whatever it showed
            // when inflated or last bound.
            if( mDevices.get(position) instanceof HomeSecureModel) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.DisplayName.setText(((HomeSecureModel)mDevices.get(position)).getDeviceDisplayName());
                // Holders are recycled, so each bind first hides the install layout and clears the
                // date line. Only the ready to install branch shows the install layout again.
                itemHolder.InstallLayout.setVisibility(View.GONE);
                itemHolder.PurchaseDate.setText("");

                // The state is compared, ignoring case, with CommonConstants strings and must be
                // non-null. A state that matches none of the four leaves the serial and IMEI lines
                // as they were.
                if (mDevices.get(position).getInstallationState().equalsIgnoreCase(CommonConstants.INSTALLED)) {
                    // installed
                    itemHolder.SerialNumber.setText(getDeviceType(mDevices.get(position).getDeviceType()));
                    // Installed devices show the location address in the IMEI line instead of the
                    // IMEI.
                    itemHolder.IMEI.setText(((HomeSecureModel)mDevices.get(position)).getDeviceLocationAddress());
                } else if (mDevices.get(position).getInstallationState().equalsIgnoreCase(CommonConstants.READY_TO_INSTALL)) {
                    // ready to install
                    itemHolder.InstallLayout.setVisibility(View.VISIBLE);
                    itemHolder.SerialNumber.setText(getDeviceType(mDevices.get(position).getDeviceType()));
                    itemHolder.IMEI.setText(mDevices.get(position).getDeviceIMEI());
                } else if (mDevices.get(position).getInstallationState().equalsIgnoreCase(CommonConstants.SHARED)) {
                    // shared
                    itemHolder.SerialNumber.setText(getDeviceType(mDevices.get(position).getDeviceType()));
                    itemHolder.IMEI.setText(mDevices.get(position).getDeviceIMEI());
                    // For shared devices the purchase date field is read as deviceOwnerMsisdn.
                    // When it is null or blank, the owner line stays empty.
                    String deviceOwnerMsisdn = mDevices.get(position).getPurchaseDate();
                    if(deviceOwnerMsisdn != null && deviceOwnerMsisdn.trim().length() > 0) {
                        Cursor cursor = CommonUtils.databaseInterface.onRequestGetNativeContact(deviceOwnerMsisdn);
                        // When the contact query returns a row, the c_name column is shown.
                        // Otherwise the raw number is shown, for example "Device owner: " followed
                        // by the number. The cursor is closed on both paths.
                        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                            itemHolder.PurchaseDate.setText("Device owner: " + cursor.getString(cursor.getColumnIndex("c_name")));
                            cursor.close();
                        }else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            itemHolder.PurchaseDate.setText("Device owner: " + deviceOwnerMsisdn);
                        }
                    }
                } else if (mDevices.get(position).getInstallationState().equalsIgnoreCase(CommonConstants.LOST)) {
                    // lost
                    itemHolder.SerialNumber.setText(getDeviceType(mDevices.get(position).getDeviceType()));
                    itemHolder.IMEI.setText(mDevices.get(position).getDeviceIMEI());
                }

                // The icon depends on the app name. SHOP_SECURE shows the shutter, and HOME_SECURE
                // and every other app show the door and window sensor.
                switch (CommonUtils.INSTANCE.getAppName()) {
                    case CommonConstants.HOME_SECURE:
                        itemHolder.DeviceIcon.setImageResource(R.mipmap.door_window_sensor);
                        break;
                    case CommonConstants.SHOP_SECURE:
                        itemHolder.DeviceIcon.setImageResource(R.mipmap.shutter);
                        break;
                    default:
                        itemHolder.DeviceIcon.setImageResource(R.mipmap.door_window_sensor);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A list entry type of 0 gives a header row, and any other value gives a device row.
        if (mDevices.get(position).getListEntryType() == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * The device type is compared with the app constants. HOME_SECURE gives "DOORSENSOR",
     * SHOP_SECURE gives an empty string and any other value gives "NBIoT device".
     */
    private String getDeviceType(int type) {
        switch (type) {
            case CommonConstants.HOME_SECURE:
                return "DOORSENSOR";
            case CommonConstants.SHOP_SECURE:
                return "";
            default:
                return "NBIoT device";
        }
    }
}
