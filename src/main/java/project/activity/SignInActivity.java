/*
 * Opens the login dialog or the NFC-check dialog from its two buttons, each as a new dialog
 * fragment. The static signInActivity lets other classes reach the running instance, and showPages
 * moves on to PagesActivity.
 */
package project.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.smahdiz.sosme.R;

import project.dialog.LoginDialog;
import project.dialog.NfcDialog;
import project.main.G;

public class SignInActivity extends AppCompatActivity {
    public static SignInActivity signInActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        signInActivity = this;

        findViewById(R.id.btn_login).setOnClickListener(v -> new LoginDialog().show(getSupportFragmentManager(), null));
        findViewById(R.id.btn_nfc_check).setOnClickListener(v -> new NfcDialog().show(getSupportFragmentManager(), null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.setCurrentActivity(this);
    }

    public void showPages() {
        startActivity(new Intent(this, PagesActivity.class));
        // Finishing removes sign-in from the back stack, so Back from the pages list does not
        // return to it.
        finish();
    }
}
