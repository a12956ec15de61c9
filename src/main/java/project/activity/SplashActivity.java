/*
 * On creation, creates the notification channel and asks for the messaging token, then after
 * SPLASH_DELAY starts SignInActivity and finishes itself.
 */
package project.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.smahdiz.sosme.R;

import project.main.G;
import project.widget.MyFirebaseMessagingService_json;

public class SplashActivity extends AppCompatActivity {
    /**
     * In milliseconds, so two seconds.
     */
    private static final int SPLASH_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MyFirebaseMessagingService_json messagingService = new MyFirebaseMessagingService_json();
        messagingService.createNotificationChannel();
        messagingService.getToken();

        G.handler.postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, SignInActivity.class));
            // Finishing keeps the splash off the back stack.
            finish();
        }, SPLASH_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.setCurrentActivity(this);
    }
}
