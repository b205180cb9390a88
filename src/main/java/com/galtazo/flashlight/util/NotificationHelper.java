/*
 * Builds the torch notification but does not post it. On Android 8 and later it first makes sure
 * the low-importance "flashlight" channel exists, then wires the custom views to the service and
 * to the app.
 */
package com.galtazo.flashlight.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.LoadingActivity;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;

public class NotificationHelper {
    private static final String CHANNEL_ID = "flashlight";

    /**
     * The ongoing notification shows the given views; its g_ image sends "isNotifi" to the
     * service, which flips the torch, and a tap elsewhere opens the app.
     */
    public static NotificationCompat.Builder createBuilder(Context context, RemoteViews views) {
        // Channels exist only from Android 8; creating the same channel again is allowed, so this
        // can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_UPDATE_CURRENT keeps one pending intent per request code and refreshes its extras,
        // so repeated builds reuse the same service intent instead of adding new ones.
        Intent toggle = new Intent(context, GaltazoPhoneCallService.class)
                .putExtra("isNotifi", true);
        views.setOnClickPendingIntent(R.id.g_, PendingIntent.getService(context, 1, toggle,
                PendingIntent.FLAG_UPDATE_CURRENT));
        // Request code 0 here and 1 above keep the two pending intents apart.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, LoadingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ag)
                .setContent(views)
                .setContentIntent(open);
    }
}
