/*
 * Forwards the "lightIsOn" extra (default 0) and the "sos_state" extra (default -1, meaning
 * absent) from any received broadcast to GaltazoPhoneCallService through startService.
 */
package com.galtazo.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtazo.flashlight.myservice.GaltazoPhoneCallService;

public class MyBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int lightIsOn = intent.getIntExtra("lightIsOn", 0);
		int sosState = intent.getIntExtra("sos_state",-1);
		Intent i = new Intent(context, GaltazoPhoneCallService.class);
		i.putExtra("lightIsOn", lightIsOn);
		i.putExtra("sos_state", sosState);
	    context.startService(i);
	}
	
}
