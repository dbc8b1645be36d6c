/*
 * Checks three screens. It covers the help screen's contact actions and the summary table built
 * from queued pictures in BgDataFile. It also covers the image preview's crop-then-save path,
 * which uses the cropper library's activity. Help's mail actions are sent through a chooser, so
 * the real intent is read from its EXTRA_INTENT. The crop result is handed back by hand with the
 * library's request code.
 */
package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void helpMailsDialsAndOpensTheSite() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ((EditText) help.findViewById(R.id.et_desc_contact)).setText("Works well");
        help.findViewById(R.id.btn_send_feedback_contact).performClick();
        // The chooser wraps the mail intent, whose body is the typed feedback.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));
        help.findViewById(R.id.tv_mobile_contact_us).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        help.findViewById(R.id.tv_website_contact_us).performClick();
        assertEquals("https://www.example.com", shadowOf(help).getNextStartedActivity().getDataString());
        help.findViewById(R.id.tv_email_contact_us).performClick();
        // The e-mail link builds an ACTION_SENDTO intent, also inside a chooser.
        Intent blank = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, blank.getAction());
    }

    @Test
    public void summaryListsTheQueuedPictures() {
        // Two queued entries give a table of three rows. The preference is cleared afterwards so
        // other tests see none.
        Device.prefs("BgDataFile").edit().clear().putString("1001_HPH", "x").putString("1002_OPH", "y").commit();
        SumeryActivity summary = Robolectric.buildActivity(SumeryActivity.class).setup().get();
        TableLayout table = (TableLayout) ((android.view.ViewGroup) summary.findViewById(R.id.summery_ll)).getChildAt(0);
        assertEquals(3, table.getChildCount());
        assertEquals(View.VISIBLE, table.getVisibility());
        Device.prefs("BgDataFile").edit().clear().commit();
    }

    @Test
    public void previewCropAndSaveOverTheOriginal() throws Exception {
        File original = new File(RuntimeEnvironment.getApplication().getCacheDir(), "HPH_9.jpg");
        FormTest.writePicture(original, 200, 300);
        // Width and height are passed as strings, and the 200x300 picture is shown in imgpreview2.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putExtra("path", original.getPath()).putExtra("width", "320").putExtra("height", "480")).setup().get();
        assertEquals(View.VISIBLE, preview.imgpreview2.getVisibility());
        assertNotNull(preview.imgpreview2.getDrawable());

        preview.findViewById(R.id.btn_img_Crop).performClick();
        Intent crop = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The crop intent from the preview is replayed in a real CropImageActivity, so the result
        // comes from the library.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropperClick(cropper);
        Intent result = shadowOf(cropper).getResultIntent();
        preview.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(cropper).getResultCode(), result);
        // The save button shows only once a crop result has arrived.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_img_save).getVisibility());

        preview.findViewById(R.id.btn_img_save).performClick();
        assertTrue(preview.isFinishing());
        android.graphics.Bitmap saved = BitmapFactory.decodeFile(original.getPath());
        // Saving overwrites the original path: the 200x300 picture is read back as 160x240.
        assertEquals(160, saved.getWidth());
        assertEquals(240, saved.getHeight());
    }

    static void cropperClick(CropImageActivity cropper) {
        // findViewsWithText finds views whose text contains "Crop", ignoring case. get(0) then
        // presses the first match and throws if there is none.
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        cropper.getWindow().getDecorView().findViewsWithText(found, "Crop", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
