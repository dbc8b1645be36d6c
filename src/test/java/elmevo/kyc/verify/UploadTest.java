package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Test
    public void aSubmittedCaseReachesTheServerAndItsRowFollows() throws Exception {
        Device.reset();
        Device.prefs("RtryFile").edit().clear().commit();
        Device.prefs("BgDataFile").edit().clear().commit();
        Device.login("asha", "Asha Rao", 5);
        SurveyAppMainActivity main = Robolectric.buildActivity(SurveyAppMainActivity.class).setup().get();
        Device.waitFor(() -> SurveyAppMainActivity.adapter != null && Device.prefs("MyPrefsFile").contains("101") && !main.rtTaskRunning);

        ShowAppForm form = FormTest.open(ShowAppForm.class, "101", "true");
        ((XmlGuiPickOne) FormTest.field(form, "MTW")).spinner.setSelection(1);
        File picture = new File(CaseListTest.savedDir("saved_images"), "HPH_1001.jpg");
        FormTest.writePicture(picture, 80, 60);
        form.onActivityResult(1, Activity.RESULT_OK, null);
        form.submit();
        assertEquals(1, Device.prefs("BgDataFile").getAll().size());

        main.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(1, SurveyAppMainActivity.mNotifCount);
        Device.waitFor(() -> Device.prefs("RtryFile").getAll().isEmpty() && !main.rtTaskRunning);
        assertEquals("I", SurveyAppMainActivity.adapter.data.get(0).getSubStatus());
        main.new RetryTask().execute("");
        Device.waitFor(() -> Device.prefs("BgDataFile").getAll().isEmpty() && !main.rtTaskRunning);
        assertTrue(Device.read(new File(Device.OUT, "entries/1001.xml")).contains("<FldValue>SELF</FldValue>"));
        assertTrue(BitmapFactory.decodeFile(new File(Device.OUT, "images/1001_HPH.png").getPath()) != null);
        assertEquals("C", SurveyAppMainActivity.adapter.data.get(0).getSubStatus());
        assertEquals(0, SurveyAppMainActivity.mNotifCount);
        picture.delete();
        Device.stopTimers(main);
    }
}
