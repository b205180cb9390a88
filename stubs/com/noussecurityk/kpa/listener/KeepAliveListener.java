// Replacement for the keep-alive library's listener: told when PersistService starts, when the
// scheduler restarts it, and when it dies.
package com.noussecurityk.kpa.listener;

import android.content.Context;

public interface KeepAliveListener {
    void onPersistentStart(Context context);

    void onDaemonAssistantStart(Context context);

    void onWatchDaemonDead();
}
