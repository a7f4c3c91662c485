/*
 * Handles a tap on the profile picture. It requests camera and external-storage write permissions.
 * Once both are granted, it opens an image chooser, and the result returns to the hosting activity
 * under the crop-image request code.
 */
package com.galsavik.nbiotcommons.profile

import android.Manifest
import android.view.View
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils
import com.galsavik.nbiotcommons.utils.ImagePicker
import com.runtimepermissions.PermissionCallBack
import com.runtimepermissions.PermissionsManager

class FragmentProfileProfilePicListenerClosure(internal val profile: FragmentProfile) : View.OnClickListener {

    override fun onClick(v: View) {


        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionsManager.askPermissions(CommonUtils.context, permissions, object : PermissionCallBack {
            override fun onAccepted(list: ArrayList<String>) {
                // Open the picker only when both permissions were granted
                if (list.size == 2) {
                    // A non-empty stored USER_IMAGE means a picture is already set, and the flag
                    // is passed on to the chooser builder.
                    var hasUserImage: Boolean =
                        AppSharedPreference.getInstance(profile.activity!!).fetchStringPreference("USER_IMAGE", "")!!.isNotEmpty()
                    val pickImageChooserIntent = ImagePicker.getPickImageChooserIntent(profile.activity!!, "Image", hasUserImage)

                    // Because it is started from the activity rather than the fragment, the result
                    // arrives in the activity's onActivityResult.
                    profile.activity!!.startActivityForResult(pickImageChooserIntent, ImagePicker.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
                }
            }

            // Denial and permanent denial do nothing, so the tap has no visible effect.
            override fun onDenied(list: ArrayList<String>) {

            }

            override fun onNeverAskPermissions(list: ArrayList<String>) {

            }
        })

    }
}
