// Replacement for the keep-alive library's client: attaches the listener that PersistService
// reports to.
package com.noussecurityk.kpa;

import android.content.Context;

import com.noussecurityk.kpa.listener.KeepAliveListener;

public class KeepAliveClient {
    static KeepAliveListener listener;

    private final KeepAliveListener pending;

    public KeepAliveClient(Context context, KeepAliveListener listener) {
        this.pending = listener;
    }

    public void attach(Context context) {
        listener = pending;
    }
}
