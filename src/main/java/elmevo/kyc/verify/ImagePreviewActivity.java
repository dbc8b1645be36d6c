package elmevo.kyc.verify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePreviewActivity extends Activity {

    CropImageView imgBox;
    CustomImageVIew imgpreview2;
    String path;
    int width, height;
    private Button btn_img_save;

    private Button btn_img_Crop;
    private Uri imgUri;

    /*
     * This method is use for RotateImage from bitmap
     * @Bitmap: for bitmap image
     * @float: rotation angle
     * @return Bitmap image object
     * */
    public static Bitmap rotate(Bitmap in, float angle) {
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
    }

    /**
     * This method is called when this activity is being created  for the first time
     * This Create layout,and intialise their veriable with default data.
     * Or else perform any operation
     * @param savedInstanceState This is object of Bundle class
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgpreviewlayout);

        Intent in = getIntent();
        path = in.getStringExtra("path");
        String width1 = in.getStringExtra("width");
        String height1 = in.getStringExtra("height");
        width = Integer.parseInt(width1);
        height = Integer.parseInt(height1);
        imgBox = (CropImageView) findViewById(R.id.imgpreview);
        imgpreview2 = (CustomImageVIew) findViewById(R.id.imgpreview2);
        btn_img_save = (Button) findViewById(R.id.btn_img_save);
        btn_img_Crop = (Button) findViewById(R.id.btn_img_Crop);

        if (path != null) {
            File imgFile = new File(path);
            Bitmap myBitmap = new_decode(imgFile, width - 4);
            if (myBitmap != null) {
                imgpreview2.setVisibility(View.VISIBLE);
                imgpreview2.setImageBitmap(myBitmap);
            }
        }
        btn_img_Crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (path != null) {
                    imgpreview2.setVisibility(View.GONE);
                    imgBox.setVisibility(View.VISIBLE);
                    btn_img_save.setVisibility(View.GONE);
                    loadImg();
                } else {
                    System.out.println("Path Not available :" + path);
                }
            }
        });

        btn_img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgpreview2.getVisibility() == View.VISIBLE) {
                    if (imgUri != null) {
                        savefile(imgUri);
                    } else {
                        Toast.makeText(ImagePreviewActivity.this, "Images Path Not Available for save data!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /*
     * This method starts the crop activity for the image file
     *
     * */
    void loadImg() {

        try {


            Uri imgUri2 = Uri.fromFile(new File(path));
            CropImage.activity(imgUri2).start(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * This method reduces the image size to fit the given width,
     * turns landscape images to portrait and caps the width at 1200 pixels.
     * @File: file object of image
     * @targetWidth: target width for image
     * @return image object, or null on failure
     * */
    public Bitmap new_decode(File f, int targetWidth) {

        final BitmapFactory.Options o = new BitmapFactory.Options();

        // decode image size only
        o.inJustDecodeBounds = true;
        o.inDither = false; //Disable Dithering mode


        o.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap
        // can be cleared

        o.inInputShareable = true; //Which kind of reference will be used to recover the
        // Bitmap
        // data after being clear, when it will be used in the future

        try {
            FileInputStream fis1 = new FileInputStream(f);
            BitmapFactory.decodeStream(fis1, null, o);
            fis1.close();
        } catch (Exception io) {
            io.printStackTrace();
            return null;
        }
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        System.out.println("Original IW :" + width_tmp + " IH: " + height_tmp);
        int width = targetWidth;
        if (width_tmp < width)
            width = width_tmp;

        // shrink by 1.5 until both sides fall below the target width
        while (true) {
            if (width_tmp / 1.5 < width && height_tmp / 1.5 < width)
                break;
            width_tmp /= 1.5;
            height_tmp /= 1.5;

        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inDither = false;
        o2.inPurgeable = true;
        o2.inInputShareable = true;
        try {
            o2.inSampleSize = o.outWidth / width_tmp;
            FileInputStream fis = new FileInputStream(f);
            Bitmap bb = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            Bitmap b = Bitmap.createScaledBitmap(bb, width_tmp, height_tmp,
                    true);
            if (b.getWidth() > b.getHeight()) {
                b = rotate(b, 90);
            }
            if (b.getWidth() > 1200) {
                double newWidth = 1200;
                double newHeight = b.getHeight() * (newWidth / b.getWidth());
                b = Bitmap.createScaledBitmap(b, (int) newWidth, (int) newHeight, true);
            }
            System.out.println("After Resize IW :" + b.getWidth() + " IH: " + b.getHeight());
            return b;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * To handle crop activity result.
     *
     * @param requestCode This is use request code int
     * @param resultCode  It will contain result OK or not
     * @param data        This object of Intent class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                imgBox.setVisibility(View.GONE);
                imgpreview2.setVisibility(View.VISIBLE);
                imgUri = resultUri;
                btn_img_save.setVisibility(View.VISIBLE);
                Log.e("IMAGES PATH PREV ", "onActivityResult: " + resultUri.getPath());
                File file = new File(imgUri.getPath());
                Bitmap myBitmap = new_decode(file, 1024);
                if (myBitmap != null) {
                    imgpreview2.setMinimumHeight(2000);
                    imgpreview2.setMaxHeight(2000);
                    imgpreview2.setMaxWidth(1200);
                    imgpreview2.setMinimumWidth(1200);
                    imgpreview2.setImageBitmap(myBitmap);

                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            } else {
                finish();
            }
        }
    }


    /*
     * This method copies the cropped image over the original image path
     *
     * */
    private void savefile(Uri sourceuri) {
        String sourceFilename = sourceuri.getPath();
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(sourceFilename));
            bos = new BufferedOutputStream(new FileOutputStream(path, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            Toast.makeText(ImagePreviewActivity.this, "Save Images Succesfully", Toast.LENGTH_LONG).show();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
