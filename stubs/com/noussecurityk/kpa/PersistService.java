// Replacement for the keep-alive library's service: a sticky service that tells the attached
// listener when it starts, when the scheduler's alarm restarts it, and when it dies.
package com.noussecurityk.kpa;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PersistService extends Service {
    static final String EXTRA_FROM_ALARM = "from_alarm";

    @Override
    public void onCreate() {
        super.onCreate();
        if (KeepAliveClient.listener != null) {
            KeepAliveClient.listener.onPersistentStart(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_ALARM, false)
                && KeepAliveClient.listener != null) {
            KeepAliveClient.listener.onDaemonAssistantStart(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (KeepAliveClient.listener != null) {
            KeepAliveClient.listener.onWatchDaemonDead();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
