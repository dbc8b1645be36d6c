/*
 * Stand-in for Android-Image-Cropper's crop screen: shows the picture in a CropImageView, and
 * Crop writes the part inside the rectangle to a new file in the cache directory and returns its
 * Uri; a picture that can't be read or written returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with
 * the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        // Only a file path is read here, so a content Uri ends with the error code, whereas the
        // library opens the source through the ContentResolver.
        Bitmap bitmap = source == null ? null : BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            fail(new IOException("Can't read the picture " + source));
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropImageView(this);
        cropView.setImageBitmap(bitmap);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(crop);
        setContentView(root);
    }

    void crop() {
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        finish();
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
