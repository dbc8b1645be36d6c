/*
 * Provides a form field that shows a caption, an image box and, optionally, a "Take" button for a
 * photo kept in one file under a saved_images directory. Pressing the button starts the camera
 * with that file as output, marks the file as not yet recompressed and sets checkCount so a later
 * showImg call proceeds. showImg then shrinks the capture through new_decode, rewrites it in place
 * as JPEG and displays a smaller decode, while toString re-reads the same file and returns it as
 * Base64 PNG. These steps share resizeflag, checkCount, errorFlag and the cached bm, and every
 * new_decode call rewrites errorFlag.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;

public class XMLImageInput extends CustomField {

    /**
     * True once the file on disk needs no further recompression, either because it existed at
     * construction or because showImg already rewrote it. The button handler clears it before each
     * capture.
     */
    boolean resizeflag = false;
    /**
     * Quality hint for both the JPEG rewrite in showImg and the PNG encode in toString.
     * Bitmap.compress ignores it for lossless PNG.
     */
    int compression = 50;
    /**
     * Width limit that new_decode applies after any rotation.
     */
    int MAXSIZE = 1200;
    String fileName = "tmp.jpg";
    Bitmap bm = null;
    private boolean pictaken = false;
    /**
     * Stays zero until a picture exists or a capture has been started, and showImg does nothing
     * while it is zero.
     */
    int checkCount = 0;
    /**
     * Set by new_decode when the file is unreadable, has a side under 10 pixels, or decoding
     * throws. getBitmap and both encoders then yield null.
     */
    boolean errorFlag = false;
    Context parent;
    TextView label;
    ImageView imgBox;
    Button button;
    /**
     * Chooses the capture request code: REQUEST_ATTAMPT_PIC (10) when true, otherwise
     * REQUEST_IMAGE_CAPTURE (1).
     */
    boolean atmpt;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
    static final int REQUEST_ATTAMPT_PIC = 10;
    /**
     * The file the camera writes to and that every decode reads.
     */
    File mCurrentPhotoPath;
    Intent intent;


    public XMLImageInput(Context jcontext, AttributeSet attrs) {
        super(jcontext, attrs);
    }

    /**
     * Wraps views supplied by the caller and names the photo voterName inside external
     * saved_images, without checking storage state. Captures use request code 10. An existing file
     * is decoded for display only and is not recompressed.
     */
    public XMLImageInput(Context jcontext, ImageView img, TextView label, Button btn, String voterName) {
        super(jcontext);
        this.parent = jcontext;
        this.label = label;

        this.imgBox = img;
        this.button = btn;
        atmpt = true;
        button.setOnClickListener(new ButtonHandler());
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        String fname = voterName;
        mCurrentPhotoPath = new File(myDir, fname);
        if (mCurrentPhotoPath.exists()) {
            resizeflag = true;
            checkCount = 1;
            showImg();
        }

    }

    public XMLImageInput(Context jcontext, String caption, String ifilename, boolean addButton, int id, boolean dynamic, boolean require, int key) {
        super(jcontext);

        this.parent = jcontext;
        this.Id = id;
        this.dynamic = dynamic;
        this.require = require;

        label = new TextView(jcontext);
        label.setText(caption + " : ");

        imgBox = new ImageView(jcontext);
        LinearLayout.LayoutParams params = null;
        // Key 1 gives a square box of 200 by 200 with a left margin of 30. Any other key gives a
        // box at least 100 wide whose layout spans the parent's width. The label and the button
        // reuse the same params object.
        if (key == 1) {
            imgBox.setMinimumHeight(200);
            imgBox.setMaxHeight(200);
            imgBox.setMaxWidth(200);
            imgBox.setMinimumWidth(200);
            imgBox.setBackgroundResource(R.drawable.noimage);
            imgBox.setAdjustViewBounds(true);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 3, 3, 2);
        } else {
            imgBox.setMinimumHeight(200);
            imgBox.setMaxHeight(200);
            imgBox.setMaxWidth(100);
            imgBox.setMinimumWidth(100);
            imgBox.setBackgroundResource(R.drawable.noimage);
            imgBox.setAdjustViewBounds(true);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        label.setLayoutParams(params);
        imgBox.setLayoutParams(params);

        // Uses external saved_images when storage is mounted writable, otherwise a private app
        // directory named saved_images. The file name comes from ifilename in both cases.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            System.out.println("External Storage");
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/saved_images");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            mCurrentPhotoPath = new File(myDir, ifilename);

        } else {
            System.out.println("Internal Storage");
            ContextWrapper cw = new ContextWrapper(jcontext.getApplicationContext());
            File directory = cw.getDir("saved_images", Context.MODE_PRIVATE);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            mCurrentPhotoPath = new File(directory, ifilename);

        }
        System.out.println("Saved Image Path: " + mCurrentPhotoPath);
        // A file left from earlier is shown at once and treated as already recompressed. Otherwise
        // a required field gets a red caption, which showImg turns back to black.
        if (mCurrentPhotoPath != null && mCurrentPhotoPath.exists()) {
            resizeflag = true;
            checkCount = 1;
            showImg();
        } else {
            if (require) {
                label.setTextColor(Color.RED);
            }
        }

        imgBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // No preview opens until a bitmap has been decoded. The cast below needs the
                // context to be an Activity, and the screen size is passed as strings along with
                // the file path.
                if (bm == null) {
                    return;
                }
                Intent in1 = new Intent(parent, ImagePreviewActivity.class);
                Display display = ((Activity) parent).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                in1.putExtra("path", mCurrentPhotoPath.getAbsolutePath());
                in1.putExtra("width", width + "");
                in1.putExtra("height", height + "");
                parent.startActivity(in1);
            }
        });

        label.setMinWidth(256);
        label.setPadding(5, 5, 5, 5);
        imgBox.setPadding(5, 5, 5, 5);


        addView(label);
        addView(imgBox);
        if (addButton) {
            button = new Button(jcontext);
            button.setLayoutParams(params);
            button.setText("Take");
            button.setTextSize(12);
            button.setTextColor(getResources().getColor(R.color.colorWhite));
            button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            button.setOnClickListener(new ButtonHandler());
            addView(button);
            // A dynamic field starts hidden only when it has a button; setVisible(true) reveals
            // it.
            if (dynamic) {
                setVisible(false);
            }
        }

    }

    /**
     * Returns null after a failed decode, even if an older bitmap is still cached.
     */
    Bitmap getBitmap() {
        if (errorFlag) {
            return null;
        }
        return bm;
    }


    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Needs checkCount set first. With resizeflag false it decodes the capture to about 1024 px,
     * writes that back over the same file as JPEG and sets resizeflag, so a second call does not
     * shrink it again. That decoded bitmap is a local that shadows the field, so display falls
     * through to a second decode at about 256 px, which is cached in bm.
     */
    @SuppressLint("WrongThread")
    public void showImg() {
        try {
            if (checkCount == 0) {
                return;
            }
            pictaken = true;
            imgBox.setBackground(null);
            label.setTextColor(Color.BLACK);
            Log.i("survey", "show img of sig :" + mCurrentPhotoPath);
            if (!resizeflag && pictaken) {
                // recompress a freshly taken picture in place
                Bitmap bm = new_decode(mCurrentPhotoPath, 1024);
                FileOutputStream out = null;
                try {
                    // A capture that does not decode is left as it is and not shown.
                    if (bm == null || errorFlag) {
                        return;
                    }
                    System.out.println("Current Path: " + mCurrentPhotoPath);
                    out = new FileOutputStream(mCurrentPhotoPath);
                    System.out.println("Out obj: " + out);
                    boolean compFlag = bm.compress(Bitmap.CompressFormat.JPEG, compression, out);
                    System.out.println("comp Result:" + compFlag);
                    resizeflag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            // A cached bitmap is reused. Otherwise any non-null decode is shown, including the
            // placeholder image new_decode returns when it throws.
            if (bm != null) {
                imgBox.setImageBitmap(bm);
            } else {
                if (mCurrentPhotoPath != null && mCurrentPhotoPath.exists()) {
                    bm = new_decode(mCurrentPhotoPath, 256);
                    if (bm != null) {
                        imgBox.setImageBitmap(bm);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Records the state in the inherited visible field. GONE also removes the label, image and
        // button from layout space.
        this.visible = visible;
        if (visible) {
            label.setVisibility(View.VISIBLE);
            imgBox.setVisibility(View.VISIBLE);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
            this.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
            imgBox.setVisibility(View.GONE);
            if (button != null) {
                button.setVisibility(View.GONE);
            }

            this.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the file afresh at about 1024 px instead of using bm, so the result follows the
     * current file and errorFlag is rewritten. Returns null when there is no usable image, and the
     * decoded bitmap is recycled after encoding.
     */
    @Override
    @SuppressLint("WrongThread")
    public String toString() {
        String retStr = null;

        Bitmap bm = new_decode(mCurrentPhotoPath, 1024);
        if (bm != null && !errorFlag) {
            ByteArrayOutputStream bYtE = new ByteArrayOutputStream();
            try {

                bm.compress(Bitmap.CompressFormat.PNG, compression, bYtE);
                bYtE.flush();
                byte[] byteArray = bYtE.toByteArray();
                bYtE.close();
                bm.recycle();
                retStr = Base64.encode(byteArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retStr;
    }

    /**
     * Produces the same Base64 PNG as toString through identical steps.
     */
    @SuppressLint("WrongThread")
    public String toStringNew() {
        String retStr = null;
        Bitmap bm = new_decode(mCurrentPhotoPath, 1024);
        if (bm != null && !errorFlag) {
            ByteArrayOutputStream bYtE = new ByteArrayOutputStream();
            try {

                bm.compress(Bitmap.CompressFormat.PNG, compression, bYtE);
                bYtE.flush();
                byte[] byteArray = bYtE.toByteArray();
                bYtE.close();
                bm.recycle();
                retStr = Base64.encode(byteArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retStr;
    }

    /**
     * Starts a camera capture into mCurrentPhotoPath. The parent context must be a ShowAppForm,
     * which receives the result, and nothing happens when no target file is set.
     */
    class ButtonHandler implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Cleared so that the next showImg recompresses the new capture.
            resizeflag = false;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (mCurrentPhotoPath != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoPath));
                intent.putExtra("ID", Id + "");
                // Releases the cached bitmap so the next showImg decodes the new file instead of
                // showing the old picture.
                if (bm != null) {
                    bm.recycle();
                    bm = null;
                }
                if (atmpt) {
                    ((ShowAppForm) parent).startActivityForResult(intent, REQUEST_ATTAMPT_PIC);
                } else {
                    ((ShowAppForm) parent).startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                }
                // Lets showImg proceed once the capture returns.
                checkCount = 1;
            }
        }
    }

    /**
     * Decodes photo so that, before rotation, each side is below minSizeIn times 1.1, with the
     * longer side usually at or above minSizeIn. Landscape results are then turned to portrait.
     * Returns null for an unreadable or tiny file, or a placeholder with errorFlag set on any
     * throwable, including running out of memory.
     */
    public Bitmap new_decode(File photo, int minSizeIn) {
        int minSize = minSizeIn;
        BitmapFactory.Options o = null;
        try {
            //Decode image size
            o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // This first pass reads only the dimensions. When the file cannot be decoded, outWidth
            // and outHeight come back as -1, which the size check below catches.
            o.inJustDecodeBounds = true;

            o.inDither = false;
            o.inPurgeable = false;
            o.inInputShareable = false;

            Bitmap cbm = BitmapFactory.decodeFile(photo.getAbsolutePath(), o);
            System.out.println("Bitmap readed :" + cbm + "   ");
            int IW = o.outWidth;
            int IH = o.outHeight;

            System.out.println("Original IW :" + IW + " IH: " + IH);

            if (IW < 10 || IH < 10) {
                errorFlag = true;
                return null;
            }
            errorFlag = false;
            // An image narrower than minSize is not enlarged, because minSize drops to its width.
            if (IW < minSize) {
                minSize = IW;
            }
            int oldIW = IW;
            int oldIH = IH;
            // shrink by 1.1 until both sides fall below minSize * 1.1
            while ((oldIW / 1.1 >= minSize) || (oldIH / 1.1 >= minSize)) {
                oldIW = (int) (oldIW / 1.1);
                oldIH = (int) (oldIH / 1.1);
            }
            IW = oldIW;
            IH = oldIH;
            System.out.println("Modified  IW :" + IW + " IH: " + IH);

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o2.inJustDecodeBounds = false;
            o2.inDither = false;
            o2.inPurgeable = false;
            o2.inInputShareable = false;
            // For that example, 4000 / 1050 gives 3, and BitmapFactory rounds the sample size down
            // to a power of two. The file is therefore decoded at 2000 x 1500 and scaled to 1050 x
            // 787 below.
            o2.inSampleSize = o.outWidth / IW;
            try (FileInputStream is = new FileInputStream(photo)) {
                cbm = BitmapFactory.decodeStream(is, null, o2);
            }

            cbm = Bitmap.createScaledBitmap(cbm, IW, IH, true);

            // Landscape results are turned 90 degrees, so 1050 x 787 becomes 787 x 1050.
            if (cbm.getWidth() > cbm.getHeight()) {
                cbm = rotate(cbm, 90);
            }
            if (cbm.getWidth() > MAXSIZE) {
                int nh = (int) (cbm.getHeight() * (MAXSIZE / cbm.getWidth()));
                cbm = Bitmap.createScaledBitmap(cbm, MAXSIZE, nh, true);
            }

            System.out.println("After Resize IW :" + cbm.getWidth() + " IH: " + cbm.getHeight());
            errorFlag = false;
            return cbm;
        } catch (FileNotFoundException e) {
            Log.e("IMAGE XMLIMAGEINPUT ", "new_decode: " + photo.getAbsolutePath());
        } catch (Throwable e2) {
            Bitmap noimage = ((BitmapDrawable) getResources().getDrawable(R.drawable.noimage)).getBitmap();
            errorFlag = true;
            return noimage;
        }
        return null;
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering and does not recycle the input.
     */
    public static Bitmap rotate(Bitmap in, float angle) {
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
    }
}
