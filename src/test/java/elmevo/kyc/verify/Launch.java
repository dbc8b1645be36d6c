/*
 * Unlike the tests, it serves stubs/data in place rather than the copy that Device.reset makes,
 * and it does not reset app state. Robolectric does not pass results between separately built
 * activities, so the login result is handed back to the main activity with receiveResult. Native
 * graphics mode is needed so that drawing the decor view produces real pixels for
 * target/screen.png. The main activity's timers are cancelled at the end so they stop running once
 * the run is done.
 */
package elmevo.kyc.verify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.RunProcServer;

/**
 * The README's start command (mvn test -Dtest=Launch): starts the server stand-in on the sample
 * data, grants the manifest's permissions as a user would at the prompt, launches the launcher
 * activity as a device would, opens the screen that it starts (the login screen), logs in when
 * -Dlogin=user:password is given, then saves target/screen.png of the screen on top and prints
 * its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        try {
            // A BindException means port 443 is already taken, and the run goes on against
            // whatever is serving there.
            RunProcServer.start(new File("stubs/data"), Device.OUT, new File("target/server.jks"), 443);
        } catch (BindException alreadyServing) {
            // the server is already running on this machine
        }
        // Grants exactly the permissions the manifest requests, so no runtime prompt blocks
        // start-up.
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("elmevo.kyc.verify", PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Device.notificationSound();

        // buildActivity is given SurveyAppMainActivity directly; the launch intent only supplies
        // the action and category a launcher would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("elmevo.kyc.verify");
        SurveyAppMainActivity main = Robolectric.buildActivity(SurveyAppMainActivity.class, launch).setup().get();
        Activity top = main;
        // This is null when the main activity started nothing for result, and then the main screen
        // itself is captured.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent().getClassName().equals(LoginForm.class.getName())) {
            LoginForm login = Robolectric.buildActivity(LoginForm.class, next.intent).setup().get();
            top = login;
            String account = System.getProperty("login");
            // The limit of 2 keeps colons in the password: "asha:a:b" gives user "asha" and
            // password "a:b".
            if (account != null && account.contains(":")) {
                ((EditText) login.findViewById(R.id.et_un)).setText(account.split(":", 2)[0]);
                ((EditText) login.findViewById(R.id.et_pw)).setText(account.split(":", 2)[1]);
                login.findViewById(R.id.btn_login).performClick();
                // Ends on either outcome, a closing login screen or a filled error label, and
                // fails after waitFor's 20 seconds.
                Device.waitFor(() -> login.isFinishing() || ((TextView) login.findViewById(R.id.tv_error)).length() > 0);
                if (login.isFinishing()) {
                    // Passes the login screen's result code and data to the main activity, as a
                    // device would on return.
                    shadowOf(main).receiveResult(next.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
                    top = main;
                    // A non-null taskList shows the main screen has loaded its cases after login.
                    Device.waitFor(() -> SurveyAppMainActivity.taskList != null);
                }
            }
        }
        // Runs any posted work so the captured tree reflects the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = top.getWindow().getDecorView();
        int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
        // Measures and lays out at the display's exact size so the views have sizes before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + top.getClass().getSimpleName() + " (" + top.getTitle() + "), screenshot target/screen.png");
        print(root);
        Device.stopTimers(main);
    }

    /**
     * Walks the tree depth-first and skips a whole subtree when its root is not VISIBLE. A
     * TextView prints its text or, when empty, its hint in brackets, so a hint "Password" prints
     * "[Password]". A view with neither prints nothing.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!text.isEmpty()) {
                System.out.println(text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
