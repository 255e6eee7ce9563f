/*
 * Turns each received Firebase data message into a system notification. onMessageReceived takes
 * username, title and body from the data payload and hands them to sendNotification.
 * sendNotification shows the notification only when that username equals the Username stored in
 * the app's private preferences, and tapping it opens SplashActivity.
 */
package tr.com.obvatra.infomobil.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.ui.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map<String,String> data = remoteMessage.getData();
        // Keys missing from the payload come back as null; a null username never equals a stored
        // name, so such a message is dropped.
        sendNotification(data.get("username"), data.get("title"), data.get("body"));
    }


    private void sendNotification(String receivedUsername, String title, String body) {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("tr.com.obvatra.infomobil", MODE_PRIVATE);
        String username = prefs.getString("Username", null);
        Log.d("GCM","sendNotification");
        Log.d("GCM","username: "+username);
        if (username == null)
            return;

        if (!username.equals(receivedUsername))
            return;

        // CLEAR_TOP brings an existing SplashActivity to the front instead of stacking another,
        // and FLAG_ONE_SHOT lets the pending intent fire only once.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The channel id comes from resources and is passed to the builder, which channel-based
        // notifications need on newer Android versions.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every message uses id 0, so a new notification replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
