/*
 * Posts a notification that opens SplashActivity and plays the default notification sound, but
 * only for a message addressed to the username stored in the app's preferences. onHandleIntent
 * takes no action on incoming intents.
 */
package tr.com.obvatra.infomobil.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import tr.com.obvatra.infomobil.R;
import tr.com.obvatra.infomobil.ui.SplashActivity;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }
    public static final String TAG = "GCM Demo";

    @Override
    protected void onHandleIntent(Intent intent) {
    }


    private NotificationManager mNotificationManager;

    // Put the message into a notification and post it,
    // only if it is addressed to the logged-in user.
    private void sendNotification(String title,String msg, String regUsername) {

        // A missing Username entry, or one that differs from regUsername, returns before anything
        // is shown. For example, stored "a" with an incoming null gives equals false, so the
        // message is dropped.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("tr.com.obvatra.infomobil", MODE_PRIVATE);
        String username = prefs.getString("Username", null);
        Log.d("GCM","sendNotification");
        Log.d("GCM","username: "+username);
        if (username == null)
            return;

        if (!username.equals(regUsername))
            return;

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags, so each call resolves to the same pending intent for
        // SplashActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class), 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(title)
                        .setContentText(msg);

        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        // The fixed NOTIFICATION_ID makes each new message replace the one already shown rather
        // than add another.
        synchronized (mNotificationManager) {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        // The sound is played separately through a Ringtone, not attached to the notification.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

}
