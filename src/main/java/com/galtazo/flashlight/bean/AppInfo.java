/*
 * Plain holder filled by InstalledAppScanner and RecentAppsLoader and read by AppListAdapter; its
 * fields start null and type starts at 0.
 */
package com.galtazo.flashlight.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the reminder list: an installed app (type 1) or a group header (type 0).
 */
public class AppInfo {
    private String packageName;
    private String label;
    private Drawable icon;
    /**
     * 0 marks a header row, whose label picks the header text; AppListAdapter treats any other
     * value as an app row.
     */
    private int type;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
