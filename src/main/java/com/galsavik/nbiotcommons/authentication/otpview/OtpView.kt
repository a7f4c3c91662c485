/*
 * Numeric edit text, limited to six characters, whose underline tint can be set and read back.
 */
package com.galsavik.nbiotcommons.authentication.otpview

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

/*** Six-digit OTP entry field whose underline colour can be changed */
class OtpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /**
     * Starts as the hint text colour and changes only through setLineColor.
     */
    var currentLineColor: Int = currentHintTextColor
        private set

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // LengthFilter caps input at six characters, and pasted text is cut to fit.
        filters = arrayOf(InputFilter.LengthFilter(6))
    }

    fun setLineColor(color: Int) {
        currentLineColor = color
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
    }
}
