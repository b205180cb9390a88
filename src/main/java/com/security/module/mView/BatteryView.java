/*
 * Drives a full-screen charging panel. After inflation it binds its child views, shows the clock
 * and battery state, and turns a long rightward drag or a fling into an unlock callback. A
 * minute-tick receiver refreshes the clock; it is registered on attach and on focus gain and
 * dropped on detach and focus loss, with timeReceiverRegistered recording which. Callers supply
 * battery text through updateBattery, and an icon rotates while the view is attached. On detach a
 * flag in the SDK's extra data can open ADActivity.
 */
package com.security.module.mView;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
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

public class BatteryView extends FrameLayout{
	private TextView nowTimeView;
	private TextView nowDateView;
	private TextView nowWeekView;
	private TextView batteryLeftView;
	private TextView batteryLeft2View;
	private ImageView iconView;

	private LinearLayout adLayout;
	private ImageView rotateIconView;
	private AWaterView waterView;
	private TextView levelView;
	private LinearLayout moreButton;
	private CheckBox switchCheck;
	private LinearLayout switchLayout;
	private TextView titleView;
	private BatteryView chargeSaverView;
	private  UnlockListener unlockListener;

	private ObjectAnimator rotateAnimator;
	private GestureDetector gestureDetector;
	/**
	 * Horizontal length of the current drag from its down point, in pixels, where positive means
	 * rightward; zeroed on every ACTION_DOWN and rewritten by onScroll.
	 */
	private float touchDeltaX;
	/**
	 * Drag length needed to unlock on release: the display width divided by 1.3, truncated, so a
	 * 1080-pixel-wide display gives (int)830.77 = 830.
	 */
	private int maxSwipeDistance;
	/**
	 * Guards the one-time setup in onFinishInflate; detach clears it and the next attach sets it
	 * again.
	 */
	private boolean initialized = false;
	/**
	 * Records whether timeTickReceiver is registered, so attach and detach skip a second register
	 * or unregister.
	 */
	private boolean timeReceiverRegistered = false;
	private Context context;

	public BatteryView(Context context){
		super(context,null);
		this.context = context;
	}

	public BatteryView(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		this.context = context; 
	}

	public BatteryView(Context context, AttributeSet attributeSet, int defStyleAttr){
		super(context, attributeSet, defStyleAttr);
		this.context = context;
	}

	public void setUnlockListener(UnlockListener listener){
		this.unlockListener = listener;
	}//关闭之后的事件监听

	/**
	 * ACTION_TIME_TICK arrives each minute and reaches only receivers registered at run time, so
	 * this receiver acts only between registerTimeReceiver and unregisterTimeReceiver.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
		}
	};
	private IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

	/**
	 * Writes the 24-hour time, day/month and full weekday name from the current clock; does
	 * nothing until bindViews has found all three views, and an exception silently ends the
	 * remaining writes.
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

                // With no Locale argument this formatter also uses the default locale, so the
                // weekday name follows the device language.
                SimpleDateFormat format3 = new SimpleDateFormat("EEEE");
                String week = format3.format(date);
                nowWeekView.setText(week);

            } catch (Exception exception){

            }
		}
	}

	/**
	 * Shows the level as a percentage, then a charging or not-charging label and a remaining-time
	 * text built from charging_3 with the hours and minutes BatteryInfo derives from its scale;
	 * null input changes nothing, and without the remaining-time view only the percentage appears.
	 */
	public void updateBattery(BatteryInfo batteryInfo) {
		if(batteryInfo != null){
			int level = batteryInfo.getLevel();
			levelView.setText(level+"%");
			int scale = batteryInfo.getScale();
			if(batteryLeftView == null){
					return;
			}else{
				String chargeStateString = batteryInfo.isCharging() ? getResources().getString(AppResource.StringRes.charging_2) : getResources().getString(AppResource.StringRes.charging_1);
				batteryLeftView.setText(chargeStateString);
				String leftString = String.format(getResources().getString(AppResource.StringRes.charging_3),batteryInfo.getHoursLeft(scale),batteryInfo.getMinutesLeft(scale));
				batteryLeft2View.setText(leftString);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The touch listener below reads gestureDetector, which is assigned later in this block;
		// that works because touches can only arrive after this method returns.
		if (!initialized) {
			bindViews();
			initialized = true;
			updateTime();

			// Measured once at inflation; a later rotation does not recompute the limit.
			maxSwipeDistance = (int) (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 1.3f);

			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the panel hides the settings popup that moreButton opens.
					if(switchLayout != null && switchLayout.getVisibility() == View.VISIBLE){
						switchLayout.setVisibility(View.GONE);
					}

					// Each touch measures its own drag; a tap never reuses an earlier one.
					if (event.getAction() == MotionEvent.ACTION_DOWN) touchDeltaX = 0;
					gestureDetector.onTouchEvent(event);
					// On release, a drag longer than maxSwipeDistance unlocks: with a limit of
					// 830, a 900-pixel drag unlocks and a 500-pixel one only restores full
					// opacity.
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
					// Consuming every event keeps the whole gesture flowing to this listener and
					// the detector.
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
					// Fades the panel as the drag grows: alpha is 1.2 minus delta over limit, so
					// with a limit of 830 a 415-pixel drag gives 1.2 - 0.5 = 0.7 and an 830-pixel
					// drag gives 0.2.
					if(e2.getX() - e1.getX() != touchDeltaX){
						touchDeltaX = e2.getX() - e1.getX();
						if(chargeSaverView != null) chargeSaverView.setAlpha(1.0f - touchDeltaX / maxSwipeDistance + 0.2f);
					}

					return true;
				}
			});
			// Title and icon come from stored settings; an icon value of -1 or below keeps the
			// layout's own image.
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
			// The checkbox mirrors the stored switch, which counts as on when it was never saved.
			if((boolean)Settings.get(context, "_ChargeSaver_", true)) {
				if(switchCheck != null) switchCheck.setChecked(true);
			} else {
				if(switchCheck != null) switchCheck.setChecked(false);
			}
			// A click has already toggled the CheckBox; the handler then sets it from the flipped
			// stored value, so the saved setting decides what is shown.
			switchCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((boolean)Settings.get(context, "_ChargeSaver_", true))){
						if(switchCheck != null) {
							switchCheck.setChecked(false);
							Settings.put(context, "_ChargeSaver_", false);
						}
					}else{
						if(switchCheck != null) {
							switchCheck.setChecked(true);
							Settings.put(context, "_ChargeSaver_", true);
						}
					}
				}
			});
		}
	}

	/**
	 * Looks children up by id; an id absent from the layout leaves its field null, which several
	 * callers check for.
	 */
	private void bindViews() {
		levelView = (TextView) findViewById(AppResource.IdRes.battery_level);
		rotateIconView = (ImageView) findViewById(AppResource.IdRes.battery_zhuan);
		waterView = (AWaterView) findViewById(AppResource.IdRes.battery_water);
		chargeSaverView = (BatteryView) findViewById(AppResource.IdRes.battery_charge_save);
		switchLayout = (LinearLayout) findViewById(AppResource.IdRes.battery_switch);
		switchCheck = (CheckBox) findViewById(AppResource.IdRes.battery_switch_check);
		adLayout = (LinearLayout) findViewById(AppResource.IdRes.battery_ad_layout);
		iconView = (ImageView) findViewById(AppResource.IdRes.battery_icon);
		titleView = (TextView) findViewById(AppResource.IdRes.battery_title);
		moreButton = (LinearLayout) findViewById(AppResource.IdRes.battery_more);
		nowTimeView = (TextView) findViewById(AppResource.IdRes.battery_now_time);
		nowDateView = (TextView) findViewById(AppResource.IdRes.battery_now_date);
		nowWeekView = (TextView) findViewById(AppResource.IdRes.battery_now_week);
		batteryLeftView = (TextView) findViewById(AppResource.IdRes.battery_now_battery_left);
        batteryLeft2View = (TextView) findViewById(AppResource.IdRes.battery_now_battery_left_2);
	}

	/**
	 * Receives the unlock from a long enough drag or a fling; the host decides what unlocking
	 * does.
	 */
	public interface UnlockListener {
		void onUnlock();
	}

	/**
	 * Does nothing before the first attach or when the animation is already stopped.
	 */
	public void stopRotation() {
		if (rotateAnimator != null && rotateAnimator.isRunning()) {
			rotateAnimator.cancel();
		}
	}

	/**
	 * Restarts the animator built in onAttachedToWindow; does nothing before the first attach or
	 * while it runs.
	 */
	public void startRotation() {
		if(rotateAnimator!= null && !rotateAnimator.isRunning()){
			rotateAnimator.start();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!timeReceiverRegistered)registerTimeReceiver();


		if(rotateIconView != null){
			// A new animator is built on every attach: one counter-clockwise turn per 1500 ms,
			// linear, repeating until detach cancels it.
			rotateAnimator = ObjectAnimator.ofFloat(rotateIconView,View.ROTATION,0f,-360f);
			rotateAnimator.setDuration(1500);
			rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			rotateAnimator.setInterpolator(new LinearInterpolator());
			rotateAnimator.start();
		}


		// Marks the view set up again after a detach cleared the flag.
		if(!initialized){
			initialized = true;
			return;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends the endless animation so it does not keep running once the view leaves the window.
		if(rotateAnimator != null) rotateAnimator.cancel();
		try {
			// If the SDK's extra data holds charging = 1, leaving the panel opens ADActivity;
			// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, and malformed
			// or null data is caught so the cleanup below still runs.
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
	 * optInt yields 0 when the key is missing or not numeric, and a null object also gives 0, so
	 * only an explicit 1 opens the activity.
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
