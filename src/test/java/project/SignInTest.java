/*
 * Tests the sign-in screen against the local API server. A valid pair must start PagesActivity and
 * fill G.pages, G.site_path and the saved email, but never store the password. Each kind of
 * refusal must show its own toast and start nothing. The NFC-check dialog must report whether the
 * device has the NFC feature.
 */
package project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.smahdiz.sosme.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import project.activity.PagesActivity;
import project.activity.SignInActivity;
import project.dialog.LoginDialog;
import project.dialog.NfcDialog;
import project.main.G;
import stub.ApiServer;

public class SignInTest extends AppTest {

    @Before
    public void startApi() throws Exception {
        ApiServer.start();
    }

    private static SignInActivity open() {
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @Test
    public void goodPairOpensPagesAndKeepsTheEmailNotThePassword() {
        SignInActivity activity = open();
        signIn(activity, "sara@example.com", "sara-pass-1");

        assertEquals(PagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, G.pages.length());
        assertEquals("https://app-host.example/p/", G.site_path);
        // The password must not be kept in G.shared after success.
        assertNull(G.shared.getString("password", null));

        // A second screen's login dialog comes prefilled with the saved email but an empty
        // password.
        SignInActivity again = open();
        again.findViewById(R.id.btn_login).performClick();
        View form = shown(again, LoginDialog.class).getView();
        assertEquals("sara@example.com", ((EditText) form.findViewById(R.id.edt_email)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.edt_password)).getText().toString());
    }

    @Test
    public void eachRefusalEndsInItsToast() {
        SignInActivity activity = open();
        // In order: wrong password, unknown email, blocked account, and an account with no pages.
        // Then an empty email and a short password, which the form itself refuses, since the
        // server would answer those two differently.
        String[][] cases = {
                {"sara@example.com", "wrong-pass", "رمز عبور اشتباه است"},
                {"nobody@example.com", "sara-pass-1", "کاربر یافت نشد"},
                {"mina@example.com", "mina-pass-1", "متاسفانه حساب کاربری شما مسدود شده است!"},
                {"reza@example.com", "reza-pass-1", "شما هیچ صفحه ای ندارید"},
                {"", "sara-pass-1", "اطلاعات به درستی وارد نشده است!"},
                {"sara@example.com", "short", "اطلاعات به درستی وارد نشده است!"},
        };
        // One activity serves all cases. signIn waits for each new toast, so cases do not overlap.
        for (String[] c : cases) {
            signIn(activity, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], latestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No refusal saves the email.
        assertNull(G.shared.getString("email", null));
    }

    @Test
    public void nfcCheckWithoutNfc() {
        assertEquals("متاسفیم! \nدستگاه شما از NFC پشتیبانی نمیکند", nfcCheck());
    }

    @Test
    public void nfcCheckWithNfc() {
        // The feature flag alone decides the dialog's message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertEquals("تبریک! \nدستگاه شما از NFC پشتیبانی میکند", nfcCheck());
    }

    private static String nfcCheck() {
        SignInActivity activity = open();
        activity.findViewById(R.id.btn_nfc_check).performClick();
        return ((TextView) shown(activity, NfcDialog.class).getView().findViewById(R.id.txt_nfc)).getText().toString();
    }
}
