/*
 * Wraps two data sources. The reminder list is a string set of package names under the "apps" key:
 * loadApps reads it, and addApp and removeApp each read a fresh copy, change it and commit it back
 * synchronously. getRecentApps asks UsageStatsManager for daily buckets over the last 24 hours and
 * orders them by last use.
 */
package com.galtazo.flashlight.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtazo.flashlight.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the reminder list (the apps whose notifications flash the torch) in the "reminder"
 * preferences, and reads the recently used apps from the system's usage stats.
 */
public class RecentAppsLoader {
    private static final String KEY_APPS = "apps";
    /**
     * One day, 86,400,000 ms.
     */
    private static final long RECENT_MS = 24 * 60 * 60 * 1000L;

    private final Context context;
    private final SharedPreferences prefs;

    public RecentAppsLoader(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
    }

    /**
     * Entries carry only the package name; label and icon stay null and type stays 0.
     */
    public List<AppInfo> loadApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (String pkg : savedPackages()) {
            AppInfo app = new AppInfo();
            app.setPackageName(pkg);
            apps.add(app);
        }
        return apps;
    }

    /** A copy of the stored set, which SharedPreferences does not let callers change. */
    private Set<String> savedPackages() {
        return new HashSet<String>(prefs.getStringSet(KEY_APPS, Collections.<String>emptySet()));
    }

    public void addApp(String pkg) {
        Set<String> apps = savedPackages();
        // Adding a package already present, or removing one that is absent, leaves the set as it
        // was but still commits it.
        apps.add(pkg);
        prefs.edit().putStringSet(KEY_APPS, apps).commit();
    }

    public void removeApp(String pkg) {
        Set<String> apps = savedPackages();
        apps.remove(pkg);
        prefs.edit().putStringSet(KEY_APPS, apps).commit();
    }

    /**
     * The apps used in the last day, most recent first.
     */
    public List<AppInfo> getRecentApps() {
        UsageStatsManager manager = (UsageStatsManager) context
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The system returns an empty list here when the user has not granted usage access.
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                now - RECENT_MS, now);
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                // Comparing b before a sorts in descending order, so a last use of 300 comes
                // before 200.
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (UsageStats stat : stats) {
            AppInfo app = new AppInfo();
            app.setPackageName(stat.getPackageName());
            apps.add(app);
        }
        return apps;
    }
}
