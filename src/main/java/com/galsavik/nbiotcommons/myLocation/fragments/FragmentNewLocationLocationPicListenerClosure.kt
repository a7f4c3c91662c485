/*
 * Click handler for the new-location picture. It asks for camera and external-storage write
 * permissions, and once both are granted it opens an image chooser from the fragment's activity.
 * The result then comes back to that activity with the crop request code.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import android.view.View

import com.galsavik.nbiotcommons.utils.CommonUtils
import com.galsavik.nbiotcommons.utils.ImagePicker
import com.runtimepermissions.PermissionCallBack
import com.runtimepermissions.PermissionsManager

internal class FragmentNewLocationLocationPicListenerClosure(private val fragment: FragmentNewLocation) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The permission request uses the shared application context, while the chooser later
        // needs the fragment's activity.
        PermissionsManager.askPermissions(
            CommonUtils.context,
            arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"),
            object : PermissionCallBack {
                override fun onAccepted(list: ArrayList<String>) {
                    // Both requested permissions were granted
                    if (list.size == 2) {
                        // The chooser is built with the title "Image" and the false flag passed to
                        // ImagePicker as is.
                        val pickImageChooserIntent =
                            ImagePicker.getPickImageChooserIntent(fragment.activity!!, "Image", false)
                        // Started from the activity rather than the fragment, so the activity's
                        // onActivityResult receives CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        fragment.activity!!.startActivityForResult(
                            pickImageChooserIntent,
                            ImagePicker.CROP_IMAGE_ACTIVITY_REQUEST_CODE
                        )
                    }
                }

                // A denied or never-ask outcome leaves the click with no effect and no message.
                override fun onDenied(list: ArrayList<String>) {
                }

                override fun onNeverAskPermissions(list: ArrayList<String>) {
                }
            }
        )
    }
}
