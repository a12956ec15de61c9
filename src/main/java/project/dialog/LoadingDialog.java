/*
 * A bottom sheet that only inflates the loading layout; LoginDialog shows it as non-cancelable
 * while its sign-in request is running and dismisses it from both the response and error
 * callbacks.
 */
package project.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.smahdiz.sosme.R;

public class LoadingDialog extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }
}
