/*
 * Fills the picture, name and features from one index, POSITION, applied to an image table and two
 * string arrays. It then places the installation-guide fragment for DEVICE_TYPE below them. It
 * reads the host activity's intent directly.
 */
package com.quavozo.smartthings.productCatalogue.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavozo.smartthings.R;

/**
 * The product picked in the catalogue (host intent extras POSITION and DEVICE_TYPE): its picture, name and
 * features, followed by its installation guide.
 */
public class FragmentProductDetails extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        // A missing POSITION means 0. The index must be valid for the four-entry image table and
        // for both string arrays, or an ArrayIndexOutOfBoundsException is thrown. For example,
        // POSITION 2 gives product_panic and the third entry of each array.
        int position = intent.getIntExtra("POSITION", 0);

        int[] productImages = {R.mipmap.product_door, R.mipmap.product_shop, R.mipmap.product_panic, R.mipmap.product_meter};
        ((ImageView) view.findViewById(R.id.product_details_image)).setImageResource(productImages[position]);
        ((TextView) view.findViewById(R.id.product_details_title)).setText(getResources().getStringArray(R.array.product_array)[position]);
        ((TextView) view.findViewById(R.id.product_details_feature)).setText(getResources().getStringArray(R.array.product_feature_array)[position]);

        // Added only once. After recreation the child fragment manager restores the guide, while
        // the views above are refilled on every call.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.product_guide_container, FragmentHowToInstallProduct.getInstance(null, null, "ACTION_CATALOGUE", intent.getStringExtra("DEVICE_TYPE")))
                    .commit();
        }
    }
}
