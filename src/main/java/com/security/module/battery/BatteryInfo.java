/*
 * Snapshot of one battery broadcast; it copies level, scale and status when built and never
 * changes.
 */
package com.security.module.battery;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * The battery state from an ACTION_BATTERY_CHANGED broadcast, with the time to a full charge
 * estimated at a steady rate of FULL_CHARGE_MINUTES for the whole scale.
 */
public class BatteryInfo {
    private static final int FULL_CHARGE_MINUTES = 150;

    private final int level;
    private final int scale;
    private final int status;

    public BatteryInfo(Intent intent) {
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // Missing extras read as level 0 on a scale of 100 and an unknown status, which counts as
        // not charging.
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    public boolean isCharging() {
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private int minutesToFull(int scale) {
        // Uses the scale passed in, not the field. For level 57 on scale 100: (100 - 57) * 150 /
        // 100 = 64 minutes, so getHoursLeft gives 1 and getMinutesLeft gives 4; a full battery
        // gives 0 and 0.
        return (scale - level) * FULL_CHARGE_MINUTES / scale;
    }

    public int getHoursLeft(int scale) {
        return minutesToFull(scale) / 60;
    }

    public int getMinutesLeft(int scale) {
        return minutesToFull(scale) % 60;
    }
}
