/*
 * Shows the signed-in user's pages from G.pages in a RecyclerView and writes a page link onto an
 * NFC tag. While resumed it holds NFC foreground dispatch with a single-top intent, so a
 * discovered tag returns to this same instance through onNewIntent, and onPause gives that
 * dispatch up. A write happens only while pageUrl is non-null. The static pagesActivity and the
 * public methods at the end let other classes reach the running screen to open dialogs, settings
 * or a browser.
 */
package project.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.smahdiz.sosme.R;

import java.util.ArrayList;

import org.json.JSONObject;

import project.adapter.PageRecyclerAdapter;
import project.dialog.ProgramTagDialog;
import project.dialog.ProgramTagSuccessDialog;
import project.dialog.WirelessDialog;
import project.helper.CustomToast;
import project.main.G;
import project.struct.PageInfo;

public class PagesActivity extends AppCompatActivity {
    /**
     * Points at the most recently created instance. It is set in onCreate and never cleared in
     * this class, so it can outlive the screen.
     */
    public static PagesActivity pagesActivity;
    /**
     * Link to write onto the next tag. While it is null, onNewIntent ignores tags. Nothing in this
     * class sets it.
     */
    public String pageUrl;
    private ProgramTagDialog programTagDialog;
    private NfcAdapter nfcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        pagesActivity = this;

        ArrayList<PageInfo> list = new ArrayList<>();
        for (int i = 0; i < G.pages.length(); i++) {
            JSONObject page = G.pages.optJSONObject(i);
            PageInfo info = new PageInfo();
            // Prefixes each slug with G.site_path to form the full page link. optString gives an
            // empty string for a missing key, so a page without a slug yields just the site path.
            info.slug = G.site_path + page.optString("slug");
            info.title = page.optString("title");
            info.subtitle = page.optString("subtitle");
            info.imageUrl = page.optString("imageUrl");
            list.add(info);
        }
        RecyclerView rcv_pages = findViewById(R.id.rcv_pages);
        rcv_pages.setLayoutManager(new LinearLayoutManager(this));
        rcv_pages.setAdapter(new PageRecyclerAdapter(list));
        // This is null on a device without NFC, which turns the NFC steps in onResume and onPause
        // into no-ops.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.setCurrentActivity(this);
        if (nfcAdapter != null) {
            // SINGLE_TOP makes the dispatched tag intent reach this running instance's onNewIntent
            // instead of stacking a new PagesActivity.
            Intent intent = new Intent(this, PagesActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Null filters and tech lists mean every discovered tag is routed here while the
            // screen is in front.
            nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, 0), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Android requires foreground dispatch to be released before onPause returns.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null || pageUrl == null) {
            return;
        }
        // Any exception here ends in the toast. Examples are a failed write, or a tag without NDEF
        // support, for which Ndef.get gives null. pageUrl stays set, so another tag can be tried.
        try {
            Ndef ndef = Ndef.get(tag);
            ndef.connect();
            // Writes a message holding a single URI record for pageUrl.
            ndef.writeNdefMessage(new NdefMessage(NdefRecord.createUri(pageUrl)));
            ndef.close();
            // Closes the dialog that showEnableTag opened. pageUrl is not cleared here.
            programTagDialog.dismiss();
            new ProgramTagSuccessDialog().show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            new CustomToast(this)
                    .setText("نوشتن روی تگ انجام نشد، دوباره تلاش کنید")
                    .setBackground("#b72104")
                    .setDuration(Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void nfcDisabled() {
        new WirelessDialog().show(getSupportFragmentManager(), null);
    }

    public void showWirelessSetting() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public void showEnableTag() {
        // Each call makes a new dialog and replaces the reference that onNewIntent dismisses.
        programTagDialog = new ProgramTagDialog();
        programTagDialog.show(getSupportFragmentManager(), null);
    }

    public void showPageInBrowser(Intent intent) {
        startActivity(intent);
    }
}
