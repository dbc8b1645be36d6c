package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Test
    public void aSubmittedCaseReachesTheServerAndItsRowFollows() throws Exception {
        SurveyAppMainActivity main = startAs("asha");
        // Waits until the list adapter exists, MyPrefsFile holds the key 101 and no retry run is
        // active. Only then is the form opened.
        Device.waitFor(() -> SurveyAppMainActivity.adapter != null && Device.prefs("MyPrefsFile").contains("101") && !main.rtTaskRunning);

        ShowAppForm form = FormTest.open(ShowAppForm.class, "101", "true");
        ((XmlGuiPickOne) FormTest.field(form, "MTW")).spinner.setSelection(1);
        File picture = new File(CaseListTest.savedDir("saved_images"), "HPH_1001.jpg");
        FormTest.writePicture(picture, 80, 60);
        form.onActivityResult(1, Activity.RESULT_OK, null);
        form.submit();
        // Submitting queues exactly one item in BgDataFile before anything is sent.
        assertEquals(1, Device.prefs("BgDataFile").getAll().size());

        // Request code 2 with RESULT_OK is fed to the main activity by hand. Afterwards the
        // notification count must be 1.
        main.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(1, SurveyAppMainActivity.mNotifCount);
        // Once RtryFile has drained, the row must read I. The BgDataFile item is still waiting for
        // the RetryTask started by hand below.
        Device.waitFor(() -> Device.prefs("RtryFile").getAll().isEmpty() && !main.rtTaskRunning);
        assertEquals("I", SurveyAppMainActivity.adapter.data.get(0).getSubStatus());
        main.new RetryTask().execute("");
        // Once BgDataFile is empty, the server must hold the entry XML containing SELF and a PNG
        // that decodes. The row must read C and the count must be 0.
        Device.waitFor(() -> Device.prefs("BgDataFile").getAll().isEmpty() && !main.rtTaskRunning);
        assertTrue(Device.read(new File(Device.OUT, "entries/1001.xml")).contains("<FldValue>SELF</FldValue>"));
        assertTrue(BitmapFactory.decodeFile(new File(Device.OUT, "images/1001_HPH.png").getPath()) != null);
        assertEquals("C", SurveyAppMainActivity.adapter.data.get(0).getSubStatus());
        assertEquals(0, SurveyAppMainActivity.mNotifCount);
        // Removes the picture so saved_images does not carry it into later tests.
        picture.delete();
        Device.stopTimers(main);
    }

    /**
     * A minimal SaveData whose only field is AppId 1001. It serves as the body of a queued entry
     * and of a queued picture alike.
     */
    static final String ENTRY = "<SaveData><FldEntry><FldName>AppId</FldName><FldValue>1001</FldValue></FldEntry></SaveData>";

    /**
     * Both queues are cleared on top of Device.reset, so nothing queued earlier is sent during the
     * test. The final wait lets any run the activity started on creation finish first.
     */
    static SurveyAppMainActivity startAs(String user) throws Exception {
        Device.reset();
        Device.prefs("RtryFile").edit().clear().commit();
        Device.prefs("BgDataFile").edit().clear().commit();
        Device.login(user, user, 5);
        SurveyAppMainActivity main = Robolectric.buildActivity(SurveyAppMainActivity.class).setup().get();
        Device.waitFor(() -> !main.rtTaskRunning);
        return main;
    }

    /**
     * AsyncTask.get throws TimeoutException if the run takes over 20 seconds, which fails the test
     * instead of hanging it. The callers expect a null result.
     */
    static String run(SurveyAppMainActivity main) throws Exception {
        SurveyAppMainActivity.RetryTask task = main.new RetryTask();
        task.execute("");
        return task.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void aRefusedEntryOrPictureStaysQueuedAndTheRunEnds() throws Exception {
        // the server refuses every call of a user it does not know
        SurveyAppMainActivity main = startAs("nobody");
        // Timers are stopped so that only the runs started below touch the queues.
        Device.stopTimers(main);
        Device.prefs("RtryFile").edit().putString("1001", ENTRY).commit();
        assertNull(run(main));
        // A refused entry stays in RtryFile, and the run still ends with a null result.
        assertEquals(1, Device.prefs("RtryFile").getAll().size());

        Device.prefs("RtryFile").edit().clear().commit();
        // The key 1001_HPH follows the appId_field form that a queued picture uses.
        Device.prefs("BgDataFile").edit().putString("1001_HPH", ENTRY).commit();
        assertNull(run(main));
        assertEquals(1, Device.prefs("BgDataFile").getAll().size());
        // The server's refusal must reach a toast, which can appear after run returns, hence the
        // wait.
        Device.waitFor(() -> "Invalid User Name or Password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEntrySentBeforeAnyListExistsEndsTheRunWithoutError() throws Exception {
        SurveyAppMainActivity main = startAs("asha");
        Device.stopTimers(main);
        // With no adapter, as before any case list is built, a successful send must still end
        // cleanly and empty RtryFile.
        SurveyAppMainActivity.adapter = null;
        Device.prefs("RtryFile").edit().putString("1001", ENTRY).commit();
        assertNull(run(main));
        assertTrue(Device.prefs("RtryFile").getAll().isEmpty());
    }

    @Test
    public void theRetryTimerInUseIsTheOneThatLogoutCancels() throws Exception {
        SurveyAppMainActivity main = startAs("asha");
        Timer first = main.retrytimer;
        main.callRetryTask();
        Timer second = main.retrytimer;
        main.callRetryTask();
        // After the second call the field must hold the same timer as after the first. The timer
        // held before both calls must be cancelled: Timer.schedule throws IllegalStateException on
        // a cancelled timer, which the catch below expects.
        assertSame(second, main.retrytimer);
        try {
            first.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the replaced timer still runs");
        } catch (IllegalStateException cancelled) {
        }
        Device.stopTimers(main);
    }
}
