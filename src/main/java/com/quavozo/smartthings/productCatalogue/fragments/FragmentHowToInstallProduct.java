/*
 * Shows a scrollable, step-by-step installation guide for one device type, then hands the user on
 * to a location screen. getInstance packs the location id, device id, operation and device type
 * into the arguments, and onCreate copies them into fields. initialiseViews then picks the image
 * and instruction arrays for the device type and builds an AdapterHowToInstall from them. The Next
 * button starts in the inactive colour and is recoloured and enabled once the list has been
 * scrolled to its end; its click then routes on the operation through BaseActivity.showFragment.
 * The ACTION_CATALOGUE operation hides the Next bar entirely.
 */
package com.quavozo.smartthings.productCatalogue.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.nbiotcommons.myLocation.fragments.FragmentInstallDeviceSelectLocation;
import com.galsavik.nbiotcommons.myLocation.fragments.FragmentNewDeviceToExistingLocation;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.quavozo.smartthings.BaseActivity;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;
import com.quavozo.smartthings.productCatalogue.adapters.AdapterHowToInstall;
import com.quavozo.smartthings.utils.RecyclerViewOnClickListener;

import org.json.JSONObject;

public class FragmentHowToInstallProduct extends Fragment {

    /**
     * These are the argument keys for the two ids; the operation and the device type are stored
     * under the literal keys KEY_OPERATION and DEVICE_TYPE.
     */
    public final static String KEY_LOCATION_ID = "KEY_LOCATION_ID";
    public final static String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    private String TAG = FragmentHowToInstallProduct.class.getName();

    private String mDeviceId;
    private String mLocationId;
    private String mOperation;
    private String mDeviceType;
    private String mDeviceBootComplete;

    private RecyclerView mRecyclerView;
    private AdapterHowToInstall mAdapter;
    private Button mNext;

    /**
     * Routes on the operation read in onCreate. The operation is upper-cased before the
     * comparison, so its case in the arguments does not matter, and any other operation makes the
     * click do nothing.
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (mOperation.toUpperCase()) {
                // Passes both the location id and the device id; the new fragment is added under
                // the tag FragmentProductDetails.
                case "ACTION_INSTALL":
                    ((BaseActivity) getActivity()).showFragment(FragmentNewDeviceToExistingLocation.getInstance(mLocationId, mDeviceId), true, "FragmentProductDetails", false, false);
                    break;
                // Passes only the device id, and tags the new fragment with its class name.
                case "ACTION_SELECT_LOCATION":
                    ((BaseActivity) getActivity()).showFragment(FragmentInstallDeviceSelectLocation.Companion.getInstance(mDeviceId), true, FragmentInstallDeviceSelectLocation.class.getName(), false, false);
                    break;
            }

        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically(1) is false once no content is left below, meaning the last step
            // is fully in view. The check runs only on scroll state changes, so the button is
            // enabled when a drag or fling starts, stops or settles with the list at its end.
            // Nothing here disables it again.
            if (!recyclerView.canScrollVertically(1)) {
                mNext.setEnabled(true);
                mNext.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
            }
        }
    };

    private View.OnClickListener mNewDeviceFoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toast.makeText(getActivity(), "New device found,", Toast.LENGTH_SHORT).show();
        }
    };

    private RecyclerViewOnClickListener homeRecyclerClickListener = new RecyclerViewOnClickListener() {
        @Override
        public void onClick(View view) {
            mRecyclerView.getChildLayoutPosition(view);
            ((BaseActivity) getActivity()).showFragment(new FragmentProductDetails(), true, "FragmentProductDetails", false, false);
        }
    };

    /**
     * Behaves like the four-argument variant with the device type fixed to DOORSENSOR, which
     * selects the door-sensor guide.
     */
    public static FragmentHowToInstallProduct getInstance(String locationId, String deviceId, String operation) {
        try {
            FragmentHowToInstallProduct fragmentHowToInstallProduct = new FragmentHowToInstallProduct();
            Bundle args = new Bundle();
            args.putString(KEY_LOCATION_ID, locationId);
            args.putString(KEY_DEVICE_ID, deviceId);
            args.putString("KEY_OPERATION", operation);
            args.putString("DEVICE_TYPE","DOORSENSOR");
            fragmentHowToInstallProduct.setArguments(args);
            return fragmentHowToInstallProduct;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores all four values as string arguments. A null deviceType later leaves the list without
     * an adapter, while an unrecognised one falls back to the door guide.
     */
    public static FragmentHowToInstallProduct getInstance(String locationId, String deviceId, String operation, String deviceType) {
        try {
            FragmentHowToInstallProduct fragmentHowToInstallProduct = new FragmentHowToInstallProduct();
            Bundle args = new Bundle();
            args.putString(KEY_LOCATION_ID, locationId);
            args.putString(KEY_DEVICE_ID, deviceId);
            args.putString("KEY_OPERATION", operation);
            args.putString("DEVICE_TYPE",deviceType);
            fragmentHowToInstallProduct.setArguments(args);
            return fragmentHowToInstallProduct;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which sets the action bar title and
        // subtitle.
        setHasOptionsMenu(true);
        Bundle argument = getArguments();
        // Without arguments all four fields stay null. initialiseViews then shows no guide, and
        // its mOperation check throws, which its catch absorbs.
        if (getArguments() != null) {
            mLocationId = argument.getString(KEY_LOCATION_ID);
            mDeviceId = argument.getString(KEY_DEVICE_ID);
            mOperation = argument.getString("KEY_OPERATION");
            mDeviceType=argument.getString("DEVICE_TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_how_to_install, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        super.onViewCreated(view, savedInstanceState);
        initialiseViews(view);
    }

    private void initialiseViews(View view) {
        try {

            mRecyclerView = view.findViewById(R.id.how_to_install_recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            // Tells the RecyclerView that adapter changes do not change its own size, so it can
            // skip requesting a new layout.
            mRecyclerView.setHasFixedSize(true);
            if(mDeviceType!=null){

                //Now populate according to device type

                switch (mDeviceType.toUpperCase()){
                    case "SHOPSHUTTER":
                        int[] shopShutterImages={R.mipmap.shutter_step_1,R.mipmap.shutter_step_2,R.mipmap.shutter_step_3,R.mipmap.shutter_step_4,R.mipmap.shutter_step_5,R.mipmap.shutter_step_6};
                        // Every guide shares the same step label array. Because the row count is
                        // the image count, the label array and each instruction array need at
                        // least as many entries as the images listed, which is six here.
                        String[] shopShutterStepCount=ApplicationBootstrap.getContext().getResources().getStringArray(R.array.step_label_array);
                        String[] shopShutterInstruction= ApplicationBootstrap.getContext().getResources().getStringArray(R.array.shop_shutter_install_array);
                        mAdapter=new AdapterHowToInstall(shopShutterImages,shopShutterStepCount,shopShutterInstruction);
                        break;
                    case "PANICBUTTON":
                        // There are five images here, so the panic-button guide has five rows.
                        int[] panicButtonImages={R.mipmap.panic_step_1,R.mipmap.panic_step_2,R.mipmap.panic_step_3,R.mipmap.panic_step_4,R.mipmap.panic_step_5};
                        String[] panicButtonStepCount=ApplicationBootstrap.getContext().getResources().getStringArray(R.array.step_label_array);
                        String[] panicButtonInstruction= ApplicationBootstrap.getContext().getResources().getStringArray(R.array.panic_button_install_instruction_array);
                        mAdapter=new AdapterHowToInstall(panicButtonImages,panicButtonStepCount,panicButtonInstruction);
                        break;
                    case "DOORSENSOR":
                        int[] doorImages={R.mipmap.door_step_1,R.mipmap.door_step_2,R.mipmap.door_step_3,R.mipmap.door_step_4,R.mipmap.door_step_5,R.mipmap.door_step_6};
                        String[] doorStepCount=ApplicationBootstrap.getContext().getResources().getStringArray(R.array.step_label_array);
                        String[] doorInstruction= ApplicationBootstrap.getContext().getResources().getStringArray(R.array.door_install_array);
                        mAdapter=new AdapterHowToInstall(doorImages,doorStepCount,doorInstruction);
                        break;
                    case "METER":
                        // Rows follow this array order, so meter_step_1 is shown as the fourth
                        // image.
                        int[] meterImages={R.mipmap.meter_step_2,R.mipmap.meter_step_3,R.mipmap.meter_step_4,R.mipmap.meter_step_1,R.mipmap.meter_step_5,R.mipmap.meter_step_6};
                        String[] meterStepCount=ApplicationBootstrap.getContext().getResources().getStringArray(R.array.step_label_array);
                        String[] meterInstruction= ApplicationBootstrap.getContext().getResources().getStringArray(R.array.meter_install_array);
                        mAdapter=new AdapterHowToInstall(meterImages,meterStepCount,meterInstruction);
                        break;
                    // These four types build no adapter, so setAdapter below receives the null
                    // field and the list stays empty.
                    case "LPGSENSOR":
                    case "FIRESENSOR":
                    case "GASSENSOR":
                    case "MOTIONSENSOR":
                        break;
                    // Any type not listed above gets the same door-sensor guide as DOORSENSOR.
                    default:
                        int[] defaultImages={R.mipmap.door_step_1,R.mipmap.door_step_2,R.mipmap.door_step_3,R.mipmap.door_step_4,R.mipmap.door_step_5,R.mipmap.door_step_6};
                        String[] defaultStepCount=ApplicationBootstrap.getContext().getResources().getStringArray(R.array.step_label_array);
                        String[] defaultInstruction= ApplicationBootstrap.getContext().getResources().getStringArray(R.array.door_install_array);
                        mAdapter=new AdapterHowToInstall(defaultImages,defaultStepCount,defaultInstruction);
                        break;
                }

            }

            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addOnScrollListener(scrollListener);

            mNext = view.findViewById(R.id.next_btn);
            // Only the colour marks the button as inactive here; scrollListener later swaps in
            // colorPrimary and calls setEnabled(true).
            mNext.setBackgroundColor(getActivity().getResources().getColor(R.color.colorInactive));
            mNext.setOnClickListener(nextListener);


            // In the catalogue flow the whole bottom bar is hidden, so no route in nextListener
            // can be reached from this screen.
            if(mOperation.equalsIgnoreCase("ACTION_CATALOGUE")){
                RelativeLayout nextLayout = view.findViewById(R.id.bottom_next_layout);
                nextLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any exception from a missing view, a missing resource or a null field skips the
            // remaining setup steps and is only printed.
            e.printStackTrace();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the host or by earlier fragments before menu_home
        // is inflated; the action bar title and subtitle are then set for this screen.
        menu.clear();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.wireless));
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(getString(R.string.installation_guide));
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) button pops this fragment off the back stack, and the item is still passed
        // on to the superclass.
        if (id == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }



    private String prepareBootCheckRequest(String deviceId) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("mobile", AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("mobile", ""));
            jsonObject.put("auth_token", AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("auth_token", ""));
            jsonObject.put("device_id", deviceId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
