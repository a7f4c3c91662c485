/*
 * Hosts FragmentProductDetails under its own toolbar with an up arrow. The fragment reads the
 * launching intent itself, so nothing is passed on. Pressing up finishes this activity.
 */
package com.quavozo.smartthings.productCatalogue;

import android.os.Bundle;
import android.view.MenuItem;

import com.quavozo.smartthings.BaseActivity;
import com.quavozo.smartthings.R;
import com.quavozo.smartthings.productCatalogue.fragments.FragmentProductDetails;

/**
 * Shows one product of the catalogue (extras POSITION and DEVICE_TYPE) with its installation guide.
 */
public class ProductDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation; afterwards the fragment manager restores the fragment, and
        // showing a new one would duplicate it.
        if (savedInstanceState == null) {
            showFragment(new FragmentProductDetails(), false, FragmentProductDetails.class.getName(), false, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; finishing returns to whichever screen is below in the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
