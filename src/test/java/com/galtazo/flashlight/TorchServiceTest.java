/*
 * Tests the torch service on its own: switching by lightIsOn, the SOS patterns, the ongoing
 * notification and its toggle, and flashing while the phone rings. Every test starts from a
 * created service that has already been run with lightIsOn 0, and moves time with idle so that
 * pattern timings are checked to the millisecond. Call-state changes go through the shadow
 * telephony manager, and flash settings are written to call_sos_setting before the state changes.
 * The test class subscribes itself to EventBus to capture the EventMessage the service posts when
 * the notification toggle switches the torch.
 */
package com.galtazo.flashlight;

import static com.galtazo.flashlight.TestSupport.app;
import static com.galtazo.flashlight.TestSupport.assertStaysOff;
import static com.galtazo.flashlight.TestSupport.drainStarted;
import static com.galtazo.flashlight.TestSupport.idle;
import static com.galtazo.flashlight.TestSupport.imageOf;
import static com.galtazo.flashlight.TestSupport.light;
import static com.galtazo.flashlight.TestSupport.nextService;
import static com.galtazo.flashlight.TestSupport.run;
import static com.galtazo.flashlight.TestSupport.torchOn;
import static com.galtazo.flashlight.TestSupport.torchService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.event.EventMessage;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {
    private ServiceController<GaltazoPhoneCallService> service;
    private SharedPreferences prefs;
    /**
     * The last EventMessage delivered while this class is registered; it stays null if none is
     * posted.
     */
    private EventMessage posted;

    @Before
    public void startService() {
        prefs = app().getSharedPreferences("call_sos_setting", 0);
        service = torchService();
        run(service, light(0));
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        posted = message;
    }

    private void callState(int state) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(state);
        // idle(0) lets the service react to the new call state on the main looper before the torch
        // is checked.
        idle(0);
    }

    @Test
    public void lightIsOnSwitchesTheTorch() {
        run(service, light(1));
        assertTrue(torchOn());
        run(service, light(0));
        assertFalse(torchOn());
        // The host restarts the sticky service with no intent.
        service.get().onStartCommand(null, 0, 2);
        assertFalse(torchOn());
    }

    @Test
    public void sosRunsItsPatternAndModeSixStaysSteady() {
        // Traced timing for sos_state 5: on at 0 ms, off at 300, on at 600, off by 1500, still off
        // at 2999, and on again at 3000, so the pattern repeats every 3 s.
        run(service, light(1).putExtra("sos_state", 5));
        assertTrue(torchOn());
        idle(300);
        assertFalse(torchOn());
        idle(300);
        assertTrue(torchOn());
        idle(900);
        assertFalse(torchOn());
        idle(1499);
        assertFalse(torchOn());
        idle(1);
        assertTrue(torchOn());

        run(service, light(0));
        // With sos_state 6 the torch stays on steadily for 5 s. With lightIsOn 0 and the same mode
        // it stays off.
        run(service, light(1).putExtra("sos_state", 6));
        idle(5000);
        assertTrue(torchOn());
        run(service, light(0).putExtra("sos_state", 6));
        idle(5000);
        assertFalse(torchOn());
    }

    @Test
    public void notificationShowsStateAndItsToggleFlipsTheTorch() {
        run(service, light(1));
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The service shows its notification with id 1. Applying the notification's RemoteViews
        // gives real views whose images can be inspected.
        Notification notification = shadowOf(manager).getNotification(1);
        View shown = notification.contentView.apply(app(), new FrameLayout(app()));
        assertEquals(R.mipmap.ac, imageOf(shown.findViewById(R.id.g_)));
        assertEquals(R.mipmap.aj, imageOf(shown.findViewById(R.id.ga)));

        EventBus.getDefault().register(this);
        drainStarted();
        shown.findViewById(R.id.g_).performClick();
        Intent toggle = nextService();
        // Clicking g_ starts the service with isNotifi true. Feeding that intent back in switches
        // the lit torch off, posts EventMessage 0, and changes g_ to R.mipmap.ab.
        assertTrue(toggle.getBooleanExtra("isNotifi", false));
        run(service, toggle);
        EventBus.getDefault().unregister(this);
        assertFalse(torchOn());
        assertEquals(0, posted.getMessage());
        shown = shadowOf(manager).getNotification(1).contentView.apply(app(), new FrameLayout(app()));
        assertEquals(R.mipmap.ab, imageOf(shown.findViewById(R.id.g_)));

        prefs.edit().putBoolean("isNotifiOpen", false).commit();
        // The com.close.notifi broadcast makes the service act on isNotifiOpen: false removes the
        // notification and true shows it again.
        app().sendBroadcast(new Intent("com.close.notifi"));
        idle(0);
        assertEquals(0, shadowOf(manager).size());
        prefs.edit().putBoolean("isNotifiOpen", true).commit();
        app().sendBroadcast(new Intent("com.close.notifi"));
        idle(0);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void ringingFlashesInTheStoredTypeUntilHangUp() {
        // The Fast pattern: on at once, off at 300 ms, on again at 600 ms. Going back to idle
        // stops it and keeps the torch off.
        prefs.edit().putString("type", "Fast").commit();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(torchOn());
        idle(300);
        assertFalse(torchOn());
        idle(300);
        assertTrue(torchOn());
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertStaysOff(1500);
    }

    @Test
    public void offHookStopsTheFlashing() {
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(torchOn());
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertStaysOff(1500);
    }

    @Test
    public void storedTimeStopsTheFlashing() {
        // With time "5", the torch is still on at 4800 ms, and from 6000 ms on it stays off.
        prefs.edit().putString("time", "5").commit();
        callState(TelephonyManager.CALL_STATE_RINGING);
        idle(4800);
        assertTrue(torchOn());
        idle(1200);
        assertStaysOff(1500);
    }

    @Test
    public void noFlashWithCallSwitchOffOrBatteryUnderThreshold() {
        // With isCallSwitch false, ringing never lights the torch.
        prefs.edit().putBoolean("isCallSwitch", false).commit();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertStaysOff(1500);
        callState(TelephonyManager.CALL_STATE_IDLE);

        prefs.edit().putBoolean("isCallSwitch", true).putString("power", "30").commit();
        // A level of 20 on a scale of 100 is 20%, which is below the stored power threshold of 30,
        // so ringing must not flash.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20).putExtra("scale", 100));
        idle(0);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertStaysOff(1500);
    }
}
