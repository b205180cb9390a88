/*
 * Application class that runs once per process, before any activity. It records itself in instance
 * and initialises AndroidSdk. It starts the call, persist and battery services and schedules
 * keep-alive. It also stores "isAppUpdate" in the "call_sos_setting" preferences, which the
 * upgrade row of SettingActivityGaltazo reads later. attachBaseContext attaches the keep-alive
 * client before onCreate runs. A static list tracks activities so finishAll can close all but one.
 */
package com.galtazo.flashlight;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.client.AndroidSdk;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;
import com.noussecurityk.kpa.KeepAliveClient;
import com.noussecurityk.kpa.KeepAliveScheduler;
import com.noussecurityk.kpa.PersistService;
import com.noussecurityk.kpa.listener.KeepAliveListener;
import com.security.module.Util.Settings;
import com.security.module.service.BatteryService;
import com.support.our.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends Application {
    /**
     * Set in onCreate, so after startup it holds the running application object.
     */
    public static MyApp instance = null;

    /**
     * Static list shared by every caller; addActivity and removeActivity keep each activity in it
     * at most once.
     */
    public static ArrayList<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AndroidSdk.onCreate(this);
        Intent intent = new Intent(this, GaltazoPhoneCallService.class);
        startService(intent);

        Intent i = new Intent(this, PersistService.class);
        startService(i);
        KeepAliveScheduler.schedule(this, 1000L);

        SharedPreferences prefs = getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String data = AndroidSdk.getExtraData();
        try {
            // Compares this build's versionCode with the "version" field of the SDK's extra JSON.
            // For example, local 5 and remote 6 store true, while local 6 and remote 6 store
            // false. If parsing throws JSONException, nothing is written and the earlier stored
            // value stays.
            if (getVersionCode() < new JSONObject(data).getInt("version")) {
                editor.putBoolean("isAppUpdate", true).commit();
            } else {
                editor.putBoolean("isAppUpdate", false).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //充电保护
        Intent it = new Intent(this, BatteryService.class);
        startService(it);
        // Title and icon are written to the Settings store under the charge-saver keys, next to
        // the BatteryService start.
        Settings.put(this, "_charge_saver_title_", getString(R.string.app_name));
        Settings.put(this, "_charge_saver_icon_", com.galtazo.brightest.flash.torch.flashlight.R.mipmap.t);
        //充电保护
    }

    /**
     * Reads this package's versionCode. It returns 0 if the lookup fails, and then any positive
     * remote version marks an update.
     */
    public int getVersionCode(){
        PackageManager manager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        new KeepAliveClient(context, new KeepAliveListener() {
            @Override
            public void onPersistentStart(Context context) {
                Log.e("rqy", "onPersistentStart");
            }

            @Override
            public void onDaemonAssistantStart(Context context) {
                Log.e("rqy", "onDaemonAssistantStart");
            }

            @Override
            public void onWatchDaemonDead() {
                Log.e("rqy", "onWatchDaemonDead");
            }
        }).attach(context);
    }

    /**
     * Returns the instance set in onCreate. Only when that is still null does it construct one
     * inside a class lock, checking again inside the lock.
     */
    public static MyApp getInstance() {
        if (instance == null) {
            synchronized (MyApp.class) {
                if (instance == null) {
                    instance = new MyApp();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Takes the caller out of the list so it is spared, then finishes every other tracked
     * activity. Those activities stay in the list until removeActivity is called.
     */
    public void finishAll(Activity pActivity) {
        if (activities.contains(pActivity)) {
            activities.remove(pActivity);
        }
        for (Activity activity : activities) {
            activity.finish();
        }
    }

}
