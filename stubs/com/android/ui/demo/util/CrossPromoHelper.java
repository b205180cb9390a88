// Replacement for the ad SDK's cross-promotion helper: checks, launches and opens the store page
// of a promoted package through the PackageManager and plain intents.
package com.android.ui.demo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class CrossPromoHelper {

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the given action, else the package's launch intent, else its store page.
     */
    public static void launch(Context context, String extraData, String pkg, String action) {
        PackageManager pm = context.getPackageManager();
        Intent intent = TextUtils.isEmpty(action) ? null : new Intent(action);
        if (intent == null || intent.resolveActivity(pm) == null) {
            intent = pm.getLaunchIntentForPackage(pkg);
        }
        if (intent == null) {
            openMarket(context, pkg, extraData);
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openMarket(Context context, String pkg, String extraData) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
