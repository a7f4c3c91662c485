// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): InstanceIdResult, holder of the token.
package com.google.firebase.iid;

/**
 * Has no getId(), which the real InstanceIdResult has.
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
