package com.galsavik.nbiotcommons.toggle.interfaces;

import com.galsavik.nbiotcommons.toggle.model.ToggleableView;

/**
 * Notified with the view when a toggle switches on or off.
 */
public interface OnToggledListener {
    /**
     *
     * @param toggleableView The view passed back from the callback.
     * @param isOn The state that the toggler is in, on or off.
     */
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
