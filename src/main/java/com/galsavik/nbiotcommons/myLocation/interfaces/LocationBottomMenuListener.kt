/*
 * Callback that hands back the selected menu entry as a string; being a fun interface, a lambda
 * can implement it.
 */
package com.galsavik.nbiotcommons.myLocation.interfaces

fun interface LocationBottomMenuListener {
    fun onSelected(selected: String)
}
