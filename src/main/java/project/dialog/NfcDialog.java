/*
 * A bottom sheet that reports whether the device has NFC hardware, based on the default adapter
 * from the NfcManager system service.
 */
package project.dialog;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.smahdiz.sosme.R;

import project.main.G;

public class NfcDialog extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_nfc, container, false);
        TextView txt_nfc = v.findViewById(R.id.txt_nfc);

        NfcManager manager = (NfcManager) G.context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        // Enabled and disabled adapters get the same supported text and primary background; only a
        // null adapter shows the unsupported text with the danger background.
        if(adapter != null && adapter.isEnabled()) {
            txt_nfc.setText("تبریک! \nدستگاه شما از NFC پشتیبانی میکند");
            txt_nfc.setBackgroundResource(R.drawable.btn_roundreg_primary);
        } else if (adapter != null && !adapter.isEnabled()) {
            txt_nfc.setText("تبریک! \nدستگاه شما از NFC پشتیبانی میکند");
            txt_nfc.setBackgroundResource(R.drawable.btn_roundreg_primary);
        } else {
            txt_nfc.setText("متاسفیم! \nدستگاه شما از NFC پشتیبانی نمیکند");
            txt_nfc.setBackgroundResource(R.drawable.btn_roundreg_danger);
        }
        return v;
    }
}
