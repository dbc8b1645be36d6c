/*
 * Robolectric tests of the case list screen, driven by the Device helper: it resets state and logs
 * a user in before each test, serves the cases written to Device.DATA's cases.xml, and records
 * acknowledgements and sent locations as logs under Device.OUT. Each test builds
 * SurveyAppMainActivity, usually waits for a pull to fill the static taskList, and then checks the
 * list, menus, dialogs, preferences, or started intents. The screen's timers are stopped after
 * every test so that they cannot act during the next one.
 */
package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import elmevo.kyc.verify.activities.NewKycDocumentActivity;

@RunWith(RobolectricTestRunner.class)
public class CaseListTest {
    /**
     * Kept in a field so tearDown can stop the timers of whichever screen the test built last.
     */
    SurveyAppMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test begins from a reset state with a fresh login; one test logs in a different
        // user to get a different case set.
        Device.reset();
        Device.login("asha", "Asha Rao", 5);
    }

    @After
    public void tearDown() {
        // Stays null if a test fails before it builds a screen.
        if (main != null) {
            Device.stopTimers(main);
        }
    }

    SurveyAppMainActivity start() throws Exception {
        // setup() runs create, start and resume, which begins the pull of cases.
        main = Robolectric.buildActivity(SurveyAppMainActivity.class).setup().get();
        // Waits until the asynchronous pull has stored at least one case.
        Device.waitFor(() -> SurveyAppMainActivity.taskList != null && !SurveyAppMainActivity.taskList.isEmpty());
        return main;
    }

    /**
     * Joins each case's appId with the first letter of its status, e.g. "1001N 1002U", so order
     * and status can be compared as one string.
     */
    static String ids() {
        StringBuilder sb = new StringBuilder();
        for (ListModel m : SurveyAppMainActivity.taskList) {
            sb.append(m.getAppId()).append(m.getStatus().charAt(0)).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Uses external storage when it is mounted and otherwise the private directory of that name,
     * so the planted files sit where the app keeps drafts and pictures.
     */
    static File savedDir(String name) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File f = new File(Environment.getExternalStorageDirectory(), name);
            f.mkdirs();
            return f;
        }
        return new ContextWrapper(RuntimeEnvironment.getApplication()).getDir(name, Context.MODE_PRIVATE);
    }

    @Test
    public void pullMergesModesAcknowledgesAndCachesHeaders() throws Exception {
        // A draft and a picture for case 1003 are planted before the pull, so the test can check
        // that they are removed.
        File draft = new File(savedDir("saved_appdata"), "1003.xml");
        File picture = new File(savedDir("saved_images"), "HPH_1003.jpg");
        Files.write(draft.toPath(), "<SaveData/>".getBytes());
        Files.write(picture.toPath(), new byte[]{1});
        start();
        // The first pull lists all four cases in the served order with their modes.
        assertEquals("1001N 1002U 1003R 1004C", ids());
        assertFalse("mode R deletes the saved form", draft.exists());
        assertFalse("and its pictures", picture.exists());
        // The acknowledgement is written asynchronously, so the log file may not exist yet.
        Device.waitFor(() -> new File(Device.OUT, "acks.log").exists());
        // The acknowledgement names the case and its mode R.
        assertTrue(Device.read(new File(Device.OUT, "acks.log")).contains("<FldValue>1003</FldValue><Mode>R</Mode>"));
        // The headers of both case types are fetched after the pull and cached under the type ids
        // 101 and 102.
        Device.waitFor(() -> Device.prefs("MyPrefsFile").contains("101") && Device.prefs("MyPrefsFile").contains("102"));
        assertTrue(Device.prefs("MyPrefsFile").getString("102", "").contains("Company Name"));
        assertEquals("Pending cases of today", ((android.widget.TextView) main.findViewById(R.id.app_text_)).getText().toString());

        String cases = Device.read(new File(Device.DATA, "cases.xml"));
        // The second set of served cases renames case 1001 and changes its mode from N to U, and
        // changes the Urgent case's mode from U to D.
        cases = cases.replace("<AppName>Meera Iyer</AppName><CaseTy>101</CaseTy><FL>Pending</FL><Mode>N</Mode>",
                "<AppName>Meera Iyer Rao</AppName><CaseTy>101</CaseTy><FL>Pending</FL><Mode>U</Mode>")
                .replace("<FL>Urgent</FL><Mode>U</Mode>", "<FL>Urgent</FL><Mode>D</Mode>");
        Files.write(new File(Device.DATA, "cases.xml").toPath(), cases.getBytes("UTF-8"));
        // A second pull, run directly as on a timer tick.
        main.new AppListTask().execute("");
        // The expected order drops the case whose mode became D and moves the updated case 1001
        // after the kept ones.
        Device.waitFor(() -> ids().equals("1003R 1004C 1001U"));
        assertEquals("Meera Iyer Rao", SurveyAppMainActivity.taskList.get(2).getAppName());
    }

    @Test
    public void aCaseWhoseMobileStartsWithPlusAndAddressIsMinusIsListedAsSent() throws Exception {
        Device.login("ravi", "Ravi Kumar", 5);
        start();
        ListView list = (ListView) main.findViewById(R.id.list);
        Device.waitFor(() -> list.getAdapter().getCount() == 2);
        // The adapter's order is not fixed here, so the row of case 2002 is located first.
        int i = ((CustomListAdapter) list.getAdapter()).getSelectedItem(0).getAppId().equals("2002") ? 0 : 1;
        android.view.View row = list.getAdapter().getView(i, null, list);
        // The title is the name, a colon, and the mobile as served, including its leading plus.
        assertEquals("Vikram Nair : +91 98200 11111", ((android.widget.TextView) row.findViewById(R.id.cl_title)).getText().toString());
        // The address "-" is shown as it is.
        assertEquals("-", ((android.widget.TextView) row.findViewById(R.id.cl_address)).getText().toString());
    }

    @Test
    public void theCachedListShowsAtTheNextStartBeforeThePull() throws Exception {
        start();
        // The list is cached in MyPrefsFile under "taskList"; the test waits until that cache
        // holds the last case.
        Device.waitFor(() -> Device.prefs("MyPrefsFile").getString("taskList", "").contains("1004"));
        Device.stopTimers(main);
        // Clearing the static list and stopping the server means the next screen can show cases
        // only from the cache.
        SurveyAppMainActivity.taskList = null;
        Device.server.stop(0);
        Device.server = null;
        main = Robolectric.buildActivity(SurveyAppMainActivity.class).setup().get();
        // The second screen lists all four cached cases before any pull succeeds.
        assertEquals("1001N 1002U 1003R 1004C", ids());
        assertEquals("Zenith Finance", SurveyAppMainActivity.taskList.get(1).getCompanyName());
        // The pending view shows three of the four cases; the completed case is left out.
        assertEquals(3, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
        Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failed pull against the stopped server is reported by a toast that starts with
        // "Error:".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error:"));
    }

    @Test
    public void searchBoxItsClearButtonAndTheCaseTypeThenStatusFilter() throws Exception {
        start();
        ListView list = (ListView) main.findViewById(R.id.list);
        android.view.View clear = main.findViewById(R.id.mainfilterRemoveBtn);
        Device.waitFor(() -> list.getAdapter().getCount() == 3);
        ((android.widget.EditText) main.findViewById(R.id.mainsearchEt)).setText("karan");
        assertEquals(android.view.View.VISIBLE, clear.getVisibility());
        main.findViewById(R.id.mainsearchBtn).performClick();
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
        // Clearing restores the full pending list and hides the clear button again.
        clear.performClick();
        Device.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(android.view.View.GONE, clear.getVisibility());
        ((android.widget.EditText) main.findViewById(R.id.mainsearchEt)).setText("Residence-");
        main.findViewById(R.id.mainsearchBtn).performClick();
        Device.waitFor(() -> list.getAdapter().getCount() == 2);
        // The search text carries over to the completed view, where it matches no case.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_completed));
        main.findViewById(R.id.mainsearchBtn).performClick();
        Device.waitFor(() -> list.getAdapter().getCount() == 0);
        ((android.widget.EditText) main.findViewById(R.id.mainsearchEt)).setText("Office-");
        main.findViewById(R.id.mainsearchBtn).performClick();
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
        // Switches back to the pending view before the filter dialogs are tested.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pending));

        // The filter first asks for a case type and then for a status; picking Residence and then
        // Urgent leaves only case 1003.
        main.findViewById(R.id.fab_filter).performClick();
        android.app.AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, types.getListView().getAdapter().getCount());
        assertEquals("Residence", types.getListView().getAdapter().getItem(0));
        shadowOf(types).clickOnItem(0);
        android.app.AlertDialog statuses = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Urgent", statuses.getListView().getAdapter().getItem(1));
        shadowOf(statuses).clickOnItem(1);
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("1003", ((CustomListAdapter) list.getAdapter()).getSelectedItem(0).getAppId());
    }

    @Test
    public void theFilterButtonComesBackWhenALaterPullBringsCases() throws Exception {
        File cases = new File(Device.DATA, "cases.xml");
        String all = Device.read(cases);
        // Assigning the served cases to another user makes the first pull return none, which hides
        // the filter button.
        Files.write(cases.toPath(), all.replace("<User>asha</User>", "<User>later</User>").getBytes("UTF-8"));
        main = Robolectric.buildActivity(SurveyAppMainActivity.class).setup().get();
        android.view.View fab = main.findViewById(R.id.fab_filter);
        Device.waitFor(() -> fab.getVisibility() == android.view.View.GONE);
        Files.write(cases.toPath(), all.getBytes("UTF-8"));
        // A later pull that brings cases shows the button again.
        main.new AppListTask().execute("");
        Device.waitFor(() -> !SurveyAppMainActivity.taskList.isEmpty());
        assertEquals(android.view.View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void theScreenEndsItsLocationUpdatesWhenDestroyed() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        org.robolectric.android.controller.ActivityController<SurveyAppMainActivity> screen =
                Robolectric.buildActivity(SurveyAppMainActivity.class).setup();
        main = screen.get();
        // The timers are stopped first, so that the destroy is the only change between the two
        // counts.
        Device.stopTimers(main);
        int requests = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        screen.pause().stop().destroy();
        // Destroying the screen removes exactly one GPS location request.
        assertEquals(requests - 1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void menuViewsRefreshAboutAndSummary() throws Exception {
        start();
        ListView list = (ListView) main.findViewById(R.id.list);
        // The completed view shows one case and turns editableMode off, so forms open from it are
        // read-only.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_completed));
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(SurveyAppMainActivity.editableMode);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pending));
        Device.waitFor(() -> list.getAdapter().getCount() == 3);

        // A refresh pulls again and reloads all four cases.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Device.waitFor(() -> SurveyAppMainActivity.taskList.size() == 4);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        assertEquals("Acme Verification Application Version :5.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_viewSummery));
        assertEquals(SumeryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_showloc));
        // With no fix, lat and longt are still 0, so the map intent is geo:0.0,0.0.
        assertEquals("geo:0.0,0.0", shadowOf(main).getNextStartedActivity().getData().toString());
        main.findViewById(R.id.add_newkyc).performClick();
        assertEquals(NewKycDocumentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncIntervalIsStoredAndTheBadgeCountsQueuedPictures() throws Exception {
        Device.prefs("BgDataFile").edit().putString("1001_HPH", "<SaveData/>").commit();
        // a queued entry goes first, so the picture stays queued through this test
        Device.prefs("RtryFile").edit().putString("1001", "<SaveData><FldEntry><FldName>AppId</FldName>"
                + "<FldValue>1001</FldValue></FldEntry></SaveData>").commit();
        start();
        // The badge counts the one picture queued in BgDataFile.
        assertEquals(1, SurveyAppMainActivity.mNotifCount);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_syncinterval));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.Spinner) dialog.findViewById(R.id.spinner_sync)).setSelection(1);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> Device.prefs("MyPrefsFile").contains("sync"));
        assertEquals("5", Device.prefs("MyPrefsFile").getString("sync", null));
        assertEquals(5, main.syncInterval);
    }

    @Test
    public void locationIsSentWhenAskedWhenMovedAndByTheTimer() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        fix.setAccuracy(8);
        // A last known GPS fix gives the send something to copy into lat, longt and accuracy.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        start();
        File log = new File(Device.OUT, "locations.log");
        // lat is zeroed, so the sent 18.52 proves the menu send rereads the last fix.
        SurveyAppMainActivity.lat = 0;
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sendLoc));
        // Each sent location is logged as the user id followed by latitude,longitude,accuracy.
        Device.waitFor(() -> log.exists() && Device.read(log).contains("asha 18.52,73.85,8.0"));

        Location moved = new Location(fix);
        moved.setLatitude(18.53);
        // A moved fix is sent as soon as it is reported.
        main.onLocationChanged(moved);
        Device.waitFor(() -> Device.read(log).contains("asha 18.53,73.85,8.0"));

        // The expected 19.0 shows the timer task sends the stored values as they stand.
        SurveyAppMainActivity.lat = 19.0;
        main.locationTask.run();
        Device.waitFor(() -> Device.read(log).contains("asha 19.0,73.85,8.0"));
    }

    @Test
    public void logoutIsRefusedWhileQueuedElseClearsEverything() throws Exception {
        start();
        // One queued entry in RtryFile is enough for logout to be refused.
        Device.prefs("RtryFile").edit().putString("1001", "<SaveData/>").commit();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("There is data in buffer"));

        Device.prefs("RtryFile").edit().clear().commit();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // With the queue empty, confirming the dialog finishes the screen and removes the stored
        // userId.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> main.isFinishing());
        assertNull(Device.prefs("MyPrefsFile").getString("userId", null));
    }

    @Test
    public void rowTapFetchesAMissingHeaderElseOpensTheForm() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so the row tap goes on to the header check.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        start();
        ListView list = (ListView) main.findViewById(R.id.list);
        Device.waitFor(() -> Device.prefs("MyPrefsFile").contains("101"));
        // Removing the cached header of type 101 makes the tap on row 0 fetch it first, with a
        // toast, instead of opening the form.
        Device.prefs("MyPrefsFile").edit().remove("101").commit();
        list.performItemClick(null, 0, 0);
        assertEquals("Loading Case Field", ShadowToast.getTextOfLatestToast());
        Device.waitFor(() -> Device.prefs("MyPrefsFile").contains("101"));

        // Once the header is cached again, the same tap opens ShowAppForm for a result.
        list.performItemClick(null, 0, 0);
        Intent form = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ShowAppForm.class.getName(), form.getComponent().getClassName());
        assertEquals("1001", form.getStringExtra("appId"));
        assertEquals("101", form.getStringExtra("caseId"));
        assertEquals("5550101", form.getStringExtra("appMob"));
        // editable is passed as the string "true", which ShowAppForm reads with parseBoolean.
        assertEquals("true", form.getStringExtra("editable"));
    }
}
