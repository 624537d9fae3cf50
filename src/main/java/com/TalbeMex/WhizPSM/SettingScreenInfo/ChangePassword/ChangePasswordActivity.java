/*
 * Runs the change-password screen. It checks the three typed passwords, then hands the phone
 * number and both passwords to PacketizeAndPostChangeAccountPassword, which sends the request
 * through the bound CWhizService. Results return to MyHandler as message 110 (with a status) or
 * 113. MyHandler runs on its own HandlerThread and moves each result onto the UI thread. One
 * managed info dialog shows every message, with its text taken from errMsgString just before it
 * appears.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.ChangePassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.Utility.AdSinglton;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.panicalarm.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class ChangePasswordActivity extends Activity {
	private static final String TAG = "CnangePasswordActivity";

	protected static final int PROGRESS_DIALOG = 0;
	private static final int INFO_DIALOG = 1;

	/**
	 * Text for the info dialog; setStringAndShowDialog writes it and onPrepareDialog applies it.
	 */
	private String errMsgString;
	public MyHandler mHandler;
	/**
	 * Set only while the service is connected; packetizeAndPostCAP reads its mHandler, so a
	 * request relies on the binding having completed.
	 */
	public CWhizService serviceBinder;

	EditText edtOldPwd, edtNewPwd, edtConfirmPwd;

	/**
	 * Set when the status is 1, so that closing the info dialog also finishes the activity.
	 */
	private boolean isPasswordChange;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_dialog);
		setTitle("Change Password");

		edtOldPwd = (EditText) findViewById(R.id.txtOldPwd);
		edtNewPwd = (EditText) findViewById(R.id.txtNewPwd);
		edtConfirmPwd = (EditText) findViewById(R.id.txtConfirmPwd);

		// A background looper gives MyHandler its own thread, and onDestroy quits that looper.
		HandlerThread mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		mHandler = new MyHandler(mHandlerThread.getLooper());
		
		Intent bindIntent = new Intent(this,
				com.TalbeMex.WhizPSM.WhizService.CWhizService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; serviceBinder is filled in
		// later, asynchronously, by mConnection.
		bindService(bindIntent, mConnection, BIND_AUTO_CREATE);
		
		adView = (AdView) findViewById(R.id.adViewChangePassword);
		AdRequest adRequestBanner = new AdRequest();
		getResources().getString(R.string.testDeviceId);
		if (CUtility.GOOGLE_ADS_SUPPORTED) {
			adView.loadAd(adRequestBanner);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		edtOldPwd.setText("");
		edtNewPwd.setText("");
		edtConfirmPwd.setText("");

		// Pairs with the bind and the thread start done in onCreate.
		unbindService(mConnection);
		mHandler.getLooper().quit();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case INFO_DIALOG:
			AlertDialog infoDialog = (AlertDialog) dialog;
			infoDialog.setMessage(errMsgString);
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("Please Wait...");
			if (dialog != null) {
				((ProgressDialog) dialog).show();
			}
			break;

		case INFO_DIALOG:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);

			infoDialog.setTitle("Info");
			infoDialog.setMessage("Not registered in WhizSecure.");
			infoDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Closes the progress dialog that every attempt opens first, once the
							// user acknowledges the message.
							dismissDialog(PROGRESS_DIALOG);
							if (isPasswordChange) {
								finish();
							}
						}
					});

			infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (isPasswordChange) {
						finish();
					}
					dismissDialog(PROGRESS_DIALOG);
				}
			});

			dialog = infoDialog.create();
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * The progress dialog goes up first. Each failed check then shows the info dialog and an ad,
	 * and only input that passes every check is sent. Example: a new password of "abc12" is 5
	 * characters after trimming, so the length check rejects it.
	 */
	public void onPositiveButtonClick(View v) {
		showDialog(PROGRESS_DIALOG);
		String strOldPwd = edtOldPwd.getText().toString().trim();
		String strNewPwd = edtNewPwd.getText().toString().trim();
		String strConfirmPwd = edtConfirmPwd.getText().toString().trim();
		if (strOldPwd.equals("")) {
			setStringAndShowDialog("Please enter old password.");
			AdSinglton.getInstance(getResources()).showAdLoadNext(this, 150);
		} else if (strNewPwd.equals("")) {
			setStringAndShowDialog("Please enter new password.");
			AdSinglton.getInstance(getResources()).showAdLoadNext(this, 150);
		} else if (strNewPwd.length() < 6) {
			setStringAndShowDialog("Please enter password more than 5 character.");
			AdSinglton.getInstance(getResources()).showAdLoadNext(this, 150);
		} else if (strConfirmPwd.equals("")) {
			setStringAndShowDialog("Please confirm new password.");
			AdSinglton.getInstance(getResources()).showAdLoadNext(this, 150);
		} else if (!strConfirmPwd.equals(strNewPwd.trim())) {
			setStringAndShowDialog("New password and confirm password should be same.");
			AdSinglton.getInstance(getResources()).showAdLoadNext(this, 150);
		} else {
			// The result comes back later through mHandler, not from this call.
			new PacketizeAndPostChangeAccountPassword(this)
					.packetizeAndPostCAP(CUtility.GetLongPreference(
							"phone_number", CUtility.mySharedPreferences),
							strOldPwd, strNewPwd);
		}
	}

	public void onNegativeButtonClick(View v) {
		finish();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			ChangePasswordActivity.this.serviceBinder = ((CWhizService.MyBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			ChangePasswordActivity.this.serviceBinder = null;
		}
	};

	public final class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on the background looper, so each UI change is posted with runOnUiThread; for 110,
		 * obj must be an Integer status.
		 */
		public void handleMessage(Message msg) {
			Log.v("Handler", "in ChangePassword-" + msg.what);
			switch (msg.what) {
			case 110:
				final int status2 = (Integer) msg.obj;
				runOnUiThread(new Runnable() {
					public void run() {
						showDialogAccordingToStatusOfCAP(status2);
					}
				});

				break;
			case 113:
				runOnUiThread(new Runnable() {
					public void run() {
						showDialogOfUnavailabilityOfNetwork();
					}
				});

				break;
			}
		}

	}

	/**
	 * Status 1 means success, 0 a bad old password, 2 a bad username, and 100 the packetizer's
	 * default when no reply was parsed; any other value shows nothing.
	 */
	private void showDialogAccordingToStatusOfCAP(int status) {
		if (1 == status) {
			isPasswordChange = true;
			dismissDialog(PROGRESS_DIALOG);
			setStringAndShowDialog("Password changed successfully.");
		} else if (status == 0) {
			setStringAndShowDialog("Unable to change the password. Old password is not valid.");
		} else if (2 == status) {
			setStringAndShowDialog("Unable to change the password. Username is not valid.");
		} else if (100 == status) {
			setStringAndShowDialog(getString(R.string.noInternet));
		}
	}

	private void showDialogOfUnavailabilityOfNetwork() {
		showDialog(PROGRESS_DIALOG);
		setStringAndShowDialog(getString(R.string.noInternet));
	}

	/**
	 * Every message, whether an error or a success, goes through the one INFO_DIALOG.
	 */
	public void setStringAndShowDialog(String message) {
		this.errMsgString = message;
		showDialog(ChangePasswordActivity.INFO_DIALOG);
	}
}
