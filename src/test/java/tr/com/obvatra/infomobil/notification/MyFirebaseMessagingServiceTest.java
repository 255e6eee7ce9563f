/*
 * Checks that a pushed message becomes a notification only when its username matches the signed-in
 * user, and that this notification carries the pushed title and body and opens SplashActivity.
 */
package tr.com.obvatra.infomobil.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obvatra.infomobil.AppTestSupport.freshApp;
import static tr.com.obvatra.infomobil.AppTestSupport.signIn;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import tr.com.obvatra.infomobil.ui.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest
{
    private void push(Application app, String username)
    {
        // The message reaches the service as intent extras: username picks the recipient, and
        // title and body fill the notification.
        Intent message = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("username", username)
                .putExtra("title", "Alarm")
                .putExtra("body", "34 ABC 123 moved");
        // create and then startCommand run the service once on the main thread, so the
        // notification count can be read straight after.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void onlyAMessageForTheSignedInUserBecomesANotificationThatOpensTheApp() throws Exception
    {
        Application app = freshApp();
        signIn(false);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        push(app, "someoneElse");
        // A message for another user shows nothing.
        assertEquals(0, notifications.size());

        push(app, "demo");
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Alarm", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("34 ABC 123 moved", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap target is read from the intent saved in the notification's PendingIntent.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
