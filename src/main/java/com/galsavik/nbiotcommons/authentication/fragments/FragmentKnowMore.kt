/*
 * Static information page reached from the login flow. It inflates a fixed layout and relies on
 * its host activity for the action bar. Attaching casts the host to
 * AuthenticationCommunicationListener, and menu creation asks the host for a back arrow and title.
 * The home button then pops the activity's back stack.
 */
package com.galsavik.nbiotcommons.authentication.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.authentication.AuthenticationCommunicationListener

/*** "Know more" page shown from the login screen: what the app is and how to get a device */
class FragmentKnowMore : Fragment() {
    lateinit var authenticationListener: AuthenticationCommunicationListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement
        // AuthenticationCommunicationListener.
        authenticationListener = activity as AuthenticationCommunicationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu runs, which is where the action bar is set up.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_know_more_common, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        authenticationListener.setUpActionBar(true, R.mipmap.baseline_arrow_back_white_24, getString(R.string.common_label_know_more))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Returns to the previous fragment by popping the activity's back stack. If nothing is
            // on the back stack, the pop does nothing.
            android.R.id.home -> activity!!.supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }
}
