/*
 * Drives BatteryService's overlay through real broadcasts and touch events. The checks cover which
 * view a screen-off shows, the texts and time-to-full, the swipe-to-unlock distances, the
 * charge-saver switch and the light button reaching the torch service. They also cover the clock
 * receiver of views built in code and the ad screen on close. Each test starts a fresh service
 * with overlay permission granted.
 */
package com.galtazo.flashlight;

import static com.galtazo.flashlight.TestSupport.app;
import static com.galtazo.flashlight.TestSupport.className;
import static com.galtazo.flashlight.TestSupport.drainStarted;
import static com.galtazo.flashlight.TestSupport.idle;
import static com.galtazo.flashlight.TestSupport.light;
import static com.galtazo.flashlight.TestSupport.nextActivity;
import static com.galtazo.flashlight.TestSupport.nextService;
import static com.galtazo.flashlight.TestSupport.run;
import static com.galtazo.flashlight.TestSupport.torchOn;
import static com.galtazo.flashlight.TestSupport.torchService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;
import com.security.module.ADActivity;
import com.security.module.Util.Settings;
import com.security.module.mView.BatteryView;
import com.security.module.mView.BatteryView2;
import com.security.module.service.BatteryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Before
    public void startBatteryService() {
        // Without this, showLockScreen returns before adding any view on Android 6 and later.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(BatteryService.class).create();
    }

    @After
    public void clearExtraData() {
        // The extra data property is global to the JVM, so it is cleared after each test.
        System.clearProperty(AndroidSdk.EXTRA_DATA_PROPERTY);
    }

    /**
     * The scale is fixed at 100, so the level reads directly as a percentage.
     */
    private void battery(int status, int level) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Broadcasts are delivered through the main looper, so the looper is run before the
        // results are checked.
        idle(0);
    }

    private List<View> shown() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews();
    }

    private View screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Throws when no view was added, which fails the test.
        return shown().get(0);
    }

    private String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    /** A slow drag to the right, released without a fling. */
    private void swipe(View lock, float distance) {
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10 + distance, 100, 0));
        // Holding still for 9800 ms before release brings the velocity near zero, so only distance
        // decides whether the view unlocks.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 9900, MotionEvent.ACTION_MOVE, 10 + distance, 100, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 10000, MotionEvent.ACTION_UP, 10 + distance, 100, 0));
        idle(0);
    }

    @Test
    public void chargingScreenShowsTheBatteryAndALongSwipeUnlocksIt() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 57);
        View lock = screenOff();
        assertTrue(lock instanceof BatteryView);
        assertEquals("57%", text(lock, R.id.battery_level));
        assertEquals("Charging", text(lock, R.id.battery_now_battery_left));
        // 57 on a scale of 100 gives (100 - 57) * 150 / 100 = 64 minutes, shown as 1 h 4 min.
        assertEquals("1 h 4 min to full", text(lock, R.id.battery_now_battery_left_2));
        assertEquals("Flashlight", text(lock, R.id.battery_title));
        // A 100 px drag leaves the overlay in place; a 300 px drag removes it.
        swipe(lock, 100);
        assertEquals(1, shown().size());
        swipe(lock, 300);
        assertTrue(shown().isEmpty());

        lock = screenOff();
        // Turning the saver off through the switch stores false, so the next screen-off, still
        // charging, must fall back to the other view.
        lock.findViewById(R.id.battery_switch_check).performClick();
        assertFalse((Boolean) Settings.get(app(), "_ChargeSaver_", true));
        // The current overlay must be unlocked first, since showLockScreen adds nothing while one
        // is shown.
        swipe(lock, 300);
        assertFalse(screenOff() instanceof BatteryView);
    }

    @Test
    public void lightScreenButtonReachesTheTorchThroughTheReceiver() {
        ServiceController<GaltazoPhoneCallService> torch = torchService();
        // Starts with the torch off.
        run(torch, light(0));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80);
        View lock = screenOff();
        assertTrue(lock instanceof BatteryView2);
        // Older started intents are cleared so that the next one read is the button's forwarded
        // request.
        drainStarted();
        lock.findViewById(R.id.battery_zhuan).performClick();
        idle(0);
        Intent forwarded = nextService();
        assertEquals(1, forwarded.getIntExtra("lightIsOn", -1));
        // The forwarded intent is run on the torch service by hand, because Robolectric only
        // records started services.
        run(torch, forwarded);
        assertTrue(torchOn());
        // A second press must send the opposite state.
        lock.findViewById(R.id.battery_zhuan).performClick();
        idle(0);
        run(torch, nextService());
        assertFalse(torchOn());
    }

    @Test
    public void viewsBuiltInCodeRegisterTheirClockWhenShown() {
        WindowManager windowManager = app().getSystemService(WindowManager.class);
        // Built without inflation, each view must still register a TIME_TICK receiver once it is
        // attached to the window.
        windowManager.addView(new BatteryView(app()), new WindowManager.LayoutParams());
        windowManager.addView(new BatteryView2(app(), null, 0), new WindowManager.LayoutParams());
        idle(0);
        assertEquals(2, shown().size());
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void closingOpensTheAdScreenOnlyWhenTheExtraDataSaysSo() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 80);
        System.setProperty(AndroidSdk.EXTRA_DATA_PROPERTY, "{\"charging\":1}");
        drainStarted();
        // Closing is a 300 px swipe; with charging 1 in the extra data it must open ADActivity.
        swipe(screenOff(), 300);
        assertEquals(ADActivity.class.getName(), className(nextActivity()));
        System.setProperty(AndroidSdk.EXTRA_DATA_PROPERTY, "{\"charging\":0}");
        // The previous swipe removed the overlay, so this screen-off shows a new one; with
        // charging 0, closing it opens nothing.
        swipe(screenOff(), 300);
        assertNull(nextActivity());
    }
}
