package com.galsavik.nbiotcommons.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

object ImagePicker {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 100
    /**
     * Public entry point that always includes the camera and always drops the documents or Photos
     * entry.
     */
    fun getPickImageChooserIntent(
        context: Context,
        title: String,
        delete: Boolean
    ): Intent {
        return getPickImageChooserIntent(context, title, false, true, delete)
    }

    /**
     * Get all Camera intents for capturing image using device camera apps.
     */
    fun getCameraIntents(
        context: Context,
        packageManager: PackageManager
    ): List<Intent> {
        val allIntents: MutableList<Intent> = ArrayList()
        // Every camera app gets the same output Uri, so each capture overwrites
        // pickImageResult.jpeg in the external cache.
        val captureImageOutputUri = getCaptureImageOutputUri(context)
        val captureIntent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)
        for (res in listCam) {
            // Each resolved activity gets its own copy with an explicit component, so every
            // chooser entry targets exactly one app.
            val intent = Intent(captureIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(res.activityInfo.packageName)
            if (captureImageOutputUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageOutputUri)
            }
            allIntents.add(intent)
        }
        return allIntents
    }

    /**
     * Get all Gallery intents for getting image from one of the apps of the device that handle
     * images.
     */
    fun getGalleryIntents(
        packageManager: PackageManager,
        action: String?,
        includeDocuments: Boolean
    ): List<Intent> {
        val intents: MutableList<Intent> = ArrayList()
        val galleryIntent =
            Intent()
        galleryIntent.action = action
        galleryIntent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        val listGallery = packageManager.queryIntentActivities(galleryIntent, 0)
        for (res in listGallery) {
            val intent = Intent(galleryIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(res.activityInfo.packageName)
            intents.add(intent)
        }
        // remove the documents or Google Photos intent
        if (!includeDocuments) {
            for (intent in intents) {
                // The component was set on every intent above, so the !! cannot fail here.
                if (intent.component!!.className == "com.android.documentsui.DocumentsActivity"
                    || intent.component!!.packageName == "com.google.android.apps.photos"
                ) {
                    intents.remove(intent)
                    break
                }
            }
        }
        return intents
    }

    /**
     * Get URI to image received from capture by camera.
     *
     * @param context used to access Android APIs, like content resolve, it is your activity
     */
    fun getCaptureImageOutputUri(context: Context): Uri {
        // externalCacheDir is null when external storage is unavailable, and the !! then throws.
        // The authority must match the FileProvider declared for the package of
        // CommonUtils.context.
        val cacheDir = context.externalCacheDir
        val authority = CommonUtils.context.packageName + ".fileprovider"
        return FileProvider.getUriForFile(
            context,
            authority,
            File(cacheDir!!.path, "pickImageResult.jpeg")
        )
    }

    /**
     * Get the URI of the selected image from {@link #getPickImageChooserIntent(Context)}.<br></br>
     * Will return the correct URI for camera and gallery image.
     *
     * @param data the returned data of the activity result
     */
    fun getPickImageResultUri(
        context: Context,
        data: Intent?
    ): Uri {
        // A missing intent or missing data Uri counts as a camera result, because the camera
        // writes to EXTRA_OUTPUT instead of returning data.
        var isCamera = true
        if (data != null && data.data != null) {
            val action = data.action
            isCamera = action != null && action == MediaStore.ACTION_IMAGE_CAPTURE
        }
        return if (isCamera) getCaptureImageOutputUri(
            context
        ) else data!!.data!!
    }

    /**
     * Create a chooser intent to select the source to get image from.<br></br>
     * The source can be camera's (ACTION_IMAGE_CAPTURE) or gallery's (ACTION_PICK).<br></br>
     * All possible sources are added to the intent chooser.<br></br>
     *
     * @param context used to access Android APIs, like content resolve, it is your activity
     * @param title the title of the chooser
     * @param includeCamera if to include camera intents
     * @param includeDocuments if to include KitKat documents activity containing all sources
     * @param delete if to add the option to delete the image
     */
    private fun getPickImageChooserIntent(
        context: Context,
        title: CharSequence,
        includeDocuments: Boolean,
        includeCamera: Boolean,
        delete: Boolean
    ): Intent {
        val allIntents: MutableList<Intent> = ArrayList()
        val packageManager = context.packageManager

        // collect all camera intents
        if (includeCamera) {
            allIntents.addAll(getCameraIntents(context, packageManager))
        }
        var galleryIntents = getGalleryIntents(
            packageManager,
            Intent.ACTION_GET_CONTENT,
            includeDocuments
        )
        // ACTION_PICK is tried only when no app handles ACTION_GET_CONTENT.
        if (galleryIntents.size == 0) {
            galleryIntents =
                getGalleryIntents(
                    packageManager,
                    Intent.ACTION_PICK,
                    includeDocuments
                )
        }
        allIntents.addAll(galleryIntents)
        var target: Intent
        // The last collected intent becomes the chooser's main target and is removed from the
        // extras so it isn't listed twice. With nothing collected, a bare Intent is used.
        if (allIntents.isEmpty()) {
            target = Intent()
        } else {
            target = allIntents[allIntents.size - 1]
            allIntents.removeAt(allIntents.size - 1)
        }

        // The delete entry is added after the target is chosen, so it only ever appears among the
        // initial intents.
        if (delete) {
            allIntents.add(Intent(context, DeleteImgActivity::class.java))
        }

        // Create a chooser from the main intent and add all other intents
        target = Intent.createChooser(target, title)
        target.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray<Parcelable>())
        return target
    }


}
