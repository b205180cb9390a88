/*
 * Besides the splash flow, it may show the loading_full full-screen ad on the way out, depending
 * on a flag in AndroidSdk extra data. The skipped flag keeps the delayed path from leaving a
 * second time after a tap or back press.
 */
package com.galtazo.flashlight;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.client.AndroidSdk;
import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen: it passes the stored lightIsOn state to GaltazoPhoneCallService, then opens
 * the main screen after 4 seconds or on a tap of ct.
 */
public class LoadingActivity extends BaseActivity {
    /**
     * Set by a tap or back press; the 4-second runnable still fires afterwards but then does
     * nothing.
     */
    boolean skipped;
    private int fullAdEnabled;
    private SharedPreferences prefs;
    private boolean lightOn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0);

        // Loaded here so the ad can be shown when the screen is left.
        AndroidSdk.loadFullAd("loading_full", null);
        prefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        lightOn = prefs.getBoolean("lightIsOn", true);
        Intent intent = new Intent(LoadingActivity.this, GaltazoPhoneCallService.class);
        // The service receives an int, 1 for on and 0 for off; with no stored value lightOn
        // defaults to true, so 1 is sent.
        intent.putExtra("lightIsOn", !lightOn ? 0 : 1);
        startService(intent);

        String msg = AndroidSdk.getExtraData();
        try {
            // If the extra data is not valid JSON or lacks the key, this stays 0 and no ad is
            // shown.
            fullAdEnabled = new JSONObject(msg).getInt("show_loading_full");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!skipped) {
                    if (fullAdEnabled == 1)
                        AndroidSdk.showFullAd("loading_full");
                    startActivity(new Intent(LoadingActivity.this, GaltazoMainActivity.class));
                    overridePendingTransition(R.anim.t,R.anim.u);
                    finish();
                }
            }
        }, 4000);


        findViewById(R.id.ct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipped = true;
                if (fullAdEnabled == 1)
                    AndroidSdk.showFullAd("loading_full");
                startActivity(new Intent(LoadingActivity.this, GaltazoMainActivity.class));
                overridePendingTransition(R.anim.t,R.anim.u);
                finish();
            }
        });


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back sends 0 to the service whatever the stored state is.
        skipped = true;
        Intent intent = new Intent(LoadingActivity.this, GaltazoPhoneCallService.class);
        intent.putExtra("lightIsOn", 0);
        startService(intent);
    }


}
