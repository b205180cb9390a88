// Replacement for the keep-alive library's scheduler: a repeating alarm that starts PersistService
// again at the given interval (the platform raises an interval below its minimum).
package com.noussecurityk.kpa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class KeepAliveScheduler {

    public static void schedule(Context context, long intervalMs) {
        Intent intent = new Intent(context, PersistService.class)
                .putExtra(PersistService.EXTRA_FROM_ALARM, true);
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMs, intervalMs, pending);
    }
}
