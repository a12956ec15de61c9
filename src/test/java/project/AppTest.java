/*
 * Base class for the Robolectric tests. Each test runs against a fresh application, and the
 * helpers launch activities from their intents, find shown dialog fragments, read the custom toast
 * and drive the sign-in form. Waiting pumps the main looper while real time passes, because
 * network answers arrive on background threads and land only once the main looper runs their
 * callbacks.
 */
package project;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;

import ir.smahdiz.sosme.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import project.activity.SignInActivity;
import project.dialog.LoginDialog;

/** What the tests share: Firebase bound to each test's own application, and the waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void clearFirebase() {
        // Without clearing, the next test's application would find the previous default
        // FirebaseApp still registered.
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until done holds; answers come from other threads (Volley, AsyncTask). */
    protected static void waitFor(BooleanSupplier done) {
        // Ten seconds of wall-clock time, after which the assertion fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks due within 50 ms of looper time. The sleep then lets background threads
            // make progress in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment of the given class that the activity shows, after the main looper ran. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idling first commits pending fragment transactions, since DialogFragment.show only
        // schedules one.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        // Null when no added fragment of that class is shown, which tests use to assert that a
        // dialog is gone.
        return null;
    }

    /** Builds and shows the activity that the intent names, as the platform would start it. */
    @SuppressWarnings("unchecked")
    protected static Activity launch(Intent intent) throws Exception {
        // The intent must name an explicit component, whose class name is loaded by reflection.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start and resume, and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String latestToast() {
        // Works only for toasts built on the layout that holds txt_custom_toast, and needs at
        // least one toast to have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_custom_toast)).getText().toString();
    }

    /** Opens the sign-in dialog, types the pair, signs in and waits for a toast or the next screen. */
    protected static void signIn(SignInActivity activity, String email, String password) {
        activity.findViewById(R.id.btn_login).performClick();
        View form = shown(activity, LoginDialog.class).getView();
        ((EditText) form.findViewById(R.id.edt_email)).setText(email);
        ((EditText) form.findViewById(R.id.edt_password)).setText(password);
        // Counting first means only a toast shown by this attempt ends the wait, even when earlier
        // attempts left toasts.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.btn_signin).performClick();
        // peek leaves the started intent in place for the caller to take.
        waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(activity).peekNextStartedActivity() != null);
    }
}
