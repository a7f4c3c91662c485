// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper): CropImageActivity, crops the centre of the image to the requested size.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        try {
            Uri output = crop(intent.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    intent.getIntExtra(CropImage.EXTRA_WIDTH, 0), intent.getIntExtra(CropImage.EXTRA_HEIGHT, 0));
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, output));
        } catch (IOException e) {
            // A decode or write failure gives RESULT_CANCELED with no data here, whereas the
            // library returns its own error result code with the exception inside the result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Takes the largest centred area with the requested aspect ratio, scales it to that size, saves it as JPEG. */
    private Uri crop(Uri source, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (reqWidth <= 0 || reqHeight <= 0) {
            reqWidth = width;
            reqHeight = height;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * reqHeight / reqWidth);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * reqWidth / reqHeight);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(cropWidth, 1), Math.max(cropHeight, 1));
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
