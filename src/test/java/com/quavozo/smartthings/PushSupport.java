package com.quavozo.smartthings;

import com.google.firebase.messaging.RemoteMessage;
import com.quavozo.smartthings.notification.FirebaseMessagingService;
import com.quavozo.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/** Pushes delivered as the platform does: the app's messaging service gets a RemoteMessage with the data payload. */
final class PushSupport {
    private PushSupport() {
    }

    /**
     * Each call builds and creates a new service instance, so every push goes through onCreate.
     */
    static FirebaseMessagingService service() {
        return Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    /**
     * The title selects the app's handler by its prefix ("MOEVENT_", "acceptance_", "logout" and
     * so on). The body carries that handler's payload.
     */
    static void push(String title, String body) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("title", title);
        data.put("body", body);
        service().onMessageReceived(new RemoteMessage(data, null, null));
    }

    /** An intrusion ("O") or battery ("BL") event of a device, as the AS sends it. */
    static void deviceEvent(String thingKey, String id, String event, String battery) throws Exception {
        JSONObject e = new JSONObject().put("E", event).put("B", battery).put("T", "20240103T231210").put("S", "-70");
        // For example, ("DS1001", "502") gives the title MOEVENT_DS1001_502. The event JSON is
        // nested as a string.
        push("MOEVENT_" + thingKey + "_" + id, new JSONObject().put("event", e.toString()).toString());
    }

    /** One field of a device or trusted contact as the stand-in server holds it. */
    static String serverField(StandInServer server, String mobile, String list, String key, String id, String field) throws Exception {
        // Returns null when no item's key matches. A matching item without the field gives "".
        JSONArray items = new JSONObject(server.userState(mobile)).getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (id.equals(items.getJSONObject(i).optString(key))) return items.getJSONObject(i).optString(field);
        }
        return null;
    }
}
