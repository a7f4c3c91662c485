/*
 * Draws a pill-shaped track, blue when on and grey when off. A white thumb circle sits at the
 * right or left end, and the current label is centred in the space the thumb leaves. A click flips
 * the state through setOn, which redraws the view, and then reports the new state to the listener.
 */
package com.galsavik.nbiotcommons.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galsavik.nbiotcommons.toggle.model.ToggleableView;

/**
 * Rounded on/off switch with a text label (labelOn / labelOff) beside its thumb; a tap toggles it.
 */
public class LabeledSwitch extends ToggleableView {

    private static final int COLOR_ON = Color.parseColor("#0288D1");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    private String labelOn = "ON";
    private String labelOff = "OFF";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // 12 sp converted to pixels with scaledDensity, so the label follows the user's font
        // scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public String getLabelOn() {
        return labelOn;
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        invalidate();
    }

    public String getLabelOff() {
        return labelOff;
    }

    public void setLabelOff(String labelOff) {
        this.labelOff = labelOff;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so click listeners and the toggled listener
        // both see the new value.
        setOn(!mOn);
        super.performClick();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, mOn);
        }
        // The click is always reported as handled.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 96 by 32 dp. resolveSize keeps it for an UNSPECIFIED spec, takes the
        // smaller value under AT_MOST, and takes the parent's size under EXACTLY.
        setMeasuredDimension(resolveSize((int) (96 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example at 96x32 px: radius is 16 and the thumb radius is 16 - 3.2 = 12.8, leaving a 3.2
        // px ring of track around the thumb.
        float w = getWidth(), h = getHeight(), radius = h / 2f, thumb = radius - h / 10f;
        rect.set(0, 0, w, h);
        paint.setColor(mOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb's centre sits one radius in from the chosen end, so the circle touches neither
        // edge.
        float thumbX = mOn ? w - radius : radius;
        canvas.drawCircle(thumbX, radius, thumb, paint);
        // Centres the label in the track part the thumb does not cover. At 96x32, on gives x = 32,
        // the middle of 0..64 with the thumb on 64..96; off gives x = 64, the middle of 32..96.
        float textX = mOn ? (w - h) / 2f : (w + h) / 2f;
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the glyphs are centred vertically on radius.
        float textY = radius - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(mOn ? labelOn : labelOff, textX, textY, paint);
    }
}
