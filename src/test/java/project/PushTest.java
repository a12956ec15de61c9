/*
 * Tests push handling by feeding FirebaseMessagingService.handleIntent a receive intent built like
 * the platform's, then reading what Robolectric's NotificationManager recorded. Most tests go
 * through whichever service the manifest registers for the messaging event, which reads the body
 * as JSON with text and link. One test drives MyFirebaseMessagingService directly, which treats
 * the body as plain text. Each test gets a fresh application, so the notification list starts
 * empty.
 */
package project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import project.activity.SplashActivity;
import project.widget.MyFirebaseMessagingService;

public class PushTest extends AppTest {

    /** Hands the manifest's messaging service a message as the platform delivers it. */
    @SuppressWarnings("unchecked")
    private static NotificationManager push(String body) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Resolves the service the manifest declares for the messaging event; get(0) fails if none
        // is registered.
        String name = context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        // The cast holds because the manifest entry names a Service subclass.
        return push((Class<? extends Service>) Class.forName(name), body);
    }

    /** Hands the given messaging service a message as the platform delivers it. */
    private static NotificationManager push(Class<? extends Service> type, String body) {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(type).create().get();
        // The gcm.n extras carry the notification title and body, and gcm.n.e set to 1 marks the
        // message as a notification message.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "سوس می").putExtra("gcm.n.body", body)
                .putExtra("google.message_id", body).putExtra("from", "1234567890"));
        // Robolectric keeps posted notifications on this manager, which callers read through its
        // shadow.
        return context.getSystemService(NotificationManager.class);
    }

    @Test
    public void appLinkOpensTheApp() throws Exception {
        // A link of app gives a notification on channel 999 whose tap intent starts
        // SplashActivity.
        Notification notification = shadowOf(push("{\"text\":\"صفحه تازه\",\"link\":\"app\"}")).getAllNotifications().get(0);
        assertEquals("999", notification.getChannelId());
        assertEquals("سوس می", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("صفحه تازه", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void otherLinkOpensInTheBrowser() throws Exception {
        // Any other link becomes an ACTION_VIEW intent on that link.
        Notification notification = shadowOf(push("{\"text\":\"خبر\",\"link\":\"https://app-host.example/p/sara-cafe\"}")).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://app-host.example/p/sara-cafe", opens.getDataString());
    }

    @Test
    public void plainServiceOpensTheAppForABodyThatIsNoLink() {
        // Both a text body and a missing body show the fixed title as the text, and tapping opens
        // the splash.
        for (String body : new String[]{"صفحه تازه", null}) {
            Notification notification = shadowOf(push(MyFirebaseMessagingService.class, body)).getAllNotifications().get(0);
            assertEquals("سوس می", notification.extras.getString(Notification.EXTRA_TEXT));
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        }
    }

    @Test
    public void bodyThatIsNotSuchJsonPostsNothing() throws Exception {
        // Plain text, and JSON without a link, post nothing.
        assertTrue(shadowOf(push("not json")).getAllNotifications().isEmpty());
        assertTrue(shadowOf(push("{\"text\":\"no link\"}")).getAllNotifications().isEmpty());
    }
}
