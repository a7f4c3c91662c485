/*
 * Declares one action-bar setup call in which only the title lacks a default value.
 */
package com.galsavik.nbiotcommons.home

interface HomeCommonInterface {
    fun setUpActionBar(setDisplayAsUpEnable: Boolean = false, homeAsUpIndicatorImage: Int = 0, title: String, subTitle: String = "")
}
