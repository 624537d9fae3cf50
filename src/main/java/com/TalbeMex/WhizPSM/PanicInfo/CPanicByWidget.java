/*
 * Shows a panic screen that counts down before raising a panic. During the countdown the user can
 * cancel, and once the panic runs a long press stops it. onCreate reads the settings, binds to
 * CWhizService, registers a receiver and schedules a one-shot Timer. When the timer fires it
 * broadcasts ACTION_UPDATE_PANIC_IMAGE; the receiver calls UpdatePanicImage, which calls
 * StartPanic, which hands aPanicInfo to the bound service. Whether a panic is running is kept only
 * in the "panic_started" preference, read through CUtility.mySharedPreferences, so onCreate must
 * set that field before any status check. If the service is not bound yet, the start is deferred
 * until it connects.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.PanicInfo.VideoResponse.CVideoActivity;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.panicalarm.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class CPanicByWidget extends Activity implements AdListener {
	
	/**
	 * Null until onServiceConnected and again after a disconnect; only StartPanic checks for null,
	 * while the *InService helpers assume it is set.
	 */
	private CWhizService serviceBinder;
	private BroadcastReceiver mIntentReceiver;
	private IntentFilter mIntentFilter;
	
	public CPanicInfo aPanicInfo;	
	/**
	 * The current one-shot countdown; StartTimer replaces it, and the close button and onDestroy
	 * cancel it.
	 */
	Timer aTimer;
	public final String ACTION_UPDATE_PANIC_IMAGE = "WhizPSM_update_panic_image";
	protected static final String ACTION_SEND_MAIL = "send_mail";
	SharedPreferences mySharedPreferences;
	private MyOnClickListener myClickListener;
	
	public final String TAG = "PanicWidget";	
	public final String WHIZPREF = "Whiz_Preferences";
	private TextView tvPanicMessage;
	private TextView tvPanicMessage1;
	
	/** For Google Adds **/
	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Set while the close or stop confirmation is open; onReceiveAd shows a late-loading
	 * interstitial only while this is true.
	 */
	private boolean isClosePanicPressed;
	private static final int CONFIRM_CLOSE_PANIC_DIALOG = 101;
	private static final int CONFIRM_STOP_PANIC_DIALOG = 102;
	/**
	 * Full countdown before a panic starts; a resumed countdown only waits for what is left of it.
	 */
	private static final long PANIC_WAITING_TIME_MS = 5000L; 
	/**
	 * Wall-clock time of the latest StartTimer call, used to measure how long the countdown ran
	 * before Close paused it.
	 */
	private long timerScheduledMilliSeconds;
	/**
	 * Countdown time already used, summed across every pause; for example, Close at 1800 ms stores
	 * 1800, so Cancel reschedules 3200 ms.
	 */
	private long timerRunningMilliSeconds;
	/**
	 * True from the start of a countdown until Ok in the close dialog; UpdatePanicImage treats it
	 * like a running panic.
	 */
	public boolean bStartPanic = false;
	// a panic that came before the service was bound, started once it connects
	private boolean bPanicPending;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()..... .......");
		setContentView(R.layout.panic_activity);
		
		tvPanicMessage = (TextView)findViewById(R.id.lblPanicMessage);		
		tvPanicMessage1 = (TextView)findViewById(R.id.lblPanicMessage1);		
		
		mySharedPreferences = getSharedPreferences(WHIZPREF, MODE_PRIVATE);
		CUtility.mySharedPreferences = mySharedPreferences;
		
		boolean expireStatus = CUtility.GetBooleanPreference(CUtility.ACCOUNT_EXPIRE, mySharedPreferences);
		// An expired account or a multiple-login flag shows a dialog that finishes the activity,
		// and nothing else is set up.
		if (expireStatus) {
			showDialog("Your account has been Expired. Please contact support@helpdesk.example.");
		} else if (CUtility.GetBooleanPreference("multiple_login", mySharedPreferences)) {
			showDialog(getResources().getString(R.string.multiple_login));
		} else {
			Intent bindIntent = new Intent(CPanicByWidget.this, CWhizService.class);
			// Binding is asynchronous, so serviceBinder may still be null when the countdown ends;
			// StartPanic handles that through bPanicPending.
			bindService(bindIntent, mConnection, BIND_AUTO_CREATE);
			aPanicInfo = new CPanicInfo();
			// Needs CUtility.mySharedPreferences, which is assigned a few lines above.
			GetPanicInfo();
			Button myCancel = (Button) findViewById(R.id.btnPanicClose);
			myClickListener = new MyOnClickListener();
			myCancel.setOnClickListener(myClickListener);
	
			mIntentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Timer expiry arrives here, which moves the panic start from the Timer thread
					// onto the thread that delivers broadcasts.
					if (action.equals(ACTION_UPDATE_PANIC_IMAGE)) {
						UpdatePanicImage();
					}
					// A shutdown stops a running panic and clears the stored flag, so the panic
					// does not read as still on afterwards.
					if (action.equals("action_shut_down")) {
						if(GetPanicStatus()) {
							StopPanic();
							SetPanicStarted(false);  // here it will stop panic action
						}
					}
				}
			};

			ImageButton panicButton = (ImageButton) findViewById(R.id.btnPanic);
			// The panic button stays disabled unless panic is enabled in the settings.
			panicButton.setEnabled(aPanicInfo.enablePanic);

			boolean bPanicOn = GetPanicStatus();
			if (bPanicOn) {
				panicButton.setImageResource(R.drawable.statusinpanic);
			} else {
				panicButton.setImageResource(R.drawable.statusnopanic);
			}
			panicButton.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Log.d(TAG, "onLongClick()..");
					showDialog(CONFIRM_STOP_PANIC_DIALOG);
					isClosePanicPressed = true;
					if (interstitial != null) {
						if (interstitial.isReady()) {
							interstitial.show();
						}
					}
					return true;
				}
			});
	
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ACTION_UPDATE_PANIC_IMAGE);
			mIntentFilter.addAction(ACTION_SEND_MAIL);
			mIntentFilter.addAction("action_shut_down");
			
			// Only broadcasts from senders holding CUtility.BROADCAST_PERMISSION are delivered.
			registerReceiver(mIntentReceiver, mIntentFilter, CUtility.BROADCAST_PERMISSION, null);
	
			if (bPanicOn) {
				Log.d(TAG, "This operation already in execution.......");
				Toast.makeText(this, "This operation already in execution.",
						Toast.LENGTH_LONG).show();
				// The status is already true here, so UpdatePanicImage only refreshes the UI and
				// does not start a second panic.
				UpdatePanicImage();
	
			}
	
			// The countdown runs only for an activated account with panic enabled and no panic
			// already on; otherwise the reason is shown instead.
			if (CUtility.isActivated && aPanicInfo.enablePanic) {
	
				if (!bPanicOn) {
					bStartPanic = true;
					StartTimer(PANIC_WAITING_TIME_MS); // It start regular panic action
				}
	
			} else {
				String errMsg = !CUtility.isActivated ? "Please activate your account."
						: "Please enable Panic from Location Tracker Settings.";
				tvPanicMessage.setText(errMsg);
				tvPanicMessage.setTextColor(Color.BLACK);
			}
			
			String ads_key = this.getResources().getString(R.string.ads_key);
			interstitial = new InterstitialAd(this, ads_key);
			AdRequest adRequest = new AdRequest();
			// The interstitial object always exists, but an ad is requested only when ads are
			// supported and registration was submitted.
			if(CUtility.GOOGLE_ADS_SUPPORTED && CUtility.GetBooleanPreference("user_reg_submitted", mySharedPreferences)) {
				interstitial.loadAd(adRequest);
			}
			interstitial.setAdListener(this);
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()..... .......");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()..... .......");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()..... .......");
		// Cancelling the timer keeps it from broadcasting after the activity is gone.
		if (aTimer != null) {
			aTimer.cancel();
		}
		// The early-exit branches of onCreate neither bind nor register, so exceptions from these
		// calls are swallowed.
		try {
			unbindService(mConnection);
			unregisterReceiver(mIntentReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	/**
	 * Close dialog: Ok abandons the countdown and leaves, while Cancel resumes the countdown with
	 * the time remaining. Stop dialog: Ok stops a running panic.
	 */
	@Override
	public android.app.Dialog onCreateDialog(int id) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		switch(id) {
			case CONFIRM_CLOSE_PANIC_DIALOG:						
					dlgBuilder.setTitle("Confirmation");
					dlgBuilder.setMessage(R.string.panic_exit_confirmation);
					dlgBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {							
							bStartPanic = false;
							isClosePanicPressed = false;
							finish();
						}
					});
					dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {                       
	                    	if(bStartPanic) {
		                    	// Remaining time is the full wait minus the time already used;
		                    	// with 5200 ms used, the result is -200, which is clamped so the
		                    	// panic fires at once.
		                    	long delayScheduleMs = PANIC_WAITING_TIME_MS - timerRunningMilliSeconds;
	                			delayScheduleMs = (delayScheduleMs < 0) ? 0 : delayScheduleMs;
	                			StartTimer(delayScheduleMs);
	                			isClosePanicPressed = false;
	                    	}
	                    }
	                });	   
					// Back does not dismiss it: Ok or Cancel decides whether the countdown goes on
					dlgBuilder.setCancelable(false);
					break;
					
			case CONFIRM_STOP_PANIC_DIALOG:
				
				dlgBuilder.setTitle("Confirmation");
				dlgBuilder.setMessage(R.string.panic_exit_confirmation);
				dlgBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						// If no panic is running, Ok only closes the dialog and the activity stays
						// open.
						if (GetPanicStatus()) {
							isClosePanicPressed = false;
							StopPanic();
							finish();
						}
					}
				});
			dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					isClosePanicPressed = false;
				}
			});			
			break;
			
			default:
		    	break;
	    }
		return dlgBuilder.create();
	}	
	
	@Override
	public void onBackPressed() {
		if(GetPanicStatus()) {
			Toast.makeText(this, "Long press Green button to STOP Panic.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Press Close button to exit Panic.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Close pauses the countdown: it cancels the timer, adds the elapsed time to
	 * timerRunningMilliSeconds and asks for confirmation.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (aTimer != null) {
				aTimer.cancel();
			}
			if(!isFinishing()) {
				showDialog(CONFIRM_CLOSE_PANIC_DIALOG);				
			}
			long timerCancelledMilliSeconds = System.currentTimeMillis();
			long diffms = (timerCancelledMilliSeconds - timerScheduledMilliSeconds);
			timerRunningMilliSeconds += diffms;
			
			// Google add changes
			if (interstitial.isReady()) {
				interstitial.show();
			}
			isClosePanicPressed = true;
		}
	}
	
	/**
	 * Each call makes a new daemon Timer with a single delayed run, and callers cancel the
	 * previous one first. The task runs on the Timer's own thread.
	 */
	void StartTimer(long delayMilliSeconds) {
		//Don't repeat the timer
		Log.i(TAG, "Panic Waiting Timer scheduled for " + delayMilliSeconds + " MS");
		timerScheduledMilliSeconds = System.currentTimeMillis();
		aTimer = new Timer(true);
		aTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				DoPanicAction();
			}
		}, delayMilliSeconds);
	}

	/**
	 * There are four outcomes. A running panic is toggled off and the activity finishes. An
	 * unbound service defers the start. Audio still being logged shows a notice and stops the
	 * audio without starting a panic. Otherwise the flag is stored before the service starts the
	 * panic. Exceptions are swallowed.
	 */
	void StartPanic() {
		boolean bPanicOn = GetPanicStatus(); // If panic is ON, switch it OFF
		try{
			if (bPanicOn) {
				StopPanic();                
				this.finish();
			} else if (serviceBinder == null) {
				// onServiceConnected retries StartPanic once the binding completes.
				bPanicPending = true;
			} else {
				if (serviceBinder.bStartAudio) {
					Log.v(TAG, "This is StartPanic()-> bStartAudio is true......................");
					String errMsg = "Please click it after one minute.";
					AlertDialog.Builder infoDialog = new AlertDialog.Builder(CPanicByWidget.this);
					infoDialog.setTitle("Info");
					infoDialog.setMessage(errMsg);
					infoDialog.show();
					StopAudioInService();				
				} else {
					// The flag is committed first, so status reads made during setPanicStart
					// already see true.
					SetPanicStarted(true);
					serviceBinder.setPanicStart(aPanicInfo);
				}			
			}
		} catch(Exception ie) {}
	}

	// Broadcasts the panic image update, which starts the panic on the UI thread
	public void DoPanicAction() {
		Log.w(TAG, "This is DoPanicAction()");
		// A null timer means no countdown was ever scheduled, so nothing is broadcast.
		if (aTimer != null) {
			Intent intentAction = new Intent(ACTION_UPDATE_PANIC_IMAGE);
			CPanicByWidget.this.sendBroadcast(intentAction);
		}
	}

	/**
	 * Refreshes the panic button and messages, and when a panic is due it starts one after a short
	 * delay.
	 */
	public void UpdatePanicImage() {

		ImageButton myImageButton = (ImageButton) this.findViewById(R.id.btnPanic);
		Button myCancel = (Button) findViewById(R.id.btnPanicClose);

		if (GetPanicStatus() || bStartPanic) {
			myImageButton.setImageResource(R.drawable.statusinpanic);
			tvPanicMessage.setText("Panic is in execution..");
			tvPanicMessage1.setText("Long press Green button to STOP panic.");
			// Close is disabled so the running panic can only be stopped by a long press.
			myCancel.setEnabled(false);
			try {
				// Blocks the calling thread, which is the broadcast-delivery thread when called
				// from the receiver, for one second before rechecking the status.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e(TAG, "Panic interrupted: " + e.getMessage());
			}
            if (!GetPanicStatus()) {      //here it will start panic if it is not stopped yet
                StartPanic();
            }
		} else {
			myImageButton.setImageResource(R.drawable.statusnopanic);
		}
		myImageButton.invalidate();

	}

	void StartAudioCapture() {
		Log.i(TAG, "Send broadcast for start audio capture ");
		Intent intentAction = new Intent(
				"WhizPSM_start_audio_capture");
		this.sendBroadcast(intentAction);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			serviceBinder = ((CWhizService.MyBinder) service).getService();		
			// The pending flag is cleared before retrying, so one deferred request starts at most
			// one panic.
			if (bPanicPending) {
				bPanicPending = false;
				StartPanic();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			serviceBinder = null;
		}
	}; 

	private void displayVideoScreen() {		 
		Intent i = new Intent(this, CVideoActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	void StopPanic() {
		// Only broadcasts a stop request; the panic_started preference is left to callers, and the
		// shutdown receiver clears it right after this call.
		Intent intentAction = new Intent("WhizPSM_stop_panic"); 
		this.sendBroadcast(intentAction);
	}

	public void SetPanicStarted(boolean aPanic) {
		Log.d(TAG, "SetPanicStarted()....................................." + aPanic);
		SharedPreferences mySharedPreferences = getSharedPreferences("Whiz_Preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("panic_started", aPanic);
		// commit writes synchronously, so a GetPanicStatus call right after sees the new value.
		editor.commit();
	}

	/**
	 * Copies nine panic settings into aPanicInfo, defaulting to false or an empty string when a
	 * key is unset.
	 */
	public void GetPanicInfo() {
		SharedPreferences mySharedPreferences = CUtility.mySharedPreferences;
		aPanicInfo.enablePanic = mySharedPreferences.getBoolean("panic_enabled",false);
		aPanicInfo.enablePanicCall = mySharedPreferences.getBoolean("panic_call_enabled",false);
		aPanicInfo.callPhoneNumber = mySharedPreferences.getString("panic_phone_number","");
		aPanicInfo.enablePanicSMS = mySharedPreferences.getBoolean("panic_sms_enabled",false);
		aPanicInfo.smsPhoneNumber = mySharedPreferences.getString("panic_sms_phone_number","");
		aPanicInfo.enablePanicEmail = mySharedPreferences.getBoolean("panic_email_enabled",false);
		aPanicInfo.email = mySharedPreferences.getString("panic_email","");
		aPanicInfo.enableAudio = mySharedPreferences.getBoolean("audio_enabled",false);
		aPanicInfo.enableVideo = mySharedPreferences.getBoolean("video_enabled",false);
	}	

	public boolean GetPanicStatus() {
		// False when the key was never written.
		boolean retVal = CUtility.mySharedPreferences.getBoolean("panic_started", false);
		return retVal;
	}
	
	public void StartAudioInService() {
		serviceBinder.StartAudioLog();		
	}

	public void StopAudioInService() {
		Log.v("PanicWidget", "This is StopAudioInService()->" + GetPanicStatus());
		serviceBinder.StopAudioLog();		
	}
	
	public void StartVideoInService() {
		serviceBinder.StartVideoLog();
	}

	// For  Google AdListener 
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}
	
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}
	
	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}
	
	@Override
	public void onReceiveAd(Ad arg0) {
		// A late-loading interstitial is shown only while a confirmation is open with no panic
		// running, and only if it is this activity's ad.
		if(isClosePanicPressed && !GetPanicStatus()) {
			if(interstitial == arg0) {
				interstitial.show();
			}
		}
	}
	
	/**
	 * Information dialog whose Ok finishes the activity; cancelable is turned off after show().
	 */
	private void showDialog(String message) {
		new AlertDialog.Builder(CPanicByWidget.this).setTitle("Information")
			.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show().setCancelable(false);
	}

}
