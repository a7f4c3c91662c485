package com.galsavik.nbiotcommons.toggle.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galsavik.nbiotcommons.toggle.interfaces.OnToggledListener;

/**
 * Base of the on/off views: keeps the state and the listener told when the user toggles it.
 */
public abstract class ToggleableView extends View {

    protected boolean mOn;
    /**
     * Null until set; LabeledSwitch checks it before calling onSwitched.
     */
    protected OnToggledListener onToggledListener;

    public ToggleableView(Context context) {
        super(context);
    }

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return mOn;
    }

    /** Sets the state without telling the listener. */
    public void setOn(boolean on) {
        mOn = on;
        // Redraws so the new state shows, even when the change comes from code and not a tap.
        invalidate();
    }

    public void setOnToggledListener(OnToggledListener onToggledListener) {
        this.onToggledListener = onToggledListener;
    }
}
