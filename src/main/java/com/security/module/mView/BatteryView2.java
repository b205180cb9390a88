/*
 * Runs a charging panel like BatteryView but with no battery text or rotating icon; a button
 * instead asks for a light to turn on or off by broadcast. Setup runs once in onFinishInflate: it
 * binds views, draws the clock, wires the swipe and fling unlock, and applies the stored title,
 * icon and switch. A minute-tick receiver keeps the clock current between attach and detach and
 * while the window has focus. Detaching may open ADActivity when the SDK's extra data sets
 * charging to 1.
 */
package com.security.module.mView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.security.module.ADActivity;
import com.security.module.Util.Settings;
import com.security.module.AppResource;
import com.security.module.battery.BatteryInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryView2 extends FrameLayout{
	private TextView nowTimeView;
	private TextView nowDateView;
	private TextView nowWeekView;
	private ImageView iconView;

	private LinearLayout adLayout;
	private ImageView lightButton;
	private TextView titleView;
	private BatteryView2 chargeSaverView;
	private  UnlockListener unlockListener;

	private GestureDetector gestureDetector;
	/**
	 * Horizontal drag from the down point in pixels, positive rightward; zeroed on each
	 * ACTION_DOWN and rewritten by onScroll.
	 */
	private float touchDeltaX;
	/**
	 * Unlock threshold: display width over 1.3, truncated, so a 720-pixel-wide display gives
	 * (int)553.85 = 553.
	 */
	private int maxSwipeDistance;
	/**
	 * Guards the one-time setup in onFinishInflate; detach clears it and the next attach sets it
	 * again.
	 */
	private boolean initialized = false;
	/**
	 * Lets attach and detach skip a second register or unregister of timeTickReceiver.
	 */
	private boolean timeReceiverRegistered = false;
	private Context context;
	private CheckBox switchCheck;
	private LinearLayout switchLayout;
	private LinearLayout moreButton;

	public BatteryView2(Context context){
		super(context,null);
		this.context = context;
	}

	public BatteryView2(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		this.context = context; 
	}

	public BatteryView2(Context context, AttributeSet attributeSet, int defStyleAttr){
		super(context, attributeSet, defStyleAttr);
		this.context = context;
	}

	public void setUnlockListener(UnlockListener listener){
		this.unlockListener = listener;
	}

	/**
	 * ACTION_TIME_TICK comes each minute and reaches only receivers registered at run time.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
		}
	};
	private IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);


	/**
	 * Writes 24-hour time, day/month and weekday name; returns early until all three views are
	 * bound, and an exception silently ends the remaining writes.
	 */
	public void updateTime() {
		if(nowTimeView == null || nowDateView == null || nowWeekView == null){
			return;
		}else{
			try {
				long time = System.currentTimeMillis();
				Date date = new Date(time);
				SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
				String nowTime = format1.format(date);
				nowTimeView.setText(nowTime);

				SimpleDateFormat format2 = new SimpleDateFormat("dd/MM", Locale.getDefault());
				String newDate = format2.format(date);
				nowDateView.setText(newDate);

				// With no Locale argument this formatter still uses the default locale.
				SimpleDateFormat format3 = new SimpleDateFormat("EEEE");
				String week = format3.format(date);
				nowWeekView.setText(week);

			} catch (Exception exception){

			}
		}
	}

	public void updateBattery(BatteryInfo batteryInfo) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// gestureDetector is assigned after the touch listener, which is fine because no touch can
		// arrive before this method returns.
		if (!initialized) {
			bindViews();
			initialized = true;
			updateTime();

			maxSwipeDistance = (int) (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 1.3f);

			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch hides the settings popup that moreButton opens.
					if(switchLayout != null && switchLayout.getVisibility() == View.VISIBLE){
						switchLayout.setVisibility(View.GONE);
					}

					// Each touch measures its own drag; a tap never reuses an earlier one.
					if (event.getAction() == MotionEvent.ACTION_DOWN) touchDeltaX = 0;
					gestureDetector.onTouchEvent(event);
					// On release, a drag beyond maxSwipeDistance unlocks; with a limit of 553, a
					// 600-pixel drag unlocks and a 300-pixel one just restores opacity.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (touchDeltaX > maxSwipeDistance) {
							if(unlockListener != null){
								chargeSaverView.setAlpha(1.0f);
								unlockListener.onUnlock();

							}
						} else {
							if(chargeSaverView != null) chargeSaverView.setAlpha(1.0f);
						}
					}
					return true;
				}
				
			});

			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if(unlockListener != null){
						chargeSaverView.setAlpha(1.0f);
						unlockListener.onUnlock();
					}


					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					// Alpha is 1.2 minus delta over limit: with a limit of 553, no drag gives 1.2
					// and a 553-pixel drag gives 0.2.
					if(e2.getX() - e1.getX() != touchDeltaX){
						touchDeltaX = e2.getX() - e1.getX();
						if(chargeSaverView != null) chargeSaverView.setAlpha(1.0f - touchDeltaX / maxSwipeDistance + 0.2f);
					}

					return true;
				}
			});
			// Title and icon come from stored settings; an icon of -1 or below keeps the layout's
			// image.
			String batteryTitle=(String)Settings.get(context,"_charge_saver_title_","FlashLight");
			titleView.setText(batteryTitle);
			int batteryIcon=(int)Settings.get(context,"_charge_saver_icon_",AppResource.DrawableRes.battery_inner_icon);
			if(batteryIcon>-1) iconView.setImageResource(batteryIcon);
			moreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(switchLayout != null) switchLayout.setVisibility(View.VISIBLE);
				}
			});
			// Uses the key _ChargeSaver2_, so this switch is stored apart from BatteryView's, and
			// it defaults to on.
			if((boolean)Settings.get(context, "_ChargeSaver2_", true)) {
				if(switchCheck != null) switchCheck.setChecked(true);
			} else {
				if(switchCheck != null) switchCheck.setChecked(false);
			}
			// The CheckBox toggles itself before this runs; the handler then sets it from the
			// flipped stored value, so the setting decides what is shown.
			switchCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((boolean)Settings.get(context, "_ChargeSaver2_", true))){
						if(switchCheck != null) {
							switchCheck.setChecked(false);
							Settings.put(context, "_ChargeSaver2_", false);
						}
					}else{
						if(switchCheck != null) {
							switchCheck.setChecked(true);
							Settings.put(context, "_ChargeSaver2_", true);
						}
					}
				}
			});
			// The light starts off: lightOn defaults to false and the off image is shown to match.
			lightButton.setImageResource(AppResource.DrawableRes.off2);
			lightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press flips lightOn and broadcasts com.light.broadcast with lightIsOn 1
					// for on or 0 for off; the view only sends the request and swaps its own
					// image.
					if (!lightOn) {
						Intent intent = new Intent();
						intent.setAction("com.light.broadcast");          //广播过滤器
						intent.putExtra("lightIsOn", 1);//传参 参数为键和值
						context.sendBroadcast(intent);//发送广播
						lightOn = true;
						lightButton.setImageResource(AppResource.DrawableRes.on2);
					} else {
						Intent intent = new Intent();
						intent.setAction("com.light.broadcast");          //广播过滤器
						intent.putExtra("lightIsOn", 0);//传参 参数为键和值
						context.sendBroadcast(intent);//发送广播
						lightOn = false;
						lightButton.setImageResource(AppResource.DrawableRes.off2);
					}
				}
			});
		}
	}

	/**
	 * The light button is bound through the battery_zhuan id; ids missing from the layout leave
	 * their fields null.
	 */
	private void bindViews() {
		chargeSaverView = (BatteryView2) findViewById(AppResource.IdRes.battery_charge_save);
		switchLayout = (LinearLayout) findViewById(AppResource.IdRes.battery_switch);
		switchCheck = (CheckBox) findViewById(AppResource.IdRes.battery_switch_check);
		adLayout = (LinearLayout) findViewById(AppResource.IdRes.battery_ad_layout);
		iconView = (ImageView) findViewById(AppResource.IdRes.battery_icon);
		titleView = (TextView) findViewById(AppResource.IdRes.battery_title);
		moreButton = (LinearLayout) findViewById(AppResource.IdRes.battery_more);
		nowTimeView = (TextView) findViewById(AppResource.IdRes.battery_now_time);
		nowDateView = (TextView) findViewById(AppResource.IdRes.battery_now_date);
		nowWeekView = (TextView) findViewById(AppResource.IdRes.battery_now_week);
		lightButton = (ImageView) findViewById(AppResource.IdRes.battery_zhuan);
	}
	/**
	 * State last requested by the light button, false until the first press.
	 */
	private boolean lightOn ;
	public interface UnlockListener {
		void onUnlock();
	}

	public void stopRotation() {
	}

	public void startRotation() {
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts minute updates unless they are already registered.
		if(!timeReceiverRegistered)registerTimeReceiver();

		// Marks the view set up again after a detach cleared the flag.
		if(!initialized){
			initialized = true;
			return;
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// If the SDK's extra data holds charging = 1, leaving the panel opens ADActivity in a
			// new task; bad or null data is caught so the cleanup below still runs.
			JSONObject obj = new JSONObject(AndroidSdk.getExtraData());
			if (getChargingFlag(obj) == 1) {
				Intent intent = new Intent(context, ADActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(timeReceiverRegistered)unregisterTimeReceiver();
		if(initialized)initialized = false;

	}

	/**
	 * Missing key, a non-numeric value or a null object all give 0, so only an explicit 1 counts.
	 */
	private int getChargingFlag(JSONObject object) throws JSONException {
		if (object != null) {
			return object.optInt("charging", 0);
		}
		return 0;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (!hasWindowFocus) {
			unregisterTimeReceiver();
		} else {
			updateTime();
			registerTimeReceiver();
		}
	}

	public void registerTimeReceiver() {
		context.registerReceiver(timeTickReceiver, timeTickFilter);
		timeReceiverRegistered = true;
	}

	public void unregisterTimeReceiver() {
		context.unregisterReceiver(timeTickReceiver);
		timeReceiverRegistered = false;
	}

}
