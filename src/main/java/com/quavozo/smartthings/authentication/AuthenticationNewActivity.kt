/*
 * Hosts the login and OTP screens and decides at each start where the user lands. onStart reads
 * the KEY_LAND_ON preference and either jumps to MainActivity, shows the OTP fragment for the
 * stored mobile number, or shows the login fragment, and then requests the runtime permissions.
 * The permission callbacks share permissionsList and isDenied: granted entries are removed from
 * the list, and denials open a dialog that either asks again or sends the user to the app's
 * settings screen. The listener overrides swap fragments in R.id.container, configure the toolbar
 * and start InitializationActivity.
 */
package com.quavozo.smartthings.authentication

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.galsavik.nbiotcommons.authentication.AuthenticationCommunicationListener
import com.galsavik.nbiotcommons.authentication.fragments.FragmentLogin
import com.galsavik.nbiotcommons.authentication.fragments.FragmentOTP
import com.galsavik.nbiotcommons.dialogs.InfoDialog
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.quavozo.smartthings.InitializationActivity
import com.quavozo.smartthings.MainActivity
import com.quavozo.smartthings.R
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap
import com.runtimepermissions.PermissionCallBack
import com.runtimepermissions.PermissionsManager

class AuthenticationNewActivity : AppCompatActivity(),
    AuthenticationCommunicationListener {

    /**
     * Set to true when a denial round reports permissions, so the Settings dialog is skipped while
     * that retry dialog is pending; reset when a dialog button is pressed or a denial round
     * reports none.
     */
    var isDenied: Boolean = false
    /**
     * Permissions still outstanding; granted ones are removed in onAccepted, so asking again from
     * the retry dialog requests only what is still missing.
     */
    var permissionsList: ArrayList<String> = arrayListOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_CONTACTS
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // The status bar colour is applied before super.onCreate, and any failure here is only
            // printed so the screen still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val win: Window = window
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                win.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.authentication_activity)


        setSupportActionBar(findViewById(R.id.toolbar_actionbar))
        supportActionBar?.elevation = 0f
    }

    override fun onStart() {
        super.onStart()
        // A missing preference counts as LAND_ON_LOGIN; on LAND_ON_HOME the return skips both the
        // fragment setup and the permission request.
        if (AppSharedPreference.getInstance(applicationContext).fetchStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN") == "LAND_ON_HOME") {
            startActivity(Intent(this, MainActivity::class.java)); finish(); return
        }

        val fragmentManager: FragmentManager = supportFragmentManager
        // A fragment is placed only when the back stack is empty, so a stack the fragments have
        // built is kept on restart.
        if (fragmentManager.backStackEntryCount <= 0) {
            // Compared ignoring case; any other value, including the default, falls through to the
            // login fragment.
            if (AppSharedPreference.getInstance(applicationContext)
                    .fetchStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN")
                    .equals("LAND_ON_OTP", ignoreCase = true)
            ) {
                // The stored mobile number is passed on, with "000" used when none is saved.
                showFragment(
                    FragmentOTP.newInstance(
                        AppSharedPreference.getInstance(applicationContext)
                            .fetchStringPreference("mobile", "000")
                    ), addToBackStack = false, title = "Login",
                    anim = false, clearBackStack = true
                )
            } else {
                showFragment(
                    FragmentLogin(), addToBackStack = false, title = "Login",
                    anim = false, clearBackStack = true
                )
            }
        }
        // Runs on every start, including when the user comes back from the Settings screen.
        askPermission(permissionsList)


    }

    private fun askPermission(permissions: ArrayList<String>) {

        PermissionsManager.askPermissions(
            this,
            permissions.toTypedArray(),
            object : PermissionCallBack {
                override fun onAccepted(permissions: ArrayList<String>) {

                    Log.d("Test===", "onAccepted" + permissions.size)
                    // you will get all permission that are given by user.
                    for (permission in permissions) {

                        // Removing from the shared field, not the callback's list, is what narrows
                        // the next request.
                        permissionsList.remove(permission)
                    }
                }

                override fun onDenied(permissions: ArrayList<String>) {
                    Log.d("Test===", "onDenied" + permissions.size)
                    // Permission are denied but not never ask again checked,
                    // so show a dialog and ask again afterwards.
                    if (permissions.size > 0) {

                        // The retry dialog re-requests permissionsList when its button is pressed.
                        isDenied = true
                        requestPermission(false)
                    } else {

                        isDenied = false

                    }
                }

                override fun onNeverAskPermissions(permissions: ArrayList<String>) {
                    Log.d("Test===", "onNeverAskPermissions" + permissions.size)
                    // Permission are denied and never ask again is checked
                    // Ask user to go settings and grant permission.
                    if (permissions.size > 0 && !isDenied) {

                        requestPermission(true)
                    }
                }
            })
    }

    /**
     * Helper method to ask permission when permission is denied / NEVER ASK AGAIN
     * checked
     * @param isOpenSetting if do not ask is checked
     */
    fun requestPermission(isOpenSetting: Boolean) {

        // True leads to a dialog whose Settings button opens this package's app-details screen;
        // false leads to a dialog that calls askPermission again.
        if (isOpenSetting) {

            // In case checked NEVER ASK AGAIN option on grant access dialog
            InfoDialog(this,
                "To use this application we need all permissions,please grant from settings",
                "Required permissions",
                "Settings") {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package URI uses the package name from ApplicationBootstrap's context.
                val uri = Uri.fromParts(
                    "package",
                    ApplicationBootstrap.getContext()
                        .packageName, null
                )
                intent.data = uri
                startActivity(intent)
                isDenied = false
            }
        } else {

            // Permission are denied but not never ask again checked
            InfoDialog(this,
                "To use this application we need all permissions",
                "Required permissions") {
                // Ask user to grant access
                askPermission(permissionsList)
                isDenied = false
            }
        }
    }

    override fun showFragment(
        fragment: Fragment, addToBackStack: Boolean, title: String, anim: Boolean,
        clearBackStack: Boolean
    ) {

        val fm: FragmentManager = supportFragmentManager
        // Clearing pops every back stack entry, inclusively, before the new transaction is built.
        if (clearBackStack) {
            if (fm.backStackEntryCount > 0) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
        val ft: FragmentTransaction = fm.beginTransaction()
        // Adding hides the current fragment and stacks the new one under title, so popping shows
        // the hidden one again; otherwise the container's content is replaced and no entry is
        // recorded.
        if (addToBackStack) {
            if (fm.findFragmentById(R.id.container) != null) {
                val currentFrag: Fragment? = fm.findFragmentById(R.id.container)
                ft.hide(currentFrag!!)
            }
            ft.add(R.id.container, fragment, title)
            ft.addToBackStack(title)
        } else {
            ft.replace(R.id.container, fragment, title)
        }
        // commit is asynchronous, so the new fragment is not in the manager yet when this returns.
        ft.commit()
    }

    override fun setUpActionBar(
        setDisplayAsUpEnable: Boolean, homeAsUpIndicatorImage: Int,
        title: String
    ) {
        // The !! depends on onCreate having set the toolbar as the support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(setDisplayAsUpEnable)
        supportActionBar!!.setHomeAsUpIndicator(homeAsUpIndicatorImage)
        supportActionBar!!.title = title
    }

    override fun startNewActivity() {
        // This activity is not finished, so it stays below InitializationActivity.
        startActivity(Intent(this@AuthenticationNewActivity, InitializationActivity::class.java))
    }
}
