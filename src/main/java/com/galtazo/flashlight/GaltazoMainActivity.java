/*
 * Keeps the torch switch image in step with the torch state held by GaltazoPhoneCallService. The
 * switch starts from the service's static lightIsOn. Each tap flips the local torchOn and sends
 * the new value to the service as the lightIsOn extra, and the SOS entry also sends sos_state 5.
 * EventMessage posts only redraw the switch and send nothing back, so the service never hears
 * about a change twice.
 */
package com.galtazo.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.event.EventMessage;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: the torch switch and SOS go through GaltazoPhoneCallService, and two entries open
 * the settings and the call-flash settings.
 */
public class GaltazoMainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView torchSwitch;
    /**
     * The state the switch shows; only showTorch writes it, so the image and the flag never
     * disagree.
     */
    private boolean torchOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        torchSwitch = (ImageView) findViewById(R.id.main_torch);
        torchSwitch.setOnClickListener(this);
        findViewById(R.id.main_sos).setOnClickListener(this);
        findViewById(R.id.main_settings).setOnClickListener(this);
        findViewById(R.id.main_call_flash).setOnClickListener(this);
        showTorch(GaltazoPhoneCallService.lightIsOn);
    }

    private void showTorch(boolean on) {
        torchOn = on;
        torchSwitch.setImageResource(on ? R.mipmap.l : R.mipmap.k);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_torch:
                // The flag flips before the intent is built, so the extra carries the new state: a
                // tap while off sends 1.
                showTorch(!torchOn);
                startService(new Intent(this, GaltazoPhoneCallService.class)
                        .putExtra("lightIsOn", torchOn ? 1 : 0));
                break;
            case R.id.main_sos:
                // The switch shows on while SOS runs, so turning it off stops the pattern.
                showTorch(true);
                startService(new Intent(this, GaltazoPhoneCallService.class)
                        .putExtra("lightIsOn", 1).putExtra("sos_state", 5));
                break;
            case R.id.main_settings:
                startActivity(new Intent(this, SettingActivityGaltazo.class));
                break;
            case R.id.main_call_flash:
                startActivity(new Intent(this, CallFlashSettingActivityGaltazo.class));
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        // Any value other than 1 shows the switch off.
        showTorch(message.getMessage() == 1);
    }
}
