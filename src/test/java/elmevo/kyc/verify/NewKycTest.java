/*
 * Tests the new KYC document screen: typed fields, naming and taking a photo, the photo grid, and
 * the temporary save. That save fills the private dataMap, which is read through reflection.
 * capture() is the shared path to a photo. It opens the image-name dialog, picks the spinner entry
 * at index 1, submits and returns the camera intent the screen started. The camera is simulated by
 * writing to that intent's output Uri, and the result is then delivered with receiveResult.
 */
package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elmevo.kyc.verify.activities.NewKycDocumentActivity;

@RunWith(RobolectricTestRunner.class)
public class NewKycTest {
    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void aDocumentIsTypedPhotographedAndSaved() throws Exception {
        NewKycDocumentActivity doc = Robolectric.buildActivity(NewKycDocumentActivity.class).setup().get();
        assertEquals("New Document", ((TextView) doc.findViewById(R.id.my_tt_title)).getText().toString());

        EditText first = (EditText) doc.findViewById(R.id.edt_firstName);
        first.setText("Anna");
        // The four-letter name sets an error on the field, and the later "Annabel" is the value
        // saved.
        assertEquals("Enter Valid Name", first.getError().toString());
        first.setText("Annabel");
        ((EditText) doc.findViewById(R.id.edta_landmarks)).setText("Near the mill");
        ((EditText) doc.findViewById(R.id.edta_idnumber4)).setText("ID-4");

        Intent camera = capture(doc);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo Uri is a content Uri whose name ends in "-PHOTO.jpg". The file behind it sits
        // in filesDir/.kycnsb under the Uri's last segment.
        assertTrue(photo.getPath().endsWith("-PHOTO.jpg"));
        assertEquals("content", photo.getScheme());
        FormTest.takePicture(camera, 40, 40);
        assertTrue(new File(new File(doc.getFilesDir(), ".kycnsb"), photo.getLastPathSegment()).length() > 0);
        // Delivering the result adds one item to the grid's adapter. The thumbnail loads
        // afterwards, so the test waits for the child view and its drawable.
        shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, null);
        RecyclerView grid = (RecyclerView) doc.findViewById(R.id.photo_recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        Device.waitFor(() -> grid.getChildCount() == 1
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.imageInflator_prev)).getDrawable() != null);

        // The temp-save menu item copies the fields into dataMap. The title falls back to "Mr"
        // when none was chosen.
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.action_temp_saved));
        Field f = NewKycDocumentActivity.class.getDeclaredField("dataMap");
        f.setAccessible(true);
        HashMap<?, ?> data = (HashMap<?, ?>) f.get(doc);
        assertEquals("Annabel", data.get("firstname"));
        assertEquals("Near the mill", data.get("landmarksa"));
        assertEquals("ID-4", data.get("imgidnumber4"));
        assertEquals("Mr", data.get("title"));
    }

    static Intent capture(NewKycDocumentActivity doc) {
        doc.findViewById(R.id.btn_otherImg).performClick();
        // The latest dialog is the image-name prompt that the button just opened.
        Dialog names = ShadowDialog.getLatestDialog();
        ((Spinner) names.findViewById(R.id.spn_name_select)).setSelection(1);
        names.findViewById(R.id.btn_submits).performClick();
        return shadowOf(doc).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedJoinsTheGrid() throws Exception {
        ActivityController<NewKycDocumentActivity> screen = Robolectric.buildActivity(NewKycDocumentActivity.class).setup();
        Intent first = capture(screen.get());
        FormTest.takePicture(first, 40, 40);
        shadowOf(screen.get()).receiveResult(first, Activity.RESULT_OK, null);
        Intent second = capture(screen.get());
        // Recreating between starting the camera and receiving its result checks that the new
        // instance keeps the first photo and still knows where the second one goes, giving 2
        // items.
        screen.recreate();
        FormTest.takePicture(second, 40, 40);
        shadowOf(screen.get()).receiveResult(second, Activity.RESULT_OK, null);
        assertEquals(2, ((RecyclerView) screen.get().findViewById(R.id.photo_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theImageNamePromptIsRefused() {
        NewKycDocumentActivity doc = Robolectric.buildActivity(NewKycDocumentActivity.class).setup().get();
        doc.findViewById(R.id.btn_otherImg).performClick();
        // Submitting with no name chosen shows an alert, and no camera is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submits).performClick();
        assertEquals("Please Select Image Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(doc).getNextStartedActivity());
    }
}
