/*
 * Asks the user to grant notification-listener access. Tapping the settings row opens the system
 * notification-listener settings for a result. On return, if access is now granted, it opens
 * GaltazoNotiReminderActivity and finishes itself; otherwise it stays open. Back simply finishes
 * it.
 */
package com.galtazo.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.util.AppUtils;

public class NotifingAnimationActivityBruderApps extends BaseActivity {
    private LinearLayout openSettingsLayout;
    /**
     * Request code matched in onActivityResult to recognise the return from the settings screen.
     */
    private static final int REQ_PERMISSION_CODE = 110;
    private LinearLayout backLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm);
        openSettingsLayout = (LinearLayout) findViewById(R.id.gf);
        backLayout = (LinearLayout) findViewById(R.id.di);
        openSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent("申请权限界面","申请权限","",1);
                // The system action string for the notification-listener settings screen.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivityForResult(intent, REQ_PERMISSION_CODE);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PERMISSION_CODE) {
            // The decision rests on the live listener state, not on resultCode.
            if (AppUtils.isNotificationListenerEnabled(NotifingAnimationActivityBruderApps.this)) {
                Intent intent = new Intent(NotifingAnimationActivityBruderApps.this,
                        GaltazoNotiReminderActivity.class);
                startActivity(intent);
                // Finishes this screen so that Back from the reminder list does not return to it.
                this.onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
