/*
 * Drives the start-up sequence by hand. It starts the local API server, launches the launcher
 * intent, advances the clock past the splash delay and builds the activity the splash started.
 * With an email property it then signs in and either reports the refusal toast or builds the next
 * screen. Finally it prints the text of every non-empty TextView on the resulting screen.
 */
package project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import project.activity.SignInActivity;
import stub.ApiServer;

/**
 * Starts the app under Robolectric, the Android host here, and prints the screen that shows:
 * mvn -q test -Dtest=AppStart [-Demail=... -Dpassword=...] (with a pair, it also signs in).
 * Not named *Test, so the test suite leaves it out.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // The server must be running before any screen talks to the API.
        ApiServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Two seconds covers the splash's delayed post, which then records the start of the
        // sign-in screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity consumes the recorded intent, so a later call sees only newer
        // starts.
        screen = launch(shadowOf(screen).getNextStartedActivity());
        if (System.getProperty("email") != null) {
            signIn((SignInActivity) screen, System.getProperty("email"), System.getProperty("password", ""));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // No started activity means the sign-in was refused, and the toast says why.
            if (next == null) {
                System.out.println("Toast: " + latestToast());
            } else {
                screen = launch(next);
            }
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Recurses depth-first. Buttons and edit fields count as TextViews. Empty text and other
        // leaf views print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
