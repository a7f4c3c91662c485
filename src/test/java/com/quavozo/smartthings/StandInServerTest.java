package com.quavozo.smartthings;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.galsavik.nbiotcommons.devices.DevicesManager;
import com.galsavik.nbiotcommons.networkUtils.ASResponse;
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager;
import com.quavozo.smartthings.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own ServerCommunicationManager reaches the stand-in over HTTPS with the pinned certificate. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest extends TestSupport.WithStandInServer {

    @Before
    public void setUp() throws Exception {
        // Login only, with no InitializationActivity sync, so the store is still empty when the
        // test parses the reply.
        TestSupport.logIn(server, "9876543210");
    }

    /**
     * Form pairs with a null body. The token comes from the argument, not from the prefs.
     */
    static ASResponse getAllDevices(String token) {
        return new ServerCommunicationManager(TestSupport.app()).xHttpPostRequest(
                new String[]{"operation", "mobile", "token"}, new String[]{"getalldevices", "9876543210", token}, null);
    }

    @Test
    public void devicesFetchedOverHttpsAreStored() {
        ASResponse response = getAllDevices(TestSupport.prefs().fetchStringPreference("auth_token", ""));
        assertEquals(200, response.getResponseCode());
        new DevicesManager().parseAllDevices(response.getResponseMessage());
        try (Cursor installed = Database.mITDatabase.getAllDevices("1")) {
            assertEquals(2, installed.getCount());
        }
    }

    @Test
    public void wrongTokenIsRefused() {
        assertEquals(401, getAllDevices("not-the-token").getResponseCode());
    }
}
