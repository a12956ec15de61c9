/*
 * Shows push notifications whose body is a JSON object. onMessageReceived parses "text" and "link"
 * from the body and passes them, with the message title, to showNotification. That method builds
 * the tap intent, and show posts the notification on channel "999" with id 1. A body that fails to
 * parse, or lacks either key, prints a stack trace and shows nothing. createNotificationChannel
 * must have run on Android 8 and later for the channel to exist.
 */
package project.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.smahdiz.sosme.R;

import org.json.JSONException;
import org.json.JSONObject;

import project.activity.SplashActivity;
import project.main.G;

public class MyFirebaseMessagingService_json extends FirebaseMessagingService {
    private static final String TAG = "TAG";
    /**
     * Separate from the other messaging service's channel id, and used both when creating the
     * channel and when building the notification.
     */
    private static final String CHANNEL_ID = "999";

    @Override
    public void onNewToken(@NonNull String token) {
        // The token is handed only to the superclass and is not kept here.
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        if (message.getNotification() != null) {
            try {
                String title = message.getNotification().getTitle();
                // body carries a JSON object with "text" and "link"
                String json = message.getNotification().getBody();
                // A body that is not a JSON object throws JSONException, which the catch below
                // handles by printing it.
                JSONObject jsonObject = new JSONObject(json);
                // getString throws when a key is missing; for example, {"text":"Hi"} with no
                // "link" never reaches showNotification.
                String text = jsonObject.getString("text");
                String link = jsonObject.getString("link");
                Log.e(TAG, "FCM Notification Title" + title);
                Log.e(TAG, "FCM Notification Body" + text);

                showNotification(title, text, link);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void getToken() {
        // The completion listener is empty, so the token result is never read.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                });
    }

    // for creating notification channel in android version 8 and upper
    public void createNotificationChannel() {
        // Channels exist only from API 26 onward; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "SosmeNotification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("this channel for sosme app");
            NotificationManager notificationManager = G.context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification(String title, String message, String link) {
        Intent intent = new Intent(G.context, SplashActivity.class);

        // "app" opens the app itself, anything else is opened as a link
        if (!link.equals("app")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // NEW_TASK is needed to start an activity from outside an activity context, and CLEAR_TASK
        // empties that task before launching.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(G.context, 0, intent, 0);
        show(title, message, pendingIntent);
    }

    private void show(String title, String message, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.sosme_logo_c)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Uses the compat manager, which works across API levels.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Always id 1, so each notification replaces this service's previous one but not the other
        // service's id 0.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
