// Replacement for the ad SDK's cross-promotion item: one promoted app from the extra data.
package com.android.ui.demo.bean;

public class CrossPromoItem {
    public String title;
    public String iconUrl;
    public String packageName;
    public String action;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAction() {
        return action;
    }
}
