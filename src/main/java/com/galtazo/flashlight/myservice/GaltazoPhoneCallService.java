/*
 * Runs the camera flash as a torch in the background: it switches it on or off from start intents
 * and from notification taps, and blinks it in timed patterns when the phone rings or a
 * "com.service.ring" broadcast arrives. CallStateListener turns call state changes into app
 * broadcasts, and CallReceiver handles those along with battery updates and notification toggles.
 * All timing runs on one Handler: flashRunnable reposts itself with delays taken from the chosen
 * pattern, while ringTimeoutRunnable and timeoutRunnable count seconds and then cancel it. The
 * camera handles live in static fields; openCamera must fill them before setTorch has any effect.
 */
package com.galtazo.flashlight.myservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galtazo.brightest.flash.torch.flashlight.R;
import com.galtazo.flashlight.event.EventMessage;
import com.galtazo.flashlight.util.AppUtils;
import com.galtazo.flashlight.util.NotificationHelper;

import org.greenrobot.eventbus.EventBus;

public class GaltazoPhoneCallService extends Service {

	/**
	 * Set by the battery branch of CallReceiver; while true, an incoming call starts no flashing.
	 */
	private boolean isLowPower;
	/**
	 * Set on ringing or off-hook and cleared on idle, so a hang-up broadcast goes out only after a
	 * real call.
	 */
	private boolean inCall;
	private CallReceiver callReceiver;
	private CallStateListener callStateListener;
	/**
	 * Taken from the int extra "lightIsOn": 1 means on, 0 means off, and -1 (no extra) means leave
	 * the torch as it is.
	 */
	private int lightState;// 手电筒开关状态标志
	private Intent lightIntent;
	/**
	 * Static and rewritten by every setTorch call, so it follows the last requested state rather
	 * than the hardware.
	 */
	public static boolean lightIsOn;
	/**
	 * Parity selects the torch state: even means on, odd means off. startFlashing resets it to -1,
	 * so the first tick is step 0 and the torch comes on.
	 */
	private int flashStep;
	private String sosType;
	private int batteryThreshold;
	private Context appContext;
	private boolean receiverRegistered = false;// 标志中断监听是否注册
	private SharedPreferences callSosPrefs, statePrefs;
	public static Camera camera;
	private String sosTime;
	public static String cameraId;
	public static CameraManager cameraManager;
	public static Camera.Parameters cameraParams;
	private int[] slowPattern = new int[] { 1000, 1000, 1000, 1000 };// 手电筒闪烁方式：慢闪
	private int[] normalPattern = new int[] { 600, 600, 600, 600 };// 来电闪烁
	private int[] fastPattern = new int[] { 300, 300, 300, 300 };
	/**
	 * Each delay is indexed by flashStep after the toggle, so even entries are on-times and odd
	 * entries are off-times. For SOS, steps 0 to 5 give on 300, off 300, on 300, off 300, on 300,
	 * off 1500 ms, and steps 6 to 11 repeat this with 700 in place of 300.
	 */
	private int[] sosPattern = new int[] { 300, 300, 300, 300, 300, 1500, 700,
			700, 700, 700, 700, 1500 };
	private Handler handler;
	public Notification notification;
	/**
	 * Mode 5 uses sosPattern. Mode 6 makes startFlashing post nothing. Any other value toggles the
	 * torch once, and the chain then stops because nothing is reposted.
	 */
	private int sosMode;// 0-慢速；1-中速；2-快速；
	/**
	 * 判断当前通知开关是否开启
	 */
	public boolean notifEnabled;
	/**
	 * 自定义通知的视图
	 */
	public RemoteViews notifView;
	/**
	 * 标志通知的管理类
	 */
	public NotificationManager notifManager;

	// 快闪、慢闪的实现逻辑
	private Runnable flashRunnable = new Runnable() {// 手电筒闪烁次序的模拟

		@Override
		public void run() {
			try {
				flashStep++;
				if ((flashStep % 2) == 0) {
					setTorch(true);
					lightIntent.putExtra("isOn", true);
					sendBroadcast(lightIntent);

				} else {
					setTorch(false);
					lightIntent.putExtra("isOn", false);
					sendBroadcast(lightIntent);
				}
				// When no branch matches, the runnable is not reposted and the blinking ends.
				if (sosMode == 0) {// 慢闪
					handler.postDelayed(this, slowPattern[flashStep % 4]);
				} else if (sosMode == 1) {// 中闪
					handler.postDelayed(this, normalPattern[flashStep % 4]);
				} else if (sosMode == 5) {// sos
					Log.e("chfq", "==sos_mima_i==" + (flashStep % 12));
					handler.postDelayed(this, sosPattern[flashStep % 12]);
				} else if (sosMode == 2) {// 快闪
					handler.postDelayed(this, fastPattern[flashStep % 4]);
				}
			} catch (Exception e) {

			}

		}

	};
	private int ringCount = 0;
	private Runnable ringTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself before the check, so once it stops it must remove its
			// own pending copy. It first runs 1 s after posting and stops the flashing on the
			// second run, about 2 s in.
			ringCount++;
			handler.postDelayed(ringTimeoutRunnable, 1000);
			if (ringCount > 1) {
				handler.removeCallbacks(flashRunnable);
				setTorch(false);

				ringCount = 0;
				handler.removeCallbacks(ringTimeoutRunnable);
			}
		}
	};

	private int timerCount = 0;
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			timerCount++;
			handler.postDelayed(timeoutRunnable, 1000);

			// The limit is parsed again on each tick. With time "10" the flashing stops when
			// timerCount reaches 11, about 11 s after posting. A non-numeric string makes parseInt
			// throw.
			int limits = Integer.parseInt(sosTime);
			Log.d("hhm", "=========" + timerCount);
			if (timerCount > limits) {
				handler.removeCallbacks(flashRunnable);
				setTorch(false);

				timerCount = 0;
				handler.removeCallbacks(timeoutRunnable);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the main thread, so all the runnables and their torch calls run on that
		// thread.
		handler = new Handler();
		callStateListener = new CallStateListener();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		appContext = getApplicationContext();
		// One preferences file holds every call setting read here: isNotifiOpen, time, type, power
		// and isCallSwitch.
		callSosPrefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
		notifEnabled = callSosPrefs.getBoolean("isNotifiOpen", true);
		registerCallReceiver();
		if (notifEnabled) {
			// The notification is built before lightIsOn is loaded from preferences, so its icons
			// show the static value as it stood before.
			showNotification();
		}
		statePrefs = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
		// 判断闪光灯是开关状态
		lightIsOn = statePrefs.getBoolean("lightIsOn", true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// flashRunnable broadcasts through this intent, so flashing should not begin before the
		// first start command.
		lightIntent = new Intent("com.light.on.off");
		// A sticky restart passes no intent; it is read as one without extras.
		if (intent == null)
			intent = new Intent();
		// 判断当前手电筒的状态
		lightState = intent.getIntExtra("lightIsOn", -1);
		// 点击屏幕sos mode
		int sosState = intent.getIntExtra("sos_state", -1);
		boolean fromNotification = intent.getBooleanExtra("isNotifi", false);
		sosTime = callSosPrefs.getString("time", "0");// 时间，默认不限时常

		Log.e("hhm", "灯光的...isOn = " + lightState);
		Log.e("hhm", "=====time = " + sosTime);
		if (handler == null) {
			handler = new Handler();
		}
		// Opening the camera for either 0 or 1 gives setTorch a target. For 0 the legacy camera is
		// opened and then released again below.
		if (lightState != -1) {
			openCamera();
		}

		// 点击通知栏的开关按钮
		if (fromNotification) {
			// fromNotification为true则代表普通手电筒开关
			if (lightIsOn) {
				// A notification tap inverts the current static state and overrides any lightIsOn
				// extra. The result is posted on EventBus for its subscribers.
				lightState = 0;
			} else {
				lightState = 1;
			}
			EventBus.getDefault().post(new EventMessage(lightState));
		}

		// notifView and notifManager exist only once showNotification has run, which is why each
		// update checks notifEnabled.
		if (lightState == 1) {
			setTorch(true);
			if (notifEnabled) {
				notifView.setImageViewResource(R.id.g_, R.mipmap.ac);
				notifView.setImageViewResource(R.id.ga, R.mipmap.aj);
				notifManager.notify(1, notification);
			}
		} else if (lightState == 0) {
			setTorch(false);
			// Turning off also ends any blinking chain. On API above M only the legacy handle is
			// released, and cameraId stays set.
			handler.removeCallbacks(flashRunnable);
			releaseCamera();

			if (notifEnabled) {
				notifView.setImageViewResource(R.id.g_, R.mipmap.ab);
				notifView.setImageViewResource(R.id.ga, R.mipmap.ah);
				notifManager.notify(1, notification);
			}

		}

		// Runs after the on/off handling, so a start intent carrying both extras switches the
		// torch and then starts the blinking.
		if (sosState != -1) {
			// sosState即为sos_mode，若为-1，则为普通手电筒开关；否则进入sos模式
			sosMode = sosState;
			startFlashing();
		}

		return START_STICKY_COMPATIBILITY;
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

	}

	public void openCamera() {
		// The condition is strictly above M, so API 23 itself still takes the legacy Camera path.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
			try {
				// Only the first listed camera id is used. If the lookup throws, cameraId keeps
				// its previous value, which is null on the first call.
				cameraId = cameraManager.getCameraIdList()[0];
			} catch (CameraAccessException e) {
				Toast.makeText(this, "The flashlight is occupied",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				camera = Camera.open();
				cameraParams = camera.getParameters();
			} catch (Exception e) {
				Toast.makeText(this, "The flashlight is occupied",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void registerCallReceiver() {
		callReceiver = new CallReceiver();
		// BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at once
		// and sets isLowPower from the start.
		IntentFilter filter = new IntentFilter(
				"android.intent.action.BATTERY_CHANGED");
		filter.addAction("com.close.notifi");// 通知栏的开关
		filter.addAction("com.service.ring");// 来消息闪光灯
		filter.addAction("com.call.shoudiantong");// 挂断电话
		filter.addAction("com.callsos.shoudiantong");// 来电闪光灯
		receiverRegistered = true;
		registerReceiver(callReceiver, filter);
	}

	/**
	 * Returns without doing anything when openCamera has set no handle. On the legacy path,
	 * switching on needs startPreview, while switching off only changes the flash mode.
	 */
	public static void setTorch(boolean flag) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			if (cameraId == null) {
				return;
			}
		} else {
			if (camera == null)
				return;
			else if (cameraParams == null) {
				cameraParams = camera.getParameters();
			}
		}

		if (flag) {
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
				try {
					cameraManager.setTorchMode(cameraId, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e("hhm", "打开了...");
				camera.startPreview();
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(cameraParams);

			}
			// Set even if setTorchMode threw, so lightIsOn can differ from the real flash state.
			lightIsOn = true;
		} else {
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
				try {
					cameraManager.setTorchMode(cameraId, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParams);
			}
			lightIsOn = false;
		}

	}

	/**
	 * 通知栏
	 */
	public void showNotification() {
		notifView = new RemoteViews(getPackageName(), R.layout.bl);
		if (lightIsOn) {
			notifView.setImageViewResource(R.id.g_, R.mipmap.ac);
			notifView.setImageViewResource(R.id.ga, R.mipmap.aj);
		} else {
			notifView.setImageViewResource(R.id.g_, R.mipmap.ab);
			notifView.setImageViewResource(R.id.ga, R.mipmap.ah);
		}
		notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = NotificationHelper.createBuilder(this,
				notifView);
		notification = builder.build();
		// Assigning the field replaces every flag the builder set. Notification id 1 is shared
		// with the updates in onStartCommand and with the cancel in CallReceiver.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notifManager.notify(1, notification);

		builder.setSmallIcon(R.mipmap.ag);

	}

	private void startFlashing() {
		// Both branches below repost the chain from step 0, and removeCallbacks first prevents two
		// chains from interleaving.
		flashStep = -1;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			handler.removeCallbacks(flashRunnable);
			if (sosMode != 6) {// 模式6不进入flashRunnable循环
				handler.post(flashRunnable);
			}
			Log.e("hhm", "Build.VERSION_CODES.M.....lightIsOn = " + lightIsOn);
			// This setTorch runs before the posted runnable, which then switches the torch on for
			// step 0. In mode 6 nothing is posted and the torch follows lightIsOn.
			if (lightIsOn) {
				setTorch(true);
			} else {
				setTorch(false);
			}
		}
		// On the legacy path the chain starts only when a Camera was actually opened.
		Log.e("hhm", "mCameraDevices = " + camera);
		if (camera != null) {
			handler.removeCallbacks(flashRunnable);
			if (sosMode == 6) {// 模式6不进入flashRunnable循环
			} else {
				handler.post(flashRunnable);
			}
			if (lightIsOn) {
				setTorch(true);
			} else {
				setTorch(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("GaltazoPhoneCallService", "服务关闭了...");
		// Stopping call-state listening keeps the listener from firing into a destroyed service.
		handler.removeCallbacks(flashRunnable);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				callStateListener, PhoneStateListener.LISTEN_NONE);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (receiverRegistered)
			unregisterReceiver(callReceiver);
	}

	class CallReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Re-reads the preference, then rebuilds notification 1 or cancels it.
			if (action.equals("com.close.notifi")) {
				notifEnabled = callSosPrefs.getBoolean("isNotifiOpen", true);
				if (notifEnabled) {
					showNotification();
				} else if (notifManager != null) {
					notifManager.cancel(1);
				}

			} else if (action
					.equals("android.intent.action.BATTERY_CHANGED")) {
				String power = callSosPrefs.getString("power", "0");
				batteryThreshold = Integer.parseInt(power);
				// 如果设置了低电量...
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// For example, level 45 with scale 50 gives 90. A power setting of 20 with a
				// percent of 15 sets isLowPower, and a power setting of "0" turns the check off.
				int percent = level * 100 / scale;
				AppUtils.log("aa", "..电量为：" + percent);
				if (batteryThreshold != 0) {
					if (percent < batteryThreshold) {
						isLowPower = true;
					} else {
						isLowPower = false;
					}
				} else {
					isLowPower = false;
				}

			} else if (action.equals("com.service.ring")) {
				// A message alert gives a short medium-speed blink, which ringTimeoutRunnable ends
				// about 2 s later.
				if (camera == null) {
					openCamera();
				}
				setTorch(true);

				sosMode = 1;
				startFlashing();
				handler.postDelayed(ringTimeoutRunnable, 1000);

			} else if (action.equals("com.call.shoudiantong")) {
				boolean hangUp = intent.getBooleanExtra("isHangUp", false);
				Log.d("aa", "isHangUp=" + hangUp);
				if (hangUp) {
					// A hang-up ends the blinking and turns off the torch. It leaves the camera
					// handles open.
					handler.removeCallbacks(flashRunnable);
					// A time limit's chain ends with the call, so the next call counts from 0.
					handler.removeCallbacks(timeoutRunnable);
					timerCount = 0;
					setTorch(false);
				}
			} else if (action.equals("com.callsos.shoudiantong")) {
				// Flashing starts only when the phone is ringing, the call switch is on and the
				// battery is not low. The type picks the mode, and an unknown type does nothing. A
				// time of "0" means no limit, so no timeout is posted.
				boolean isRing = intent
						.getBooleanExtra("isRing", false);
				sosType = callSosPrefs.getString("type", "Normal");
				sosTime = callSosPrefs.getString("time", "0");
				boolean isCallSwitch = callSosPrefs.getBoolean(
						"isCallSwitch", true);
				Log.e("hhm", "isRing = " + isRing + ", isCallSwitch = "
						+ isCallSwitch + ", !isLowPower" + !isLowPower);
				if (isRing) {
					if (isCallSwitch) {
						if (!isLowPower) {
							if (camera == null) {
								openCamera();
							}
							Log.e("hhm", "type = " + sosType + ", time = "
									+ sosTime);
							if (sosType.equals("Slow")) {
								sosMode = 0;
								startFlashing();
								if (!sosTime.equals("0")) {
									handler.postDelayed(timeoutRunnable, 1000);
								}
							} else if (sosType.equals("Normal")) {
								sosMode = 1;
								startFlashing();
								if (!sosTime.equals("0")) {
									handler.postDelayed(timeoutRunnable, 1000);
								}
							} else if (sosType.equals("Fast")) {
								Log.d("aa", sosType);
								sosMode = 2;
								startFlashing();
								if (!sosTime.equals("0")) {
									handler.postDelayed(timeoutRunnable, 1000);
								}
							}
						}
					}
				}
			}
		}
	}

	public class CallStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			default:
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				// An idle report with no prior ring or off-hook, such as the first callback after
				// registering, sends nothing.
				if (inCall) {
					Intent hangUpIntent = new Intent("com.call.shoudiantong");
					hangUpIntent.putExtra("isHangUp", true);
					inCall = false;
					appContext.sendBroadcast(hangUpIntent);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// The flashing starts in CallReceiver through the broadcast, not directly here.
				inCall = true;
				Intent ringIntent = new Intent();
				ringIntent.setAction("com.callsos.shoudiantong");
				ringIntent.putExtra("isRing", true);
				appContext.sendBroadcast(ringIntent);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Off-hook stops the flashing, turns the torch off and releases the legacy camera.
				// The receiver starts no flashing for isRing=false.
				handler.removeCallbacks(flashRunnable);
				setTorch(false);
				releaseCamera();
				inCall = true;
				Intent offHookIntent = new Intent();
				offHookIntent.setAction("com.callsos.shoudiantong");
				offHookIntent.putExtra("isRing", false);
				appContext.sendBroadcast(offHookIntent);
				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}

}
