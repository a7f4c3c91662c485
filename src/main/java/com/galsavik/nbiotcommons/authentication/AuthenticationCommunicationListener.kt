/*
 * Host-activity callbacks through which authentication screens swap fragments, set up the action
 * bar and move to another activity.
 */
package com.galsavik.nbiotcommons.authentication

import androidx.fragment.app.Fragment

interface AuthenticationCommunicationListener {
    fun showFragment(fragment: Fragment, addToBackStack: Boolean, title: String, anim: Boolean, clearBackStack: Boolean)
    fun setUpActionBar(setDisplayAsUpEnable: Boolean, homeAsUpIndicatorImage: Int, title: String)
    fun startNewActivity()
}
