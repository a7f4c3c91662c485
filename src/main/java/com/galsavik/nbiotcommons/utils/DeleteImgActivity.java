/*
 * Finishes at once, returning RESULT_OK with a boolean extra remove_image set to true, so the
 * launching activity's result callback receives a removal request.
 */
package com.galsavik.nbiotcommons.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galsavik.nbiotcommons.R;

public class DeleteImgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_img);

        Intent intent = new Intent();
        intent.putExtra("remove_image", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
