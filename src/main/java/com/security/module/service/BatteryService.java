/*
 * A started, unbound service that owns at most one overlay window. One receiver handles both
 * broadcasts. Battery changes refresh batteryInfo and any charging view already shown. Screen-off
 * calls showLockScreen, which picks a view from the latest batteryInfo and two settings. The view
 * calls onUnlock back, which removes it and clears lockView so the next screen-off can show
 * another.
 */
package com.security.module.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.security.module.Util.Settings;
import com.security.module.battery.BatteryInfo;
import com.security.module.mView.BatteryView;
import com.security.module.mView.BatteryView2;

/**
 * Keeps the latest battery state and, when the screen goes off, lays a lock screen over it:
 * BatteryView while charging with the charge saver on, else BatteryView2 with the light lock
 * screen on. Unlocking takes it away.
 */
public class BatteryService extends Service implements BatteryView.UnlockListener,
        BatteryView2.UnlockListener {
    private WindowManager windowManager;
    private BatteryInfo batteryInfo;
    private View lockView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showLockScreen();
            } else {
                // Every battery change replaces the snapshot, so showLockScreen always sees the
                // latest state.
                batteryInfo = new BatteryInfo(intent);
                if (lockView instanceof BatteryView) {
                    ((BatteryView) lockView).updateBattery(batteryInfo);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_BATTERY_CHANGED is sticky, so the last battery state arrives right after
        // registering, and batteryInfo is usually set before the first screen-off.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent itself is
        // ignored.
        return START_STICKY;
    }

    private void showLockScreen() {
        // Without the user's leave to draw over other apps, addView would throw.
        if (lockView != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !android.provider.Settings.canDrawOverlays(this)) {
            // Also reached when a view is already shown, so repeated screen-offs never stack a
            // second overlay.
            return;
        }
        // Before any battery broadcast batteryInfo is null, which counts as not charging.
        boolean charging = batteryInfo != null && batteryInfo.isCharging();
        // Both settings default to true when never stored; charging with the saver off falls
        // through to the second view's setting.
        if (charging && (Boolean) Settings.get(this, "_ChargeSaver_", true)) {
            BatteryView view = (BatteryView) LayoutInflater.from(this).inflate(R.layout.battery_view, null);
            view.setUnlockListener(this);
            view.updateBattery(batteryInfo);
            lockView = view;
        } else if ((Boolean) Settings.get(this, "_ChargeSaver2_", true)) {
            BatteryView2 view = (BatteryView2) LayoutInflater.from(this).inflate(R.layout.battery_view2, null);
            view.setUnlockListener(this);
            lockView = view;
        } else {
            // Neither setting allows a view, so nothing is added and lockView stays null.
            return;
        }
        // Full screen and shown over the keyguard; Android 8 and later accept only
        // TYPE_APPLICATION_OVERLAY for app overlays, and older versions use TYPE_PHONE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(lockView, params);
    }

    @Override
    public void onUnlock() {
        // Does nothing when no view is shown, so onDestroy can call it in any state.
        if (lockView != null) {
            windowManager.removeView(lockView);
            lockView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        onUnlock();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
