/*
 * Settings screen made of on/off rows, a native ad, cross-promotion entries and an update check.
 * Each toggle reads its saved value in onCreate and shows image l for on or k for off. On click it
 * flips the field, swaps the image and saves the new value. Four toggles use the
 * "call_sos_setting" preferences (all default true), and the two charge-saver toggles use the
 * Settings store. The reminder row opens the permission screen or the reminder list depending on
 * notification-listener access. The upgrade row shows a full-screen dialog only when MyApp has
 * stored isAppUpdate as true.
 */
package com.galtazo.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.android.ui.demo.bean.CrossPromoItem;
import com.android.ui.demo.util.CrossPromoHelper;
import com.android.ui.demo.util.CrossPromoLoader;
import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.util.AppUtils;
import com.galtazo.flashlight.util.ImageLoader;
import com.security.module.Util.Settings;

import java.util.ArrayList;

public class SettingActivityGaltazo extends BaseActivity implements View.OnClickListener {

	/**
	 * Clickable rows and containers. All are looked up in bindViews, plus lightToggleLayout, which
	 * is declared further down.
	 */
	private LinearLayout reminderLayout, callFlashLayout, powerControlLayout,
			notifToggleLayout, upgradeLayout, adContainer, crossContainer,
			chargeSaverLayout, chargeSaver2Layout;
	private SharedPreferences prefs;

	private boolean lightIsOn, powerControlOn, notifOpen;
	private ImageView lightIcon, powerIcon, notifIcon, callIcon;
	private AlertDialog updateDialog;
	private boolean callFlashOn;
	private LinearLayout backLayout;
	private  ImageView chargeSaverIcon,chargeSaver2Icon;
	/**
	 * Boxed because Settings.get returns Object; they are unboxed whenever used in an if.
	 */
	private  Boolean chargeSaverOn,chargeSaver2On;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a3);
		// Must run before setClickListeners, which calls methods on every row bound here.
		bindViews();
		setClickListeners();
		// The notification-reminder row is hidden below API 19.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			reminderLayout.setVisibility(View.GONE);
		}
		addNativeAd();
		// The same preference file MyApp writes "isAppUpdate" into at startup.
		prefs = getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
		lightIsOn = prefs.getBoolean("lightIsOn", true);
		powerControlOn = prefs.getBoolean("isPowerControl", true);
		notifOpen = prefs.getBoolean("isNotifiOpen", true);
		if (powerControlOn) {
			powerIcon.setImageResource(R.mipmap.l);
		} else {
			powerIcon.setImageResource(R.mipmap.k);
		}
		if (notifOpen) {
			notifIcon.setImageResource(R.mipmap.l);
		} else {
			notifIcon.setImageResource(R.mipmap.k);
		}
		if (lightIsOn) {
			lightIcon.setImageResource(R.mipmap.l);
		} else {
			lightIcon.setImageResource(R.mipmap.k);
		}
		callFlashOn = prefs.getBoolean("isCallSwitch", true);
		if (callFlashOn) {
			callIcon.setImageResource(R.mipmap.l);
		} else {
			callIcon.setImageResource(R.mipmap.k);
		}



		//充电保护
		chargeSaverOn=(Boolean) Settings.get(this, "_ChargeSaver_", true);
		if (chargeSaverOn) {
			chargeSaverIcon.setImageResource(R.mipmap.l);
		} else {
			chargeSaverIcon.setImageResource(R.mipmap.k);
		}
		chargeSaver2On=(Boolean) Settings.get(this, "_ChargeSaver2_", true);
		if (chargeSaver2On) {
			chargeSaver2Icon.setImageResource(R.mipmap.l);
		} else {
			chargeSaver2Icon.setImageResource(R.mipmap.k);
		}
		// isInSdk false means every entry here is opened through CrossPromoHelper.launch when
		// clicked.
		loadCrossPromotions("cross_setting",false);
	}

	/**
	 * Loads the promotion list for the given key from the SDK extra data; a null list adds
	 * nothing. Each entry gets an inflated row with its title, an icon loaded with placeholder u,
	 * a click handler and a logged "展示_" (shown) event carrying its package name.
	 */
	private void loadCrossPromotions(final String key, final boolean isInSdk) {
		final ArrayList<CrossPromoItem> appList = CrossPromoLoader.load(this, AndroidSdk.getExtraData(),
				key);
		if (appList != null) {
			for (int i = 0; i < appList.size(); i++) {
				final CrossPromoItem rendererInfo = appList.get(i);
				View crossView = LayoutInflater.from(this).inflate(
						R.layout.a6, null);
				ImageView appIcon = (ImageView) crossView
						.findViewById(R.id.el);
				TextView appName = (TextView) crossView
						.findViewById(R.id.em);
				appName.setText(rendererInfo.getTitle());
				ImageLoader.load(this,
						rendererInfo.getIconUrl(),
						R.mipmap.u, appIcon);
				crossView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When isInSdk is true: an installed app is started by its action, and any
						// exception falls back to launch. Otherwise, two specific action names
						// only log a click, and every other action opens the market listing.
						if (isInSdk) {
							if (CrossPromoHelper.isInstalled(SettingActivityGaltazo.this, rendererInfo.getPackageName())) {
								try {
									Intent intent = new Intent(
											rendererInfo.getAction());
									startActivity(intent);
								} catch (Exception e) {
									CrossPromoHelper.launch(
											SettingActivityGaltazo.this,
											AndroidSdk.getExtraData(),
											rendererInfo.getPackageName(), null);
								}
							} else {
								if (TextUtils.equals(rendererInfo.action, "com.bruder.junk.BruderPhoneRamAvtivity")) {
									AppUtils.logEvent(
											"交叉推广-分广告位", "广告位_设置", "点击_" +rendererInfo.getPackageName(), 1);
								} else if (TextUtils.equals(rendererInfo.action, "com.bruder.junk.BruderGarbageActivity")) {
									AppUtils.logEvent(
											"交叉推广-分广告位", "广告位_设置", "点击_" +rendererInfo.getPackageName(), 1);
								} else {
									CrossPromoHelper.openMarket(SettingActivityGaltazo.this,rendererInfo.getPackageName(), AndroidSdk.getExtraData());
								}
							}
						} else {
							CrossPromoHelper.launch(SettingActivityGaltazo.this,
									AndroidSdk.getExtraData(),
									rendererInfo.getPackageName(),
									rendererInfo.getAction());
							AppUtils.logEvent("交叉推广-分广告位",
									"广告位_设置", "点击_" + rendererInfo.getPackageName(), 1);
						}
					}
				});
				// Rows are appended in list order.
				crossContainer.addView(crossView);
				AppUtils.logEvent("交叉推广-分广告位",
						"广告位_设置", "展示_" + rendererInfo.getPackageName(), 1);
			}
		}
	}

	/**
	 * Native ad for the "setting_native" placement, added only when both the container and the
	 * view exist.
	 */
	private void addNativeAd() {
		View nativeAd = AppUtils.getNativeAdView("setting_native", R.layout.bc);
		if (adContainer != null && nativeAd != null) {
			adContainer.addView(nativeAd);
		}
	}

	private void setClickListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		callFlashLayout.setOnClickListener(this);
		reminderLayout.setOnClickListener(this);
		powerControlLayout.setOnClickListener(this);
		lightToggleLayout.setOnClickListener(this);
		notifToggleLayout.setOnClickListener(this);
		upgradeLayout.setOnClickListener(this);
		chargeSaverLayout.setOnClickListener(this);
		chargeSaver2Layout.setOnClickListener(this);
	}

	private LinearLayout lightToggleLayout;

	private void bindViews() {
		backLayout = (LinearLayout) findViewById(R.id.di);
		lightIcon = (ImageView) findViewById(R.id.dm);
		adContainer = (LinearLayout) findViewById(R.id.e3);
		callFlashLayout = (LinearLayout) findViewById(R.id.dt);
		reminderLayout = (LinearLayout) findViewById(R.id.e0);
		powerControlLayout = (LinearLayout) findViewById(R.id.dn);
		lightToggleLayout = (LinearLayout) findViewById(R.id.dk);
		notifToggleLayout = (LinearLayout) findViewById(R.id.dq);
		powerIcon = (ImageView) findViewById(R.id.dp);
		notifIcon = (ImageView) findViewById(R.id.ds);
		crossContainer = (LinearLayout) findViewById(R.id.e4);
		upgradeLayout = (LinearLayout) findViewById(R.id.e2);
		callIcon = (ImageView) findViewById(R.id.dv);
		chargeSaverIcon = (ImageView) findViewById(R.id.dx);
		chargeSaver2Icon= (ImageView) findViewById(R.id.dz);
		chargeSaverLayout = (LinearLayout) findViewById(R.id.dw);
		chargeSaver2Layout = (LinearLayout) findViewById(R.id.dy);

	}

	@Override
	public void onClick(View v) {
		// Each case is one row id bound in bindViews; the back row has its own listener instead.
		switch (v.getId()) {
		case R.id.dt:
			AppUtils.logEvent("设置界面",
					"选择来电闪光开或者关", "", 1);
			if (callFlashOn) {
				callIcon.setImageResource(R.mipmap.k);
				callFlashOn = false;
			} else {
				callIcon.setImageResource(R.mipmap.l);
				callFlashOn = true;
			}
			prefs.edit().putBoolean("isCallSwitch", callFlashOn)
					.commit();
			break;

		case R.id.dk:
			AppUtils.logEvent("设置界面",
					"选择灯光启动时状态（开，关）", "", 1);
			// The image is chosen from the old value before it flips. An old true shows k, which
			// matches the new false under the same mapping used in onCreate.
			lightIcon.setImageResource(lightIsOn ?   R.mipmap.k : R.mipmap.l);
			lightIsOn = !lightIsOn;
			prefs.edit().putBoolean("lightIsOn", lightIsOn).commit();
			break;

		case R.id.dn:
			AppUtils.logEvent("设置界面",
					"选择电量控制", "", 1);
			powerIcon.setImageResource(powerControlOn ? R.mipmap.k : R.mipmap.l);
			powerControlOn = !powerControlOn;
			prefs.edit().putBoolean("isPowerControl", powerControlOn).commit();
			break;

		case R.id.dq:
			AppUtils.logEvent("设置界面",
					"选择通知开或者关", "", 1);
			notifOpen = !notifOpen;
			notifIcon.setImageResource(notifOpen ? R.mipmap.l : R.mipmap.k);
			// commit is synchronous, so anything that handles the "com.close.notifi" broadcast and
			// reads the preference sees the new value.
			prefs.edit().putBoolean("isNotifiOpen", notifOpen).commit();
			sendBroadcast(new Intent("com.close.notifi"));
			break;
		case R.id.e0:
			AppUtils.logEvent("设置界面",
					"进入通知提醒界面", "", 1);
			// Without listener access the user goes to the permission screen first, which opens
			// the list itself once access is granted.
			if (!AppUtils.isNotificationListenerEnabled(SettingActivityGaltazo.this)) {
				Intent intent = new Intent(SettingActivityGaltazo.this, NotifingAnimationActivityBruderApps.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(SettingActivityGaltazo.this, GaltazoNotiReminderActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.e2:
			AppUtils.logEvent("设置界面",
					"选择升级", "", 1);
			// Defaults to false, so before MyApp has ever stored a result this shows the "already
			// latest version" toast.
			if (prefs.getBoolean("isAppUpdate", false)) {
				showUpdateDialog();
			} else {
				Toast.makeText(SettingActivityGaltazo.this, "已经是最新版本",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// The charge-saver toggles save to the Settings store and, unlike the other rows, log no
		// event.
		case R.id.dw:
			if(chargeSaverOn){
				chargeSaverOn=false;
				chargeSaverIcon.setImageResource(R.mipmap.k);
				Settings.put(this, "_ChargeSaver_", false);
			}else{
				chargeSaverOn=true;
				chargeSaverIcon.setImageResource(R.mipmap.l);
				Settings.put(this, "_ChargeSaver_", true);
			}
			break;
		case R.id.dy:
			if(chargeSaver2On){
				chargeSaver2On=false;
				chargeSaver2Icon.setImageResource(R.mipmap.k);
				Settings.put(this, "_ChargeSaver2_", false);
			}else{
				chargeSaver2On=true;
				chargeSaver2Icon.setImageResource(R.mipmap.l);
				Settings.put(this, "_ChargeSaver2_", true);
			}
			break;
		}

	}


	/**
	 * Builds a full-screen dialog from layout bu. The update button, the cancel button and a tap
	 * on the backdrop all just dismiss it; only update logs an event. getRealMetrics needs API 17,
	 * hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showUpdateDialog() {
		View view = View.inflate(this, R.layout.bu,
				null);
		TextView update = (TextView) view.findViewById(R.id.gp);
		TextView cancel = (TextView) view.findViewById(R.id.go);
		LinearLayout dialogParentLayout = (LinearLayout) view
				.findViewById(R.id.gm);
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.logEvent("主界面", "选择更新", "", 1);
				updateDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		dialogParentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		// show() runs before the window is changed, so setContentView at the end replaces the
		// layout the AlertDialog installs when first shown.
		updateDialog = new AlertDialog.Builder(this, R.style.i9).create();
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Real metrics include the system bars, so the dialog covers the whole physical screen.
		getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
		WindowManager.LayoutParams params = updateDialog.getWindow()
				.getAttributes();
		params.width = outMetrics.widthPixels;
		params.height = outMetrics.heightPixels;
		// Sticky immersive mode exists from API 19; older versions fall back to low-profile mode
		// with the same other flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			updateDialog.getWindow().getDecorView()
					.setSystemUiVisibility(visibility);
		} else {
			int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
			updateDialog.getWindow().getDecorView()
					.setSystemUiVisibility(visibility);
		}
		updateDialog.getWindow().setAttributes(params);
		updateDialog.getWindow().setContentView(view);
	}
}
