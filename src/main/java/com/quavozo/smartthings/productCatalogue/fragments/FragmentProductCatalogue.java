/*
 * Lists the product catalogue and opens ProductDetailsActivity for the product that is tapped.
 * initialiseViews builds an AdapterProductCatalouge from four product images plus the title and
 * feature string arrays, and registers homeRecyclerClickListener on it. A tap maps the row
 * position to a device type extra, and the options menu sets the catalogue title.
 */
package com.quavozo.smartthings.productCatalogue.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavozo.smartthings.MainActivity;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.productCatalogue.ProductDetailsActivity;
import com.quavozo.smartthings.productCatalogue.adapters.AdapterProductCatalouge;
import com.quavozo.smartthings.utils.RecyclerViewOnClickListener;

public class FragmentProductCatalogue extends Fragment {

    private String TAG = FragmentProductCatalogue.class.getName();
    private RecyclerView mRecyclerView;

    private RecyclerViewOnClickListener homeRecyclerClickListener = new RecyclerViewOnClickListener() {
        @Override
        public void onClick(View view) {

            // The adapter passes the row's root view, so its layout position is the product index:
            // 0 to 3 for the four images.
            int itemPosition = mRecyclerView.getChildLayoutPosition(view);
            Intent intent=new Intent(getActivity(),ProductDetailsActivity.class);
            intent.putExtra("POSITION",itemPosition);
            // Positions follow the order of ProductImages: 0 is door, 1 is shop, 2 is panic and 3
            // is meter. Positions 4 and 5 send no DEVICE_TYPE extra, and any other position falls
            // back to DOORSENSOR. The raw position is sent as POSITION in every case.
            switch (itemPosition){
                case 0:intent.putExtra("DEVICE_TYPE","DOORSENSOR");
                break;
                case 1:intent.putExtra("DEVICE_TYPE","SHOPSHUTTER");
                break;
                case 2:intent.putExtra("DEVICE_TYPE","PANICBUTTON");
                break;
                case 3:intent.putExtra("DEVICE_TYPE","METER");
                    break;
                case 4:
                    case 5:
                    break;
                    default: intent.putExtra("DEVICE_TYPE","DOORSENSOR");
            }
            FragmentProductCatalogue.this.startActivity(intent);

        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, which sets the action bar title.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_catalogue, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        super.onViewCreated(view, savedInstanceState);
        initialiseViews(view);
    }

    private void initialiseViews(View view) {
        try {

            mRecyclerView = view.findViewById(R.id.catalogue_recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mRecyclerView.setHasFixedSize(true);

            // Four images mean four rows, so product_array and product_feature_array each need at
            // least four entries.
            int[] ProductImages={R.mipmap.product_door,R.mipmap.product_shop,R.mipmap.product_panic,R.mipmap.product_meter};
            String[] ProductTitles=getActivity().getResources().getStringArray(R.array.product_array);
            String[] ProductFeatures=getActivity().getResources().getStringArray(R.array.product_feature_array);

            AdapterProductCatalouge mAdapter=new AdapterProductCatalouge(ProductImages,ProductTitles,ProductFeatures);
            // AdapterProductCatalouge reads the listener only when a row is clicked, and it is set
            // here before the list is shown.
            mAdapter.setClickListener(homeRecyclerClickListener);
            mRecyclerView.setAdapter(mAdapter);

        } catch (Exception e) {
            // If a view or a string array is missing, setup stops before setAdapter, so the list
            // has no adapter; the error is only printed.
            e.printStackTrace();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        menu.clear();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.label_catalogue));
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) button pops the back stack, and the superclass still handles the item
        // afterwards.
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



}
