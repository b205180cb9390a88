/*
 * Listens for posted notifications and blinks the torch for chosen apps. For each notification it
 * reloads the app list and the "isReminder" preference; if reminders are on, it sends
 * "com.service.ring", which GaltazoPhoneCallService turns into a short blink.
 */
package com.galtazo.flashlight.myservice;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.galtazo.flashlight.bean.AppInfo;
import com.galtazo.flashlight.util.RecentAppsLoader;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyNotifiService extends NotificationListenerService {
	private List<AppInfo> apps;
	private boolean reminderEnabled;
	private SharedPreferences prefs;
	private RecentAppsLoader store;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		store = new RecentAppsLoader(getApplicationContext());
		apps = store.loadApps();
		prefs = getSharedPreferences("reminder", MODE_PRIVATE);
		reminderEnabled = prefs.getBoolean("isReminder", true);
		if (reminderEnabled) {
			String packageName = sbn.getPackageName();
			for (AppInfo app : apps) {
				// A substring match: a stored name that contains the posting package counts, and
				// each match sends one more broadcast.
				if (app.getPackageName().contains(packageName)) {
					sendBroadcast(new Intent("com.service.ring"));
				}
			}
		}
	}

}
