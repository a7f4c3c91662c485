/*
 * Lets the user edit the stored server address. The field starts with the saved ASIP preference
 * and falls back to CommonUtils.ASIP. Save writes the field's text back and closes the screen, and
 * Cancel closes without writing.
 */
package com.galsavik.nbiotcommons.authentication

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.networkUtils.ASConstants
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CommonUtils

/*** Hidden configuration dialog (login number 0000000000): shows and saves the AS address, pref ASIP */
class ConfigDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_dialog)
        setTitle(R.string.common_label_server_config)
        val asipEdt = findViewById<EditText>(R.id.config_asip_edt)
        // When no value is stored yet, the field shows the CommonUtils.ASIP default.
        asipEdt.setText(AppSharedPreference.getInstance(this).fetchStringPreference(ASConstants.KEY_ASIP, CommonUtils.ASIP))
        findViewById<Button>(R.id.config_save_btn).setOnClickListener {
            // The trimmed text is stored without any check, even when it is empty.
            AppSharedPreference.getInstance(this).saveStringPreference(ASConstants.KEY_ASIP, asipEdt.text.toString().trim())
            finish()
        }
        findViewById<Button>(R.id.config_cancel_btn).setOnClickListener { finish() }
    }
}
