/*
 * A form field that lets the user photograph something with the device camera, keeps the shot in a
 * fixed file, shrinks and rewrites it, shows a thumbnail, and returns the image as Base64 text. A
 * constructor chooses the file under a saved_images folder and, if a file from an earlier capture
 * exists, displays it at once. The Take button starts the camera through the ShowAppForm host,
 * with that file as the output. showImg is the step that processes a capture: with resizeflag
 * cleared it decodes the photo through new_decode, rewrites the file as a smaller JPEG, then loads
 * a thumbnail into bm. Every new_decode call sets the shared errorFlag, which showImg, toString
 * and getBitmap read to tell a real image from the placeholder.
 */
package elmevo.kyc.verify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;

public class XmlInnerImagesCapture extends CustomField {

    /**
     * Request codes passed to the host's startActivityForResult. REQUEST_ATTAMPT_PIC is used when
     * atmpt is set, which only the constructor taking existing views does; REQUEST_IMAGE_CAPTURE
     * is used otherwise.
     */
    private static final int REQUEST_ATTAMPT_PIC = 20;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;

    private TextView label;
    private ImageView imgBox;
    private Context parent;
    private Button button;
    private Intent intent;

    /**
     * False means the file holds a fresh camera capture that showImg still has to shrink and
     * rewrite. True means the file is already in its reduced, saved form.
     */
    private boolean resizeflag = false;
    /**
     * Quality for the JPEG rewrite in showImg. toString also passes it to PNG encoding, which is
     * lossless and ignores it.
     */
    private int compression = 50;
    private int MAXSIZE = 1200;
    private String fileName = "tmp.jpg";
    /**
     * The photo file itself, not a path string. The camera writes to it and showImg overwrites it
     * with the reduced JPEG.
     */
    private File mCurrentPhotoPath;

    /**
     * Thumbnail decoded at a 256 target width. The button recycles and clears it when a new
     * capture starts, so showImg reloads it from the file. The preview click does nothing while it
     * is null.
     */
    private Bitmap bm = null;

    private boolean atmpt;
    private boolean pictaken = false;
    /**
     * Set by every new_decode call: true when the returned bitmap is the noimage placeholder
     * rather than the photo.
     */
    private boolean errorFlag = false;

    /**
     * Gate for showImg: 0 until an existing file is found or the camera is launched, then 1 from
     * that point on.
     */
    private int checkCount = 0;

    public XmlInnerImagesCapture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires views supplied by the caller and adds none of them to this layout; only the button
     * gets a listener. The photo file always goes under external storage.
     */
    public XmlInnerImagesCapture(Context context, ImageView imgBox, TextView label, Button button, String fileName) {
        super(context);
        this.parent = context;
        this.label = label;
        this.imgBox = imgBox;
        this.button = button;
        atmpt = true;
        this.button.setOnClickListener(new ButtonHandler());
        String imgSavePath = Environment.getExternalStorageDirectory().toString();
        File imagesFolder = new File(imgSavePath + "/" + "saved_images");
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }
        mCurrentPhotoPath = new File(imagesFolder, fileName);

        // A file left from an earlier capture counts as already reduced, so showImg only loads the
        // thumbnail and does not re-encode it.
        if (mCurrentPhotoPath.exists()) {
            resizeflag = true;
            checkCount = 1;
            showImg();
        }
    }


    /**
     * Builds its own label, image box and optional button inside this layout. id, dynamic and
     * require are stored in the inherited CustomField fields.
     */
    public XmlInnerImagesCapture(Context context, String text, String fileName, boolean buttonFlag, int id, boolean dynamic, boolean require) {
        super(context);
        this.parent = context;
        this.Id = id;
        this.dynamic = dynamic;
        this.require = require;

        label = new TextView(context);
        label.setText(text + " : ");

        imgBox = new ImageView(context);
        imgBox.setMinimumHeight(200);
        imgBox.setMaxHeight(200);

        imgBox.setMaxWidth(100);
        imgBox.setMinimumWidth(100);
        imgBox.setBackgroundResource(R.drawable.noimage);

        imgBox.setAdjustViewBounds(true);
        LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(lprm);
        imgBox.setLayoutParams(lprm);

        // Uses the app's private saved_images directory unless external storage is mounted
        // writable.
        if (!XmlInnerImagesCapture.isExternalStorageAvailable() || XmlInnerImagesCapture.isExternalStorageReadOnly()) {
            System.out.println("Internal Storage");

            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File directory = cw.getDir("saved_images", Context.MODE_PRIVATE);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            mCurrentPhotoPath = new File(directory, fileName);
        } else {
            System.out.println("External Storage");
            String imgSavePath = Environment.getExternalStorageDirectory().toString();
            File imagesFolder = new File(imgSavePath + "/" + "saved_images");
            if (!imagesFolder.exists()) {
                imagesFolder.mkdirs();
            }
            mCurrentPhotoPath = new File(imagesFolder, fileName);
        }

        System.out.println("Saved Image Path: " + mCurrentPhotoPath);

        if (mCurrentPhotoPath != null && mCurrentPhotoPath.exists()) {
            resizeflag = true;
            checkCount = 1;
            showImg();
        } else {
            // A required field with no stored photo gets a red label; showImg turns it black once
            // an image is shown.
            if (require)
                label.setTextColor(Color.RED);
        }

        imgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be previewed until a thumbnail is loaded. The preview receives the
                // full file path and the screen size as strings, and reading the display requires
                // the context to be an Activity.
                if (bm == null) {
                    return;
                }
                Intent intent = new Intent(parent, ImagePreviewActivity.class);

                Activity a = (Activity) parent;

                Display display = a.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                intent.putExtra("path", mCurrentPhotoPath.getAbsolutePath());
                intent.putExtra("width", width + "");
                intent.putExtra("height", height + "");
                parent.startActivity(intent);
            }


        });

        label.setMinWidth(256);
        label.setPadding(5, 5, 5, 5);

        imgBox.setPadding(5, 5, 5, 5);

        addView(label);
        addView(imgBox);


        // A dynamic field is hidden only when it also has a button, because setVisible(false) sits
        // inside this branch.
        if (buttonFlag) {
            button = new Button(context);
            button.setLayoutParams(lprm);
            button.setText("Take");
            button.setTextSize(12);

            button.setTextColor(getResources().getColor(R.color.colorWhite));
            button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            button.setOnClickListener(new ButtonHandler());

            addView(button);
            if (this.dynamic) {
                setVisible(false);
            }

        }
    }

    /* Checks if external storage is mounted read-only */
    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is mounted for reading and writing */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new, filtered bitmap rotated by angle degrees; the source bitmap is left as it is.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        Bitmap retVal;

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        return retVal;
    }


    /**
     * Returns null whenever the last new_decode produced the placeholder, so callers never receive
     * it; otherwise returns the cached thumbnail.
     */
    private Bitmap getBitmap() {
        if (errorFlag)
            return null;
        else
            return bm;
    }

    /**
     * Prepares state for showImg, then starts the camera. Clearing resizeflag makes the next
     * capture get reduced and rewritten. Recycling bm forces a fresh thumbnail. Setting checkCount
     * to 1 stops showImg from returning early.
     */
    class ButtonHandler implements View.OnClickListener {
        public void onClick(View v) {
            resizeflag = false;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (mCurrentPhotoPath != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoPath));

                intent.putExtra("ID", "" + Id);
                if (bm != null) {
                    bm.recycle();
                    bm = null;
                }
                // The host must be a ShowAppForm. The request code tells it which kind of field
                // launched the camera, and Id travels in the intent extras.
                if (atmpt)
                    ((ShowAppForm) parent).startActivityForResult(intent, REQUEST_ATTAMPT_PIC);
                else
                    ((ShowAppForm) parent).startActivityForResult(intent, XmlInnerImagesCapture.REQUEST_IMAGE_CAPTURE);

                checkCount = 1;
            }
        }
    }

    @SuppressLint("WrongThread")
    public void showImg() {
        if (checkCount == 0) {
            return;
        }

        pictaken = true;
        imgBox.setBackground(null);
        label.setTextColor(Color.BLACK);
        try {
            Log.i("survey", "show img of sig :" + mCurrentPhotoPath);
            // For a fresh capture, the photo is decoded at a 1024 target and written back over the
            // same file. Later thumbnails and toString then read the smaller image.
            if (!resizeflag && pictaken) {

                Bitmap resize = new_decode(mCurrentPhotoPath, 1024);

                FileOutputStream out = null;
                try {
                    // A capture that does not decode is left as it is and not shown.
                    if (resize == null || errorFlag) {
                        return;
                    }
                    System.out.println("Current Path: " + mCurrentPhotoPath);
                    out = new FileOutputStream(mCurrentPhotoPath);
                    System.out.println("Out obj: " + out);
                    boolean res = resize.compress(Bitmap.CompressFormat.JPEG, compression, out);
                    System.out.println("comp Result:" + res);
                    // The file is marked as reduced only if the write throws nothing. A failed
                    // write returns with resizeflag still false, so the next showImg tries again.
                    resizeflag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }

            // After a new capture bm is null, because the button recycled it, so the thumbnail is
            // decoded again from the rewritten file at a 256 target. If that decode fails, bm
            // holds the noimage placeholder.
            if (bm != null)
                imgBox.setImageBitmap(bm);
            else if (mCurrentPhotoPath != null && mCurrentPhotoPath.exists()) {

                bm = new_decode(mCurrentPhotoPath, 256);

                if (bm != null)
                    imgBox.setImageBitmap(bm);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Shows or hides the label, image box, optional button and this layout together, and records
     * the state in the inherited visible field.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;

        if (this.visible) {
            label.setVisibility(VISIBLE);
            imgBox.setVisibility(VISIBLE);
            if (button != null)
                button.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        } else {

            label.setVisibility(GONE);
            imgBox.setVisibility(GONE);
            if (button != null)
                button.setVisibility(GONE);
            setVisibility(GONE);

        }
    }

    @SuppressLint("WrongThread")
    public String toString() {
        Bitmap tmp = new_decode(mCurrentPhotoPath, 1024);

        if (tmp != null && !errorFlag) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                tmp.compress(Bitmap.CompressFormat.PNG, compression, baos);
                baos.flush();
                byte[] bytesArray = baos.toByteArray();
                baos.close();
                tmp.recycle();

                return Base64.encode(bytesArray);
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        } else
            return null;
    }


    /**
     * Decodes a file into a portrait bitmap of roughly the given width. A bounds-only pass reads
     * the dimensions, then a sampled decode is scaled to the computed size. Any failure, including
     * running out of memory, returns the noimage bitmap with errorFlag set, so callers check
     * errorFlag rather than null.
     */
    public Bitmap new_decode(File current, int width) {
        Bitmap resize = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inJustDecodeBounds = true;
            o.inDither = false;
            o.inPurgeable = false;
            o.inInputShareable = false;

            // With inJustDecodeBounds set, this returns null and only fills outWidth and
            // outHeight.
            resize = BitmapFactory.decodeFile(current.getAbsolutePath(), o);
            System.out.println("Bitmap readed :" + resize + "   ");

            int IW = o.outWidth;
            int IH = o.outHeight;
            System.out.println("Original IW :" + IW + " IH: " + IH);
            // Sides under 10 pixels count as a failed image; this also covers a file whose size
            // could not be read.
            if (IW < 10 || IH < 10) {
                resize = ((BitmapDrawable) getResources().getDrawable(R.drawable.noimage)).getBitmap();
                errorFlag = true;

            } else {
                errorFlag = false;
                // The target never exceeds the photo's own width, so a narrow photo is not
                // enlarged.
                int twidth = width < IW ? width : IW;
                // Shrink by steps of 1.1 until both sides fall below the target width
                while (IW / 1.1 >= twidth || IH / 1.1 >= twidth) {
                    IW /= 1.1;
                    IH /= 1.1;
                }
                try {

                    System.out.println("Modified  IW :" + IW + " IH: " + IH);
                    // Integer ratio of the original width to the target width. In the example,
                    // 1500/1126 gives 1, a full decode; a 4000-wide photo shrunk to about 1100
                    // gives 3, so fewer pixels are loaded before the exact scaling below.
                    int sampleSize = o.outWidth / IW;
                    o = new BitmapFactory.Options();
                    o.inSampleSize = sampleSize;
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    o.inJustDecodeBounds = false;
                    o.inDither = false;
                    o.inPurgeable = false;
                    o.inInputShareable = false;
                    // try-with-resources closes the stream even when decoding fails. A null result
                    // makes the scaling call throw, which the catch turns into the placeholder.
                    try (FileInputStream is = new FileInputStream(current)) {
                        resize = BitmapFactory.decodeStream(is, null, o);
                    }

                    resize = Bitmap.createScaledBitmap(resize, IW, IH, true);

                    // A landscape result is turned a quarter turn so its width never exceeds its
                    // height; the example's 1126x750 becomes 750x1126.
                    if (resize.getWidth() > resize.getHeight()) {
                        resize = rotate(resize, 90);
                    }
                    if (resize.getWidth() > MAXSIZE) {
                        int orgw = resize.getWidth();
                        int mulb = MAXSIZE / orgw;
                        int orgh = resize.getHeight() * mulb;
                        resize = Bitmap.createScaledBitmap(resize, MAXSIZE, orgh, true);
                    }

                    System.out.println("After Resize IW :" + resize.getWidth() + " IH: " + resize.getHeight());
                    errorFlag = false;
                } catch (Throwable t) {
                    resize = ((BitmapDrawable) getResources().getDrawable(R.drawable.noimage)).getBitmap();
                    errorFlag = true;
                }
            }
        } catch (Throwable t) {
            resize = ((BitmapDrawable) getResources().getDrawable(R.drawable.noimage)).getBitmap();
            errorFlag = true;

        }
        return resize;
    }


}
