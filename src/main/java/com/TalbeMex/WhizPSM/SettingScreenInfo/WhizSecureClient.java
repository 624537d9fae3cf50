/*
 * Login and account-maintenance screen. onCreate reads registration and login flags from shared
 * preferences, binds to and starts CWhizService, and then either builds the login form with
 * SetupView or, when the stay-logged-in flag is set, shows a loading layout and fires an automatic
 * login after one second. Button handlers validate input, disable the buttons, show a progress
 * dialog and pass the request to a packetize-and-post helper. MyHandler runs on its own
 * HandlerThread and forwards messages 108 to 113 to the UI thread, where a status-specific method
 * reports the outcome. Those reports share errMsgString: it must be set before showDialog, because
 * onPrepareDialog copies it into INFO_DIALOG or MSG_DIALOG each time either is shown.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoard;
import com.TalbeMex.WhizPSM.ConfigurationInfo.WhizLogSetting;
import com.TalbeMex.WhizPSM.Contents.Tour;
import com.TalbeMex.WhizPSM.DebugFiles.CWhizDebug;
import com.TalbeMex.WhizPSM.SettingScreenInfo.ChangePassword.ChangePasswordActivity;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount.PacketizeAndPostDeleteAccountRequest;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone.PacketizeAndPostDeletePhoneFromAccount;
import com.TalbeMex.WhizPSM.SettingScreenInfo.ForgotPassword.PacketizeAndPostRequestForgotPassword;
import com.TalbeMex.WhizPSM.SettingScreenInfo.VerifyLogin.PacketizeAndPostVerifyLogin;
import com.TalbeMex.WhizPSM.Utility.AdSinglton;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.panicalarm.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AdListener only so that onReceiveAd can show an interstitial; the ads themselves are
 * loaded and shown through the shared AdSinglton.
 */
public class WhizSecureClient extends Activity implements AdListener {
	
	 private AdSinglton adSinglton;
	private InterstitialAd interstitial;   
	private InterstitialAd interstitial1;   
	
	/**
	 * Set by mConnection once the bind completes and reset to null on disconnect; CheckLogin and
	 * CheckValidation refuse every request while it is null.
	 */
	public  CWhizService serviceBinder;
	/**
	 * Preference file used by the phone-number helpers and mySharedPreferences; the user name,
	 * password and stay-logged-in helpers open CUtility.WHIZPREF instead.
	 */
	public final  String WHIZPREF = "Whiz_Preferences";
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
	 * DELETE_ACCOUNT builds no dialog there.
	 */
	private final static int INFO_DIALOG = 2;
	private final static int PHONE_DIALOG = 3;
	private final static int MSG_DIALOG = 4;
	private final static int FORGOT_PASSWORD_DIALOG = 6;
	private final static int CHANGE_PASSWORD_DIALOG = 7;
	private final static int DELETE_ACCOUNT = 8;
	/**
	 * Message code posted by the auto-login timer and handled first in MyHandler.
	 */
	protected static final int FROM_TIMER = 0;
	private static final String STATE_KEY_DIALOG_MESSAGE = "key_dialog_message";
	/**
	 * Auto-login timer; it is created only on the stay-logged-in path and cancelled in onDestroy
	 * if present.
	 */
	Timer aTimer;
	Timer aTimerActivation ;
	private IntentFilter mIntentFilter;
	public  final String ACTION_LOGIN_ERROR = "WhizPSM_Login_Error";
	public  final String ACTION_ACTIVATED = "WhizPSM_action_activated";
	/**
	 * When true, pressing OK on INFO_DIALOG or MSG_DIALOG opens Choice and finishes this screen;
	 * set after account deletion, deletion of this device's phone and some registration results.
	 */
	boolean  bActivityFinish = false;
	private  final int MENU_CONFIGURE = Menu.FIRST;
	final String TAG = "WhizPSM-Login";
	/**
	 * Message shown by the next INFO_DIALOG or MSG_DIALOG, by the ShowLoginError toast, and saved
	 * across recreation.
	 */
	String  errMsgString;
	boolean bConfigurePhone = false;
	/**
	 * Handler bound to the background HandlerThread's looper; the looper is quit in onDestroy.
	 */
	public   MyHandler mHandler;
	long lPhoneNumFromDialog = 0;
	boolean bDeletePhone = false;
	String  provider = null;
	double longitude = 0.0, latitude = 0.0;
	/**
	 * Loaded from the "phone_number" preference by CheckLogin and by the delete-account click;
	 * later saved by SetPhoneNumber after a successful login and sent with the delete-account
	 * request.
	 */
	long phoneNum = 0;
	/**
	 * Phone text confirmed in the delete-phone dialog; showDialogAccordingToStatusOfDPA reads it
	 * back to tell whether this device's own number was deleted.
	 */
	String strPhone;
	/**
	 * Opened on WHIZPREF in onCreate; every later preference read or write through it uses that
	 * file.
	 */
	SharedPreferences mySharedPreferences;
	/**
	 * Created only in SetupView, so it stays null on the stay-logged-in path.
	 */
	ProgressDialog prDialog;
	String verifyStr = "", verifyStrAddPhone = "";
   
    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // The cast needs the binder to be CWhizService.MyBinder; any other binder type throws
        // ClassCastException.
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // Called when the connection with the service has been
            // established; keep the service object to interact with it.
            serviceBinder = ((CWhizService.MyBinder)service).getService();
        }

        // Clearing the reference makes later login and validation checks report that the service
        // cannot be started.
        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service has been
            // unexpectedly lost.
            serviceBinder = null;
        }
    };
   
    	/**
    	 * Saves the phone number and marks "login_verified" in a single synchronous commit.
    	 */
    	public void SetPhoneNumber(long phoneNumber) {
		
			SharedPreferences mySharedPreferences = getSharedPreferences(WHIZPREF, 0);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
		 editor.putLong("phone_number", phoneNumber);
		 editor.putBoolean("login_verified", true);
		 editor.commit();
	}

	/**
	 * Returns 0 when no phone number has been stored.
	 */
	public long GetStoredPhoneNumber()
	{
		SharedPreferences mySharedPreferences = getSharedPreferences(WHIZPREF, 0);
		long phoneNumberFromDevice = mySharedPreferences.getLong("phone_number", 0);
		return phoneNumberFromDevice;
	}
	
	public void setUserName(String userName) {
		
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, 0);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("user_name",userName);
		editor.commit();
	}
	
	public String getUserName() {
		
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, 0);
		String userNameFromDevice =mySharedPreferences.getString("user_name","");
		
		if(!userNameFromDevice.contains("@") && !TextUtils.isEmpty(userNameFromDevice))
		{
			userNameFromDevice=mySharedPreferences.getString("user_mail_id","");
			
			if(TextUtils.isEmpty(userNameFromDevice))
			{
				userNameFromDevice=mySharedPreferences.getString("user_email_id","");
			}
		}
		return userNameFromDevice;
	}
	
	/**
	 * Stores the string exactly as given; commit writes synchronously before returning.
	 */
	public void setPassword(String password) {
		
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, 0);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("password",password);
		editor.commit();
		
	}
	
	public String getPassword() {
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, 0);
		String passwordFromDevice =mySharedPreferences.getString("password","");
		return passwordFromDevice;
	}
	
	/**
	 * Persists the stay-logged-in choice; onCreate, EnableButtons and every validation failure
	 * branch on it.
	 */
	public void setStayLogedIn(boolean login){
		
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF,0);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("stay_loged_in",login);
		editor.commit();
	}
	
	public boolean getStayLogedIn(){
		
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF,0);
		boolean login = mySharedPreferences.getBoolean("stay_loged_in",false);
		return login;
	}
	
	/**
	 * Called by mIntentReceiver when the service reports a log-setting change; the buttons are
	 * enabled only once CUtility.isActivated is set, otherwise the user is told to wait.
	 */
	void  DoActivation()
	{
		if(CUtility.isActivated) {
			Toast.makeText(this,"Authentication confirmed.",Toast.LENGTH_LONG).show();
			EnableButtons(true);
		}
		else {
			Toast.makeText(this,
				"Authentication Pending please try once authentication is confirmed to you by email.",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sets up ads, the background handler, the service binding and the broadcast receiver before
	 * the login form or auto-login is chosen. Registration dialogs are decided at the end, so they
	 * appear over whichever layout was set.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mySharedPreferences = getSharedPreferences(WHIZPREF, 0);
		   // Resets the shared ad flags on each creation; the stay-logged-in branch later turns
		   // adLoginDisplay off again.
		   adSinglton = AdSinglton.getInstance(getResources());
		   adSinglton.adStartupDisplay = true;
		   adSinglton.adLoginDisplay = true;
		   adSinglton.adLoginShown = false;
		   // The login ad is skipped right after a logout; onDestroy clears "logout_btn_pressed"
		   // again.
		   boolean logout=CUtility.GetBooleanPreference("logout_btn_pressed",mySharedPreferences);
		   if(!logout){
		   adSinglton.loadAdLogin(this);
		   }
		   
		   adSinglton.loadAd(this);
		 boolean bActive = CUtility.GetBooleanPreference("is_active", mySharedPreferences);
		 boolean bReg = CUtility.GetBooleanPreference("user_reg_submitted",mySharedPreferences);
			   
		// Neither active nor registration submitted: hand over to Choice. finish() does not return
		// early, so the rest of onCreate still runs and onDestroy releases what it sets up.
		if (!bActive && !bReg) {
			Intent i1 = new Intent(WhizSecureClient.this, Choice.class);        
			startActivity(i1);
			finish();
		}
		// Server responses and the auto-login timer are processed on this thread, not the UI
		// thread.
		HandlerThread mHandlerThread = new HandlerThread("WhizPSM-Login");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
        bActivityFinish = false;
        
        // Establish a connection with the service.
        Intent bindIntent = new Intent(WhizSecureClient.this, CWhizService.class);
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_LOGIN_ERROR);
		mIntentFilter.addAction(ACTION_ACTIVATED);
	    mIntentFilter.addAction("WhizPSM_log_setting_changed");
		
		// With a permission argument, only broadcasters holding CUtility.BROADCAST_PERMISSION
		// reach mIntentReceiver.
		registerReceiver(mIntentReceiver, mIntentFilter, CUtility.BROADCAST_PERMISSION, null);
       
        if(!getStayLogedIn()){
        	SetupView();
        	// A fresh manual login starts with a zeroed retry counter.
        	CUtility.sReTryLogin = 0;
        }
        else{	
        adSinglton.adLoginDisplay = false;
        setContentView(R.layout.loading);
        // Daemon timer; after 1000 ms it posts FROM_TIMER, and MyHandler then calls CheckLogin
        // with the stored credentials on the background thread.
        aTimer = new Timer(true);
        aTimer.schedule(new TimerTask(){
		@Override
			public void run() {
     		mHandler.obtainMessage(FROM_TIMER).sendToTarget();
			}
		}, 1000);
        }
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy.
        startService(new Intent(WhizSecureClient.this,CWhizService.class));
        
         boolean bRegistrationSubmitted = CUtility.GetBooleanPreference("user_reg_submitted",mySharedPreferences);
         boolean bCnuCompleted = mySharedPreferences.getBoolean("cnu_completed", false);
         boolean isActive =CUtility. GetBooleanPreference("is_active", mySharedPreferences);
        
         // Only inactive accounts get a registration notice. Example: submitted but
         // "cnu_completed" false gives the message with the spam-folder note; "cnu_completed" true
         // while CUtility.isActivated is false shows the message for the stored
         // "cnu_response_status".
         if(!isActive)
         {
	         if(!bRegistrationSubmitted)
	         {
	        	errMsgString = "Your details have been submitted for registration. Please check your email frequently for instructions to activate your account.";
	         	showDialog(INFO_DIALOG);
	         }
	         if(bRegistrationSubmitted && !bCnuCompleted)
	         {
	       	   errMsgString = "Your details have been submitted for registration. Please check your email frequently for instructions to activate your account. ";
	       	  errMsgString =errMsgString + "Important Note: Please check your Spam or Junk folder for the confirmation email, "
	       			+ "add email to 'Not a Spam' by moving it to your inbox";
	           showDialog(INFO_DIALOG);
	         }
	       	if(bCnuCompleted && !CUtility.isActivated)
	         {
	        	 int status =CUtility.GetIntPreference("cnu_response_status", mySharedPreferences);
	        	 showDialogAccordingToStatusOfRegistration(status);
	        	 
	         }
         }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shows a pending ad once per flagged resume, then clears the flag so later resumes skip
		// it.
		if (adSinglton.adDisplay) {
			
			adSinglton.showAdLoadNext(this, 150);
			adSinglton.adDisplay = false;
		}
		
	}
	@Override
	public void onDestroy(){
		// Undoes everything onCreate set up unconditionally, so each call here has a matching
		// registration.
		if (aTimerActivation !=null) {
			aTimerActivation.cancel();
		}
		if(aTimer != null)
			aTimer.cancel();
		unregisterReceiver(mIntentReceiver);
		unbindService(mConnection);
		// Quitting the looper stops the background thread; messages sent to mHandler afterwards
		// are not delivered.
		mHandler.getLooper().quit();
		super.onDestroy();
		// Clearing the logout flag lets the login ad load on the next creation.
		CUtility.SetBooleanPreference("logout_btn_pressed",false,mySharedPreferences);
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	
    /**
     * Does nothing while stay-logged-in is set, because onCreate then shows the loading layout
     * instead of the form; the view lookups require SetupView to have inflated R.layout.main.
     */
    public void EnableButtons(boolean bEnable) {
		if(!getStayLogedIn()) {
			
			Button loginButton = (Button) findViewById(R.id.btnLogin);
			Button ForgotPwdButton = (Button) findViewById(R.id.btnForgetPassword);
			Button ChangePwdButton = (Button) findViewById(R.id.btnChangePassword);
			Button deleteAccountButton = (Button) findViewById(R.id.btnDelAccount);
			Button deletePhoneButton = (Button) findViewById(R.id.btnDelPhone);
			   
			loginButton.setEnabled(bEnable);
			ForgotPwdButton.setEnabled(bEnable);
			ChangePwdButton.setEnabled(bEnable);
			deleteAccountButton.setEnabled(bEnable);
			deletePhoneButton.setEnabled(bEnable);
		}
	}
    
    /**
     * Inflates the login form, creates the non-cancelable progress dialog, wires every button and
     * applies the visibility preferences. Must run before EnableButtons or showProgressDialog can
     * affect anything.
     */
    void SetupView() 
    {
   
    	setContentView(R.layout.main);
    	prDialog = new ProgressDialog(this);
        prDialog.setCancelable(false);
        prDialog.setMessage("Please Wait...");
    	Button loginButton = (Button) findViewById(R.id.btnLogin);
		Button backButton = (Button) findViewById(R.id.btnBack);
		final EditText etUserName =(EditText) findViewById(R.id.txtUserName);
		final EditText etPassword =(EditText) findViewById(R.id.txtPassword);
		Button ForgotPwdButton = (Button) findViewById(R.id.btnForgetPassword);
		Button ChangePwdButton = (Button) findViewById(R.id.btnChangePassword);
		final Button deleteAccountButton = (Button) findViewById(R.id.btnDelAccount);
		final Button deletePhoneButton = (Button) findViewById(R.id.btnDelPhone);
		Button helpButton = (Button) findViewById(R.id.btnHelp);
		final CheckBox cbStaySignedIn = (CheckBox)findViewById(R.id.cbStaySignedIn);
		cbStaySignedIn.setChecked(getStayLogedIn());
		
		TextView loginLabel = (TextView) findViewById(R.id.TextView01);
		TextView usernameLabel =(TextView) findViewById(R.id.lblUserName);
		TextView passwordLabel =(TextView) findViewById(R.id.lblPassword);
		
		
		// Fills in the remembered user name and puts focus on the password field.
		etUserName.setText(getUserName());
		etPassword.setFocusable(true);
		etPassword.requestFocus();
		
		boolean bActive = CUtility.GetBooleanPreference("is_active", mySharedPreferences);
		// Action buttons stay disabled until the account is marked "is_active".
		EnableButtons(bActive);

		
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WhizSecureClient.this,Tour.class);
				startActivity(intent);
			}
		});

		ForgotPwdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Clearing DOES_ADS_DISPLAY keeps onReceiveAd from showing an interstitial over
				// the dialog.
				CUtility.DOES_ADS_DISPLAY=false;
				showDialog(FORGOT_PASSWORD_DIALOG);
			}
		});

		ChangePwdButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v){

				// Change password is allowed only once a user name has been stored, that is, after
				// one login from this phone.
				if(getUserName().equals(""))
				{
					errMsgString = "Please login  once from this phone.";
					showDialog(INFO_DIALOG);
				}
				else
				{
					Intent capIntent =new Intent(WhizSecureClient.this, ChangePasswordActivity.class);
					startActivity(capIntent);
					CUtility.DOES_ADS_DISPLAY=false;
					
				}
			}
		});
		
	backButton.setOnClickListener(new View.OnClickListener(){
		
		public void onClick(View v) 
		{
			finish();
		}
	});	
		
	loginButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			// Hidden route to the debug screen: only when the debug preference is set and the user
			// name equals a fixed marker string.
			boolean  isDebugEnabled = CUtility.GetBooleanPreference(CUtility.isDebugEnabled,mySharedPreferences);
		
			if(isDebugEnabled && etUserName.getText().toString().trim().equals("?!&!")){
				
				Intent intent = new Intent(WhizSecureClient.this,CWhizDebug.class);
				startActivity(intent);
			}
			else{
				
				// A true result means only that validation passed and the request was posted; the
				// credentials are saved before the server answers through message 112.
				boolean bLoginAllow = CheckLogin(phoneNum, etUserName
						.getText().toString().trim(), etPassword.getText()
						.toString().trim());
				if (bLoginAllow) {
					if(etUserName.getText().toString().trim().length() != 0)
					setUserName(etUserName.getText().toString().trim());
					if(etPassword.getText().toString().trim().length() != 0)
					setPassword(etPassword.getText().toString().trim());
				}
			}
		}
	});

	deleteAccountButton.setOnClickListener
									(new View.OnClickListener() {
										public void onClick(View v) {
											
											// Reloads the stored phone into the field before
											// validation; the confirmation dialog sends this
											// value.
											phoneNum = CUtility.GetLongPreference("phone_number",mySharedPreferences);
											boolean bRetValue = CheckValidation(
													phoneNum, etUserName
															.getText().toString(),
													etPassword.getText().toString());
											if (bRetValue) {
												showConfirmationDialog(etUserName, etPassword,
														deleteAccountButton);
											}
										}
									});

		deletePhoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				  // Null arguments select the delete-phone branch of showConfirmationDialog.
				  showConfirmationDialog(null,null,null);
			}

		});
        
		// Each block below uses the same rule: a set preference hides the view with GONE, while a
		// false or missing preference shows it. The GONE assigned first is overwritten in both
		// branches.
		int visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isForgotPasswordVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		ForgotPwdButton.setVisibility(visibleCondition);
		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isChangePasswordVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		ChangePwdButton.setVisibility(visibleCondition);
		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isDeleteAccountVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		deleteAccountButton.setVisibility(visibleCondition);
		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isDeletePhoneVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		deletePhoneButton.setVisibility(visibleCondition);
		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isUsernameLabelVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		 usernameLabel.setVisibility(visibleCondition);

		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isUsernameTextboxVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		etUserName.setVisibility(visibleCondition);
		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isPasswordLabelVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		passwordLabel.setVisibility(visibleCondition);
		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isPasswordTextboxVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		etPassword.setVisibility(visibleCondition);
		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isStaysignVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		cbStaySignedIn.setVisibility(visibleCondition);

		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isLoginButtonVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		loginButton.setVisibility(visibleCondition);

		
		visibleCondition = View.GONE;
		if (CUtility.GetBooleanPreference(CUtility.isLoginLabelVisible,mySharedPreferences))
		{
			visibleCondition = View.GONE;
		} else {
			visibleCondition = View.VISIBLE;
		}
		// For the heading, a set preference blanks its text instead of changing its visibility.
		if (CUtility.GetBooleanPreference(CUtility.isLoginLabelVisible,mySharedPreferences)) {
			loginLabel.setText("");
		}
	}
    
    
    /**
     * Reached through mIntentReceiver after BcastLoginError. Shows errMsgString as a toast,
     * substituting an expiry message when CUtility.SERVER_NAME_CONST is "invalid", then closes the
     * screen.
     */
    public void ShowLoginError()
    {
    	if(CUtility.SERVER_NAME_CONST.equals("invalid"))
    	{
    		errMsgString= "Your account has been Expired. Please contact support@vendor.example.";
    	}
    	Toast.makeText(this,errMsgString,Toast.LENGTH_LONG).show();
    	finish();
    }
    /**
     * Reports an error on the stay-logged-in path, where there is no form: the broadcast returns
     * to mIntentReceiver, which shows a toast and finishes. Clearing stay-logged-in makes the next
     * launch show the form.
     */
    public void BcastLoginError(){
    	Log.i(TAG,"This is BcastLoginError()");
    	
    	Intent intentAction = new Intent(ACTION_LOGIN_ERROR);
		sendBroadcast(intentAction);
		setStayLogedIn(false);
    }
    
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			 if (action.equals(ACTION_LOGIN_ERROR)) {
				ShowLoginError();
			}
			 // Acts only when the "from_where" extra is "service"; comparing from the literal also
			 // handles a missing value.
			 if (action.equals("WhizPSM_log_setting_changed")
					 && "service".equals(intent.getExtras().get("from_where")))
			 {
				 DoActivation();
			 }
		}
	};
	
    /**
     * Marks the user as logged in and opens DashBoard or WhizLogSetting according to the dashboard
     * preference, resetting the retry counter in both cases. Callers finish this screen
     * afterwards.
     */
    private void displayLogSetting()
    {
    	CUtility.SetBooleanPreference("user_logged_in", true, mySharedPreferences);
    	boolean dashboard = mySharedPreferences.getBoolean(CUtility.isDashboardEnabled, false);
    	
    	if(dashboard)
    	{
    		Intent i = new Intent(WhizSecureClient.this, DashBoard.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            CUtility.sReTryLogin =0;
    	}
    	else
    	{
    		Intent i = new Intent(WhizSecureClient.this, WhizLogSetting.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            CUtility.sReTryLogin =0;
    	}
    }
    
    /**
     * Managed dialogs: this runs once per id for the activity, later showDialog calls reuse the
     * result, and onPrepareDialog refreshes the messages.
     */
    @Override
    public Dialog onCreateDialog( int id )
    {
    	Dialog dialog = null;
    	
    	switch( id )
        {
        	case INFO_DIALOG:
        	{
        		AlertDialog.Builder infoDialog = new AlertDialog.Builder( this );
        		infoDialog.setTitle( "Info" );
        		// Placeholder; onPrepareDialog replaces it with errMsgString before every display.
        		infoDialog.setMessage("Not registered in WhizSecure.");
        		infoDialog.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
        				{
        					public void onClick( DialogInterface dialog, int whichButton )
        					{ 
        						// OK returns to Choice only after a result that set
        						// bActivityFinish; otherwise it just closes the dialog.
        						if(bActivityFinish) {
            						Intent i1 = new Intent(WhizSecureClient.this, Choice.class);        
            						startActivity(i1);
            						finish();
            					}
        					}
        		        });
        		dialog = infoDialog.create();
        	}
        	break;
        	// Read-only view of the stored phone number, captured when the dialog is first built;
        	// onPrepareDialog does not refresh it.
        	case PHONE_DIALOG:
        	{
        		
        		LayoutInflater factory = LayoutInflater.from(this);
        		final View textEntryView = factory.inflate( R.layout.phone_dialog, null );
        		AlertDialog.Builder phoneNumDialog = new AlertDialog.Builder( this );
        		Long aLong = new Long(CUtility.GetLongPreference("phone_number", mySharedPreferences));
        		TextView txtPhoneLabel = (TextView)textEntryView.findViewById(R.id.lblPhoneNum);
        		EditText txtPhoneNumber = (EditText)textEntryView.findViewById(R.id.txtPhoneNum);
        		txtPhoneLabel.setText("Phone #");
    			txtPhoneNumber.setText(aLong.toString());
    			txtPhoneNumber.setEnabled(false);
    			txtPhoneNumber.setFocusable(false);
    			
        		phoneNumDialog.setView(textEntryView);
        		phoneNumDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()      
        		        {
        					public void onClick( DialogInterface dialog, int whichButton ) 
        					{
        		       
        					}
        		        });
        		dialog = phoneNumDialog.create();
        	}
        	break;
        	case MSG_DIALOG:
        	{
        		AlertDialog.Builder msgDialog = new AlertDialog.Builder( this );
        		msgDialog.setTitle( "Info" );
        		msgDialog.setMessage( "" );
        		msgDialog.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
        				{
        					public void onClick( DialogInterface dialog, int whichButton )
        					{                           
        						if(bActivityFinish) {
            						Intent i1 = new Intent(WhizSecureClient.this, Choice.class);        
            						startActivity(i1);
            						finish();
            					}
        					}
        				});
        		dialog = msgDialog.create();
        	}
        	break;
        	// Builds no dialog; account deletion is confirmed through showConfirmationDialog.
        	case DELETE_ACCOUNT:
        	{
        		break;
        	}
        	case FORGOT_PASSWORD_DIALOG:
        	{
        		LayoutInflater factory = LayoutInflater.from(this);
        		final View textEntryView = factory.inflate( R.layout.forget_password_dialog, null );
        		AlertDialog.Builder forgetPasswordDialog = new AlertDialog.Builder( this );
        		forgetPasswordDialog.setView(textEntryView);

        		final EditText txtEmailId = (EditText)textEntryView.findViewById(R.id.txtEmail);
    			// The phone number is captured once, when the dialog is first built, and sent with
    			// every later request from it.
    			final long phoneNum = CUtility.GetLongPreference("phone_number", mySharedPreferences);
    			
    			forgetPasswordDialog.setTitle("Forgot Password");
    			forgetPasswordDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()      
        		        {
        				
        					public void onClick( DialogInterface dialog, int whichButton ) 
        					{
        						
        						if (txtEmailId.getText().toString().trim().equals("")) {
        							
        							errMsgString = "Please enter Email Id.";
        							showDialog(INFO_DIALOG);
        							AdSinglton adSinglton=AdSinglton.getInstance(getResources());
        								adSinglton.showAdLoadNext(
        										WhizSecureClient.this, 150);
        						} else {

        							int isAt = txtEmailId.getText().toString().trim().indexOf("@");
        							int isDot = txtEmailId.getText().toString().trim().indexOf(".", isAt);

        							if (isAt >= 2 && isDot > (isAt + 1)) {
        								// Buttons are disabled and the progress dialog shown until
        								// the response in message 108 re-enables them.
        								EnableButtons(false);
        								new PacketizeAndPostRequestForgotPassword(WhizSecureClient.this)
        										.packetizeAndPostRFP(phoneNum, txtEmailId.getText().toString());
        								showProgressDialog();
        							} else {
        								errMsgString = "Please enter valid Email Id.";
        								showDialog(INFO_DIALOG);
        								AdSinglton adSinglton=AdSinglton.getInstance(getResources());
        								adSinglton.showAdLoadNext(
        										WhizSecureClient.this, 150);
        							}
        						}
        					}
        		        });
        		forgetPasswordDialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()      
        		        {
        				
							public void onClick(DialogInterface dialog,int whichButton) {
							
							}
        		        });
    			
        		dialog = forgetPasswordDialog.create();
        	}
        	break;
        }
        return dialog;
    }
  /**
   * A null deleteAccountButton selects phone deletion, with an editable number prefilled with this
   * device's phone. Otherwise it asks to delete the whole account using the given user name and
   * password fields.
   */
  public void showConfirmationDialog(final TextView etUserName,final TextView etPassword, Button deleteAccountButton){
	  String msg = "";
	  AlertDialog.Builder confirmationDialog = new AlertDialog.Builder( this );
	  confirmationDialog.setTitle( "Confirm deletion" );
	  
	  if (deleteAccountButton == null) {
		  View textEntryView = LayoutInflater.from(this).inflate( R.layout.phone_dialog, null );
		  Long aLong = new Long(CUtility.GetLongPreference("phone_number", mySharedPreferences));
		  TextView txtDeleteMsg = (TextView)textEntryView.findViewById(R.id.lblPhoneNum);
		  final EditText txtPhoneNumber = (EditText)textEntryView.findViewById(R.id.txtPhoneNum);
		  
		  msg = "Are you sure to delete the following number from account?";
		  txtDeleteMsg.setText(msg);
		  txtPhoneNumber.setText(aLong.toString());
	  
		  confirmationDialog.setView(textEntryView);
		  confirmationDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()      
		  {
			public void onClick( DialogInterface dialog, int whichButton ) 
			{
				
				// Kept in the field so the response handler can compare it with the stored phone.
				strPhone = txtPhoneNumber.getText().toString().trim();
				
				Log.d("WhizPSM-Login","strPhone in confirmation dialog.." + strPhone);
				
				// Accepts 6 to 13 characters. Example: "5551234" (7) is posted, while "12345"
				// shows "Please enter valid Phone Number.".
				if(strPhone.length() >= 6 && strPhone.length() <= 13)
				{
					Long aLong = new Long(strPhone);
					long lPhoneNum = CUtility.GetLongPreference("phone_number", mySharedPreferences);
					
					EnableButtons(false);
					showProgressDialog();
					// First argument is this device's stored phone, second the number to delete;
					// the result arrives as message 111.
					new PacketizeAndPostDeletePhoneFromAccount(WhizSecureClient.this).packetizeAndPostDPA(lPhoneNum,aLong);
				}
				else
				{
					errMsgString = "Please enter valid Phone Number.";
					showDialog(INFO_DIALOG);
				}
			}
		  });
		  
	  	confirmationDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		  	});
	}else{
		msg = "Are you sure to delete account?";
		confirmationDialog.setMessage( msg );
		
		confirmationDialog.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
								showProgressDialog();	
								EnableButtons(false);
								// Uses the phoneNum field set by the delete-account click and
								// reads both fields when OK is pressed; the result arrives as
								// message 109.
								new PacketizeAndPostDeleteAccountRequest(
										WhizSecureClient.this)
										.packetizeAndPostDAR(phoneNum, etUserName
												.getText().toString(), etPassword.getText().toString());
							}
								});
	
		confirmationDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							cancleProgressDialog();
						}
					});
	}
	confirmationDialog.show( );
  }
  
    /**
     * Keeps the last message so a dialog shown again after recreation does not show stale or empty
     * text.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (errMsgString != null){
        	outState.putString(STATE_KEY_DIALOG_MESSAGE, errMsgString);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Without the key, errMsgString keeps its current value.
        if( savedInstanceState.containsKey( STATE_KEY_DIALOG_MESSAGE ) )
            errMsgString = savedInstanceState.getString( STATE_KEY_DIALOG_MESSAGE );
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareDialog( int id, Dialog dialog )
    {
        switch( id )
        {
            case INFO_DIALOG:
                AlertDialog infoDialog = (AlertDialog)dialog;
                infoDialog.setMessage(errMsgString );
                break;
            case MSG_DIALOG:
            	AlertDialog msgDialog = (AlertDialog)dialog;
                msgDialog.setMessage(errMsgString);
                break;
        	default:
        		break;
        }
    }

    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		// Single menu entry, which opens the read-only phone dialog.
		menu.add(0, MENU_CONFIGURE, 0, R.string.menu_configure);
		return true;
    }
    
    
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Returns false for items this screen does not handle.
    	boolean res = true;
		super.onOptionsItemSelected(item);

			switch (item.getItemId()) {
			case MENU_CONFIGURE:
				bConfigurePhone = true;
				showDialog(PHONE_DIALOG);
				break;
			default:
				res = false;
		}
		return res;
    }
    
    
    /**
     * Checks, in order: service bound, user name and password both blank, user name blank,
     * password blank, stored phone nonzero, server name set. The first failure sets errMsgString
     * and either broadcasts the error (stay-logged-in) or shows INFO_DIALOG. Example: user "u"
     * with an empty password gives "Blank Password not allowed".
     */
    public boolean CheckLogin(long phoneNum, String uName, String pWord)
    {
    	boolean bLoginAllow = false;
    	String strUser = uName;
    	String strPwd = pWord;
    	bLoginAllow = false;
    	if(serviceBinder == null) {
       		errMsgString= "cannot start service,login not possible.";
        	if(getStayLogedIn()){
        		BcastLoginError();
        	}
        	else{
        		
        		showDialog(INFO_DIALOG);
        	}
    	}
    	else if(TextUtils.isEmpty(strUser.trim()) && TextUtils.isEmpty(strPwd.trim())) {
    		errMsgString= "Blank Username & Password not allowed";
    		if(getStayLogedIn()) 
    			BcastLoginError();
    		else
    			showDialog(INFO_DIALOG);
    	}
    	else if(strUser.trim().length() <= 0) {
    		errMsgString= "Blank Username not allowed";
    		//If Stay Logged in is checked
    		if(getStayLogedIn()){
        		BcastLoginError();
        	}
        	else{
        		
        		showDialog(INFO_DIALOG);
        	}

    	}
    	else if(strPwd.trim().length() <= 0) {
    		errMsgString= "Blank Password not allowed";
    		//If Stay Logged in is checked
    		if(getStayLogedIn()){
        		BcastLoginError();
        	}
        	else{
        		
        		showDialog(INFO_DIALOG);
        	}
    	}
    	else {
    		// Writes the field, not the parameter; the field is later saved by SetPhoneNumber when
    		// verification succeeds.
    		this.phoneNum = CUtility.GetLongPreference("phone_number", mySharedPreferences);
    		if(0 == this.phoneNum) {
    			errMsgString = "Please enter phone# from Menu->Configuration";
    			//If Stay Logged in is checked
        		if(getStayLogedIn()){
            		BcastLoginError();
            	}
            	else{
            		
            		showDialog(INFO_DIALOG);
            	}
    		}
    		else if(CUtility.GetStringPreference("server_name", mySharedPreferences).trim().length() == 0) {
    			errMsgString = "Please enter server name from Menu->Configuration";
    			//If Stay Logged in is checked
        		if(getStayLogedIn()){
            		BcastLoginError();
            	}
            	else{
            		
            		showDialog(INFO_DIALOG);
            	}
    		}
    		else {
    			String dashBoardUrlType = CUtility.GetStringPreference("dashboard_url_type", mySharedPreferences);
    			// Passes the stored dashboard URL type along with the credentials.
    			bLoginAllow = VerifyLogin(strUser,strPwd,this.phoneNum,dashBoardUrlType);
    		}
    	}
		return bLoginAllow;
    }


    
    /**
     * Same checks as CheckLogin except the combined blank check, and it sends nothing: it only
     * returns true when every check passes. Example: a bound service, non-blank fields, a nonzero
     * phone and a server name return true.
     */
    public boolean CheckValidation(long phoneNum, String strUser, String strPwd) {
    
    	boolean bValid = false;
    	bValid = false;
    	
    	if(serviceBinder == null) {
    		errMsgString= "cannot start service,request not possible.";
    		//If Stay Logged in is checked
    		if(getStayLogedIn()){
        		BcastLoginError();
        	}	
        	else{
        		showDialog(INFO_DIALOG);
        	}    	
    	}
    	else if(strUser.trim().length() <= 0) {
    		errMsgString= "Blank Username not allowed";
    		//If Stay Logged in is checked
    		if(getStayLogedIn()){
        		BcastLoginError();
        	}	
        	else{
        		showDialog(INFO_DIALOG);
        	}
    	}
    	else if(strPwd.trim().length() <= 0) {
    		errMsgString= "Blank Password not allowed.";
    		//If Stay Logged in is checked
    		if(getStayLogedIn()){
        		BcastLoginError();
        	}	
        	else{
        		showDialog(INFO_DIALOG);
        	}
    	}
    	else {
    		// Assigns the parameter, which shadows the field; the delete-account click has already
    		// stored the same value in the field.
    		phoneNum = CUtility.GetLongPreference("phone_number", mySharedPreferences);
    		if(0 == phoneNum) {
    			errMsgString = "Please enter this phone# from Menu->Configuration.";
    			//If Stay Logged in is checked
    			if(getStayLogedIn()){
            		BcastLoginError();
            	}	
            	else{
            		showDialog(INFO_DIALOG);
            	}
    		}
    		else if(CUtility.GetStringPreference("server_name", mySharedPreferences).trim().length() == 0) {
    			errMsgString = "No server connection information found.";
    			//If Stay Logged in is checked
    			if(getStayLogedIn()){
            		BcastLoginError();
            	}	
            	else{
            		showDialog(INFO_DIALOG);
            	}
    		}
    		else {
    			bValid = true;
    		}
    	}
		return bValid;
    }
    
    
    
    /**
     * Always returns true because the outcome is asynchronous: buttons are disabled and progress
     * shown until message 112 reaches showDialogAccordingToStatusOfVerifyUser.
     */
    public boolean VerifyLogin(String strUser, 
    						   String strPwd, 
    						   long aPhoneNum,
    						   String dashboardUrlType)
    {
    	boolean aResult = true;
        EnableButtons(false);
    	showProgressDialog();
    	new PacketizeAndPostVerifyLogin(WhizSecureClient.this).VerifyUser(strUser, strPwd,
    			aPhoneNum,dashboardUrlType);
    	
    	return aResult;
    }
    
    
    
 // Clear all Cache
	public void ClearCache() {
		
		// Resets feature switches, panic contacts, registration progress and identity in a single
		// commit. Afterwards "is_active" and "user_reg_submitted" are false, so the next onCreate
		// sends the user to Choice.
		CUtility.isActivated = false;
		SharedPreferences.Editor editor =mySharedPreferences.edit();
		editor.putBoolean("audio_enabled", false);	
		editor.putBoolean("call_log_enable_status", false);
		editor.putBoolean("contact_log_enable_status", false);
		editor.putBoolean("panic_enabled",   false);
		editor.putBoolean("panic_call_enabled",   false);
		editor.putBoolean("panic_email_enabled",   false);
		editor.putBoolean("panic_sms_enabled",   false);
		editor.putBoolean("gps_log_enable_status",  false);
		editor.putBoolean("battery_log_enable_status",  false);
		editor.putBoolean("network_log_enable_status",   false);
		editor.putBoolean("geofence_enabled", false);
		
		editor.putString("panic_phone_number",   "");
		editor.putString("panic_sms_phone_number",   "");
		editor.putString("panic_email",  "");
		
	    editor.putFloat("geofence_radius", 0);
	    
		editor.putBoolean("gvs_completed", false);
		editor.putBoolean("user_reg_submitted", false);	
		editor.putBoolean("cnu_completed", false);
		editor.putInt("cnu_response_status", 0);	
	 
		editor.putString("user_mail_id", "");
		editor.putString("user_fname", "");
		editor.putString("user_lname", "");
		editor.putString("user_country", "");
		editor.putLong("phone_number", 0);
		editor.putString("user_name", "");
		editor.putBoolean("is_active", false);	
		
		editor.commit();
		Log.d("WhizPSM-Login", " ClearCache()..USER_REGISTRATION_SUBMITTED " + mySharedPreferences.getBoolean("user_reg_submitted", false));
	}
	
	/**
	 * Status 5 is a connection failure and 3 a rejection. 0 and 4 proceed to the next screen; any
	 * other value counts as logged in but shows the grace-period message. Example: stay-logged-in
	 * with 1 broadcasts that message and finishes; from the form, 2 saves the phone, shows it and
	 * re-enables the buttons.
	 */
	public void showDialogAccordingToStatusOfVerifyUser(int statusGP) {
		
		if(statusGP == 5)
		{
			
			// This path re-enables no buttons; BcastLoginError leads to the toast and finish.
			errMsgString = "Unable to connect to remote host.";
			cancleProgressDialog();
			BcastLoginError();
		}
		else
		{
			boolean value;
			if(statusGP == 3) {
				value = false;
			}
			else
				value = true;
			
			if(getStayLogedIn()){
				if(value)
				{
					if(statusGP == 0 || statusGP == 4){
						displayLogSetting();
					}
					else{
					errMsgString = getResources().getString(R.string.message_grace_period );
					BcastLoginError();
					}
					finish();
				}
				else {
					// Rejection messages in order of precedence: no socket connection, expired
					// account, multiple login, otherwise wrong credentials.
					if(CUtility.networkError.equals("Socket is not connected"))
					{
						errMsgString = "Please check your Internet Connection";
					}else if(CUtility.GetBooleanPreference(CUtility.ACCOUNT_EXPIRE, mySharedPreferences))
					{
						errMsgString ="Your account has been Expired. Please contact support@vendor.example.";
					}
					else if(CUtility.GetBooleanPreference("multiple_login", mySharedPreferences))
					{
					errMsgString = getResources().getString(R.string.multiple_login);
					}
					else
					{
					errMsgString = "Your username or password is not correct. Please try again!";
					}
					BcastLoginError();
				}	
			}
			else
			{
				cancleProgressDialog();
				if(value) {
					// Saves the phone validated by CheckLogin; stay-logged-in is taken from the
					// checkbox as it is when the response arrives.
					SetPhoneNumber(phoneNum);
					final CheckBox cbStaySignedIn = (CheckBox)findViewById(R.id.cbStaySignedIn);
					setStayLogedIn(cbStaySignedIn.isChecked());
					if(statusGP == 0 || statusGP == 4){
						displayLogSetting();
						finish();
					}
					else{
						errMsgString = getResources().getString(R.string.message_grace_period );
						// showDialog is skipped once the activity is finishing, since its window
						// is going away.
						boolean b = isFinishing();
						if(b == false)
						showDialog(INFO_DIALOG);
						EnableButtons(true);
					}
				}
				else {
					if(CUtility.networkError.equals("Socket is not connected"))
					{
						errMsgString = "Please check your Internet Connection";
						boolean b = isFinishing();
						if(b == false)
						showDialog(INFO_DIALOG);
					}else
					{
					if(CUtility.GetBooleanPreference(CUtility.ACCOUNT_EXPIRE, mySharedPreferences))
					{	
						errMsgString = "Your account has been Expired. Please contact support@vendor.example.";
					}else if(CUtility.GetBooleanPreference("multiple_login", mySharedPreferences))
					{
						errMsgString = getResources().getString(R.string.multiple_login);
					}else
					errMsgString = "Your username or password is not correct. If you believe you have entered it correctly and you have recently updated your"  
										+ " application. You may have to un-install and re-install the application.";
					boolean b = isFinishing();
					if(b == false)
					showDialog(INFO_DIALOG);
					}
					EnableButtons(true);
				}
			}
		}
	}

    
    
		/**
		 * Hides progress and re-enables buttons first, then maps statuses 1 to 4 to messages; any
		 * other value reports that the password could not be changed.
		 */
		private void showDialogAccordingToStatusOfRFP(int status, TextView txtEmailId) {
		// Hide progress dialog
		cancleProgressDialog();
		EnableButtons(true);
		if (status == 1) {
			errMsgString = "Password changed. Please check your email for new password!";
			showDialog(INFO_DIALOG);
		} else if (status == 2) {
			errMsgString = "Entered email is not registered!";
			showDialog(INFO_DIALOG);
		} 
		else if (status == 3) {
			errMsgString = "This account is not activated!";
			showDialog(INFO_DIALOG);
		} else if (status == 4) {
			errMsgString = "Entered email is not associated with this Phone!";
			showDialog(INFO_DIALOG);
		} 
		else {
			errMsgString = "Unable to change the password!";
			showDialog(INFO_DIALOG);
		}
	}
	
    
    
	/**
	 * Status 1 clears the local data, tells the service to redo its alarm activation and sets
	 * bActivityFinish so OK returns to Choice. Statuses 2 to 4 and any other value re-enable the
	 * buttons and explain the refusal.
	 */
	public void showDialogAccordingToStatusOfDAR(final int iStatus) {
		cancleProgressDialog();
		if (1 == iStatus) {
			ClearCache();

			bActivityFinish = true;
			if(serviceBinder != null)
			{	
				Log.d(TAG, "Stop the service");
				// The service flag is reset before CreateAlarmActivation is called.
				serviceBinder.bAlarmActivationStarted = false;
				serviceBinder.CreateAlarmActivation();
			}

			errMsgString = "Request accepted, an email has been sent to your registered email id. Please follow the instructions to permanently delete your account.";		
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);

		} else if (2 == iStatus) {

			errMsgString = "Please delete all phone before account delete request.";
			EnableButtons(true);
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);
		} else if (3 == iStatus) {
			EnableButtons(true);
			errMsgString = "Please delete all users before account delete request.";
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);
		} else if (4 == iStatus) 
		{
			EnableButtons(true);
			errMsgString = "Username should not be accepted.";
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);
		}
		else {
			EnableButtons(true);
			errMsgString = "Invalid user name or password.";
			boolean b = isFinishing();
			if(b == false){
			showDialog(INFO_DIALOG);
			// After invalid credentials, focus returns to the password field for a retry.
			final EditText etPassword = (EditText) findViewById(R.id.txtPassword);
			etPassword.requestFocus();
			}
		}
	}
			 /**
			  * Statuses 1, 0 and 2 get a message; any other value only hides progress and
			  * re-enables the buttons.
			  */
			 private void showDialogAccordingToStatusOfCAP(int status) {
	
				cancleProgressDialog();
				EnableButtons(true);
			if (1 == status) {
				errMsgString = "Password changed successfully. Please login with new password.";
				showDialog(INFO_DIALOG); 
			} else if (status == 0) {
				errMsgString = "Unable to change the password. Old password is not valid.";
				showDialog(INFO_DIALOG);
			}
			else if(2 == status)
			{
				errMsgString = "Unable to change the password. Username is not valid.";
				showDialog(INFO_DIALOG);
			}
		}
    

		/**
		 * Status 1 clears the local data only when the deleted number equals this device's.
		 * Example: stored 5551234 and strPhone "5551234" match, so the cache is cleared and OK on
		 * MSG_DIALOG returns to Choice. An empty strPhone becomes 0, which matches no stored
		 * nonzero phone.
		 */
		private void showDialogAccordingToStatusOfDPA(int status) {
		EnableButtons(true);
		cancleProgressDialog();
		long lPhoneNum = CUtility.GetLongPreference("phone_number",mySharedPreferences);
		
		long phoneToDelete = 0;
		if (strPhone.equals(""))
			phoneToDelete = 0;
		else
			phoneToDelete = Long.parseLong(strPhone);

		if (1 == status) {
			if (phoneToDelete == lPhoneNum) {
				ClearCache();

				if(serviceBinder != null)
				{	
					serviceBinder.bAlarmActivationStarted = false;
					serviceBinder.CreateAlarmActivation();
				}
				bActivityFinish = true;
			}
			errMsgString = "Phone deletion request accepted, an email has been sent to your admin for permanent deletion.";
			boolean b = isFinishing();
			// Uses MSG_DIALOG, whose OK button honours bActivityFinish.
			if(b == false)
			showDialog(MSG_DIALOG);
		} else if (2 == status) {

			errMsgString = "It is admin phone. Cannot be deleted.";
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);
		} else if (3 == status) {

			errMsgString = "Phone number does not exist.";
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);
		} else if(4 == status)
		{
			errMsgString = "This phone no is  not associated with this account!";
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);
		}else
			{
			errMsgString = "Phone number is not valid.";
			boolean b = isFinishing();
			if(b == false)
			showDialog(INFO_DIALOG);
		}
	}
	/**
	 * Shared recovery when message 113 reports no network: re-enable, hide progress, explain.
	 */
	private void showDialogOfUnavailabilityOfNetwork() {
		EnableButtons(true);
    	cancleProgressDialog();
    	errMsgString = getResources().getString(R.string.noInternet);
		showDialog(INFO_DIALOG);
	
	}
	/**
	 * Statuses 9, 8, 7 and 3 set bActivityFinish so OK returns to Choice, and 8, 7 and 3 also wipe
	 * the registration. 4, 5 and 6 record "registration_dialog_shown" and show INFO_DIALOG. 1 and
	 * 2 show MSG_DIALOG without finishing, and any other value shows the no-internet text.
	 */
	private void showDialogAccordingToStatusOfRegistration(int status) {

		if(status == 9){
			errMsgString = "Sorry, your account can not be created. This email id is already registered, "
								+ "please try again!";
					bActivityFinish = true;
					showDialog(MSG_DIALOG);
		}
		else if (status == 8) {
			errMsgString = "You have requested for phone migration, please contact support@vendor.example.";
			bActivityFinish = true;
			clearRegistrationDetails();
			showDialog(MSG_DIALOG);
		} else if (status == 7) {
			errMsgString = "Please contact support@vendor.example to add more phones in your account.";
			bActivityFinish = true;
			clearRegistrationDetails();
			showDialog(MSG_DIALOG);
		} else if(status == 6) {
			errMsgString = "An email has been sent to your registered email id with instructions to activate your account. "
				+ "Follow the instructions in the email to activate the account. "
				+ "Once your account is activated you will receive a confirmation email. ";
				errMsgString =errMsgString + "Thank you for Phone Re-addition.";
				CUtility.SetBooleanPreference("registration_dialog_shown", true, mySharedPreferences);
				showDialog(INFO_DIALOG);
		
		} else if (status == 5) {
		errMsgString = "An email has been sent to your registered email id with instructions to activate your account. "
			+ "Follow the instructions in the email to activate the account. "
			+ "Once your account is activated you will receive a confirmation email. ";
		
			errMsgString =errMsgString + "Thank you for Phone addition.";
			CUtility.SetBooleanPreference("registration_dialog_shown", true, mySharedPreferences);
			showDialog(INFO_DIALOG);
		} else if (status == 4) {
			errMsgString = "An email has been sent to your registered email id with instructions to activate your account. "
		+ "Follow the instructions in the email to activate the account. "
		+ "Once your account is activated you will receive a confirmation email. ";
	
		errMsgString =errMsgString + "Thank you for registration.";
		CUtility.SetBooleanPreference("registration_dialog_shown", true, mySharedPreferences);
		showDialog(INFO_DIALOG);
		
		} else if (status == 3) {
		errMsgString = "Phone number is already registered, please try again!";
		bActivityFinish = true;
		clearRegistrationDetails();
		showDialog(MSG_DIALOG);
		} else if (status == 2) {
		errMsgString = "Invalid email-id, please try again!";
		showDialog(MSG_DIALOG);
		} else if (status == 1) {
		errMsgString = "Email-id is already registered, please try again!";
		showDialog(MSG_DIALOG);
		} else {
		errMsgString = getString( R.string.noInternet);
		showDialog(INFO_DIALOG);
		}
	}
	/**
	 * Clears only the registration fields, leaving "is_active" and the user name; with
	 * "user_reg_submitted" false, onCreate's registration notice starts over.
	 */
	void clearRegistrationDetails() {
		SharedPreferences.Editor editor =mySharedPreferences.edit();
		editor.putString("user_mail_id", "");
		editor.putString("user_fname", "");
		editor.putString("user_lname", "");
		editor.putString("user_country", "");
		editor.putLong("phone_number", 0);
		editor.putBoolean("user_reg_submitted", false);	
		editor.putBoolean("cnu_completed", false);
		editor.putInt("cnu_response_status", 0);	
		editor.commit();
	}

/**
 * Runs on the background looper. FROM_TIMER runs CheckLogin on that thread, while codes 108 to 113
 * carry an Integer status in obj (113 carries none) and hop to the UI thread, because dialogs and
 * views are touched only there.
 */
public final class MyHandler extends Handler {
	
		public MyHandler(Looper looper) { 
		super(looper); 
		} 
	
		@Override public void handleMessage(Message msg) {
		Log.v("Handler", "in Service-"+msg.what); 
		switch (msg.what) {
		
		case FROM_TIMER:
			// Rechecked because the flag may have been cleared since the timer was scheduled.
			if(getStayLogedIn()){ 
				CheckLogin(phoneNum, getUserName()
					, getPassword());		
			}
			break;
			
		case 108: // forgot password response
			// The unboxing cast needs an Integer in obj; any other type throws ClassCastException
			// and null throws NullPointerException.
			final int status = (Integer) msg.obj;
			runOnUiThread(new Runnable() {
				public void run() { 
					showDialogAccordingToStatusOfRFP(status, (EditText)findViewById(R.id.txtEmail));
					}});
			break;
			
		case 109: // delete account response
			final int iStatus= (Integer) msg.obj;
			
			runOnUiThread(new Runnable() {
				public void run() { 
					showDialogAccordingToStatusOfDAR(iStatus); 
					}});
			
			break;
			
		case 110: // change password response
			final int statusCap = (Integer) msg.obj;
			runOnUiThread(new Runnable() {
				public void run() { 
					showDialogAccordingToStatusOfCAP(statusCap);
					}});	
			break;
			
		case 111: // delete phone from account response
			final int statusDpa = (Integer) msg.obj;
			runOnUiThread(new Runnable() {
				public void run() { 
					showDialogAccordingToStatusOfDPA(statusDpa);
					}});
			break;
			
		case 112: // verify login response
			final int value = (Integer) msg.obj;
			runOnUiThread(new Runnable() {
				public void run() { 
					showDialogAccordingToStatusOfVerifyUser(value);
					}});
			break;
			
		case 113: // no network available
			
			runOnUiThread(new Runnable() {
				public void run() { 
					showDialogOfUnavailabilityOfNetwork();
					}});
			break;
		
		default:
			break;
		}
	}
}

	/**
	 * Shows nothing when SetupView has not created prDialog; any exception from show is ignored.
	 */
	private void showProgressDialog() {
		try {
			if (prDialog != null) {
				prDialog.show();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * A null prDialog or a failing cancel is caught and its stack trace printed.
	 */
	private void cancleProgressDialog() {
		try {
			Log.i(TAG, "This is cancleProgressDialog()");
			prDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * This and the next three AdListener callbacks exist only to satisfy the interface and do
	 * nothing.
	 */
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
	/**
	 * Shows the interstitial only for one of this screen's two ad objects, while the activity is
	 * not finishing and DOES_ADS_DISPLAY is set, then records "ads_presented".
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("OK", "Received ad");
		if (ad == interstitial ||ad==interstitial1) {
			if (!isFinishing() && CUtility.DOES_ADS_DISPLAY) {
				interstitial.show();
				CUtility.SetBooleanPreference("ads_presented", true, mySharedPreferences);
			}
		}
		
		
	}
	
}
