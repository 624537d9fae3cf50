package com.TalbeMex.WhizPSM.WhizService;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import com.TalbeMex.WhizPSM.AccountActivation.PacketizeAndPostCreateNewUser;
import com.TalbeMex.WhizPSM.ConfigurationInfo.UploadConfigSettingsToServer;
import com.TalbeMex.WhizPSM.DeviceInfo.CManagementLog;
import com.TalbeMex.WhizPSM.DeviceInfo.BatteryLog.CBatteryInfo;
import com.TalbeMex.WhizPSM.DeviceInfo.BatteryLog.PacketizeAndPostBatteryManagementLog;
import com.TalbeMex.WhizPSM.LocationSettings.CGPSInfo;
import com.TalbeMex.WhizPSM.MapSetting.PacketizeAndPostAllPhoneLocation;
import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.PanicInfo.VideoResponse.CVideoActivity;
import com.TalbeMex.WhizPSM.SettingScreenInfo.VerifyLogin.PacketizeAndPostVerifyLogin;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Background service that every screen binds to: it reads the server answers, keeps the position
 * and the battery log, posts the registration and the log uploads, and runs the panic.
 */
public class CWhizService extends Service {

	private static final String TAG = "WhizPSM-Service";
	
	// Period of the registration task
	private static final long ACTIVATION_TIME_MS = 10000L;
	
	// An audio capture stops by itself after one minute
	private static final long AUDIO_TIME_MS = 60000L;

	public long userPhoneNumber;
	public CManagementLog curManagementLog = new CManagementLog();
	public CGPSInfo curGPSInfo = new CGPSInfo();
	public boolean bAlarmActivationStarted;
	public boolean bStartAudio;
	
	boolean bBatteryLog;
	LocationManager mLocationManager;
	MediaRecorder mRecorder;
	
	private final IBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
		public CWhizService getService() {
			return CWhizService.this;
		}
	}

	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 104: // server answer
				String piggyCode = new PacketizeAndPostVerifyLogin(null).processPiggyBack((String) msg.obj);
				if ("0".equals(piggyCode)) {
					CUtility.SetBooleanPreference(CUtility.ACCOUNT_EXPIRE, false, CUtility.mySharedPreferences);
					if (!CUtility.GetBooleanPreference("is_active", CUtility.mySharedPreferences)) {
						CUtility.SetBooleanPreference("is_active", true, CUtility.mySharedPreferences);
						CUtility.isActivated = true;
						Intent intentAction = new Intent("WhizPSM_log_setting_changed");
						intentAction.putExtra("from_where", "service");
						sendBroadcast(intentAction);
					}
				} else if ("3".equals(piggyCode)) {
					CUtility.SetBooleanPreference(CUtility.ACCOUNT_EXPIRE, true, CUtility.mySharedPreferences);
				}
				break;
			case 105: // new phone locations stored
				if (CUtility.bMapActivityOn)
					sendBroadcast(new Intent("WhizPSM_refresh_map"));
				break;
			case 112: // login answer
				String responseData = (String) msg.obj;
				int startPos = responseData.indexOf("CONFIG_START");
				int endPos = responseData.indexOf("CONFIG_STOP");
				if (startPos > -1 && endPos > startPos) {
					String config = responseData.substring(startPos, endPos);
					startPos = config.indexOf("<WEBSITE_URL>");
					endPos = config.indexOf("</WEBSITE_URL>");
					if (startPos > -1 && endPos > startPos)
						CUtility.SetStringPreference("website_url", config.substring(startPos + "<WEBSITE_URL>".length(), endPos), CUtility.mySharedPreferences);
				}
				break;
			}
		}
	};

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			curGPSInfo.locLat = location.getLatitude();
			curGPSInfo.locLong = location.getLongitude();
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("WhizPSM_action_upload_config_settings")) {
				new UploadConfigSettingsToServer(CWhizService.this);
			}
			if (action.equals("WhizPSM_refresh_map_from_server") && intent.getBooleanExtra("isMapOpen", false)) {
				new PacketizeAndPostAllPhoneLocation(CWhizService.this).PacketizeAndPostAPL();
			}
			if (action.equals("WhizPSM_stop_panic")) {
				setPanicStop();
			}
			if (action.equals("WhizPSM_log_setting_changed") && "config".equals(intent.getStringExtra("from_where"))) {
				ReadLogSettings();
			}
			if (action.equals("WhizPSM_readjust_location_listener")) {
				RequestLocationUpdates();
			}
			if (action.equals("WhizPSM_start_audio_capture")) {
				StartAudioLog();
			}
			if (action.equals(Intent.ACTION_BATTERY_CHANGED) && bBatteryLog) {
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
				boolean bCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING;
				CBatteryInfo aInfo = new CBatteryInfo();
				// level in percent, available memory in KB
				aInfo.SetData(CUtility.utcToDefaultTimeZone(new Date().getTime()), (byte) (bCharging ? 1 : 0),
						(byte) (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)),
						(int) (memoryInfo.availMem / 1024));
				curManagementLog.Add(aInfo);
			}
		}
	};

	// posts the registration while it is submitted and not yet completed
	private Runnable mActivationTask = new Runnable() {
		public void run() {
			if (CUtility.GetBooleanPreference("user_reg_submitted", CUtility.mySharedPreferences)
					&& !CUtility.GetBooleanPreference("cnu_completed", CUtility.mySharedPreferences)) {
				new PacketizeAndPostCreateNewUser(CWhizService.this,
						CUtility.GetStringPreference("verification_string", CUtility.mySharedPreferences)).packatizeAndPostCNU(
						CUtility.GetLongPreference("phone_number", CUtility.mySharedPreferences),
						CUtility.GetStringPreference("user_mail_id", CUtility.mySharedPreferences),
						curGPSInfo.locLong, curGPSInfo.locLat,
						CUtility.GetStringPreference("user_country", CUtility.mySharedPreferences),
						CUtility.GetStringPreference("user_fname", CUtility.mySharedPreferences),
						CUtility.GetStringPreference("user_lname", CUtility.mySharedPreferences));
			}
			mHandler.postDelayed(this, ACTIVATION_TIME_MS);
		}
	};

	// uploads the waiting battery records
	private Runnable mUploadTask = new Runnable() {
		public void run() {
			if (curManagementLog.GetNumberOfRecords(2) > 0)
				new PacketizeAndPostBatteryManagementLog(CWhizService.this).packetizeAndPostBML();
			mHandler.postDelayed(this, GetInterval("normal_timer_interval", R.string.normal_timer_interval));
		}
	};

	private Runnable mStopAudioTask = new Runnable() {
		public void run() {
			StopAudioLog();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate()");
		CUtility.mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
		CUtility.isActivated = CUtility.GetBooleanPreference("is_active", CUtility.mySharedPreferences);
		CUtility.bDebugFile = CUtility.GetBooleanPreference("debug_mode", CUtility.mySharedPreferences);
		userPhoneNumber = CUtility.GetLongPreference("phone_number", CUtility.mySharedPreferences);
		ReadLogSettings();

		IntentFilter aFilter = new IntentFilter();
		aFilter.addAction("WhizPSM_action_upload_config_settings");
		aFilter.addAction("WhizPSM_refresh_map_from_server");
		aFilter.addAction("WhizPSM_stop_panic");
		aFilter.addAction("WhizPSM_log_setting_changed");
		aFilter.addAction("WhizPSM_readjust_location_listener");
		aFilter.addAction("WhizPSM_start_audio_capture");
		aFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mReceiver, aFilter, CUtility.BROADCAST_PERMISSION, null);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		CUtility.curProvider = LocationManager.GPS_PROVIDER;
		RequestLocationUpdates();

		CreateAlarmActivation();
		mHandler.postDelayed(mUploadTask, GetInterval("normal_timer_interval", R.string.normal_timer_interval));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		unregisterReceiver(mReceiver);
		mLocationManager.removeUpdates(mLocationListener);
		StopAudioLog();
		mHandler.removeCallbacksAndMessages(null);
		bAlarmActivationStarted = false;
		super.onDestroy();
	}

	/**
	 * (Re)starts the repeating registration task; its first run comes after ACTIVATION_TIME_MS.
	 */
	public void CreateAlarmActivation() {
		mHandler.removeCallbacks(mActivationTask);
		mHandler.postDelayed(mActivationTask, ACTIVATION_TIME_MS);
		bAlarmActivationStarted = true;
	}

	/**
	 * Appends a time-stamped line to the private debug file while the debug mode is on.
	 */
	public void WriteDebugInfo(String aText) {
		if (!CUtility.bDebugFile)
			return;
		try {
			FileOutputStream aStream = openFileOutput("debugWhiz.txt", Context.MODE_APPEND);
			String aLine = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + " " + aText + "\n";
			aStream.write(aLine.getBytes());
			aStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPanicStart(CPanicInfo aPanicInfo) {
		if (aPanicInfo.enablePanicSMS) {
			SmsManager.getDefault().sendTextMessage(aPanicInfo.smsPhoneNumber, null, "Help me.", null, null);
		}
		if (aPanicInfo.enablePanicCall) {
			Intent dialIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + aPanicInfo.callPhoneNumber));
			dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
		}
		if (aPanicInfo.enableAudio) {
			StartAudioLog();
		}
		if (aPanicInfo.enableVideo) {
			StartVideoLog();
		}
		RequestLocationUpdates();
		WriteDebugInfo("Panic started.");
	}

	public void setPanicStop() {
		StopAudioLog();
		CUtility.SetBooleanPreference("panic_started", false, CUtility.mySharedPreferences);
		RequestLocationUpdates();
		WriteDebugInfo("Panic stopped.");
	}

	/**
	 * Records from the microphone into a new file in the app's files for one minute.
	 */
	public void StartAudioLog() {
		if (bStartAudio)
			return;
		try {
			File aFile = new File(getFilesDir(), "audio_" + new Date().getTime() + ".3gp");
			aFile.createNewFile();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(aFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			bStartAudio = true;
			mHandler.postDelayed(mStopAudioTask, AUDIO_TIME_MS);
			WriteDebugInfo("Audio capture started.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void StopAudioLog() {
		mHandler.removeCallbacks(mStopAudioTask);
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			WriteDebugInfo("Audio capture stopped.");
		}
		bStartAudio = false;
	}

	public void StartVideoLog() {
		Intent i = new Intent(this, CVideoActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	void ReadLogSettings() {
		bBatteryLog = CUtility.GetBooleanPreference("battery_log_enable_status", CUtility.mySharedPreferences);
	}

	// GPS updates at the panic interval while a panic runs, else at the normal one
	void RequestLocationUpdates() {
		boolean bPanic = CUtility.GetBooleanPreference("panic_started", CUtility.mySharedPreferences);
		long interval = bPanic ? GetInterval("panic_timer_interval", R.string.panic_timer_interval)
				: GetInterval("location_listener_interval", R.string.location_listener_interval);
		float distance = Float.parseFloat(CUtility.mySharedPreferences.getString("min_distance_for_change_loc_log",
				getString(R.string.min_distance_for_change_loc_log)));
		mLocationManager.removeUpdates(mLocationListener);
		mLocationManager.requestLocationUpdates(CUtility.curProvider, interval, distance, mLocationListener);
	}

	// Choice stores the intervals as strings; before it runs the resource value is used
	long GetInterval(String key, int resId) {
		return Long.parseLong(CUtility.mySharedPreferences.getString(key, getString(resId)));
	}
}
