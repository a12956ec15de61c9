/*
 * Tests the pages list after a real sign-in against the local API server. Rows show each page's
 * title, alternating backgrounds and downloaded avatars, and a recycled row must not show a stale
 * avatar. The show button must open the browser, and the NFC button must behave according to the
 * device's NFC state. For tag writing, Tag objects wrap a proxy of the hidden INfcTag interface,
 * so Ndef's calls are answered in-process and the written messages can be inspected.
 */
package project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.smahdiz.sosme.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import project.activity.PagesActivity;
import project.activity.SignInActivity;
import project.dialog.ProgramTagDialog;
import project.dialog.ProgramTagSuccessDialog;
import project.dialog.WirelessDialog;
import stub.ApiServer;

public class PagesTest extends AppTest {
    /**
     * Link of the first page. The NFC button on row 0 turns it into pageUrl with a ?nfc suffix.
     */
    private static final String CAFE = "https://app-host.example/p/sara-cafe";
    /**
     * Set by open. newIntent on it reaches onNewIntent the way a foreground-dispatched tag would.
     */
    private ActivityController<PagesActivity> controller;

    @Before
    public void startApi() throws Exception {
        ApiServer.start();
    }

    /** Signs in as the stub's user with two pages and opens the screen that sign-in starts. */
    private PagesActivity open() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn(signIn, "sara@example.com", "sara-pass-1");
        // Builds the pages screen from the intent that sign-in started, so it runs on the G.pages
        // that sign-in filled.
        controller = Robolectric.buildActivity(PagesActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static View row(PagesActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcv_pages);
        // Null until the RecyclerView has laid out that position; setup has done so for both rows
        // here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void enableNfc(boolean enabled) {
        // Must run before open. Without FEATURE_NFC, getDefaultAdapter gives null, and
        // PagesActivity reads the adapter only in onCreate.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    @Test
    public void listsPagesWithAlternatingBackgroundsAndAvatars() {
        PagesActivity activity = open();
        String[] titles = {"کافه سارا", "کتاب فروشی سارا"};
        // Row 0 expects the info gradient and row 1 the dark one, so backgrounds alternate by
        // position.
        int[] backgrounds = {R.drawable.bg_gradient_info, R.drawable.bg_gradient_dark};
        for (int i = 0; i < 2; i++) {
            View row = row(activity, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
            ImageView bg = row.findViewById(R.id.img_bg);
            assertEquals(backgrounds[i], shadowOf(bg.getDrawable()).getCreatedFromResId());
            ImageView avatar = row.findViewById(R.id.img_avatar);
            // The avatar is fetched asynchronously, and 64 is the side of the square the server
            // sends.
            waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
            assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        }
        assertEquals("قهوه و کیک خانگی", ((TextView) row(activity, 0).findViewById(R.id.txt_subtitle)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowShowsOnlyItsNewPagesAvatar() throws Exception {
        PagesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rcv_pages);
        // Waiting for row 1's own avatar first gives the colour that page 1 should show.
        ImageView second = row(activity, 1).findViewById(R.id.img_avatar);
        waitFor(() -> second.getDrawable() != null);
        // A fresh holder is bound to page 0 and then straight away to page 1, as when a row is
        // recycled before its first image has arrived.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        ImageView avatar = holder.itemView.findViewById(R.id.img_avatar);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (avatar.getDrawable() == null) { // one message at a time, to see the first image that lands
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                // Runs tasks one at a time, so the first avatar posted to the holder is the one
                // checked, not the last.
                main.runOneTask();
            }
        }
        // The server colours each avatar from its path, so a matching pixel ties the image to page
        // 1 and not to page 0.
        assertEquals(((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(0, 0), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void showOpensThePageInTheBrowser() {
        PagesActivity activity = open();
        // Row 1 is the second page, so its link is the one expected in the view intent.
        row(activity, 1).findViewById(R.id.btn_show).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app-host.example/p/sara-books", browser.getDataString());
    }

    @Test
    public void tagIsWrittenWithThePageLink() {
        enableNfc(true);
        PagesActivity activity = open();
        row(activity, 0).findViewById(R.id.btn_nfc).performClick();
        assertNotNull(shown(activity, ProgramTagDialog.class));
        // With NFC on, the button opens the tag dialog and sets pageUrl.
        assertEquals(CAFE + "?nfc", activity.pageUrl);

        List<NdefMessage> written = new ArrayList<>();
        // A write answering -1 makes writeNdefMessage throw, so the failure toast shows and
        // pageUrl is kept.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag(-1, written)));
        assertEquals("نوشتن روی تگ انجام نشد، دوباره تلاش کنید", latestToast());
        assertEquals(CAFE + "?nfc", activity.pageUrl);

        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag(0, written)));
        // Index 1, because the failed write was also recorded, at index 0.
        assertEquals(CAFE + "?nfc", written.get(1).getRecords()[0].toUri().toString());
        // Success dismisses the tag dialog and shows the success dialog; closing that dialog
        // clears pageUrl.
        assertNull(shown(activity, ProgramTagDialog.class));
        shown(activity, ProgramTagSuccessDialog.class).getView().findViewById(R.id.btn_closeSuccessTag).performClick();
        assertNull(activity.pageUrl);
    }

    @Test
    public void nfcOffLeadsToWirelessSettings() {
        enableNfc(false);
        PagesActivity activity = open();
        row(activity, 0).findViewById(R.id.btn_nfc).performClick();
        // With NFC present but off, the button opens the wireless dialog instead of the tag
        // dialog, and pageUrl stays null.
        shown(activity, WirelessDialog.class).getView().findViewById(R.id.btn_goToWirelessSetting).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(activity.pageUrl);
    }

    @Test
    public void noNfcSaysSo() {
        // enableNfc is not called, so the device lacks the NFC feature and only a toast appears.
        PagesActivity activity = open();
        row(activity, 0).findViewById(R.id.btn_nfc).performClick();
        assertEquals("گوشی شما از NFC پشتیبانی نمیکند!", latestToast());
        assertNull(shown(activity, WirelessDialog.class));
    }

    /** A tag as the NFC service hands it over; its writes answer result (0 = success). */
    private static Tag tag(int result, List<NdefMessage> written) {
        // Answers the calls Ndef makes through the tag service. ndefWrite records the message and
        // returns result, connect reports success, and the state checks answer true. Any other
        // method answers null.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefWrite":
                            written.add((NdefMessage) args[1]);
                            return result;
                        case "connect":
                            return 0;
                        case "isNdef":
                        case "isPresent":
                        case "isTagUpToDate":
                            return true;
                        default:
                            return null;
                    }
                });
        // Per-technology extras that Ndef.get reads when it builds its Ndef view of the tag.
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, 2);
        // Tag's hidden constructor lets the proxy above serve as the tag's service.
        Tag tag = new Tag(new byte[]{1}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 0L, service);
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }
}
