// Stand-in for the ad SDK and its remote config, which no registry serves. Ads are not rebuilt:
// no full or native ad is loaded or shown. The extra data (the remote config JSON) is read from
// the system property "androidsdk.extradata", and is "{}" when that is unset.
package com.android.client;

import android.content.Context;
import android.view.View;

public class AndroidSdk {
    public static final String EXTRA_DATA_PROPERTY = "androidsdk.extradata";

    public static void onCreate(Context context) {
    }

    public static void loadFullAd(String tag, Object listener) {
    }

    public static void showFullAd(String tag) {
    }

    public static String getExtraData() {
        return System.getProperty(EXTRA_DATA_PROPERTY, "{}");
    }

    /**
     * The native ad for a slot, rendered into the given layout; the stand-in fills none.
     */
    public static View getNativeAdView(String tag, int layout) {
        return null;
    }
}
