/*
 * Static helpers that send event lines to logcat, check notification access and fetch native ad
 * views from AndroidSdk; none of them keeps state.
 */
package com.galtazo.flashlight.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;

import com.android.client.AndroidSdk;

public class AppUtils {
    private static final String EVENT_TAG = "event";

    /**
     * Writes a screen event (category, action, label, value) to the Android log.
     */
    public static void logEvent(String category, String action, String label, int value) {
        // Writes one line per event under the tag "event", for example "main | click | torch | 1".
        Log.i(EVENT_TAG, category + " | " + action + " | " + label + " | " + value);
    }

    public static void trackEvent(String category, String action, String label, int value) {
        logEvent(category, action, label, value);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * True only when this package is among the notification listeners the user has enabled in
     * system settings.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    public static View getNativeAdView(String slot, int layout) {
        return AndroidSdk.getNativeAdView(slot, layout);
    }

    public static View createView(String slot, int layout) {
        return AndroidSdk.getNativeAdView(slot, layout);
    }
}
