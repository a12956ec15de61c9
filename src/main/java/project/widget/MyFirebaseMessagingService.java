/*
 * Turns incoming push notifications into a system notification. onMessageReceived reads the
 * notification's title and body and passes them to showNotification. There the title becomes the
 * content text under a fixed heading, and the body decides what a tap opens.
 * createNotificationChannel registers the channel that the builder names; on Android 8 and later,
 * notifications posted to a channel that does not exist are not shown. getToken only asks for the
 * registration token and logs that it arrived.
 */
package project.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.smahdiz.sosme.R;

import project.activity.SplashActivity;
import project.main.G;

/**
 * Help To Get , Create and manage FireBase FCM
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "TAG";
    /**
     * Shared by createNotificationChannel and the builder, so both must use this same id for the
     * notification to appear.
     */
    private static final String CHANNEL_ID = "919";

    @Override
    public void onNewToken(@NonNull String token) {
        // The new token only reaches the superclass; nothing here stores it or sends it anywhere.
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        // Data-only messages have no notification part, so they are skipped and show nothing.
        if (message.getNotification() != null) {
            String title = message.getNotification().getTitle();
            String body = message.getNotification().getBody();

            Log.e(TAG, "FCM Notification Title" + title);
            Log.e(TAG, "FCM Notification Body" + body);

            // The title becomes the notification text, and the body, when it is a web link, is
            // opened on tap.
            showNotification(title, body);
        }
    }

    public void getToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed request is ignored, and a successful one only logs; the token value
                    // itself is never read.
                    if (!task.isSuccessful()) {
                        //nothing
                    } else {
                        // FCM registration token is available; its value is not logged
                        Log.d(TAG, "Token received");
                    }
                });
    }

    // for creating notification channel in android version 8 and upper
    public void createNotificationChannel() {
        // Channels exist only from API 26 onward; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "SosmeNotifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("this channel for sosme app");
            NotificationManager notificationManager = G.context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification(String message, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A missing or plain-text body is no link to view: tapping then opens the app.
        if (URLUtil.isNetworkUrl(link)) {
            intent.setData(Uri.parse(link));
        } else {
            intent = new Intent(G.context, SplashActivity.class);
        }
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so tapping the notification
        // opens its target a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(G.context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The heading is a fixed string, and the pushed title appears as the body text below it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.sosme_logo)
                .setContentTitle("با سوس می به روز باشید")
                .setContentText(message)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Always id 0, so each new notification from this service replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
