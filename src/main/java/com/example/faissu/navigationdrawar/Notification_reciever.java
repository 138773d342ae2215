/*
 * Builds a tap intent for MainActivity, wraps it in a PendingIntent, and posts one auto-cancelling
 * notification titled with the app's name.
 */
package com.example.faissu.navigationdrawar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the daily alarm that MainActivity sets and posts a notification that opens
 * MainActivity.
 */
public class Notification_reciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses any pending intent made earlier for the
        // same intent and code, and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("New videos are waiting for you, come and watch them")
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each alarm replace the earlier notification instead of adding
        // another one.
        notificationManager.notify(100, builder.build());
    }
}
