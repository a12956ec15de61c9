/*
 * Checks the start-up path from the launcher intent. The application object must be G. The splash
 * must become the current activity and create notification channel 999. Only after the two-second
 * delay does it start SignInActivity and finish.
 */
package project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import project.activity.SignInActivity;
import project.main.G;

public class StartTest extends AppTest {

    @Test
    public void launcherCreatesAppAndOpensSignInAfterSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        assertTrue(context instanceof G);
        // Registered by SplashActivity.onResume through G.setCurrentActivity.
        assertEquals(splash, G.getCurrentActivity());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("999"));
        // Nothing is started before the delay elapses.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Advancing by the splash delay runs its delayed post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
