package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePswTest {
    @Before
    public void setUp() throws Exception {
        // Must run before each test, because it copies fresh sample data for the server and clears
        // static app state that an earlier test may have left behind.
        Device.reset();
    }

    static ChangePswForm change(String uid, String psw, String confirm) {
        // The "uid" extra names the account to change. setup() takes the activity through create,
        // start and resume, so its views exist before any text is set.
        ChangePswForm form = Robolectric.buildActivity(ChangePswForm.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePswForm.class).putExtra("uid", uid)).setup().get();
        ((EditText) form.findViewById(R.id.et_cpsw)).setText(psw);
        ((EditText) form.findViewById(R.id.et_ccpsw)).setText(confirm);
        // The click runs on the main looper at once, so a local validation error is already on the
        // label when this returns, while a server answer comes later.
        form.ok.performClick();
        return form;
    }

    static String error(ChangePswForm form) {
        return ((TextView) form.findViewById(R.id.cp_error)).getText().toString();
    }

    @Test
    public void blankAndMismatchAreRefusedHere() {
        // An empty password trips the blank check even though the confirm box holds "x".
        assertEquals("Password and Confirm Password Must Not be blank", error(change("asha", "", "x")));
        assertEquals("Password and Confirm Password Must be Same.", error(change("asha", "a1", "a2")));
    }

    @Test
    public void aChangedPasswordNoLongerExpires() throws Exception {
        change("ravi", "ravi456", "ravi456");
        // The "psw" key is written only once the change has gone through, so its presence marks
        // the request as finished.
        Device.waitFor(() -> Device.prefs("MyPrefsFile").contains("psw"));
        final LoginForm login = SessionTest.loginWith("ravi", "ravi456");
        Device.waitFor(() -> login.isFinishing());
        assertEquals("Ravi Kumar", Device.prefs("MyPrefsFile").getString("uname", null));
    }

    @Test
    public void theServerStoresTheNewPassword() throws Exception {
        ChangePswForm form = change("asha", "newpass", "newpass");
        Device.waitFor(() -> Device.prefs("MyPrefsFile").contains("psw"));
        assertEquals("Password Changed Successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored "psw" value must not hold the plain new password.
        assertEquals(false, Device.prefs("MyPrefsFile").getString("psw", null).contains("newpass"));
        assertEquals("Asha Rao", Device.prefs("MyPrefsFile").getString("uname", null));
        assertEquals(true, Device.read(new File(Device.OUT, "passwords.txt")).contains("asha=newpass"));

        // An unknown uid passes both local checks, so the error comes from the server reply. That
        // is why the test waits for the label to fill.
        final ChangePswForm refused = change("nobody", "p", "p");
        Device.waitFor(() -> !error(refused).isEmpty());
        assertEquals("Invalid User Name or Password", error(refused));
    }
}
