// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): RemoteMessage, a data payload plus an optional notification.
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** title and body both null: a data-only message (getNotification() returns null). */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = new LinkedHashMap<>(data);
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
