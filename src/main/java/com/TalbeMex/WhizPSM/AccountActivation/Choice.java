package com.TalbeMex.WhizPSM.AccountActivation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.Contents.Tour;
import com.TalbeMex.WhizPSM.MapSetting.CWhizMap;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.security.FroyoSupport;
import com.TalbeMex.panicalarm.R;

import java.util.Timer;
import java.util.TimerTask;

public class Choice extends Activity {

	CWhizService serviceBinder;

	private static final int GPS_ENABLE_DIALOG = 6;

	private static final int INFO_DIALOG = 2;

	private static final int REGISTRATION_DIALOG = 7;

	private static final String STATE_KEY_DIALOG_MESSAGE = "key_dialog_message";
	
	
	Timer aTimer;

	Button submitAccountButton;

	protected static final int POST_GVS = 1;

	ProgressDialog prDialog;

	SharedPreferences mySharedPreferences;

	String errMsgString;

	double longitude = 0;

	double latitude = 0;

	String provider = null;

	String verifyStr = "", verifyStrAddPhone = "";

	String  strPhoneUser;

	String strCountrySelected = "";

	ArrayAdapter<CharSequence> adapter;
	
	boolean bRestartApp = false;

	final String TAG = "WhizPSM-Choice";
	
	String email;
	
	public final String WHIZPREF = "Whiz_Preferences";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "in Choice.onCreate()");

		// MyHandler runs on this background looper, not the UI thread, so its view updates go
		// through runOnUiThread. onDestroy quits this looper so the thread ends with the activity.
		HandlerThread mHandlerThread = new HandlerThread(
				"WhizPSM-Choice");
		mHandlerThread.start();

		mHandler = new MyHandler(mHandlerThread.getLooper());
		bRestartApp = false;

		mySharedPreferences = getSharedPreferences(WHIZPREF,
				Context.MODE_PRIVATE);
		// Shares the same preferences instance with CUtility as a static field.
		CUtility.mySharedPreferences = mySharedPreferences;

		// These writes must come before the reads below. server_name is written here from
		// resources and read back into CUtility.SERVER_NAME_CONST, so every onCreate overwrites
		// any stored value.
		setVisibilityIntoPreference();
		setVariablesIntoPreference();
		
		CUtility.SERVER_NAME_CONST = CUtility.GetStringPreference(
				"server_name", mySharedPreferences);

		verifyStr = CUtility.GetStringPreference("verification_string",
				mySharedPreferences);

		// Runs after setVisibilityIntoPreference, so on a major version of 3 it overrides the
		// three call and contact flags just written.
		setVisibleCallAndContectLog(identiFyOs());
		
		// bind service
		Intent bindIntent = new Intent(this, CWhizService.class);
		bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);		
		startService(new Intent(this, CWhizService.class));
		
		SetupView();

		Intent intentStart = getIntent();

		boolean bIsFullTourShown = CUtility.GetBooleanPreference(
				"full_tour_shown", mySharedPreferences);

		if (!bIsFullTourShown) {
			displayTourScreen();

			// This repeats the outer condition, so finish always follows starting the tour.
			if (!bIsFullTourShown) {
				finish();
			}

		} else {
			String strUserid = CUtility.GetStringPreference(
					"user_name", mySharedPreferences);

			if (strUserid.length() > 0) {
				
				CUtility.isActivated  = CUtility.GetBooleanPreference("is_active", mySharedPreferences);
				
				// an expired or multiply logged-in account only gets a message
				   if(CUtility.GetBooleanPreference(CUtility.ACCOUNT_EXPIRE, mySharedPreferences)){
					   displayMessageOfExpirationOfAccount("Your account has been Expired. Please contact support@vendor.example.");
				   }else if(CUtility.GetBooleanPreference("multiple_login", mySharedPreferences)) {
					   displayMessageOfExpirationOfAccount(getResources().getString(R.string.multiple_login));
				   }
				else if(intentStart.getExtras() != null)	   {
				   
					if (intentStart.getStringExtra("msg")
							.equals("Message for Setting")) {

						displaySettingScreen();
						finish();

					} else if (intentStart.getStringExtra("msg").equals(
							"Message for map")) {
						displayMapScreen();
						finish();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			 Intent data) {
		    displaySettingScreen();
			finish();
	}
	
	public final class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.v("Handler", "in Service-" + msg.what);

			switch (msg.what) {
			case 103:
				if (!CUtility.GetBooleanPreference("gvs_posting_successful",
						mySharedPreferences)) {
					
					errMsgString = "We are unable to communicate with the server at the moment, please try in another 15 minutes. " +
							"Submit button will be active once we are able to communicate with the server.";
					
					showDialog(INFO_DIALOG);
				}

				break;
			case 106:

				// The posted object becomes the verification string. Polling stops, and the submit
				// button is enabled on the UI thread.
				verifyStr = (String) msg.obj;
				if(aTimer != null){
					aTimer.cancel();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						((Button) findViewById(R.id.btnAccountSubmit))
								.setEnabled(true);
						CUtility.SetBooleanPreference("gvs_posting_successful",
								true, mySharedPreferences);

					}
				});

				break;
			default:
				break;
			}

		}
	}

	public MyHandler mHandler;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		// Cancels polling first so no further message is posted to the handler whose looper is
		// quit below.
		if(aTimer != null){
			aTimer.cancel();
		}
		
		CUtility.isFromWelcome = false;
		unbindService(mConnection);
		mHandler.getLooper().quit();
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			serviceBinder = ((CWhizService.MyBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// serviceBinder is null until the service connects and again after it disconnects.
			serviceBinder = null;
		}
	};

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (errMsgString != null) {
			// Keeps the pending message so the INFO_DIALOG the platform re-shows after recreation
			// gets its text back in onPrepareDialog.
			outState.putString(STATE_KEY_DIALOG_MESSAGE, errMsgString);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey(STATE_KEY_DIALOG_MESSAGE)) {
			errMsgString = savedInstanceState
					.getString(STATE_KEY_DIALOG_MESSAGE);
		}
	}

	private void displaySettingScreen() {
		Intent i = new Intent(Choice.this, WhizSecureClient.class);
		// The intent starts with FLAG_ACTIVITY_NEW_TASK, and callers finish this activity right
		// after.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case INFO_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Info");
			builder.setMessage("Not registered in LogisticsSquare.");
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							// bRestartApp is set only by displayMessageOfExpirationOfAccount. An
							// expired or multiple-login message closes the activity on OK, while
							// other messages just dismiss.
							if(bRestartApp)	{
								bRestartApp = false;
								finish();
							}
						}
					});

			// Returning true consumes every key, including Back, so this dialog closes only
			// through OK.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					return true;
				}
			});
			dialog = builder.create();
			break;
			
		case GPS_ENABLE_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Enable Location");
			builder
					.setMessage("Please enable location via 'GPS Satellites' or 'Wireless Networks' on your device.");
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(myIntent);
						}
					});

			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					return true;
				}
			});
			dialog = builder.create();

			break;

		case REGISTRATION_DIALOG:

			LayoutInflater regFactory = LayoutInflater.from(this);
			final View regEntryView = regFactory.inflate(
					R.layout.confirmation_create_account, null);
			builder = new AlertDialog.Builder(this);
			builder.setView(regEntryView);
			builder.setTitle("Registration Details");
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							finish();
						}
					});
			
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// Returning false lets Back keep its normal handling after cancel and finish.
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						dialog.cancel();
						finish();

					}
					return false;
				}
			});
			dialog = builder.create();

			break;		
		}
		
		return dialog;
	}

	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case INFO_DIALOG:
			AlertDialog alert = (AlertDialog) dialog;
			// The message given at creation is a placeholder. Managed dialogs are reused, so the
			// current errMsgString is applied here on every show.
			alert.setMessage(errMsgString);
			alert.setCancelable(false);
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					return true;
				}
			});
			break;
		
		case REGISTRATION_DIALOG:
			// Reads the form fields from the activity but writes into the dialog's own views,
			// which share some IDs. The two lookups must stay on their respective owners.
			EditText txtPhoneNumber  = (EditText)findViewById(R.id.txtPhoneNum);
			EditText txtEmailId = (EditText)findViewById(R.id.txtEmail);			
			EditText txtFirstName = (EditText)findViewById(R.id.txtFirstName);
			EditText txtLastName = (EditText)findViewById(R.id.txtLastName);
			
			TextView txtAdminPhoneNumber = (TextView)dialog.findViewById(R.id.txtPhoneNumber);
			TextView logisticsAdminEmailId = (TextView)dialog.findViewById(R.id.txtAbminEmailId);
			TextView txtAdminFirstName = (TextView)dialog.findViewById(R.id.txtFirstName);
			TextView txtAdminLastName = (TextView)dialog.findViewById(R.id.txtLastName);
			
			TextView txtCountry = (TextView)dialog.findViewById(R.id.txtCountry);
						
			txtAdminPhoneNumber.setText(txtPhoneNumber.getText().toString().trim());
			logisticsAdminEmailId.setText(txtEmailId.getText().toString().trim());
			txtAdminFirstName.setText(txtFirstName.getText().toString().trim());
			txtAdminLastName.setText(txtLastName.getText().toString().trim());		
			// strCountrySelected stays empty until the spinner reports a selection.
			txtCountry.setText(strCountrySelected);
	
			break;

		
	}

}

	public class CountryItemSelectedListener implements AdapterView.OnItemSelectedListener {


		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			strCountrySelected = parent.getItemAtPosition(pos).toString();

		}


		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	
	void StartTimerForVerifcation() {

		if (aTimer == null) {
			aTimer = new Timer(true);

			// Creates the timer only once. It is a daemon timer, and it posts POST_GVS to mHandler
			// after 1000 ms and then every 5000 ms until cancelled.
			aTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					Message msg = mHandler
							.obtainMessage(POST_GVS);
					msg.sendToTarget();

					Log.i(TAG, "cycle complete");
				}

			}, 1000, 5 * 1000);
			Log.i(TAG, "Timer Scheduled for GVS.");

		}

	}

	void SetupView() {

		setContentView(R.layout.create_account_dialog);

		submitAccountButton = (Button) findViewById(R.id.btnAccountSubmit);
		Button tourAccountButton = (Button) findViewById(R.id.btnAccountTour);

		EditText txtPhoneNumber = (EditText)findViewById(R.id.txtPhoneNum);

		// The field shows "0" when the SIM gives no usable number.
		String unniqueId = String.valueOf(GetPhoneNumberBySIM()); 
		txtPhoneNumber.setText(unniqueId);
		
		adapter = ArrayAdapter.createFromResource(this, R.array.arCountry,
				android.R.layout.simple_spinner_item);

		Spinner spinner = (Spinner) findViewById(R.id.spinCountry);

		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new CountryItemSelectedListener());

		tourAccountButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				displayTourScreen();

			}
		});

		submitAccountButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SubmitAccountRequest((Button) v);

			}
		});

	}

	/**
	 * Holds the last successfully parsed phone number, which is what gets stored as phone_number.
	 */
	long phoneNum = 0;

	public void SubmitAccountRequest(Button v) {

		// Keeps the button that was clicked as the submit button.
		this.submitAccountButton = v;

		EditText txtPhoneNumber  = (EditText)findViewById(R.id.txtPhoneNum);
		EditText txtEmailId  = (EditText)findViewById(R.id.txtEmail);
		
		EditText txtFirstName  = (EditText)findViewById(R.id.txtFirstName);
		EditText txtLastName  = (EditText)findViewById(R.id.txtLastName);
		
		Spinner spinnerCountry = (Spinner)findViewById(R.id.spinCountry);
		
		if(isGPSEnabledOnPhone())
		{	
		if (txtPhoneNumber.getText().toString().trim().equals("")) {
			errMsgString = "Please enter Phone number.";
			showDialog(INFO_DIALOG);
		}
		else {
			
			try	{
			// The text must parse as a long, and then its trimmed length must be 6 to 13
			// characters. "98765" parses but fails on length 5, while "9876543210" passes. Any
			// parse failure shows the same message as a bad length.
			phoneNum = Long.parseLong(txtPhoneNumber.getText().toString().trim());
			
			String phone = txtPhoneNumber.getText().toString().trim();
			if(phone.length() < 6 || phone.length() > 13)
			{
				
				errMsgString = "Please enter valid Phone Number.";
				showDialog(INFO_DIALOG);
				return;
			}		
			}
			catch(Exception ex)	{
				errMsgString = "Please enter valid Phone Number.";
				showDialog(INFO_DIALOG);
				Log.e(TAG, ex.toString());
				return;
			}
			
			if (txtFirstName.getText().toString().trim().equals("")) {
				errMsgString = "Please enter First Name.";
				showDialog(INFO_DIALOG);
			}
			else if(txtLastName.getText().toString().trim().equals("")){
			
				errMsgString = "Please enter Last Name.";
				showDialog(INFO_DIALOG); 
				
			}	else if(txtEmailId.getText().toString().trim().equals("")){
						
						errMsgString = "Please enter Email Id.";
						showDialog(INFO_DIALOG);

				 
					}
			else
			{
				int index1 = txtEmailId.getText().toString().trim().indexOf("@");
				int index2 = txtEmailId.getText().toString().trim().indexOf(".", index1);
			
				if(index1 < 2 || index2 <= index1 + 1){
					errMsgString = "Please enter valid Email Id.";
					showDialog(INFO_DIALOG); 
					
				}
			else
				{				
          email = txtEmailId.getText().toString().trim();			
			
			// The dialog is prepared from the form before the preferences are written, but OK can
			// only be pressed after this method returns, so the commit below is done by then.
			showDialog(REGISTRATION_DIALOG);
			
					
			String phoneNumber = txtPhoneNumber.getText().toString().trim();

			Log.d(TAG, "PHONE NUMBER OF USER IS " +phoneNumber);
			
			
			String fname = txtFirstName.getText().toString().trim();
			
			String lname = txtLastName.getText().toString().trim(); 
			
			String country = spinnerCountry.getSelectedItem().toString();
					
			
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			
			editor.putString("user_mail_id", email); 
			
			editor.putString("user_fname", fname);
			 
			editor.putString("user_lname", lname);
			
			editor.putString("user_country", country);
			
			editor.putBoolean("user_reg_submitted", true);
			
			editor.putLong("phone_number", phoneNum);
			
			// The email doubles as user_name. A non-empty user_name sends later launches into the
			// registered-user branch of onCreate.
			editor.putString("user_name", email);

			// Resets the completion and response flags so the following steps run again for this
			// new registration.
			editor.putBoolean("gvs_completed", false);

			editor.putBoolean("cnu_completed", false);

			editor.putBoolean("cnu_response_status", false);

			editor.putBoolean("registration_dialog_shown", false);

			editor.commit();
			
			// Write these prefs into lms_prefs_world, which only this app can read
            SharedPreferences lmsSharedPreferences = getSharedPreferences("lms_prefs_world", Context.MODE_PRIVATE);                
            SharedPreferences.Editor editorWorld = lmsSharedPreferences.edit();
            editorWorld.putString("lms_user_email", email);
            editorWorld.putString("lms_user_phone", phoneNumber);
            boolean written = editorWorld.commit();
            Log.d(TAG, "lms world prefs reg written " + written);
            Log.d(TAG, "lms world prefs " + email + ", " + phoneNumber);
            
            // ask for device admin privileges on Froyo and above when uninstall option is on
			boolean uninstallVisible = CUtility.GetBooleanPreference(CUtility.isUninstallVisible, mySharedPreferences);
			
	        // Build.VERSION.SDK is parsed as an integer, where 8 is the Froyo API level. The admin
	        // request is made only when uninstall is visible and admin is not already active.
	        if(uninstallVisible && Integer.parseInt(Build.VERSION.SDK) >= 8) {
	        	if(!FroyoSupport.getInstance(this).isAdminActive()) {	        		
	        		Log.i(TAG , "Froyo or above!"); 
	        		
	                Intent intent = FroyoSupport.getInstance(getApplicationContext()).getAskForAdminPrivilegesIntent();
	    			startActivityForResult(intent,
	    			    126); 
	        	}
	        }
				}	
			}
		}	
		} 
			else
				{
					showDialog(GPS_ENABLE_DIALOG);
				
				}

	}

	private void displayMapScreen() {

		Intent i = new Intent(Choice.this, CWhizMap.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		 
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void displayTourScreen() {

		Intent i = new Intent(Choice.this, Tour.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Besides returning the number, this stores IMEI, SIM serial, model and release version in
	 * preferences. It returns 0 when there is no telephony service, no number, or a number that
	 * does not parse. A leading '+' is dropped, so "+491234" gives 491234.
	 */
	long GetPhoneNumberBySIM() {
		long aPhoneNumber = 0;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {

			String phoneNumber = tm.getLine1Number();
							
			String IMEI_number = tm.getDeviceId();
			String simSerialNumber = tm.getSimSerialNumber();
			String model = android.os.Build.MODEL;
			String fw_version = android.os.Build.VERSION.RELEASE;

			
			SharedPreferences.Editor editor = mySharedPreferences.edit();

			editor.putString("imei_no", IMEI_number);
			editor.putString("sim_serial",
					simSerialNumber);
			editor.putString("phone_model", model);
			
			editor.putString("fw_version", fw_version);

			editor.commit();

			if (phoneNumber != null && phoneNumber.length() > 0) {

				if (phoneNumber.charAt(0) == '+')
					phoneNumber = phoneNumber.substring(1, phoneNumber
							.length());

				try {

					aPhoneNumber = Long.parseLong(phoneNumber);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return aPhoneNumber;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
	
	private boolean isGPSEnabledOnPhone()	{
	LocationManager lm;
	boolean isEnabled;
	
	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	
	// Skips the location check whenever the stored position flag is true, which happens when the
	// is_pos_visible resource is not "true", since that flag is stored inverted.
	if(CUtility.GetBooleanPreference(CUtility.isPositionLogVisible, mySharedPreferences))	{

	isEnabled = true;	
	
	}
	else
		{	
	if ( !(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))) {

		isEnabled = false;		
							
	}
	else
		isEnabled = true;
		}
	
	return isEnabled;
	
	}
	
	private void displayMessageOfExpirationOfAccount(String msg) {
		
		// Marks the info dialog so its OK button closes the activity.
		bRestartApp = true;
		errMsgString = msg;
		showDialog(INFO_DIALOG);
	}
	
	
public void setVariablesIntoPreference() {
		
		String iLocListenerInterval = getResources().getString(R.string.location_listener_interval);
		String iLocationMinDistance = getResources().getString(R.string.min_distance_for_change_loc_log);
		String iNormalTimerInterval = getResources().getString(R.string.normal_timer_interval);
		String noOfRecordInOneTime = getResources().getString(R.string.noOfRecordInOneTimeForDatabase);
		String noOfDaysForStoringData = getResources().getString(R.string.noOfDaysForStoringDataForDatabalse);
		String iPanicTimerInterval = getResources().getString(R.string.panic_timer_interval);
		String serverName = getResources().getString(R.string.server_name);
		String dashboardUrlType = getResources().getString(R.string.dashboard_url_type);
		String[] arUrls = getResources().getStringArray(R.array.arServerUrls);		
		StringBuilder sb = new StringBuilder();
		
		Log.d(TAG, "setVariablesIntoPreference()..");
		// Joins the URLs with a trailing ';' after each one, so {"a", "b"} becomes "a;b;" and an
		// empty array becomes "".
		for(String url : arUrls)
		{
		sb.append(url);
		sb.append(";");
		}
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("data_server_urls", sb.toString());
		editor.putString("location_listener_interval", iLocListenerInterval);
		editor.putString("min_distance_for_change_loc_log", iLocationMinDistance);
		editor.putString("normal_timer_interval", iNormalTimerInterval);
		editor.putString("noOfRecordInOneTimeForDatabase", noOfRecordInOneTime);
		editor.putString("noOfDaysForStoringDataForDatabalse", noOfDaysForStoringData);
		editor.putString("panic_timer_interval", iPanicTimerInterval);
		editor.putString("server_name", serverName);
		editor.putString("dashboard_url_type", dashboardUrlType);
		
		editor.commit();

	}

private void setVisibilityIntoPreference() {
	
	// The first group of flags stores the inverse of its resource string. Boolean.parseBoolean
	// treats anything but "true" (any case) as false, so a resource of "true" stores false and
	// "false", "yes" or an empty string store true. The flags from isDashboardEnabled down are
	// stored as-is.
	boolean isPositionLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_pos_visible)))?false:true;
	boolean isContectLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_cont_visible)))?false:true; 
	boolean isCallLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_call_visible)))?false:true;
	boolean isNetworkLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_network_visible)))?false:true;
	boolean isBatteryLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_battery_visible)))?false:true;
	boolean isVisibleToAllLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_visible_to_all_visible)))?false:true;
	boolean isCallToNumberLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_call_to_no_visible)))?false:true;
	boolean isSMSToNumberLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_sms_to_no_visible)))?false:true;
	boolean isEmailLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_email_visible)))?false:true;
	boolean isAudioLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_audio_visible)))?false:true;
	boolean isVideoLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_video_visible)))?false:true;
	boolean isGeofenceLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_geofence_visible)))?false:true;
	boolean isRadiusLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_radius_visible)))?false:true;
	boolean isPanicSettingLogVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_panic_visible)))?false:true;
	boolean isForgotPasswordVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_forgot_password_visible)))?false:true;
	boolean isDeleteAccountVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_delete_account_visible)))?false:true;
	boolean isDeletePhoneVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_delete_phone_visible)))?false:true;
	boolean isChangePasswordVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_change_password_visible)))?false:true;
	boolean isWipeVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_wipe_enable)))?false:true;
	boolean isTellAFroendVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_Tell_A_Friend_visible)))?false:true;
	boolean isPackageVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_package_visible)))?false:true;
	
	boolean isUsernameLabelVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_username_label_visible)))?false:true;
	boolean isUsernameTextboxVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_username_textbox_visible)))?false:true;
	boolean isPasswordLabelVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_password_label_visible)))?false:true;
	boolean isPasswordTextboxVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_password_textbox_visible)))?false:true;
	boolean isStaysignVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_stay_signed_visible)))?false:true;
	boolean isLoginButtonVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_login_button_visible)))?false:true;
	boolean isLoginLabelVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_login_label_visible)))?false:true;
	boolean isDashboardEnabled = (Boolean.parseBoolean(getResources().getString(R.string.is_dashboard_enabled))) ? true : false;
	boolean isUninstallVisible = (Boolean.parseBoolean(getResources().getString(R.string.is_uninstall_visible))) ? true : false;
	boolean isDebugEnabled = (Boolean.parseBoolean(getResources().getString(R.string.is_debug_enabled))) ? true : false;
	boolean isDebugSdcardPermission = (Boolean.parseBoolean(getResources().getString(R.string.is_debug_sdcard_permission))) ? true : false;

	SharedPreferences.Editor editor = mySharedPreferences.edit();

	editor.putBoolean(CUtility.isPositionLogVisible, isPositionLogVisible);
	editor.putBoolean(CUtility.isContectLogVisible, isContectLogVisible);
	editor.putBoolean(CUtility.isCallLogVisible, isCallLogVisible);
	editor.putBoolean(CUtility.isNetworkLogVisible, isNetworkLogVisible);
	editor.putBoolean(CUtility.isBatteryLogVisible, isBatteryLogVisible);
	editor.putBoolean(CUtility.isVisibleToAllLogVisible, isVisibleToAllLogVisible);
	editor.putBoolean(CUtility.isCallToNumberLogVisible, isCallToNumberLogVisible);
	editor.putBoolean(CUtility.isSMSToNumberLogVisible, isSMSToNumberLogVisible);
	editor.putBoolean(CUtility.isEmailLogVisible, isEmailLogVisible);
	editor.putBoolean(CUtility.isAudioLogVisible, isAudioLogVisible);
	editor.putBoolean(CUtility.isVideoLogVisible, isVideoLogVisible);
	editor.putBoolean(CUtility.isGeofenceLogVisible, isGeofenceLogVisible);
	editor.putBoolean(CUtility.isRadiusLogVisible, isRadiusLogVisible);
	editor.putBoolean(CUtility.isPanicSettingLogVisible, isPanicSettingLogVisible);
	editor.putBoolean(CUtility.isForgotPasswordVisible, isForgotPasswordVisible);
	editor.putBoolean(CUtility.isDeleteAccountVisible, isDeleteAccountVisible);
	editor.putBoolean(CUtility.isDeletePhoneVisible, isDeletePhoneVisible);
	editor.putBoolean(CUtility.isChangePasswordVisible, isChangePasswordVisible);
	editor.putBoolean(CUtility.isWipeVisible, isWipeVisible);
	editor.putBoolean(CUtility.isTellAFroendVisible, isTellAFroendVisible);
	editor.putBoolean(CUtility.isPackageVisible, isPackageVisible);
	editor.putBoolean(CUtility.isDashboardEnabled, isDashboardEnabled);

	editor.putBoolean(CUtility.isUsernameLabelVisible, isUsernameLabelVisible);
	editor.putBoolean(CUtility.isUsernameTextboxVisible, isUsernameTextboxVisible);
	editor.putBoolean(CUtility.isPasswordLabelVisible, isPasswordLabelVisible);
	editor.putBoolean(CUtility.isPasswordTextboxVisible, isPasswordTextboxVisible);
	editor.putBoolean(CUtility.isStaysignVisible, isStaysignVisible);
	editor.putBoolean(CUtility.isLoginButtonVisible, isLoginButtonVisible);
	editor.putBoolean(CUtility.isLoginLabelVisible, isLoginLabelVisible);
	editor.putBoolean(CUtility.isUninstallVisible, isUninstallVisible);
	editor.putBoolean(CUtility.isDebugEnabled, isDebugEnabled);
	editor.putBoolean(CUtility.isDebugSdcardPermission, isDebugSdcardPermission);
	
	editor.commit();

}

private void setVisibleCallAndContectLog(int identiFyOs) {
	
	// Applies only when identiFyOs returns exactly 3.
	if(identiFyOs == 3)	
		 
	{	
			boolean isContectLogVisible = true;	
			boolean isCallLogVisible = true;
			boolean isCallToNumberLogVisible = true;
			
			CUtility.SetBooleanPreference(CUtility.isContectLogVisible, isContectLogVisible, mySharedPreferences);	
			CUtility.SetBooleanPreference(CUtility.isCallLogVisible, isCallLogVisible, mySharedPreferences);
			CUtility.SetBooleanPreference(CUtility.isCallToNumberLogVisible, isCallToNumberLogVisible, mySharedPreferences);
		}
	}

private int identiFyOs()	
	{
	
	int os = 2;
	
	String s = android.os.Build.VERSION.RELEASE;
	
	// major OS version from the first digit of the release string
	try
		{
		// Only the first character is used. "2.3.3" gives 2, "3.0" gives 3 and "10" gives 1. A
		// non-digit first character keeps the default of 2.
		os = Integer.parseInt(s.substring(0, 1));
		}
	catch (NumberFormatException e) {

		e.printStackTrace();
		
		}

		return os;
	}

}
