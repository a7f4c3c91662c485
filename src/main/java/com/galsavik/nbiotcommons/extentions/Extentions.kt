/*
 * Small UI helpers. They show a short toast, both as a Context extension and as a plain function
 * for Java callers, and hide the keyboard for a view. They also tint a drawable, and build spans
 * that colour every match of a word or make the first match of a phrase tappable.
 */
package com.galsavik.nbiotcommons.extentions

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Both functions would compile to the same static toast(Context, String) signature; JvmName avoids
 * the clash.
 */
@JvmName("toastIn")
fun toast(context: Context, message: String) {
    context.toast(message)
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flag 0 asks for no special hide behaviour.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/*** Tints the drawable with the given colour */
fun Drawable.changeDrwableColor(color: Int): Drawable {
    // Tints the receiver itself and returns it, so calls can be chained.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
    return this
}

/*** Shows text with every occurrence of word in the given colour */
fun changeWordColor(textView: TextView, text: String, word: String, color: Int) {
    val spannable = SpannableString(text)
    var start = text.indexOf(word)
    // An empty word is skipped, since indexOf("") is 0 and start would never advance.
    while (start >= 0 && word.isNotEmpty()) {
        spannable.setSpan(ForegroundColorSpan(color), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Searching resumes after each match, so "aa" in "aaaa" gets spans 0-2 and 2-4, which
        // never overlap.
        start = text.indexOf(word, start + word.length)
    }
    textView.text = spannable
}

/*** Shows text with the clickable part coloured; tapping it runs onClick */
fun clickText(textView: TextView, text: String, clickable: String, color: Int, onClick: () -> Unit) {
    val spannable = SpannableString(text)
    // Only the first occurrence becomes clickable; if the phrase is missing, the text is shown
    // plain.
    val start = text.indexOf(clickable)
    if (start >= 0) {
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = color
                ds.isUnderlineText = false
            }
        }, start, start + clickable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    textView.text = spannable
    // Without LinkMovementMethod the ClickableSpan receives no taps.
    textView.movementMethod = LinkMovementMethod.getInstance()
}
