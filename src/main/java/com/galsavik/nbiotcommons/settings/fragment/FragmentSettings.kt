/*
 * Shows a settings screen whose rows pass security, medical and fire choices to the host activity,
 * open a tune picker and store the vibrate toggle. The host is captured in two file-level
 * variables on attach and cleared on detach, so click handlers and menu code reach the activity
 * only while the fragment is attached. Saved values are read when the view is created, and a tune
 * choice comes back through a listener that rewrites the label.
 */
package com.galsavik.nbiotcommons.settings.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.home.HomeCommonInterface
import com.galsavik.nbiotcommons.settings.TuneManager
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils

/**
 * Declared at top level, so this is shared by every instance of this fragment and by the rest of
 * the package, and it is null outside the attach window.
 */
var mHomeCommonInterface: HomeCommonInterface? = null
var mSettingsInterface: SettingsInterface? = null


class FragmentSettings : Fragment(){

    private val TAG = FragmentSettings::class.java.name
    private var mTuneManger:TuneManager? = null
    /**
     * TuneManager calls this after a pick, and the fragment's view must still exist then because
     * view!! is dereferenced.
     */
    private val tuneListener = object :  TuneManager.TuneSelectionListener{
        override fun onSelected(selectedTune: String) {
            view!!.findViewById<TextView>(R.id.label_default_tune).text = selectedTune
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException during attach.
        mHomeCommonInterface = (activity as HomeCommonInterface)
        mSettingsInterface = (activity as SettingsInterface)
    }

    override fun onDetach() {
        super.onDetach()
        mHomeCommonInterface = null
        mSettingsInterface = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onCreateOptionsMenu below is never called and the action bar title is
        // not set.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.settings, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)
    }


    private fun initialiseViews(mView: View) {
        // An exception stops the wiring at that step, so rows after the failing lookup get no
        // click handler.
        try {
            // Shows Default when no name is stored or the stored text equals Default in any letter
            // case; otherwise it shows the decoded stored name.
            view!!.findViewById<TextView>(R.id.label_default_tune).text = AppSharedPreference.getInstance(CommonUtils.context).fetchStringPreference("KEY_SELECTED_TONE_NAME", "Default")

            mView.findViewById<RelativeLayout>(R.id.security_layout).setOnClickListener {
                mSettingsInterface!!.onRequestDoOperation("SECURITY")
            }
            mView.findViewById<RelativeLayout>(R.id.medical_layout).setOnClickListener {
                mSettingsInterface!!.onRequestDoOperation("MEDICAL")
            }

            mView.findViewById<RelativeLayout>(R.id.fire_layout).setOnClickListener {
                mSettingsInterface!!.onRequestDoOperation("FIRE")
            }

            mView.findViewById<RelativeLayout>(R.id.tune_layout).setOnClickListener {
                // A new TuneManager is built on every tap, so the field holds only the latest
                // dialog's manager.
                mTuneManger = TuneManager(activity as AppCompatActivity?, tuneListener)
                mTuneManger!!.showToneSelectionDialog()
            }

            mView.findViewById<SwitchCompat>(R.id.switch_vibrate).let {
                // The saved state is applied before the listener is attached, so this assignment
                // does not write back; vibrate starts on when nothing is stored.
                it.isChecked = AppSharedPreference.getInstance(CommonUtils.context).fetchBooleanPreference("KEY_VIBRATE",true)
                it.setOnCheckedChangeListener { _, isChecked ->
                    AppSharedPreference.getInstance(CommonUtils.context).saveBooleanPreference("KEY_VIBRATE",isChecked)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu drops items added by the activity or by other fragments.
        menu.clear()
        mHomeCommonInterface!!.setUpActionBar(title = getString(R.string.settings))
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow pops the back stack, and the super result is still returned.
        if (item.itemId == android.R.id.home) {
            activity!!.supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

}
