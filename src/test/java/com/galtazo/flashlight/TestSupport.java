/*
 * Helpers the tests share, all working through the Robolectric application. Started intents are
 * popped one at a time in start order from the application's shadow, so drainStarted must be
 * called before any action whose intents a test wants to check. Time moves only when idle advances
 * the main looper, which lets tests step through flash patterns to the millisecond. Camera "0"
 * with a flash is added to the camera manager before the torch service is created, and torchOn
 * reads that same camera's torch mode.
 */
package com.galtazo.flashlight;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;
import android.widget.ImageView;

import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;
import com.galtazo.flashlight.myservice.MyNotifiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

/** What the tests share: the host's started intents, its clock, the camera and the torch. */
final class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }

    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Each loop pops until it gets null, so both queues end empty. Services are drained first,
     * then activities.
     */
    static void drainStarted() {
        while (nextService() != null) ;
        while (nextActivity() != null) ;
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static int imageOf(View view) {
        // Returns the resource id the ImageView's drawable was created from, so tests can compare
        // it with R.mipmap ids. A view that is not an ImageView throws ClassCastException.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static void idle(long ms) {
        // Runs the tasks that fall due within ms of main-looper time; idle(0) runs only work that
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The torch service as the host creates it, on a device whose camera "0" has a flash. */
    static ServiceController<GaltazoPhoneCallService> torchService() {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app().getSystemService(CameraManager.class)).addCamera("0", flash);
        return Robolectric.buildService(GaltazoPhoneCallService.class).create();
    }

    /** Runs a started intent through the service, which is the host's part. */
    static void run(ServiceController<?> service, Intent intent) {
        // Every call feeds the intent to the one service instance the controller created, always
        // with start id 1. The idle(0) afterwards lets the work the service posted run before the
        // caller checks the torch.
        service.withIntent(intent).startCommand(0, 1);
        idle(0);
    }

    static Intent light(int on) {
        return new Intent().putExtra("lightIsOn", on);
    }

    static boolean torchOn() {
        return shadowOf(app().getSystemService(CameraManager.class)).getTorchMode("0");
    }

    static void assertStaysOff(long ms) {
        // Samples every 100 ms: for example, 1500 gives 15 checks across 1500 ms of looper time,
        // and any check that finds the torch on fails.
        for (long t = 0; t < ms; t += 100) {
            assertFalse(torchOn());
            idle(100);
        }
    }

    static void listenerAccess(boolean granted) {
        // Grants access by storing the service's flattened component name under
        // enabled_notification_listeners, and revokes it by storing an empty string.
        Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(app(), MyNotifiService.class).flattenToString() : "");
    }

    /** Installs a package with a launcher activity. */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // Gives the package one activity, pkg.Main, with a MAIN/LAUNCHER filter, so that launcher
        // queries find the package and launch intents resolve to it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
