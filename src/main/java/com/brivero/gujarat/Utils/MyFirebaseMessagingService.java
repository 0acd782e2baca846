/*
 * Turns each incoming data message into a notification that opens a screen when tapped. It acts
 * only when AppLocal holds a stored id and notifications are enabled. The message's cat_id picks
 * the target: a list screen, a post list with a category code and title, this app's store page, or
 * HomeActivity for a missing or unknown code. createNotification wraps that intent in a
 * PendingIntent and posts it under one fixed id, creating a high-importance channel first on
 * Android O and above. New tokens are only logged.
 */
package com.brivero.gujarat.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brivero.gujarat.AllPost;
import com.brivero.gujarat.Avsan.AllAvsan;
import com.brivero.gujarat.HomeActivity;
import com.brivero.gujarat.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    NotificationHelper notificationHelper;
    AppLocal local;
    /**
     * Category code of the last message. Map.get returns null when the message has no cat_id key.
     */
    String cid = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        local = new AppLocal(getApplicationContext());
        // An empty id means nothing is stored. isEnableNotification defaults to true, so
        // notifications are shown until they are switched off.
        if (!local.getId().equalsIgnoreCase("") && local.isEnableNotification()) {

            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            cid = remoteMessage.getData().get("cat_id");
            // Reset for each message, so an intent built for an earlier message is never reused.
            i = null;
            // A null cat_id is treated like an empty one and leads to HomeActivity.
            switch (cid == null ? "" : cid) {
                case "0":
                    i = new Intent(getApplicationContext(), AllAvsan.class);
                    break;
                case "1":
                    // Codes 1 to 4 pass fixed titles written as escaped literals. Codes 5 and 6
                    // read their titles from string resources.
                    i = goPost("1", "\u0aac\u0abf\u0a9d\u0aa8\u0ac7\u0ab8");
                    break;
                case "2":
                    i = goPost("2", "\u0a9c\u0acb\u0aac/\u0aa8\u0acb\u0a95\u0ab0\u0ac0");
                    break;
                case "3":
                    i = goPost("3", "\u0a85\u0aad\u0abf\u0aa8\u0a82\u0aa6\u0aa8");
                    break;
                case "4":
                    i = goPost("4", "\u0ab8\u0aae\u0abe\u0a9a\u0abe\u0ab0");
                    break;
                case "5":
                    i = goPost("5", getResources().getString(R.string.text_edu));
                    break;
                case "6":
                    i = goPost("6", getResources().getString(R.string.text_hospital));
                    break;
                case "99":
                    final String appPackageName = getPackageName();
                    try {
                        // Code 99 targets the store app's page for this package. When nothing can
                        // handle the market scheme, the thrown exception switches to the web page
                        // for the same package.
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        if (i.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
                    } catch (ActivityNotFoundException anfe) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    }
                    break;
                case "":
                    i = new Intent(getApplicationContext(), HomeActivity.class);
                    break;
            }
            // Codes not listed above leave i null and end up opening HomeActivity.
            if (i == null)
                i = new Intent(getApplicationContext(), HomeActivity.class);

            createNotification(title, body, i);
        }
    }

    /**
     * Target intent for the current message, filled in by onMessageReceived.
     */
    Intent i;

    /**
     * Builds an AllPost intent with the title under AppUtils.TITLE and the category code under
     * "cid".
     */
    private Intent goPost(String cid, String title) {
        Intent intent = new Intent(getApplicationContext(), AllPost.class);
        intent.putExtra(AppUtils.TITLE, title);
        intent.putExtra("cid", cid);
        return intent;
    }

    public void createNotification(String title, String body, Intent i) {
        // Because the id is fixed, each new notification replaces the previous one instead of
        // stacking.
        final int NOTIFY_ID = 0; // ID of notification

        PendingIntent pendingIntent;
        // Starting an activity from a service context, rather than an activity, requires a new
        // task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras share
        // one PendingIntent, and its extras are replaced with the latest ones.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Built without a channel. On Android O and above a notification needs one to be shown, so
        // the channel id is added below.
        mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        mBuilder.setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            // Creating a channel that already exists does not change its importance, lights or
            // vibration, so these settings take effect only the first time.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token is only written to the log under the tag TOKAN.
        Log.d("TOKAN", s);
    }


}
