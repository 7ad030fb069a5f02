package it.obvedor.wynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import it.obvedor.wynote.controller.ApiController;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.licence.LicenceServer;

/**
 * The start command, not a test (left out of the default test run):
 * mvn -B -o test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the cash-server and licence stand-ins on loopback, gives the device an id and the
 * cash server's address (CashServer.HOST, 127.0.0.1 unless -Dcashserver.host), then does the host's part: starts the manifest's launcher activity in Robolectric and
 * each activity started after it, prints the screen reached and writes its screenshot to
 * target/screenshots/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private static final long QUIET_MS = 3000;
    @Rule
    public final TestEnv env = TestEnv.beforeActivation();

    @Test
    public void launch() throws Exception {
        LicenceServer licenceServer = new LicenceServer();
        licenceServer.start(0);
        System.setProperty(ApiController.API_URL_SETTING, licenceServer.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            TestEnv.device();

            Activity screen = TestEnv.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // background work (e.g. a sync) hands its result to the main thread: follow until quiet
            for (long quiet = System.currentTimeMillis() + QUIET_MS; System.currentTimeMillis() < quiet; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(100);
                } else {
                    screen = TestEnv.start(next);
                    quiet = System.currentTimeMillis() + QUIET_MS;
                }
            }
            String name = screen.getClass().getSimpleName();
            View root = screen.getWindow().getDecorView().getRootView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screenshots/" + name + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Screen reached: " + name + " (screenshot " + out + ")");
        } finally {
            System.clearProperty(ApiController.API_URL_SETTING);
            licenceServer.stop();
        }
    }
}
