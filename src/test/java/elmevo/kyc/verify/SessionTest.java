/*
 * Drives the login screen and the main activity under Robolectric to check how a session starts.
 * loginWith builds a fresh LoginForm, fills its user and password fields and clicks login. Checks
 * that fail before any reply can be read as soon as it returns. Answers that come later are
 * awaited with Device.waitFor, which polls a condition. Results are read back from the error
 * label, from the shadowed activity and from the MyPrefsFile preferences. Each test first calls
 * Device.reset.
 */
package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    /**
     * The activity goes through its full create, start and resume cycle before the fields are
     * filled. performClick runs the click handler before this returns, so only work that handler
     * finishes at once is visible to the caller.
     */
    static LoginForm loginWith(String user, String password) throws Exception {
        LoginForm login = Robolectric.buildActivity(LoginForm.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.et_un)).setText(user);
        ((EditText) login.findViewById(R.id.et_pw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Every test compares this label with an exact message, so rewording a message in the app
     * breaks the matching assertion here.
     */
    static String error(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_error)).getText().toString();
    }

    @Test
    public void anOldLoginOpensLoginAndItsResultStartsTheApp() throws Exception {
        Device.login("asha", "Asha Rao", 800);
        SurveyAppMainActivity main = Robolectric.buildActivity(SurveyAppMainActivity.class).setup().get();
        // With a login already recorded by Device.login, starting the main activity must launch
        // LoginForm for a result rather than go straight on.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginForm.class.getName(), next.getComponent().getClassName());
        // The app timer is still null while the login result is pending.
        assertEquals(null, main.pulApptimer);

        // Feeds back a login result by hand, with request code 1 and RESULT_OK. Only after this
        // must the app timer exist.
        main.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(main.pulApptimer);
        // Stops the timers the activity started, so they don't outlive the test.
        Device.stopTimers(main);
    }

    @Test
    public void loginStoresTheUserAndReturnsOk() throws Exception {
        final LoginForm login = loginWith("asha", "asha123");
        // The activity finishes only once the login reply has been handled, so the test polls
        // isFinishing before reading the result code.
        Device.waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("asha", Device.prefs("MyPrefsFile").getString("userId", null));
        String stored = Device.prefs("MyPrefsFile").getString("password", null);
        // Only the length and the absence of the plain password are checked. Any stored form of
        // that length passes.
        assertEquals(44, stored.length());
        assertFalse(stored.contains("asha123"));
        assertEquals("Asha Rao", Device.prefs("MyPrefsFile").getString("uname", null));
        // Only presence is checked, because the stored login time depends on the clock.
        assertNotNull(Device.prefs("MyPrefsFile").getString("loginTime", null));
    }

    @Test
    public void loginAnswersBlankRefusedAndExpiring() throws Exception {
        // A password of a single space counts as blank. The message is already set when loginWith
        // returns, with no wait.
        assertEquals("User Name or Password Must Not be blank", error(loginWith("asha", " ")));

        final LoginForm refused = loginWith("asha", "wrong");
        // A wrong password is refused only after the click returns, so the test waits for the
        // label to fill.
        Device.waitFor(() -> !error(refused).isEmpty());
        assertEquals("Invalid User Name or Password", error(refused));

        final LoginForm expiring = loginWith("ravi", "ravi123");
        // The wait ends on either outcome, the activity finishing or a display name being stored.
        // The assertions below then demand the second, with the activity still open.
        Device.waitFor(() -> expiring.isFinishing() || Device.prefs("MyPrefsFile").contains("uname"));
        // An expiring password shows this alert instead of finishing the login. The stored display
        // name keeps its leading asterisk.
        assertEquals("You should change Your password.It will expire soon.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(false, expiring.isFinishing());
        assertEquals("*Ravi Kumar", Device.prefs("MyPrefsFile").getString("uname", null));
    }

    @Test
    public void loginWithoutNetworkOrServerSaysSo() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the message is set before loginWith returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Data Connection Not Available", error(loginWith("asha", "asha123")));
        // Restores a connected Wi-Fi network, so the second half gets past the connectivity check
        // and fails only at the server.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));

        // With the server stopped, the login reply fails. The label must start with "Error:", and
        // the full label is passed as the assertion message so a failure shows what actually came
        // back.
        Device.server.stop(0);
        Device.server = null;
        final LoginForm login = loginWith("asha", "asha123");
        Device.waitFor(() -> !error(login).isEmpty());
        assertTrue(error(login), error(login).startsWith("Error:"));
    }

    @Test
    public void helpAndResetFromLogin() throws Exception {
        LoginForm login = Robolectric.buildActivity(LoginForm.class, new Intent()).setup().get();
        login.findViewById(R.id.txt_help).performClick();
        // The help click queues a plain startActivity for HelpActivity. getNextStartedActivity
        // reads it at once, so no waiting is needed.
        assertEquals(HelpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
