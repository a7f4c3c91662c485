package com.galsavik.nbiotcommons.toggle.interfaces;

import android.view.View;

/**
 * Notified when a view's integer state changes.
 */
public interface OnStateChangedListener {
    /**
     *
     * @param view The view passed back from the callback.
     * @param state The state of the view passed back.
     */
    void onStateChanged(View view, int state);
}
