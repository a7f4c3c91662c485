/*
 * Single-string holder; setVersion fills it and Firebase stores it under key val.
 */
package com.quavozo.smartthings.firebase;

public class AppVersionModel {
    String val;

    public String getVal() {
        return val;
    }

    public void setVersion(String val) {
        this.val = val;
    }
}
