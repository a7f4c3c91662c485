/*
 * Applies an icon font from the app assets to TextViews and sets their text and, optionally,
 * colour.
 */
package com.galsavik.nbiotcommons.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextViewFontUtils {

    private Typeface mTypeface;

    public TextViewFontUtils() {
        // Loads icomoon.ttf once per instance, so CommonUtils.context must be set before
        // construction.
        mTypeface = Typeface.createFromAsset(CommonUtils.context.getAssets(), "icomoon.ttf");
    }

    public TextView setTextFont(TextView textView, String icon) {
        // Exceptions are printed and swallowed; the same TextView is returned for chaining.
        try {
            textView.setTypeface(mTypeface);
            textView.setText(String.valueOf(icon));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return textView;
    }

    public TextView setTextFont(TextView textView, String icon, int color) {
        try {
            textView.setTypeface(mTypeface);
            textView.setText(String.valueOf(icon));
            textView.setTextColor(color);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return textView;
    }


}
