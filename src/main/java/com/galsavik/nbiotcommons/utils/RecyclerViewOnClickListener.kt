/*
 * Click callback contract for RecyclerView items, receiving a possibly null view.
 */
package com.galsavik.nbiotcommons.utils

import android.view.View

interface RecyclerViewOnClickListener {
    fun onClick(view: View?)
}
