/*
 * Builds a single-choice dialog of tone names and keeps a parallel list of URIs, so index i in one
 * list matches index i in the other. The current choice is found by its stored name. Picking an
 * entry saves its name, its URI and a flag, tells the listener, and closes the dialog. A null
 * activity makes showToneSelectionDialog return without showing anything.
 */
package com.galsavik.nbiotcommons.settings

import android.media.RingtoneManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonConstants

/*** Lets the user pick the alert tone from the device's tones ("Default" = the app's own alarm sound) */
class TuneManager(private val activity: AppCompatActivity?, private val listener: TuneSelectionListener) {

    interface TuneSelectionListener {
        fun onSelected(selectedTune: String)
    }

    fun showToneSelectionDialog() {
        val activity = activity ?: return
        // Entry 0 is fixed and has an empty URI, so choosing it stores that empty URI with the
        // selected flag false.
        val names = arrayListOf("Default")
        val uris = arrayListOf("")
        // If reading the tones throws, the dialog still opens with the entries read so far, which
        // always include entry 0.
        try {
            val ringtoneManager = RingtoneManager(activity)
            ringtoneManager.setType(RingtoneManager.TYPE_ALL)
            val cursor = ringtoneManager.cursor
            while (cursor.moveToNext()) {
                names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX))
                uris.add(ringtoneManager.getRingtoneUri(cursor.position).toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val preference = AppSharedPreference.getInstance(activity)
        // A stored name that is no longer listed gives -1, which coerceAtLeast turns into entry 0;
        // with duplicate titles, the first match is checked.
        val selected = names.indexOf(preference.fetchStringPreference(CommonConstants.KEY_SELECTED_TONE_NAME, "Default"))
        AlertDialog.Builder(activity)
            .setTitle(R.string.common_label_select_tone)
            .setSingleChoiceItems(names.toTypedArray(), selected.coerceAtLeast(0)) { dialog, which ->
                preference.saveStringPreference(CommonConstants.KEY_SELECTED_TONE_NAME, names[which])
                preference.saveStringPreference(CommonConstants.KEY_SELECTED_ALERT_TONE, uris[which])
                preference.saveBooleanPreference(CommonConstants.KEY_IS_ALERT_TONE_SELECTED, which != 0)
                listener.onSelected(names[which])
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
