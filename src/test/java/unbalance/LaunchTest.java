/*
 * Launches the app as the launcher would and checks that the first activity, after its timed
 * hand-over on the main looper, finishes itself and starts Main, which then comes up resumed.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app from its launcher as Android would: the logo, then Main. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void logoHandsOverToMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first activity is read from the package manager's launch intent, so the test follows
        // whatever the manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> logoController = Robolectric.buildActivity(launcher, launch).setup();
        Activity logo = logoController.get();

        // Four seconds of simulated main-looper time must cover the logo's delay; a shorter idle
        // would leave it unfinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(logo.isFinishing());
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        // Pausing the logo first keeps the platform's order, where the outgoing activity pauses
        // before the next resumes.
        logoController.pause();
        assertTrue(Robolectric.buildActivity(Main.class, next).setup().get().isResumed());
        logoController.stop().destroy();
    }
}
