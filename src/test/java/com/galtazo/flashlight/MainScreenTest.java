/*
 * Checks the main screen against a torch service built on a flash-capable camera. Clicks on the
 * torch and SOS views must start the service with the right extras and change the torch view's
 * image, and the two settings entries must start their activities. The second test runs a
 * notification toggle through the service directly and expects the screen's image to follow, so
 * state reaches the screen without any click. Each test runs the service with lightIsOn 0 or 1
 * before building the activity, so the activity is created against a known torch state.
 */
package com.galtazo.flashlight;

import static com.galtazo.flashlight.TestSupport.className;
import static com.galtazo.flashlight.TestSupport.drainStarted;
import static com.galtazo.flashlight.TestSupport.imageOf;
import static com.galtazo.flashlight.TestSupport.light;
import static com.galtazo.flashlight.TestSupport.nextActivity;
import static com.galtazo.flashlight.TestSupport.nextService;
import static com.galtazo.flashlight.TestSupport.run;
import static com.galtazo.flashlight.TestSupport.torchService;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void switchAndSosDriveTheServiceAndEntriesOpenTheSettings() {
        ServiceController<GaltazoPhoneCallService> service = torchService();
        run(service, light(0));
        GaltazoMainActivity main = Robolectric.buildActivity(GaltazoMainActivity.class).setup().get();
        // Discard intents started during activity setup, so that nextService and nextActivity
        // below return only what the clicks start.
        drainStarted();
        View torch = main.findViewById(R.id.main_torch);
        assertEquals(R.mipmap.k, imageOf(torch));
        torch.performClick();
        // Each click starts the service once, and nextService pops intents in start order, so the
        // first click must carry lightIsOn 1 and the second lightIsOn 0.
        assertEquals(1, nextService().getIntExtra("lightIsOn", -1));
        assertEquals(R.mipmap.l, imageOf(torch));
        torch.performClick();
        assertEquals(0, nextService().getIntExtra("lightIsOn", -1));
        main.findViewById(R.id.main_sos).performClick();
        // The SOS click must start the service with sos_state 5, and the torch view keeps
        // R.mipmap.l even though the second click just sent lightIsOn 0.
        assertEquals(5, nextService().getIntExtra("sos_state", -1));
        assertEquals(R.mipmap.l, imageOf(torch));

        main.findViewById(R.id.main_settings).performClick();
        assertEquals(SettingActivityGaltazo.class.getName(), className(nextActivity()));
        main.findViewById(R.id.main_call_flash).performClick();
        assertEquals(CallFlashSettingActivityGaltazo.class.getName(), className(nextActivity()));
    }

    @Test
    public void switchFollowsTheTorchWhenTheNotificationChangesIt() {
        ServiceController<GaltazoPhoneCallService> service = torchService();
        run(service, light(1));
        GaltazoMainActivity main = Robolectric.buildActivity(GaltazoMainActivity.class).setup().get();
        assertEquals(R.mipmap.l, imageOf(main.findViewById(R.id.main_torch)));
        // An intent with isNotifi true is what the notification toggle sends. Running it while the
        // torch is on must bring the screen's image back to R.mipmap.k, even though nothing on the
        // screen was clicked.
        run(service, new Intent().putExtra("isNotifi", true));
        assertEquals(R.mipmap.k, imageOf(main.findViewById(R.id.main_torch)));
    }
}
