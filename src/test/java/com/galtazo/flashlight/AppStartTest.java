/*
 * Robolectric checks of app start-up and the splash screen. They cover which services MyApp starts
 * and in what order, the keep-alive alarm, the charge-saver label it stores, and the update flag
 * it derives from extra data. They also cover the splash's timing and light hand-off, the activity
 * list, and AnimationController over two animator libraries.
 */
package com.galtazo.flashlight;

import static com.galtazo.flashlight.TestSupport.app;
import static com.galtazo.flashlight.TestSupport.className;
import static com.galtazo.flashlight.TestSupport.drainStarted;
import static com.galtazo.flashlight.TestSupport.idle;
import static com.galtazo.flashlight.TestSupport.nextActivity;
import static com.galtazo.flashlight.TestSupport.nextService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.view.View;

import com.android.client.AndroidSdk;
import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;
import com.mingle.widget.animation.AnimationController;
import com.noussecurityk.kpa.PersistService;
import com.security.module.Util.Settings;
import com.security.module.service.BatteryService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void clearExtraData() {
        // Extra data is read from a JVM-wide system property that outlives each test, so it is
        // cleared to keep the tests independent.
        System.clearProperty(AndroidSdk.EXTRA_DATA_PROPERTY);
    }

    @Test
    public void appStartsItsServicesKeepAliveAndChargeSaverLabel() {
        assertEquals(MyApp.class, app().getClass());
        assertSame(app(), MyApp.getInstance());
        // The services must start in exactly this order: the torch service, PersistService, then
        // BatteryService.
        assertEquals(GaltazoPhoneCallService.class.getName(), className(nextService()));
        assertEquals(PersistService.class.getName(), className(nextService()));
        assertEquals(BatteryService.class.getName(), className(nextService()));
        // An alarm must be scheduled whose pending intent targets PersistService.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(PersistService.class.getName(),
                className(shadowOf(alarm.operation).getSavedIntent()));
        // Start-up must store the charge-saver title and icon keys in the module settings.
        assertEquals("Flashlight", Settings.get(app(), "_charge_saver_title_", ""));
        assertEquals(R.mipmap.t, Settings.get(app(), "_charge_saver_icon_", 0));
    }

    @Test
    public void extraDataVersionAgainstVersionCodeSetsUpdateFlag() {
        SharedPreferences prefs = app().getSharedPreferences("call_sos_setting", 0);
        // Version 2 must set the flag.
        System.setProperty(AndroidSdk.EXTRA_DATA_PROPERTY, "{\"version\":2}");
        app().onCreate();
        assertTrue(prefs.getBoolean("isAppUpdate", false));
        // With no version, the flag keeps its earlier true value.
        System.setProperty(AndroidSdk.EXTRA_DATA_PROPERTY, "{}");
        app().onCreate();
        assertTrue(prefs.getBoolean("isAppUpdate", false));
        // Version 1 must clear it; reading with a default of true proves false was written rather
        // than the key being absent.
        System.setProperty(AndroidSdk.EXTRA_DATA_PROPERTY, "{\"version\":1}");
        app().onCreate();
        assertFalse(prefs.getBoolean("isAppUpdate", true));
    }

    @Test
    public void splashHandsOnStoredLightAndOpensMainOnceOnTap() {
        // With the stored light off, the splash must tell the service 0.
        app().getSharedPreferences("call_sos_setting", 0).edit().putBoolean("lightIsOn", false).commit();
        // Earlier started intents are cleared first so that the next one checked comes from the
        // splash.
        drainStarted();
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(0, nextService().getIntExtra("lightIsOn", -1));
        splash.findViewById(R.id.ct).performClick();
        assertEquals(GaltazoMainActivity.class.getName(), className(nextActivity()));
        // After the tap, the four-second timer must not open a second main screen.
        idle(4000);
        assertNull(nextActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainAfterFourSecondsAndBackTurnsLightOff() {
        drainStarted();
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // With no stored value, the splash sends 1.
        assertEquals(1, nextService().getIntExtra("lightIsOn", -1));
        // Nothing opens at 3900 ms; the next 100 ms reach the 4000 ms mark and open the main
        // screen.
        idle(3900);
        assertNull(nextActivity());
        idle(100);
        assertEquals(GaltazoMainActivity.class.getName(), className(nextActivity()));

        LoadingActivity leaving = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Discards this splash's own start intent so that the next one read is the one sent by
        // back.
        nextService();
        leaving.onBackPressed();
        assertEquals(0, nextService().getIntExtra("lightIsOn", -1));
        // Leaving by back also cancels the timer, so nothing opens after four seconds.
        idle(4000);
        assertNull(nextActivity());
    }

    @Test
    public void activityListHoldsEachScreenOnceAndFinishAllFinishesTheOthers() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        GaltazoMainActivity main = Robolectric.buildActivity(GaltazoMainActivity.class).setup().get();
        // Adding an activity that is already listed must not list it twice.
        MyApp.getInstance().addActivity(main);
        assertEquals(1, Collections.frequency(MyApp.activities, main));
        // finishAll finishes every listed activity except the one passed in.
        MyApp.getInstance().finishAll(main);
        assertTrue(splash.get().isFinishing());
        assertFalse(main.isFinishing());
        // Destroying an activity removes it from the list.
        splash.destroy();
        assertFalse(MyApp.activities.contains(splash.get()));
    }

    @Test
    public void animationControllerDrivesFrameworkAndNineOldAndroidsAnimators() {
        // A framework ObjectAnimator and a NineOldAndroids ValueAnimator must both take the
        // duration and start through the same controller.
        ObjectAnimator framework = ObjectAnimator.ofFloat(new View(app()), View.ALPHA, 0f, 1f);
        AnimationController controller = new AnimationController(framework);
        controller.setDuration(1234);
        controller.start();
        assertEquals(1234, framework.getDuration());
        assertTrue(framework.isStarted());

        com.nineoldandroids.animation.ValueAnimator compat =
                com.nineoldandroids.animation.ValueAnimator.ofFloat(0f, 1f);
        controller = new AnimationController(compat);
        controller.setDuration(4321);
        controller.start();
        assertEquals(4321, compat.getDuration());
        assertTrue(compat.isStarted());
    }
}
