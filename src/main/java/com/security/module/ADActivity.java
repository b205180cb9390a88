/*
 * A screen with no layout whose only job is to show the charging_full ad slot.
 */
package com.security.module;

import android.app.Activity;
import android.os.Bundle;

import com.android.client.AndroidSdk;

/**
 * Opened when a lock screen closes and the extra data's "charging" is 1: it shows the ad SDK's
 * full ad and finishes.
 */
public class ADActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSdk.showFullAd("charging_full");
        // Finishing inside onCreate means the activity never stays on screen itself.
        finish();
    }
}
