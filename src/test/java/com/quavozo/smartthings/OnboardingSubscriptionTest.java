/*
 * Tests two components under Robolectric: the onboarding pager adapter, by creating, reading and
 * removing one page inside a real ViewPager, and SubscriptionManager.getList, by checking the
 * devices it returns after signing in to the server that TestSupport starts.
 */
package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavozo.smartthings.onboarding.MyOnBoardingPagerAdapter;
import com.quavozo.smartthings.subscription.SubscriptionModel;
import com.quavozo.smartthings.subscription.fragment.SubscriptionManager;
import com.quavozo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 28: nothing in the app opens an onboarding screen or a subscription list, so both stay library calls:
 * the pager adapter's pages, and SubscriptionManager.getList over the synced store.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingSubscriptionTest {

    @Test
    public void onboardingPagerShowsEachPageAndRemovesIt() {
        // The adapter takes matching arrays of images and messages, two entries each here, so
        // getCount should be 2; only the message text is checked later, so the same drawable fills
        // both slots.
        MyOnBoardingPagerAdapter adapter = new MyOnBoardingPagerAdapter(TestSupport.app(),
                new int[]{R.drawable.splash_app_logo, R.drawable.splash_app_logo}, new String[]{"Secure your home", "Get alerts"});
        ViewPager pager = new ViewPager(TestSupport.app());
        assertEquals(2, adapter.getCount());
        // instantiateItem at position 1 must return the page and also add it to the pager, as the
        // child count of 1 confirms; its message is the second array entry.
        View page = (View) adapter.instantiateItem(pager, 1);
        assertEquals("Get alerts", ((TextView) page.findViewById(R.id.on_boarding_message_txt)).getText().toString());
        assertEquals(1, pager.getChildCount());
        // destroyItem must remove that same view from the pager, leaving it with no children.
        adapter.destroyItem(pager, 1, page);
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void subscriptionListHasInstalledAndReadyDevices() throws Exception {
        // The server is stopped in the finally block, so it is shut down even when an assertion
        // fails.
        StandInServer server = TestSupport.startServer();
        try {
            TestSupport.signIn(server, "9876543210");
            List<String> ids = new ArrayList<>();
            // deviceId is a private field of SubscriptionModel, so each model's id is read through
            // reflection after setAccessible.
            Field deviceId = SubscriptionModel.class.getDeclaredField("deviceId");
            deviceId.setAccessible(true);
            for (SubscriptionModel model : new SubscriptionManager().getList()) ids.add((String) deviceId.get(model));
            // Passing depends on both the devices the server holds for this mobile number and the
            // order getList returns them in.
            assertEquals(List.of("DS1001", "DS1002", "DS1003"), ids);
        } finally {
            server.stop();
        }
    }
}
