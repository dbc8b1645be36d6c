/*
 * Exercises the case forms that are built from case-type JSON held in preferences. ShowAppForm or
 * NewUserDocxActivity is opened with a case intent, and its fields are reached by name through
 * theForm.fields. Tests check the layout, dependent visibility, drafts, picture and signature
 * capture, and submit queuing. The camera is simulated by writing a JPEG where the form expects
 * one and then calling onActivityResult directly. Request code 1 is used for image inputs, 2 for
 * the inner image capture and 3 for the signature.
 */
package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
    @Before
    public void setUp() throws Exception {
        Device.reset();
        // Submit queues its entry in RtryFile and its pictures in BgDataFile, so both start empty
        // to keep the isEmpty checks meaningful.
        Device.prefs("RtryFile").edit().clear().commit();
        Device.prefs("BgDataFile").edit().clear().commit();
        // The form definition is read from MyPrefsFile under the caseId key. So "101" and "102"
        // here match the caseType passed to open, and the test using "103" adds its own key.
        Device.prefs("MyPrefsFile").edit()
                .putString("101", Device.read(new File("stubs/data/casetype-101.json")))
                .putString("102", Device.read(new File("stubs/data/casetype-102.json"))).commit();
        // A leftover draft or picture for app 1001 would refill fields on open, because the form
        // reloads saved drafts (see everyEditSavesADraftThatTheReopenedFormShows).
        new File(CaseListTest.savedDir("saved_appdata"), "1001.xml").delete();
        new File(CaseListTest.savedDir("saved_images"), "HPH_1001.jpg").delete();
        new File(CaseListTest.savedDir("saved_images"), "OPH_1001.jpg").delete();
    }

    static Intent caseIntent(Class<?> form, String caseType, String editable) {
        // appAltMob holds comma-separated numbers, and clicking the alt-mobile row dials the first
        // one, 5550102. The editable value is passed as the string "true" or "false".
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), form)
                .putExtra("caseId", caseType).putExtra("appId", "1001").putExtra("appName", "Meera Iyer")
                .putExtra("appMob", "5550101").putExtra("appAltMob", "5550102,5550103")
                .putExtra("appAddress", "12 Lake Road, Pune").putExtra("compname", "Acme Bank").putExtra("editable", editable);
    }

    static <T extends ShowAppForm> T open(Class<T> form, String caseType, String editable) {
        // The bound lets NewUserDocxActivity share this helper, since it is a ShowAppForm subtype.
        return Robolectric.buildActivity(form, caseIntent(form, caseType, editable)).setup().get();
    }

    static ArrayList<String> names(ShowAppForm form) {
        // Names come out in theForm.fields order, which is the order the form built them.
        ArrayList<String> names = new ArrayList<String>();
        for (XmlGuiFormField f : form.theForm.fields) {
            names.add(f.name);
        }
        return names;
    }

    static Object field(ShowAppForm form, String name) {
        // An unknown name gives indexOf -1, and get(-1) then throws, so a typo fails the test
        // loudly.
        return form.theForm.fields.get(names(form).indexOf(name)).obj;
    }

    static void writePicture(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes straight to a file path, for forms that look for the picture at their own
            // saved path.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** What the camera app does with the capture intent's EXTRA_OUTPUT. */
    static void takePicture(Intent camera, int w, int h) throws Exception {
        // The capture Uri is a content Uri, so it is opened through the content resolver rather
        // than as a file. A blank ARGB bitmap stored as JPEG at quality 90 stands as the photo.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void theFormShowsTheInfoRowsThenTheHeaderFieldsInOrd() {
        ShowAppForm form = open(ShowAppForm.class, "102", "true");
        // Only the header fields are listed; the client info rows are labels and are not in
        // theForm.fields.
        assertEquals("[CMP, DSG, EML, OPH, RMK]", names(form).toString());
        // The first child of the scroll view holds the rows: 0 name, 1 mobile, 2 alternate
        // mobiles, 3 address.
        android.widget.LinearLayout rows = (android.widget.LinearLayout) form.sv.getChildAt(0);
        assertEquals("Client Name: Meera Iyer", ((XmlGuiLabel) rows.getChildAt(0)).label.getText().toString());
        assertEquals("Mobile  : 5550101", ((XmlGuiLabel) rows.getChildAt(1)).label.getText().toString());
        assertEquals("Address:12 Lake Road, Pune", ((XmlGuiLabel) rows.getChildAt(3)).label.getText().toString());
        assertTrue(field(form, "OPH") instanceof XmlInnerImagesCapture);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                ((XmlGuiEditBox) field(form, "RMK")).txtBox.getInputType());

        ((XmlGuiLabel) rows.getChildAt(2)).label.performClick();
        // Row 2 holds "5550102,5550103"; the dial intent uses only the first number.
        assertEquals("tel:5550102", shadowOf(form).getNextStartedActivity().getData().toString());
    }

    @Test
    public void pickOneShowsDependentFieldsAndSelfFillsPersonMet() {
        ShowAppForm form = open(ShowAppForm.class, "101", "true");
        XmlGuiEditBox relation = (XmlGuiEditBox) field(form, "REL");
        // REL starts hidden and shows only for the MTW entry at index 2.
        assertEquals(View.GONE, relation.getVisibility());
        XmlGuiPickOne metWhom = (XmlGuiPickOne) field(form, "MTW");
        metWhom.spinner.setSelection(2);
        // Idling the looper lets the spinner's posted selection listener run, which toggles
        // visibility and fills fields.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, relation.getVisibility());
        metWhom.spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, relation.getVisibility());
        // The earlier pick of entry 1 filled PME with the appName extra.
        assertEquals("Meera Iyer", ((XmlGuiEditBox) field(form, "PME")).getValue());
    }

    @Test
    public void pickTwoWorksOnNewUserDocxActivity() {
        // The same definition built here yields XmlGuiPickTwo for MTW instead of XmlGuiPickOne,
        // with the same self-fill of PME.
        NewUserDocxActivity form = open(NewUserDocxActivity.class, "101", "true");
        XmlGuiPickTwo metWhom = (XmlGuiPickTwo) field(form, "MTW");
        metWhom.spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Meera Iyer", ((XmlGuiEditBox) field(form, "PME")).getValue());
    }

    @Test
    public void aReadOnlyCaseHasNoSubmitNorCapture() {
        ShowAppForm form = open(ShowAppForm.class, "101", "false");
        // With editable "false", text boxes can't take focus, image inputs get no capture button,
        // and the signature input is the last row.
        assertFalse(((XmlGuiEditBox) field(form, "PME")).txtBox.isFocusable());
        assertNull(((XMLImageInput) field(form, "HPH")).button);
        android.widget.LinearLayout rows = (android.widget.LinearLayout) form.sv.getChildAt(0);
        assertTrue(rows.getChildAt(rows.getChildCount() - 1) instanceof XMLsignatureInput);
    }

    @Test
    public void everyEditSavesADraftThatTheReopenedFormShows() {
        ShowAppForm form = open(ShowAppForm.class, "101", "true");
        ((XmlGuiEditBox) field(form, "YRS")).txtBox.setText("12");
        // Setting the text alone saves the draft, so a second instance for the same case shows
        // "12" without any submit.
        ShowAppForm again = open(ShowAppForm.class, "101", "true");
        assertEquals("12", ((XmlGuiEditBox) field(again, "YRS")).getValue());
    }

    @Test
    public void submitChecksRequiredFieldsThenQueuesTheEntryAndPictures() throws Exception {
        // Submit updates the shared static adapter's row for app 1001, which starts with status N.
        SurveyAppMainActivity.adapter = new CustomListAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
                new ArrayList<ListModel>(java.util.Collections.singletonList(RowsTest.row("1001", "101", "N", 120))));
        ShowAppForm form = open(ShowAppForm.class, "101", "true");
        XmlGuiPickOne metWhom = (XmlGuiPickOne) field(form, "MTW");
        metWhom.spinner.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // HPH is mandatory and still has no picture, so the first submit only toasts and queues
        // nothing.
        form.submit();
        assertEquals("Please fill the required fields", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.prefs("RtryFile").getAll().isEmpty());

        ((XMLImageInput) field(form, "HPH")).button.performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        takePicture(camera, 80, 60);
        // The result does not say which field started the capture, so the form must track the
        // pending field itself.
        form.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(((XMLImageInput) field(form, "HPH")).imgBox.getDrawable());

        form.submit();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        String entry = Device.prefs("RtryFile").getString("1001", "");
        assertTrue(entry, entry.startsWith("<SaveData><FldEntry><FldName>AppId</FldName><FldValue>1001</FldValue></FldEntry>"));
        assertTrue(entry, entry.contains("<FldName>PME</FldName><FldValue>Meera Iyer</FldValue>"));
        assertTrue(Device.prefs("BgDataFile").getString("1001_HPH", "").contains("<FldName>HPH</FldName>"));
        assertEquals("N", SurveyAppMainActivity.adapter.data.get(0).getSubStatus());
        assertEquals("I", SurveyAppMainActivity.adapter.data.get(0).getStatus());
    }

    @Test
    public void aCaptureShowsInTheFieldThatStartedItAlone() throws Exception {
        // Defines case type 103 with two mandatory image fields, so the capture result can be
        // checked against which field started it.
        Device.prefs("MyPrefsFile").edit().putString("103", "{\"ds\":{\"RowData\":["
                + "{\"Ord\":1,\"FldTy\":\"IM\",\"Fld\":\"FPH\",\"DispLabel\":\"Front\",\"Mand\":\"1\"},"
                + "{\"Ord\":2,\"FldTy\":\"IM\",\"Fld\":\"BPH\",\"DispLabel\":\"Back\",\"Mand\":\"1\"}]}}").commit();
        File front = new File(CaseListTest.savedDir("saved_images"), "FPH_1001.jpg");
        File back = new File(CaseListTest.savedDir("saved_images"), "BPH_1001.jpg");
        front.delete();
        back.delete();
        ShowAppForm form = open(ShowAppForm.class, "103", "true");
        ((XMLImageInput) field(form, "FPH")).button.performClick();
        // The cancelled FPH capture must not leave FPH pending when BPH's capture returns.
        form.onActivityResult(1, Activity.RESULT_CANCELED, null);
        ((XMLImageInput) field(form, "BPH")).button.performClick();
        writePicture(back, 80, 60);
        form.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(((XMLImageInput) field(form, "BPH")).imgBox.getDrawable());
        assertFalse(front.exists());

        // FPH still has no picture, so submit is refused even though BPH has one.
        form.submit();
        assertEquals("Please fill the required fields", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.prefs("RtryFile").getAll().isEmpty());
        // setUp deletes only the HPH and OPH pictures, so this test cleans up its own file.
        back.delete();
    }

    @Test
    public void aCameraThatWritesNothingLeavesEitherPictureFieldWithoutAFile() throws Exception {
        ShowAppForm form = open(ShowAppForm.class, "101", "true");
        ((XMLImageInput) field(form, "HPH")).button.performClick();
        // An OK result with nothing written must not create the saved picture, for either kind of
        // image field.
        form.onActivityResult(1, Activity.RESULT_OK, null);
        assertFalse(new File(CaseListTest.savedDir("saved_images"), "HPH_1001.jpg").exists());

        form = open(ShowAppForm.class, "102", "true");
        ((android.view.ViewGroup) field(form, "OPH")).getChildAt(2).performClick();
        form.onActivityResult(2, Activity.RESULT_OK, null);
        assertFalse(new File(CaseListTest.savedDir("saved_images"), "OPH_1001.jpg").exists());
    }

    @Test
    public void theSignatureIsDrawnSavedAndShownInItsField() throws Exception {
        ShowAppForm form = open(ShowAppForm.class, "101", "true");
        XMLsignatureInput sig = (XMLsignatureInput) field(form, "SIG");
        // The pad is started for result with a "path" extra naming where it must save the drawing.
        sig.button.performClick();
        Intent in = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SignatureActivity.class.getName(), in.getComponent().getClassName());

        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, in).setup().get();
        long t = SystemClock.uptimeMillis();
        // A down, move, up sequence draws one stroke, so the saved bitmap is not blank before ok
        // is pressed.
        pad.sview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.sview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.sview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 20, 0));
        pad.ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        File file = new File(in.getStringExtra("path"));
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));

        // Request code 3 routes the result to the signature field, which loads the file from the
        // path it passed.
        form.onActivityResult(3, Activity.RESULT_OK, null);
        assertNotNull(sig.imgBox.getDrawable());

        // A fresh pad built from the same intent shows that cancel reports RESULT_CANCELED.
        SignatureActivity cancelled = Robolectric.buildActivity(SignatureActivity.class, in).setup().get();
        cancelled.cancel.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // The signature file is not among the files setUp removes, so it is deleted here.
        Files.delete(file.toPath());
    }
}
