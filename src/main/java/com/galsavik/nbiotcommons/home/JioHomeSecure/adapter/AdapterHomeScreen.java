/*
 * Binds one list of NBIoTDevice entries into a RecyclerView that mixes five row kinds: a header,
 * owned devices with an arm/disarm switch, shared devices, trusted-contact notifications, and
 * feature advertisements. getItemViewType reads each entry's list entry type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills that layout only when the entry is a
 * HomeSecureModel. Row taps and switch changes go to the HomeScreenItemClickListener given through
 * setClickListener, so it must be set before the user can interact with a row. The list is held by
 * reference, and updateDataset swaps it and redraws every row.
 */
package com.galsavik.nbiotcommons.home.JioHomeSecure.adapter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galsavik.nbiotcommons.R;
import com.galsavik.nbiotcommons.devices.HomeSecureModel;
import com.galsavik.nbiotcommons.devices.NBIoTDevice;
import com.galsavik.nbiotcommons.home.JioHomeSecure.HomeScreenItemClickListener;
import com.galsavik.nbiotcommons.toggle.interfaces.OnToggledListener;
import com.galsavik.nbiotcommons.toggle.model.ToggleableView;
import com.galsavik.nbiotcommons.toggle.widget.LabeledSwitch;
import com.galsavik.nbiotcommons.utils.CheckNetworkConnection;
import com.galsavik.nbiotcommons.utils.CommonConstants;
import com.galsavik.nbiotcommons.utils.CommonUtils;
import com.galsavik.nbiotcommons.utils.TextViewFontUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterHomeScreen extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; positions index straight into it, so the row count and each
     * row's type and content always come from this list.
     */
    private ArrayList<NBIoTDevice> mDevices;
    /**
     * Every click and toggle handler calls this without a null check, so setClickListener must run
     * before any row can be tapped.
     */
    private HomeScreenItemClickListener mListener;
    /**
     * Font helper used to draw the battery level as a glyph in the battery text view.
     */
    private TextViewFontUtils mFontUtils;

    /**
     * Stores the caller's list as is; the click listener still has to be supplied separately
     * through setClickListener.
     */
    public AdapterHomeScreen(ArrayList<NBIoTDevice> devices) {
        mDevices = devices;
        mFontUtils = new TextViewFontUtils();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound
     * and no per-item change animations run.
     */
    public void updateDataset(ArrayList<NBIoTDevice> deviceArrayList){
        mDevices = deviceArrayList;
        notifyDataSetChanged();
    }

    public void setClickListener(HomeScreenItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, that is each entry's getListEntryType; any value
        // other than the five CommonConstants types throws, so a new entry type needs a case here
        // and a matching branch in onBindViewHolder.
        switch (viewType) {

            case CommonConstants.TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_devices_heade_template,
                        parent, false);
                return new HeaderViewHolder(headerView);

            case CommonConstants.TYPE_INSTALLED_OWN:
                View installedDeviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_secure_device_template_,
                        parent, false);
                return new InstalledOwnSmartSecureDeviceViewHolder(installedDeviceView);

            case CommonConstants.TYPE_SHARED:
                View sharedDeviceView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.smart_secure_shared_device_template, parent, false);
                return new SharedSmartSecureDeviceViewHolder(sharedDeviceView);

            case CommonConstants.TYPE_USER_NOTIFICATION:
                View notificationView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.user_notification_actionable_row_template, parent, false);
                return new UserNotificationViewHolder(notificationView);

            case CommonConstants.TYPE_FEATURE_ADVERTISE:
                View advertiseView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_feature_advertisment_row_template,
                        parent, false);
                return new AdvertiseViewHolder(advertiseView);

            default:
                throw new RuntimeException("there is no type that matches the type " + viewType +
                        " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Each branch requires both the holder kind and a HomeSecureModel entry; an entry of any
        // other NBIoTDevice subtype matches no branch and its row is not updated.
        if (holder instanceof InstalledOwnSmartSecureDeviceViewHolder && mDevices.get(position) instanceof HomeSecureModel) {

            ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceDisplayName.setText(mDevices.get(position)
                    .getDeviceDisplayName());
            ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceDisplayName.setTextColor(CommonUtils.INSTANCE
                    .getColorPrimary());

            ((InstalledOwnSmartSecureDeviceViewHolder) holder).locationName.setText(((HomeSecureModel)
                    mDevices.get(position)).getDeviceLocationName());

            ((InstalledOwnSmartSecureDeviceViewHolder) holder).locationAddress.setText(((HomeSecureModel)
                    mDevices.get(position)).getDeviceLocationAddress());

            ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceCurrentStatus.setText(((HomeSecureModel)
                    mDevices.get(position)).getDeviceCurrentStatus());

            ((InstalledOwnSmartSecureDeviceViewHolder) holder).lastSeen.setText(((HomeSecureModel)
                    mDevices.get(position)).getLastSeen());
            // Picks the row picture by app: HOME_SECURE gets the door and window sensor image, any
            // other app name the shutter image.
            if (CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE) {
                ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceImage.setImageResource(R.mipmap.door_window_sensor);
            } else {
                ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceImage.setImageResource(R.mipmap.shutter);
            }
            // Only one label is set per bind: an armed device sets the on-label to Armed, a
            // disarmed one the off-label to Disarmed, and the other label keeps whatever value the
            // switch already had.
            if (((HomeSecureModel) mDevices.get(position)).isDeviceAlertSwitch()) {
                ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceAlertSwitch.setLabelOn("Armed");
            } else {
                ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceAlertSwitch.setLabelOff("Disarmed");
            }
            ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceAlertSwitch.setOn(((HomeSecureModel)
                    mDevices.get(position)).isDeviceAlertSwitch());

            ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceAlertSwitch.
                    setTag((mDevices.get(position).getDeviceId()));


            ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceAlertSwitch.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(ToggleableView toggleableView, final boolean isOn) {

                    // Connectivity is checked when the user toggles, not at bind time; with a
                    // connection the new state and the device id read back from the switch's tag
                    // go to the listener, and the listener is what must act on the change.
                    if (CheckNetworkConnection.INSTANCE.isNetworkConnectivityAvailabe(CommonUtils.context)) {

                        mListener.onSwitch(toggleableView, isOn,
                                (String) ((InstalledOwnSmartSecureDeviceViewHolder) holder).
                                        deviceAlertSwitch.getTag());
                    } else {

                        // No connection: show a message and revert the switch
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a Handler bound to the thread that created it, 500 ms
                                // after the toggle; for example, switching to on while offline
                                // leads to setOn(false) half a second later, putting the switch
                                // back to its previous state.
                                Toast.makeText(CommonUtils.context, CommonUtils.context.
                                        getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).
                                        show();
                                ((InstalledOwnSmartSecureDeviceViewHolder) holder).deviceAlertSwitch.setOn(!isOn);
                            }
                        }, 500);
                    }
                }
            });

            ((InstalledOwnSmartSecureDeviceViewHolder) holder).parentLayout.
                    setTag(mDevices.get(position).getDeviceId());
            ((InstalledOwnSmartSecureDeviceViewHolder) holder).parentLayout.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The device id comes from the layout's tag, which is set on every
                            // bind, so the click reports whichever device the recycled row
                            // currently shows.
                            mListener.onDeviceClick((String) ((InstalledOwnSmartSecureDeviceViewHolder) holder).
                                    parentLayout.getTag());
                        }
                    });

            try {

                // A null battery status makes the String switch throw a NullPointerException,
                // which the catch below absorbs, leaving the battery view as it was.
                String value = ((HomeSecureModel) (mDevices.get(position))).getBatteryStatus();

                // H, M and L map to the full, medium and low battery glyphs in the primary color;
                // any other code leaves whatever glyph the recycled view showed before.
                switch (value) {
                    case "H":
                        mFontUtils.setTextFont(((InstalledOwnSmartSecureDeviceViewHolder) holder).batteryStatus,
                                CommonUtils.context.getResources().getString(R.string.fontBatteryFull),
                                CommonUtils.INSTANCE.getColorPrimary());
                        break;

                    case "M":
                        mFontUtils.setTextFont(((InstalledOwnSmartSecureDeviceViewHolder) holder).batteryStatus,
                                CommonUtils.context.getResources().getString(R.string.fontBatteryMedium),
                                CommonUtils.INSTANCE.getColorPrimary());
                        break;

                    case "L":
                        mFontUtils.setTextFont(((InstalledOwnSmartSecureDeviceViewHolder) holder).batteryStatus,
                                CommonUtils.context.getResources().getString(R.string.fontBatteryLow),
                                CommonUtils.INSTANCE.getColorPrimary());
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (holder instanceof SharedSmartSecureDeviceViewHolder && mDevices.get(position) instanceof HomeSecureModel) {

            ((SharedSmartSecureDeviceViewHolder) holder).deviceDisplayName.setText(mDevices.get(position).
                    getDeviceDisplayName());
            ((SharedSmartSecureDeviceViewHolder) holder).deviceDisplayName.setTextColor(CommonUtils.INSTANCE.getColorPrimary());

            ((SharedSmartSecureDeviceViewHolder) holder).locationName.setText(((HomeSecureModel) mDevices.
                    get(position)).getDeviceLocationName());

            ((SharedSmartSecureDeviceViewHolder) holder).locationAddress.setText(((HomeSecureModel) mDevices.
                    get(position)).getDeviceLocationAddress());

            ((SharedSmartSecureDeviceViewHolder) holder).deviceCurrentStatus.setText(((HomeSecureModel) mDevices.
                    get(position)).getDeviceCurrentStatus());

            // Shared rows use the same picture rule as owned rows but have no arm switch and no
            // last-seen text to bind.
            if (CommonUtils.INSTANCE.getAppName() == CommonConstants.HOME_SECURE) {
                ((SharedSmartSecureDeviceViewHolder) holder).deviceImage.setImageResource(R.mipmap.door_window_sensor);
            } else {
                ((SharedSmartSecureDeviceViewHolder) holder).deviceImage.setImageResource(R.mipmap.shutter);
            }

            ((SharedSmartSecureDeviceViewHolder) holder).parentLayout.setTag(mDevices.get(position).getDeviceId());
            ((SharedSmartSecureDeviceViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the owned-device click: the device id is read from the tag set
                    // during this bind.
                    mListener.onDeviceClick((String) ((SharedSmartSecureDeviceViewHolder) holder).parentLayout.getTag());
                }
            });

            try {

                String value = ((HomeSecureModel) (mDevices.get(position))).getBatteryStatus();

                // Same battery-code mapping and null handling as in the owned-device branch.
                switch (value) {
                    case "H":
                        mFontUtils.setTextFont(((SharedSmartSecureDeviceViewHolder) holder).batteryStatus,
                                CommonUtils.context.getResources().getString(R.string.fontBatteryFull),
                                CommonUtils.INSTANCE.getColorPrimary());
                        break;

                    case "M":
                        mFontUtils.setTextFont(((SharedSmartSecureDeviceViewHolder) holder).batteryStatus,
                                CommonUtils.context.getResources().getString(R.string.fontBatteryMedium),
                                CommonUtils.INSTANCE.getColorPrimary());
                        break;

                    case "L":
                        mFontUtils.setTextFont(((SharedSmartSecureDeviceViewHolder) holder).batteryStatus,
                                CommonUtils.context.getResources().getString(R.string.fontBatteryLow),
                                CommonUtils.INSTANCE.getColorPrimary());
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (holder instanceof UserNotificationViewHolder && mDevices.get(position) instanceof HomeSecureModel) {

            // Pulls the rmn number out of the notification JSON via getContactNumber and asks the
            // database interface for a matching native contact; content that fails to parse gives
            // an empty string to look up.
            Cursor data = CommonUtils.databaseInterface.onRequestGetNativeContact(getContactNumber(((HomeSecureModel) mDevices.get(position)).getNotificationContent()));
            // A matching contact row fills the message from c_name and the sub text from c_number;
            // with no cursor or no row, the else branch shows the parsed number in place of the
            // name.
            if (data != null && data.moveToFirst() && data.getCount() > 0) {
                String cname = data.getString(data.getColumnIndex("c_name"));
                final String mainMessage = cname + " " + CommonUtils.context.getResources().getString(R.string.trusted_contact_added);
                // Final so the click handlers below can capture it; in this branch accept and
                // reject report the contact's stored number, not the one parsed from the
                // notification.
                final String number = data.getString(data.getColumnIndex("c_number"));

                ((UserNotificationViewHolder) holder).mainTxt.setText(mainMessage);
                ((UserNotificationViewHolder) holder).subTxt.setText(number);

                ((UserNotificationViewHolder) holder).positiveTxt.setTag(((HomeSecureModel) mDevices.get(position)).getNotificationId());
                ((UserNotificationViewHolder) holder).positiveTxt.setTextColor(CommonUtils.INSTANCE.getColorAccent());
                ((UserNotificationViewHolder) holder).positiveTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the notification id stored in the tag together with the contact's
                        // number.
                        mListener.onAcceptTrustedContact((String) ((UserNotificationViewHolder) holder).positiveTxt.getTag(), number);
                    }
                });
                ((UserNotificationViewHolder) holder).negativeTxt.setTag(((HomeSecureModel) mDevices.get(position)).getNotificationId());
                ((UserNotificationViewHolder) holder).negativeTxt.setTextColor(CommonUtils.INSTANCE.getColorAccent());
                ((UserNotificationViewHolder) holder).negativeTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onRejectTrustedContact((String) ((UserNotificationViewHolder) holder).negativeTxt.
                                getTag(), number);
                    }
                });
                // A contact with a thumbnail URI loads it through Glide as a center-cropped
                // bitmap; if loading fails, the default profile image is shown.
                if (data.getString(data.getColumnIndex("thumbnail")) != null) {
                    Glide.with(CommonUtils.context)
                            .load(Uri.parse(data.
                                    getString(data.getColumnIndex("thumbnail"))))
                            .asBitmap()
                            .centerCrop()
                            .error(R.mipmap.profile_defalut)
                            .into(new BitmapImageViewTarget(((UserNotificationViewHolder) holder).
                                    userImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // Wraps the decoded bitmap in a circular drawable, so the
                                    // picture appears round rather than as the square bitmap the
                                    // target would otherwise set.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(CommonUtils.context.
                                                    getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    ((UserNotificationViewHolder) holder).userImage.
                                            setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } else {
                    // Clearing cancels any Glide request still pending on this recycled ImageView,
                    // so an image started for an earlier row cannot land on top of the default
                    // picture.
                    Glide.clear(((UserNotificationViewHolder) holder).userImage);
                    ((UserNotificationViewHolder) holder).userImage.
                            setImageResource(R.mipmap.profile_defalut);
                }
            } else {
                // No matching contact: the number parsed from the notification is shown instead of
                // a name, and the sub text is emptied so a recycled row does not keep a number
                // from an earlier bind.
                final String notificationContent = getContactNumber(((HomeSecureModel) mDevices.get(position)).getNotificationContent());
                final String mainMessage = notificationContent + " " + CommonUtils.context.
                        getResources().getString(R.string.trusted_contact_added);

                ((UserNotificationViewHolder) holder).mainTxt.setText(mainMessage);
                ((UserNotificationViewHolder) holder).subTxt.setText("");
                // Same cancellation of pending Glide loads as in the contact branch, before the
                // default picture is set.
                Glide.clear(((UserNotificationViewHolder) holder).userImage);
                ((UserNotificationViewHolder) holder).userImage.
                        setImageResource(R.mipmap.profile_defalut);

                ((UserNotificationViewHolder) holder).positiveTxt.
                        setTag(((HomeSecureModel) mDevices.get(position)).getNotificationId());
                ((UserNotificationViewHolder) holder).positiveTxt.
                        setTextColor(CommonUtils.INSTANCE.getColorAccent());
                ((UserNotificationViewHolder) holder).positiveTxt.
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Here accept and reject report the number parsed from the
                                // notification, which is empty when parsing failed.
                                mListener.onAcceptTrustedContact((String) ((UserNotificationViewHolder)
                                                holder).positiveTxt.getTag(),
                                        notificationContent);
                            }
                        });
                ((UserNotificationViewHolder) holder).negativeTxt.
                        setTag(((HomeSecureModel) mDevices.get(position)).getNotificationId());
                ((UserNotificationViewHolder) holder).negativeTxt.
                        setTextColor(CommonUtils.INSTANCE.getColorAccent());
                ((UserNotificationViewHolder) holder).negativeTxt.
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mListener.onRejectTrustedContact((String) ((UserNotificationViewHolder)
                                                holder).negativeTxt.getTag(),
                                        notificationContent);
                            }
                        });
            }
            // Closed only after both branches finish reading it; the click handlers captured plain
            // strings, so nothing reads the cursor after this point.
            if (data != null) {
                data.close();
            }

        } else if (holder instanceof AdvertiseViewHolder && mDevices.get(position) instanceof HomeSecureModel) {

            ((AdvertiseViewHolder) holder).MainTxt.setText(mDevices.get(position).getHeaderMessage());
            ((AdvertiseViewHolder) holder).SubTxt.setText(mDevices.get(position).getSubHeaderMessage());
            ((AdvertiseViewHolder) holder).parentLayout.setTag(((HomeSecureModel) mDevices.get(position)).getAdvertiseId());
            ((AdvertiseViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unboxes the advertise id stored in the tag when the row was bound and passes
                    // it to the listener.
                    mListener.onAdvertiseClick((Integer) ((AdvertiseViewHolder) holder).parentLayout.getTag());
                }
            });

        } else if (holder instanceof HeaderViewHolder && mDevices.get(position) instanceof HomeSecureModel) {

            ((HeaderViewHolder) holder).HeaderTxt.setText(mDevices.get(position).getHeaderMessage());

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry supplies its own row type, which onCreateViewHolder maps to a layout; an
        // entry whose type is not one of the five handled there makes view creation throw.
        return mDevices.get(position).getListEntryType();
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so header, notification and advertisement rows all count
        // as entries in mDevices.
        return mDevices.size();
    }

    /**
     * Caches the views of a shared-device row so each bind reuses them instead of searching the
     * layout again.
     */
    public class SharedSmartSecureDeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView deviceImage;
        TextView deviceDisplayName, locationName, locationAddress, deviceCurrentStatus, batteryStatus, lastSeen;
        RelativeLayout parentLayout;

        public SharedSmartSecureDeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceImage = itemView.findViewById(R.id.device_image);
            deviceDisplayName = itemView.findViewById(R.id.device_display_name_txt);
            locationName = itemView.findViewById(R.id.device_location_txt);
            locationAddress = itemView.findViewById(R.id.device_full_address_txt);
            deviceCurrentStatus = itemView.findViewById(R.id.device_status_txt);
            batteryStatus = itemView.findViewById(R.id.battery_status_txt);
            parentLayout = itemView.findViewById(R.id.parent);

        }
    }

    /**
     * Caches the owned-device row views, including the LabeledSwitch used to arm and disarm the
     * device and the last-seen text.
     */
    public class InstalledOwnSmartSecureDeviceViewHolder extends RecyclerView.ViewHolder {
        LabeledSwitch deviceAlertSwitch;
        ImageView deviceImage;
        TextView deviceDisplayName, locationName, locationAddress, deviceCurrentStatus, batteryStatus, lastSeen;
        RelativeLayout parentLayout;

        public InstalledOwnSmartSecureDeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceAlertSwitch = itemView.findViewById(R.id.labeled_switch);
            deviceImage = itemView.findViewById(R.id.device_image);
            deviceDisplayName = itemView.findViewById(R.id.device_display_name_txt);
            locationName = itemView.findViewById(R.id.device_location_txt);
            locationAddress = itemView.findViewById(R.id.device_full_address_txt);
            deviceCurrentStatus = itemView.findViewById(R.id.device_status_txt);
            batteryStatus = itemView.findViewById(R.id.battery_status_txt);
            lastSeen = itemView.findViewById(R.id.last_seen_txt);
            parentLayout = itemView.findViewById(R.id.parent);

        }
    }

    /**
     * Caches the views of a trusted-contact notification row: contact picture, message, number,
     * and the accept (positive) and reject (negative) texts.
     */
    public class UserNotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView mainTxt, subTxt, positiveTxt, negativeTxt;

        public UserNotificationViewHolder(@NonNull View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.contact_pic);
            mainTxt = itemView.findViewById(R.id.main_text);
            subTxt = itemView.findViewById(R.id.sub_text);
            positiveTxt = itemView.findViewById(R.id.positive_txt);
            negativeTxt = itemView.findViewById(R.id.negative_txt);

        }
    }

    /**
     * Caches the single text view of a section header row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView HeaderTxt;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            HeaderTxt = itemView.findViewById(R.id.header_txt);
        }
    }

    /**
     * Caches an advertisement row's two texts and the layout that receives the tap.
     */
    public class AdvertiseViewHolder extends RecyclerView.ViewHolder {
        TextView MainTxt, SubTxt;
        RelativeLayout parentLayout;

        public AdvertiseViewHolder(@NonNull View itemView) {
            super(itemView);

            MainTxt = itemView.findViewById(R.id.main_text);
            SubTxt = itemView.findViewById(R.id.sub_text);
            parentLayout = itemView.findViewById(R.id.new_devices_found_layout);

            // The accent color is applied once when the holder is created, because it does not
            // depend on which entry gets bound.
            MainTxt.setTextColor(CommonUtils.INSTANCE.getColorAccent());
            SubTxt.setTextColor(CommonUtils.INSTANCE.getColorAccent());

        }
    }

    // Reads the "rmn" value from the nested "acceptance" JSON of a notification
    private String getContactNumber(String notificationContent) {
        // org.json's getString also returns a nested object as its JSON text, so acceptance may be
        // a JSON string or an object; for example {"acceptance":{"rmn":"12345"}} yields 12345.
        try {
            String acceptance = new JSONObject(notificationContent).getString("acceptance");
            return new JSONObject(acceptance).getString("rmn");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as malformed JSON or a missing key, gives an empty string
            // instead of propagating, so bind still completes and simply shows an empty number.
            return "";
        }
    }
}
