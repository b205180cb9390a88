/*
 * Re-exports the app's generated resource ids as constants under com.security.module, so the
 * lock-screen code reads these names instead of the app's R class. Each constant simply equals its
 * R field.
 */
package com.security.module;

import com.galtazo.brightest.flash.torch.flashlight.R;

/**
 * The app's resources that the lock-screen views read.
 */
public class AppResource {

    /**
     * Texts for the charging lock screen, referenced only by id.
     */
    public static class StringRes {
        public static final int charging_1 = R.string.charging_1;
        public static final int charging_2 = R.string.charging_2;
        public static final int charging_3 = R.string.charging_3;
    }

    /**
     * View ids of the lock-screen layouts; they match the layout files because each is copied
     * straight from R.
     */
    public static class IdRes {
        public static final int battery_level = R.id.battery_level;
        public static final int battery_zhuan = R.id.battery_zhuan;
        public static final int battery_water = R.id.battery_water;
        public static final int battery_charge_save = R.id.battery_charge_save;
        public static final int battery_switch = R.id.battery_switch;
        public static final int battery_switch_check = R.id.battery_switch_check;
        public static final int battery_ad_layout = R.id.battery_ad_layout;
        public static final int battery_icon = R.id.battery_icon;
        public static final int battery_title = R.id.battery_title;
        public static final int battery_more = R.id.battery_more;
        public static final int battery_now_time = R.id.battery_now_time;
        public static final int battery_now_date = R.id.battery_now_date;
        public static final int battery_now_week = R.id.battery_now_week;
        public static final int battery_now_battery_left = R.id.battery_now_battery_left;
        public static final int battery_now_battery_left_2 = R.id.battery_now_battery_left_2;
    }

    /**
     * Drawables the lock-screen views use, passed through unchanged from R.
     */
    public static class DrawableRes {
        public static final int battery_inner_icon = R.drawable.battery_inner_icon;
        public static final int on2 = R.drawable.on2;
        public static final int off2 = R.drawable.off2;
    }
}
