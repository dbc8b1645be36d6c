package elmevo.kyc.verify;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.RunProcServer;

/**
 * What the tests share: the server stand-in on this machine with a fresh copy of the sample data,
 * the permissions a user grants at the prompt, a stored login, and waiting for the app's
 * background work.
 */
class Device {
    static final File DATA = new File("target/server-data"), OUT = new File("target/server-out");
    static HttpsServer server;

    static void reset() throws Exception {
        SurveyAppMainActivity.taskList = null;
        SurveyAppMainActivity.adapter = null;
        SurveyAppMainActivity.lat = SurveyAppMainActivity.longt = 0;
        SurveyAppMainActivity.mNotifCount = 0;
        delete(DATA);
        delete(OUT);
        DATA.mkdirs();
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(DATA, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (server == null) {
            try {
                server = RunProcServer.start(DATA, OUT, new File("target/server.jks"), 443);
            } catch (BindException alreadyServing) {
                // started by an earlier sandbox of this run, on the same folders
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        notificationSound();
        // FileProvider keeps its roots, under an earlier test's data folder, in a static cache
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The device's notification sound, which the pull plays. */
    static void notificationSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void login(String user, String name, long minutesAgo) {
        prefs("MyPrefsFile").edit().putString("userId", user).putString("uname", name)
                .putString("loginTime", "" + (System.currentTimeMillis() - minutesAgo * 60000)).commit();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static void stopTimers(SurveyAppMainActivity main) {
        for (java.util.Timer t : new java.util.Timer[]{main.pulApptimer, main.retrytimer, main.locationTimer}) {
            if (t != null) {
                t.cancel();
            }
        }
    }
}
