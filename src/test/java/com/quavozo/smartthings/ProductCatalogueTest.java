/*
 * Goes from the drawer's catalogue item to one product's details screen and checks its description
 * and installation guide text. LocationsTest's openFromDrawer and follow handle the screen
 * changes, and the TestSupport.WithStandInServer base class provides the signed-in user and
 * running server for the mobile number passed to its constructor.
 */
package com.quavozo.smartthings;

import static com.quavozo.smartthings.LocationsTest.follow;
import static com.quavozo.smartthings.LocationsTest.openFromDrawer;
import static com.quavozo.smartthings.TestSupport.screenTexts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.quavozo.smartthings.productCatalogue.ProductDetailsActivity;
import com.quavozo.smartthings.productCatalogue.fragments.FragmentProductCatalogue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 18: product catalogue → product details → installation guide. */
@RunWith(RobolectricTestRunner.class)
public class ProductCatalogueTest extends TestSupport.WithStandInServer {
    public ProductCatalogueTest() {
        // This mobile number chooses the user the base class signs in as.
        super("9000011111");
    }

    @Test
    public void catalogueOpensProductWithItsInstallationGuide() {
        MainActivity main = openFromDrawer(R.id.nav_catalogue).get();
        assertTrue(screenTexts(main).containsAll(Arrays.asList("Door/Window Sensor", "Shop Shutter Sensor")));
        RecyclerView products = main.getSupportFragmentManager().findFragmentByTag(FragmentProductCatalogue.class.getName())
                .requireView().findViewById(R.id.catalogue_recycler_view);
        // Child 1 is the second laid-out row, which is expected to be Shop Shutter Sensor; the
        // click should start ProductDetailsActivity, and follow returns that activity.
        products.getChildAt(1).performClick();
        ProductDetailsActivity details = follow(main, ProductDetailsActivity.class);
        List<String> texts = screenTexts(details);
        assertTrue(texts.containsAll(Arrays.asList("Shop Shutter Sensor", "Alerts you when the shop shutter is opened",
                "Clean the shutter frame where the sensor will be fixed")));
        // When the guide is reached from the catalogue, the next button is expected to be not
        // shown.
        assertFalse(details.findViewById(R.id.next_btn).isShown());
    }
}
