/*
 * Shows and lets the user change their profile: name, mobile and email are read from
 * AppSharedPreference into three EditTexts, the picture is drawn as a circle with Glide, and a
 * switch stores an alert setting. onViewCreated fills the screen from the cached preferences.
 * onStart then asks the server for the user's details, and the listener writes a 200 or 202 reply
 * back into the same preference keys before refreshData repaints. The menu's edit item switches
 * the text fields between disabled and enabled. A picked image goes through onActivityResult to
 * the cropper, and the cropped URI is stored under USER_IMAGE and shown.
 */
package com.galsavik.nbiotcommons.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.extentions.hideKeyboard
import com.galsavik.nbiotcommons.home.HomeCommonInterface
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationListener
import com.galsavik.nbiotcommons.networkUtils.ServerCommunicationManager
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.ImagePicker
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import org.json.JSONObject

class FragmentProfile : Fragment() {

    /**
     * Used as the log tag for every AppLoger call in this class.
     */
    val TAG = FragmentProfile::class.java.name

    /**
     * Handler for taps on imgProfile; it is attached in initialiseViews and is given this
     * fragment.
     */
    private val profilePicListener: View.OnClickListener = FragmentProfileProfilePicListenerClosure(this)
    private val logoutListener: View.OnClickListener = FragmentProfileLogoutListenerClosure(this)
    /**
     * Toggled by the action_edit menu item; initialiseViews resets it to false each time the view
     * is built.
     */
    private var editableMode = false
    var  progressDialogFragment: ProgressDialog? = null
    lateinit var profileInterface: ProfileInterface
    lateinit var homeCommonInterface: HomeCommonInterface
    val mServerCommunicationListener: ServerCommunicationListener = FragmentProfileMServerCommunicationListenerClosure(this)

    /**
     * Both casts use the same host activity, so that activity must implement ProfileInterface and
     * HomeCommonInterface; if it doesn't, attaching throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        profileInterface  = activity as ProfileInterface
        homeCommonInterface = activity as HomeCommonInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)
    }

    /**
     * The mView parameter is not read; requireView() already returns the new view because
     * onViewCreated runs after onCreateView returns. All steps share one try, so an exception in
     * any step skips every later step and is only logged.
     */
    private fun initialiseViews(mView: View) {
        try {
            requireView().findViewById<EditText>(R.id.edtName).setText(AppSharedPreference.getInstance(activity!!).fetchStringPreference("KEY_USER_FULL_NAME", "Unknown"));
            requireView().findViewById<EditText>(R.id.edtNumber).setText(AppSharedPreference.getInstance(activity!!).fetchStringPreference("KEY_MOBILE", "Unknown"))
            requireView().findViewById<EditText>(R.id.edtEmail).setText(AppSharedPreference.getInstance(activity!!).fetchStringPreference("KEY_EMAIL", "Unknown"))
            requireView().findViewById<ImageView>(R.id.imgProfile).setOnClickListener(profilePicListener)
            // The comparison ignores case. The picture is loaded only when a URI was stored under
            // USER_IMAGE; otherwise the layout's own image stays.
            if (!AppSharedPreference.getInstance(activity!!).fetchStringPreference("USER_IMAGE", "").equals("", true)) {
                Glide.with(activity!!)
                    .load(Uri.parse(AppSharedPreference.getInstance(activity!!).fetchStringPreference("USER_IMAGE", "")))
                    .asBitmap()
                    .centerCrop()
                    .error(R.mipmap.profile_defalut)
                    .into(object : BitmapImageViewTarget(requireView().findViewById<ImageView>(R.id.imgProfile)) {
                        // Overriding setResource stops the target from setting the raw bitmap and
                        // shows a circular drawable of it instead.
                        override fun setResource(resource: Bitmap) {
                            val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity!!.resources, resource)
                            circularBitmapDrawable.isCircular = true
                            requireView().findViewById<ImageView>(R.id.imgProfile).setImageDrawable(circularBitmapDrawable)
                        }
                    })
            }
            requireView().findViewById<TextView>(R.id.txtLogout).setOnClickListener(logoutListener)
            // The setting is stored as the string "true" or "false". When no value is saved, the
            // default "true" leaves the switch on.
            requireView().findViewById<SwitchCompat>(R.id.appAlert).setChecked(AppSharedPreference.getInstance(activity!!).fetchStringPreference("KEY_ALERT_NOTIFY", "true").equals("true", true))
            // The listener is attached after setChecked, so setting the initial state does not
            // write back to preferences or change the label.
            requireView().findViewById<SwitchCompat>(R.id.appAlert).setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        AppSharedPreference.getInstance(activity!!).saveStringPreference("KEY_ALERT_NOTIFY", "true")
                        requireView().findViewById<SwitchCompat>(R.id.appAlert).setText("On")

                    } else {
                        AppSharedPreference.getInstance(activity!!).saveStringPreference("KEY_ALERT_NOTIFY", "false")
                        requireView().findViewById<SwitchCompat>(R.id.appAlert).setText("Off")
                    }
                }
            })
            // The fields start read-only, which matches the edit icon state.
            editableMode = false
            makeFieldEditable(editableMode)
        } catch (e: Exception) {
            AppLoger.appErrorLogs(TAG, "Exception : " + e)
        }
    }

    /**
     * runOnUiThread runs the block at once on the main thread and posts it from any other thread,
     * so the server callback can call this method. The block ends with makeFieldEditable(false),
     * so the fields end up disabled whatever editableMode holds.
     */
    private fun refreshData() {
        try {
            activity!!.runOnUiThread(object : java.lang.Runnable {
                override fun run() {
                    makeFieldEditable(true)
                    requireView().findViewById<EditText>(R.id.edtName).setText(AppSharedPreference.getInstance(activity!!).fetchStringPreference("KEY_USER_FULL_NAME", "Unknown"));
                    requireView().findViewById<EditText>(R.id.edtNumber).setText(AppSharedPreference.getInstance(activity!!).fetchStringPreference("KEY_MOBILE", "Unknown"))
                    requireView().findViewById<EditText>(R.id.edtEmail).setText(AppSharedPreference.getInstance(activity!!).fetchStringPreference("KEY_EMAIL", "Unknown"))
                    makeFieldEditable(false)
                }
            })
        } catch (e: Exception) {
            AppLoger.appErrorLogs(TAG, "Exception : " + e)
        }
    }

    /**
     * Only the enabled flag changes; the text in the fields is left as it is.
     */
    private fun makeFieldEditable(editable: Boolean) {
        try {
            requireView().findViewById<EditText>(R.id.edtName).setEnabled(editable)
            requireView().findViewById<EditText>(R.id.edtNumber).setEnabled(editable)
            requireView().findViewById<EditText>(R.id.edtEmail).setEnabled(editable)
        } catch (e: Exception) {
            AppLoger.appErrorLogs(TAG, "Exception : " + e)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu, inflater: android.view.MenuInflater) {
        // The host activity sets the action bar title each time the menu is built.
        homeCommonInterface.setUpActionBar(title = getString(R.string.profile))
        inflater.inflate(R.menu.menu_profile, menu)
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

    /**
     * The method returns super's result even for items it handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity!!.supportFragmentManager.popBackStack()
            R.id.action_done -> Toast.makeText(activity, "Done", Toast.LENGTH_SHORT).show()
            R.id.action_edit -> {
                // Worked trace: a first tap turns false into true, shows ic_done and enables the
                // fields. A second tap turns true into false, shows ic_edit, calls
                // saveProfileChanges and disables the fields.
                editableMode = !editableMode
                if (editableMode) {
                    item.setIcon(resources.getDrawable(R.drawable.ic_done))
                } else {
                    item.setIcon(resources.getDrawable(R.drawable.ic_edit))
                    saveProfileChanges()
                }
                makeFieldEditable(editableMode)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so each return to the fragment sends a new request for the
        // details.
        getUserProfileData()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<ImageView>(R.id.imgProfile).hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Builds {"mobile": …, "auth_token": …} from the preference keys "mobile" and "auth_token",
     * which differ from KEY_MOBILE used for display. It returns null if building the JSON throws.
     */
    internal fun prepareLogoutRequest(): String? {
        var strReq: String?
        try {
            val jsonObject = JSONObject()
            jsonObject.put("mobile", AppSharedPreference.getInstance(activity!!).fetchStringPreference("mobile", ""))
            jsonObject.put("auth_token", AppSharedPreference.getInstance(activity!!).fetchStringPreference("auth_token", ""))
            strReq = jsonObject.toString()
        } catch (ex: Exception) {
            AppLoger.appErrorLogs(TAG, "Exception : " + ex)
            return null
        }

        return strReq
    }

    private fun getUserProfileData(): Unit {
        try {
            // Replies go to the listener property below. If building the request fails, null is
            // passed on as the request.
            ServerCommunicationManager(activity!!).getUserdetails(listener, prepareGetUserDetailsRequest())
        } catch (e: java.lang.Exception) {
            AppLoger.appErrorLogs(TAG, "Exception : " + e)
        }
    }

    /**
     * All four fields are read before anything is saved, so a reply that lacks any of them throws
     * JSONException and changes nothing. A null or empty reply is skipped, and then refreshData is
     * not called either.
     */
    private fun parseUserdata(userData: String?): Unit {
        try {
            if (userData != null && userData.length > 0) {
                val objCreateUser = JSONObject(userData)
                val emailId = objCreateUser.getString("email_id")
                val mobile = objCreateUser.getString("mobile")
                val fName = objCreateUser.getString("first_name")
                val lName = objCreateUser.getString("last_name")
                // Example: first_name "Ann" and last_name "Lee" store "Ann Lee" as the full name
                // and each part under its own key.
                AppSharedPreference.getInstance(activity!!).saveStringPreference("KEY_USER_FULL_NAME", "$fName $lName")
                AppSharedPreference.getInstance(activity!!).saveStringPreference("KEY_USER_FIRST_NAME", fName)
                AppSharedPreference.getInstance(activity!!).saveStringPreference("KEY_USER_LAST_NAME", lName)
                AppSharedPreference.getInstance(activity!!).saveStringPreference("KEY_MOBILE", mobile)
                AppSharedPreference.getInstance(activity!!).saveStringPreference("KEY_EMAIL", emailId)
                refreshData()
            }
        } catch (e: java.lang.Exception) {
            AppLoger.appErrorLogs(TAG, "Exception : " + e)
        }
    }


    /**
     * Builds the same body as prepareLogoutRequest: mobile and auth_token from preferences, or
     * null if building the JSON throws.
     */
    private fun prepareGetUserDetailsRequest(): String? {
        var strReq: String?
        try {
            val jsonObject = JSONObject()
            jsonObject.put("mobile", AppSharedPreference.getInstance(activity!!).fetchStringPreference("mobile", ""))
            jsonObject.put("auth_token", AppSharedPreference.getInstance(activity!!).fetchStringPreference("auth_token", ""))
            strReq = jsonObject.toString()
        } catch (ex: java.lang.Exception) {
            AppLoger.appErrorLogs(TAG, "Exception : " + ex)
            return null
        }
        return strReq
    }

    /**
     * Only codes 200 and 202 are parsed. Any other code repaints the fields from the cached
     * preferences. A null response throws at response!!.
     */
    private val listener: ServerCommunicationListener = object : ServerCommunicationListener {
        override fun onResponse(response: ASResponse?) {
            when (response!!.responseCode) {
                200, 202 -> parseUserdata(response.responseMessage)
                else -> refreshData()
            }
        }
    }

    /**
     * Any result other than RESULT_OK returns here, so a cancelled pick or crop leaves the stored
     * picture unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 100: result of the image picker; the cropper reports back with its own request code
        if (requestCode == ImagePicker.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            when {
                // When the result carries remove_image, the stored URI is cleared. Glide is then
                // given an empty model with profile_defalut as its error image, so the placeholder
                // is what shows.
                data != null && data.getBooleanExtra("remove_image", false) ->
                    run {
                        AppSharedPreference.getInstance(activity!!).saveStringPreference("USER_IMAGE", "")
                        Glide.with(activity!!)
                            .load("")
                            .asBitmap()
                            .centerCrop()
                            .error(R.mipmap.profile_defalut)
                            .into(object : BitmapImageViewTarget(requireView().findViewById<ImageView>(R.id.imgProfile)) {
                                override fun setResource(resource: Bitmap) {
                                    val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity!!.resources, resource)
                                    circularBitmapDrawable.isCircular = true
                                    requireView().findViewById<ImageView>(R.id.imgProfile).setImageDrawable(circularBitmapDrawable)
                                }
                            })
                        // Returns from onActivityResult itself, not only from the run block.
                        return
                    }
                else ->
                    run {
                        // ImagePicker turns the returned intent into an image URI. If it returns
                        // null, nothing is cropped.
                        val imageUri = ImagePicker.getPickImageResultUri(activity!!, data)
                        if (imageUri != null) {
                            // The cropper is started from the activity, not from the fragment, so
                            // its result reaches the activity first. The CropImage branch below
                            // runs only when the activity passes that result on. setRequestedSize
                            // asks for a 400 by 400 output.
                            CropImage
                                .activity(imageUri)
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .setActivityTitle("Crop Image")
                                .setCropShape(CropImageView.CropShape.RECTANGLE)
                                .setCropMenuCropButtonTitle("Done")
                                .setRequestedSize(400, 400)
                                .setAutoZoomEnabled(true)
                                .start(activity as Activity)
                        }
                    }

            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropped URI is saved as a string, so initialiseViews can reload the same picture
            // the next time the view is built.
            val result = CropImage.getActivityResult(data)
            AppSharedPreference.getInstance(activity!!).saveStringPreference("USER_IMAGE", result.uri.toString())
            Glide.with(activity)
                .load(result.uri)
                .asBitmap()
                .centerCrop()
                .error(R.mipmap.profile_defalut)
                .into(object : BitmapImageViewTarget(requireView().findViewById<ImageView>(R.id.imgProfile)) {
                    override fun setResource(resource: Bitmap) {
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity!!.resources, resource)
                        circularBitmapDrawable.isCircular = true
                        requireView().findViewById<ImageView>(R.id.imgProfile).setImageDrawable(circularBitmapDrawable)
                    }
                })
        }
    }

    private fun saveProfileChanges(): Unit {

    }
}
