/*
 * A form field that shows a signature image kept as a file, lets the user start a capture screen,
 * and hands the file's bytes back as Base64 text. The constructor picks the file path under a
 * "saved_images" directory and shows the image if the file is already there. It also sets up two
 * taps: tapping the image opens a preview sized to the display, and the optional "Get" button
 * starts SignatureActivity through the hosting ShowAppForm. showImg() decodes the file into the
 * image box only when sigtakeCheck is 1, and toString() reads the file through getData() and
 * getBytes().
 */
package elmevo.kyc.verify;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.util.AttributeSet;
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
import java.io.IOException;
import java.io.InputStream;

import org.kobjects.base64.Base64;

/**
 * Dynamic custom form field (signature field).
 */

public class XMLsignatureInput extends CustomField {

    ImageView imgBox;
    String mCurrentPhotoPath;
    String fileName = "sig.jpg";
    File image;
    TextView label;
    Button button;
    /**
     * Holds 1 once a signature file existed at construction or a capture was started, and 0
     * otherwise; showImg() does nothing unless it is 1.
     */
    int sigtakeCheck = 0;
    Context parent;
    /**
     * Request code sent with the capture intent so the hosting activity can tell this result apart
     * from its other results.
     */
    static final int REQUEST_SIG_CAPTURE = 3;
    /**
     * Set by getData() when the file is missing or reading it throws; toString() returns null
     * while it is set.
     */
    boolean errorFlag = false;
    /**
     * Last decoded signature bitmap; stays null until showImg() decodes a file.
     */
    Bitmap bm = null;

    public XMLsignatureInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMLsignatureInput(final Context ctx, String displayText, String name, boolean editable,
                             int id, boolean dynamic, boolean require) {
        super(ctx);
        parent = ctx;
        this.require = require;
        Id = id;
        this.dynamic = dynamic;

        label = new TextView(parent);
        label.setText(displayText + " : ");

        imgBox = new ImageView(parent);

        imgBox.setMinimumHeight(200);
        imgBox.setMaxHeight(200);

        imgBox.setMaxWidth(50);
        imgBox.setMinimumWidth(50);

        imgBox.setBackgroundColor(getResources().getColor(R.color.footer_text_color));


        imgBox.setAdjustViewBounds(true);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(param);

        imgBox.setLayoutParams(param);

        // External storage is used only when it is mounted writable; a read-only or absent mount
        // falls back to the app-private directory from getDir. The file name is the name argument,
        // so two fields given the same name share one file.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/saved_images");

            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File f = new File(myDir, name);

            mCurrentPhotoPath = f.getAbsolutePath();
        } else {

            ContextWrapper cw = new ContextWrapper(ctx.getApplicationContext());
            File directory = cw.getDir("saved_images", Context.MODE_PRIVATE);

            if (!directory.exists()) {
                directory.mkdirs();
            }
            File f = new File(directory, name);

            mCurrentPhotoPath = f.getAbsolutePath();
        }

        // The listener below checks this same path on every tap, so a signature saved after
        // construction can be previewed without rebuilding the field.
        final File file = new File(mCurrentPhotoPath);

        // A file left from an earlier capture is shown at once; otherwise only a required field
        // gets a red label.
        if (file.exists()) {
            sigtakeCheck = 1;
            showImg();
        } else if (require) {
            label.setTextColor(Color.RED);
        }

        imgBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (file.exists() == false)
                    return;

                Intent pic = new Intent(parent, ImagePreviewActivity.class);
                // The context must be an Activity for this cast. The display size is sent as
                // strings, so a 1080-pixel width becomes "1080".
                Display display = ((Activity) parent).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int width = size.x;
                int height = size.y;

                pic.putExtra("path", mCurrentPhotoPath);
                pic.putExtra("width", width + "");
                pic.putExtra("height", height + "");

                parent.startActivity(pic);
            }
        });

        addView(label);
        addView(imgBox);

        // The capture button is created only when editable is true. Otherwise button stays null,
        // which setVisible() checks for.
        if (editable) {
            button = new Button(parent);
            button.setLayoutParams(param);
            button.setText("Get");
            button.setTextSize(12);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent picIntent = new Intent(parent, SignatureActivity.class);

                    // The capture screen gets the target path, and the context must be a
                    // ShowAppForm for the cast on the next line.
                    picIntent.putExtra("path", mCurrentPhotoPath);
                    ((ShowAppForm) parent).startActivityForResult(picIntent, REQUEST_SIG_CAPTURE);

                    // The flag is set as soon as capture starts, before any result arrives. If
                    // showImg() later finds no file, fs stays null and the image box is given
                    // whatever bm already held.
                    sigtakeCheck = 1;
                }
            });
            addView(button);

            // Hiding here only happens when editable is true, because it sits inside the button
            // branch.
            if (dynamic)
                setVisible(false);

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

    /* Checks if external storage is mounted for read and write */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    @Override
    public void setVisible(boolean viz) {
        // GONE rather than INVISIBLE, so a hidden field takes no space in the form layout.
        visible = viz;
        if (visible) {
            label.setVisibility(View.VISIBLE);
            imgBox.setVisibility(View.VISIBLE);
            if (button != null)
                button.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
        else {
            label.setVisibility(View.GONE);
            imgBox.setVisibility(View.GONE);
            if (button != null)
                button.setVisibility(View.GONE);
            setVisibility(View.GONE);
        }
    }

    public Bitmap getBitmap() {
        return bm;
    }

    public void showImg() {
        try {
            BitmapFactory.Options options = null;
            if (sigtakeCheck != 1)
                return;

            // A signature is taken to be present now, so the red required marking from the
            // constructor is cleared.
            label.setTextColor(Color.BLACK);
            if (mCurrentPhotoPath != null) {
                options = new BitmapFactory.Options();
                options.inDither = false;

                options.inPurgeable = true;
                options.inInputShareable = true;
                // Gives the decoder a 32 KB scratch buffer.
                options.inTempStorage = new byte[32 * 1024];

                File file = new File(mCurrentPhotoPath);
                FileInputStream fs = null;
                try {
                    fs = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Decodes from the open descriptor; the finally block closes the stream whether
                // decoding works or throws.
                try {
                    if (fs != null)
                        bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                imgBox.setImageBitmap(bm);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getData() {
        try {

            if (mCurrentPhotoPath != null) {
                File file = new File(mCurrentPhotoPath);
                // A missing file counts as an error, so toString() will return null.
                if (file.exists() == false) {
                    errorFlag = true;
                    return null;
                }
                errorFlag = false;
                InputStream fis = new FileInputStream(file);

                byte[] data = getBytes(fis);
                fis.close();
                return data;
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorFlag = true;
        }
        return null;
    }

    /**
     * Reads up to 1024 bytes per pass while available() reports more. A 2500-byte file is read as
     * 1024, 1024 and then 452 bytes, and an empty stream gives an empty array.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while (inputStream.available() > 0) {
            len = inputStream.read(buffer);
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    @Override
    public String toString() {
        // Returns null on any read failure or missing file; otherwise it returns the whole file
        // Base64-encoded.
        byte[] imgData = getData();
        if (errorFlag)
            return null;
        if (imgData == null)
            return null;
        return Base64.encode(imgData);
    }
}
