/*
 * Single-method callback passing a message string, held by BaseActivity's mCallbackListener.
 */
package com.quavozo.smartthings;

public interface CallbackListener {
    void onRefresh(String message);
}
