/*
 * A bottom sheet shown after a tag has been programmed; its close button clears the pending page
 * URL on PagesActivity.pagesActivity and dismisses the sheet.
 */
package project.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.smahdiz.sosme.R;

import project.activity.PagesActivity;

public class ProgramTagSuccessDialog extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_program_tag_success, container, false);
        Button btn_closeSuccessTag = v.findViewById(R.id.btn_closeSuccessTag);

        btn_closeSuccessTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same reset as the cancel path in ProgramTagDialog, so a finished
                // write leaves no URL behind for the next tag.
                PagesActivity.pagesActivity.pageUrl = null;
                dismiss();
            }
        });

        return v;
    }
}
