/*
 * Lists launchable apps by asking the package manager which activities answer a MAIN intent in the
 * LAUNCHER category.
 */
package com.galtazo.flashlight.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galtazo.flashlight.bean.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstalledAppScanner {

    /**
     * The installed apps that have a launcher entry, one AppInfo each.
     */
    public static List<AppInfo> getInstalledApps(PackageManager pm) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        Set<String> seen = new HashSet<String>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // An app with several launcher activities would appear once per activity; add returns
            // false for a package already seen, so only its first entry is kept.
            if (seen.add(pkg)) {
                // type stays at its default of 0.
                AppInfo app = new AppInfo();
                app.setPackageName(pkg);
                app.setLabel(info.activityInfo.applicationInfo.loadLabel(pm).toString());
                app.setIcon(info.activityInfo.applicationInfo.loadIcon(pm));
                apps.add(app);
            }
        }
        return apps;
    }
}
