/*
 * Same shape as the log record: user id, formatted date-time and payload, stored under keys named
 * after the getters.
 */
package com.quavozo.smartthings.firebase;

public class FeedbackModel {
    private String userId;
    private String dateTime;
    private String payload;

    public String getDateTime() {
        return dateTime;
    }

    public String getPayload() {
        return payload;
    }

    public String getUserId() {
        return userId;
    }

    public FeedbackModel(String userId, String dateTime, String payload) {
        this.userId = userId;
        this.dateTime = dateTime;
        this.payload = payload;

    }
}
