package ca.selviza.turbotaxuniversal;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.intuit.platform.standin.PlatformStandInServer;
import com.intuit.platform.standin.SignedConfigPublisher;

import standin.app.AppStandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's Application (through TestTurboTaxUniversalApp, which adds only what the
 * device does: install-time permissions and the key store), then its launcher activity, and follows each activity that
 * the screen on show starts, until the screen settles. Saves a PNG of each screen under target/screens/.
 * The servers it talks to are stand-ins on this machine (stubs/): the signed remote config and the app's endpoints.
 * Run: mvn -q test-compile exec:java  (or mvn -q test -Dtest=AppBoot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TestTurboTaxUniversalApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppBoot {

    /**
     * Lets the test run as a plain program, exiting with 0 only when it passes.
     */
    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(AppBoot.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    private static PlatformStandInServer configServer;
    private static AppStandInServer appServer;

    /** Before the Application is created: the stand-in servers, and the settings that point the app at them. */
    @BeforeClass
    public static void startServers() throws Exception {
        configServer = new PlatformStandInServer();
        SignedConfigPublisher config = new SignedConfigPublisher(configServer, "/APP_ID_PLACEHOLDER/");
        // A fresh secret each run, which nothing outside this run knows.
        String secret = UUID.randomUUID().toString();
        String json = "{\"appCurrentTaxYear\":2024,\"minSdkSupport\":{\"minVersion\":\"23\"}}";
        // The app gets the same per-run secret through ttu.caasSecrets below.
        config.publish("android", json, null, secret, false);
        // A second, empty config under the versioned name.
        config.publish("android_3.1.2", "{}", null, secret, false);
        System.setProperty("intuit.config.host", config.host());
        System.setProperty("ttu.caasSecrets", secret);
        appServer = AppStandInServer.start();
    }

    @AfterClass
    public static void stopServers() {
        appServer.stop();
        configServer.stop();
    }

    @Test
    public void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The manifest's launcher activity, started as a home screen would start it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        File dir = new File(System.getProperty("boot.out", "target/screens"));
        dir.mkdirs();
        List<String> seen = new ArrayList<>();
        // At most 8 screens, so a chain of activities that keep starting each other still ends.
        for (int step = 0; intent != null && step < 8; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Runs the activity through create, start and resume, and shows its window so its
            // views get a size.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            Activity activity = controller.get();
            settle();
            seen.add(cls.getSimpleName());
            System.out.println("screen " + step + ": " + cls.getName());
            save(activity, new File(dir, step + "-" + cls.getSimpleName() + ".png"));
            // Takes, and so removes, the earliest activity started so far; later ones stay queued.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An implicit intent ends the run because there is no class to build.
            intent = next != null && next.getComponent() != null ? next : null;
        }
        System.out.println("screens: " + seen);
    }

    /** Runs the main looper while the screen's background work goes on, until it starts another activity or 15 s pass. */
    private static void settle() throws InterruptedException {
        // Wall-clock budget, because the app's background threads run in real time.
        long end = System.currentTimeMillis() + 15_000;
        // Peek, not get, so the boot loop still finds the started activity.
        while (System.currentTimeMillis() < end && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            // Runs main-looper tasks due in the next 250 ms of looper time, then gives background
            // threads a moment to post more.
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        // Runs whatever is still due now, so the screen is saved as it ends up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has size 0, and createBitmap rejects a zero size; a floor of 1
        // keeps the save from failing.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
