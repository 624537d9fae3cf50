/*
 * Shows a four-tab settings screen whose check boxes and text fields edit logging switches,
 * emergency (panic) options, a geofence radius and an uninstall lock, all kept in the private
 * SharedPreferences file named by CUtility.WHIZPREF. SetupView builds the tabs, loads the stored
 * values into the widgets, hides options and whole tabs according to the "is...Visible"
 * preferences, and only then attaches listeners, so loading does not count as a user change. Each
 * check box flips a static CUtility toggle flag, and device and position boxes also write their
 * preference and broadcast a change at once. On back or log out the panic tab is checked by
 * SavePanicSetting and CheckPanicData; only if it passes is it written and, when any flag is set,
 * an upload broadcast is sent and every flag cleared.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.AdSinglton;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.Date;

/**
 * Tab-based activity; the tab contents are layouts inside config_with_tab, so showTabs must run
 * after setContentView in SetupView.
 */
public class WhizLogSetting extends TabActivity
{
    /**
     * Ad state shared with other screens; this activity marks that the settings screen is showing
     * and may ask it to load an ad.
     */
    private AdSinglton adSinglton;
    private InterstitialAd interstitial;

	/**
	 * Ids for the managed dialogs built in onCreateDialog: INFO_DIALOG shows whatever message is
	 * in strInfo, SETTINGS_DIALOG asks the user to turn location on.
	 */
	private static final int INFO_DIALOG = 0;
	private static final int SETTINGS_DIALOG = 1;
	/**
	 * Bundle key under which strInfo survives recreation, so a shown INFO_DIALOG comes back with
	 * the same message.
	 */
	static final String KEY_STATE_DIALOG_MSG="dialog_msg";
	
    /**
     * Message for INFO_DIALOG, written by SavePanicSetting and CheckPanicData just before
     * showDialog and read back in onPrepareDialog.
     */
    String strInfo;
    
    /**
     * Kept as a field because log out, back, the location dialog and the check listener all read
     * or change the position box.
     */
    private CheckBox chkPos;
    
    /**
     * In-memory copy of the panic settings: filled by GetPanicInfo, shown by ShowLogSetting,
     * overwritten by SetPanic before it is persisted.
     */
    public CPanicInfo aPanicInfo;

    /**
     * Assigned in SetupView before ShowLogSetting runs; the uninstall-lock helpers and the
     * visibility methods read preferences through this field.
     */
    SharedPreferences mySharedPreferences;
    /**
     * Colour strings taken from resources in SetupView and parsed with Color.parseColor by
     * setTabColor and TabClickLIstener, so they must hold a colour format that parseColor accepts.
     */
    static String tabColor="";
    static String tabColorSelected="";
    static String strSelectedRadiusType = "Mile";

    /**
     * Indicator views of the four tabs, captured by index in showTabs and hidden or shown by the
     * setVisibilityOf... methods.
     */
    View tbDevice;
    View tbExtraSecurity;
    View tbPanic;
    View tbPosition;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // SetupView has to run before the ad code: it sets the layout and assigns
        // mySharedPreferences, which is read right after.
        super.onCreate(savedInstanceState);
        SetupView();
        
    	String adUnitId = getResources().getString(R.string.ads_key);
        interstitial = new InterstitialAd(this, adUnitId); 
        
        CUtility.GetBooleanPreference("ads_presented", mySharedPreferences);
        
        adSinglton = AdSinglton.getInstance(getResources());
	       // The flag marks the settings screen as showing; an ad load is requested here only when
	       // adLoginDisplay is set or adLoginShown is still false.
	       adSinglton.adSettingsDisplay = true;
	       if(adSinglton.adLoginDisplay || !adSinglton.adLoginShown) { 
	    	   adSinglton.loadAdSettings(this);
	    }
    }

    @Override
    protected void onPause()
    {
	    super.onPause();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);     
    }
    
	@Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
            // Only present when onSaveInstanceState stored a non-empty message, so strInfo keeps
            // its value otherwise.
            if(state.containsKey(KEY_STATE_DIALOG_MSG)) {
            strInfo = state.getString(KEY_STATE_DIALOG_MSG); 
        }
    }
    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null message is not stored, which keeps the key out of the bundle and leaves
        // onRestoreInstanceState alone.
        if(strInfo!=null&&!strInfo.equals("")) {
            outState.putString(KEY_STATE_DIALOG_MSG, strInfo);
        }
    }

    /**
     * Setup order matters: layout, then tabs (so tbDevice and the others exist), then preferences,
     * then panic data and widget values, then visibility, and only after all that the listeners,
     * so the setChecked and setText calls made while loading fire none of them.
     */
    void SetupView()
    {
        setContentView(R.layout.config_with_tab);
        
        tabColor = this.getResources().getString(R.string.tab_default_color);
        tabColorSelected = this.getResources().getString(R.string.tab_selected_color);
        
        showTabs();

        // MODE_PRIVATE keeps the file to this app; the same file name is reopened by the getter
        // and setter methods further down.
        mySharedPreferences=getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);

        aPanicInfo = new CPanicInfo();
        // Must come before ShowLogSetting, which copies aPanicInfo into the widgets.
        GetPanicInfo();
        
        ShowLogSetting();
        
        showSettingAccoreingTosituation();
        
        final EditText etPhoneNo = (EditText) findViewById(R.id.txtPhNumber);
        final EditText etSMSNo = (EditText) findViewById(R.id.txtSMSNumber);
        final EditText etEmail = (EditText) findViewById(R.id.txtEmail);
        final EditText etRadius = (EditText) findViewById(R.id.txtRadius);
        final EditText etUninstallPassword = (EditText)findViewById(R.id.txtUninstallPassword);
        
        chkPos=(CheckBox)findViewById(R.id.PosCheck); 
        CheckBox chkCall=(CheckBox)findViewById(R.id.CallCheck); 
        CheckBox chkCont=(CheckBox)findViewById(R.id.ContCheck);
        
        CheckBox chkBattery=(CheckBox)findViewById(R.id.BatteryCheck); 
        CheckBox chkNetwork=(CheckBox)findViewById(R.id.NetworkCheck); 
        CheckBox chkPanic=(CheckBox)findViewById(R.id.panicCheck); 
        CheckBox chkPanicCall=(CheckBox)findViewById(R.id.PanicCallCheck); 
        CheckBox chkPanicSMS=(CheckBox)findViewById(R.id.PanicSMSCheck); 
        CheckBox chkPanicEmail=(CheckBox)findViewById(R.id.PanicEmailCheck); 
        CheckBox chkPanicAudio=(CheckBox)findViewById(R.id.audioCheck); 
        CheckBox chkPanicVideo=(CheckBox)findViewById(R.id.videoCheck); 
        
        CheckBox chkGeofence=(CheckBox)findViewById(R.id.geofenceCheck);
        
        CheckBox chkVisibleToAll=(CheckBox)findViewById(R.id.VisibleCheck);
        
        CheckBox chkUninstallLock = (CheckBox)findViewById(R.id.cbUninstallLock);
        
        // Phone, SMS and email edits all set the same panicInfoChange flag, while the radius
        // watcher sets toogleGeofence to true rather than flipping it; a later flip of the
        // geofence box inverts that value, so one radius edit followed by one flip leaves it
        // false.
        etPhoneNo.addTextChangedListener(new TextWatcher() {
                
            @Override
            public void afterTextChanged(Editable s) {
                // any edit, from a hardware or an on-screen keyboard, marks the value as changed
                CUtility.panicInfoChange = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        
        etSMSNo.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                // any edit, from a hardware or an on-screen keyboard, marks the value as changed
                CUtility.panicInfoChange = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        
        
        
        etEmail.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                // any edit, from a hardware or an on-screen keyboard, marks the value as changed
                CUtility.panicInfoChange = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        
        etRadius.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                // any edit, from a hardware or an on-screen keyboard, marks the value as changed
                CUtility.toogleGeofence = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        
        etUninstallPassword.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                // any edit, from a hardware or an on-screen keyboard, marks the value as changed
                CUtility.uninstallPasswordChange = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        
        // Each box below flips its own CUtility flag on every change, so the flag records an odd
        // number of changes: check then uncheck brings it back to false and no upload follows.
        chkPos.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        		if(CUtility.tooglePosition){
        			CUtility.tooglePosition = false;
        		}else{
        			CUtility.tooglePosition = true;
        		}
            
                // If location is off, CheckPositionLog unchecks the box, which calls this listener
                // again with false, flipping the flag back, saving false and broadcasting; the
                // outer call then opens the location dialog. Example: location off, user checks
                // the box, the flag goes true then false, the stored value stays false.
                if(isChecked && CheckPositionLog(chkPos)==false){
                    showDialog(SETTINGS_DIALOG);
                }else{
                    // Code 1001 is stored under "gps_log_enable_status"; the broadcast tells
                    // listeners to reread the log switches at once rather than waiting for log out
                    // or back.
                    SetLogEnabling(isChecked,1001);
                    SendMessageToService();
                }
            }                                         
        });     
        
        chkCall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.toogleCall){
    			CUtility.toogleCall = false;
    		}else{
    			CUtility.toogleCall = true;
    		}
                // Code 1002 maps to "call_log_enable_status"; SetLogEnabling also stamps
                // "last_call_log_time" for this code.
                SetLogEnabling(isChecked,1002);
                SendMessageToService();
            }                                         
        });
        
        chkCont.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	        { 
	    	if(CUtility.toogleContact){
    			CUtility.toogleContact = false;
    		}else{
    			CUtility.toogleContact = true;
    		}
	            SetLogEnabling(isChecked,1003);
	            SendMessageToService();
	        }                                         
        });
        
        chkBattery.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.toogleBattery){
    			CUtility.toogleBattery = false;
    		}else{
    			CUtility.toogleBattery = true;
    		}
                // Device-tab boxes save and broadcast immediately, unlike the panic-tab boxes
                // below, which only flip a flag and are written later by SavePanicSetting.
                SetLogEnabling(isChecked,2);
                SendMessageToService();
            }                                         
        });
        
        chkNetwork.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
                if(CUtility.toogleNetwork){
        			CUtility.toogleNetwork = false;
        		}else{
        			CUtility.toogleNetwork = true;
        		}
                SetLogEnabling(isChecked,1);
                SendMessageToService();
            }                                         
        });
        
        
        // Only the toggle flag changes here; enabling of the sub-options is handled by the click
        // listener that ShowLogSetting puts on the same box.
        chkPanic.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.tooglePanic){
    			CUtility.tooglePanic = false;
    		}else{
    			CUtility.tooglePanic = true;
    		}
            }                                         
        });
        
        chkPanicCall.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.toogleCallToNum){
    			CUtility.toogleCallToNum = false;
    		}else{
    			CUtility.toogleCallToNum = true;
    		}
            }                                         
        });
        
         
        chkPanicSMS.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.toogleSMS){
    			CUtility.toogleSMS = false;
    		}else{
    			CUtility.toogleSMS = true;
    		}
            }                                         
        });
        
        
        chkPanicEmail.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.toogleEmail){
    			CUtility.toogleEmail = false;
    		}else{
    			CUtility.toogleEmail = true;
    		}
            }                                         
        });
        
        
        chkPanicAudio.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.toogleAudio){
    			CUtility.toogleAudio = false;
    		}else{
    			CUtility.toogleAudio = true;
    		}
            }                                         
        });
        
        chkPanicVideo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
        	if(CUtility.toogleVideo){
    			CUtility.toogleVideo = false;
    		}else{
    			CUtility.toogleVideo = true;
    		}
            }                                         
        });
        
        chkGeofence.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            
            { 
        	if(CUtility.toogleGeofence){
    			CUtility.toogleGeofence = false;
    		}else{
    			CUtility.toogleGeofence = true;
    		}
        	}                                         
        });
        
        
        // Code 1004 is stored under "visible_to_all"; no change broadcast is sent for this box,
        // and its flag is picked up by SendMessageToServiceToUpload.
        chkVisibleToAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
        {                                         
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            { 
            	if(CUtility.toogleVisibleToAll){
        			CUtility.toogleVisibleToAll = false;
        		}else{
        			CUtility.toogleVisibleToAll = true;
        		}
	            SetLogEnabling(isChecked,1004);
               
            }                                         
        });
        
        
        // The lock state is written at once, and the password field is editable only while the
        // lock is on; the password itself is saved on back or log out.
        chkUninstallLock.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        		setUninstallLockStatus(isChecked);
        		etUninstallPassword.setEnabled(isChecked);
        	}
        });
    }

    /**
     * Log-out path: the logged-in flag is cleared before anything else, so it stays cleared even
     * when the location check or the panic validation stops the exit.
     */
    public void clickOnLogOut(View v){
    	CUtility.SetBooleanPreference("user_logged_in", false, CUtility.mySharedPreferences);
    	
    	// A checked position box with neither GPS nor network location on blocks leaving the
    	// screen and offers the location settings instead.
    	if(chkPos.isChecked())
        {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwokLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        int logFlag= isLocationEnabled || isNetwokLocation ? 1 : 0;
        if(logFlag==0)
        {
            showDialog( SETTINGS_DIALOG );
            return;
        }
        }
    	
    	// The uninstall password is written before the panic validation, so it is saved even if
    	// SavePanicSetting rejects the form.
    	if(CUtility.uninstallPasswordChange){
    		setUninstallPassword();
    	}
    	
    	// Leaving only happens when the panic settings pass validation; on failure INFO_DIALOG is
    	// already showing and the user stays on the screen.
    	if(SavePanicSetting()){
    		SendMessageToServiceToUpload();
    		setStayLogedIn(false);
    		Intent itent2 = new Intent(this,WhizSecureClient.class);
    		// CLEAR_TOP removes any activities above an existing WhizSecureClient instance so the
    		// log-in screen becomes the top of the task.
    		itent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent2);
			finish();
    	}
    	
    	// Runs whether or not the save passed, so the flag is set even when the user stays here to
    	// fix the form.
    	CUtility.SetBooleanPreference("logout_btn_pressed", true, mySharedPreferences);
    }
    
    @Override
    public void onBackPressed()
    {
        //show error message
        if(chkPos.isChecked())
        {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwokLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        int logFlag= isLocationEnabled || isNetwokLocation ? 1 : 0;
        if(logFlag==0)
        {
            showDialog( SETTINGS_DIALOG );
            return;
        }
        }
        // The default back handling, which finishes the activity, runs only after a successful
        // save, so invalid input keeps the user on the screen.
        if(SavePanicSetting()){
        	SendMessageToServiceToUpload();
             super.onBackPressed();
        }
        
        // The uninstall password is saved after the save attempt, whether or not it passed.
        if(CUtility.uninstallPasswordChange){
    		setUninstallPassword();
    	}
    }
    
/**
 * Builds four tabs; their indicator views are children 0 to 3 of the tab widget in the order they
 * are added, which the tb... fields below rely on.
 */
public void showTabs(){
        
        TabHost tabHost = getTabHost();
        
        // Tab for device logs
        TabHost.TabSpec deviceSpec = tabHost.newTabSpec("Device");
        // setting Title for the Tab
        deviceSpec.setIndicator("Device \nManager" );
        deviceSpec.setContent(R.id.linDevice);
        
        // Tab for location
        TabHost.TabSpec positionSpec = tabHost.newTabSpec("Position");
        // setting Title for the Tab
        positionSpec.setIndicator("Location \nManager");
        positionSpec.setContent(R.id.linPosition);
        
        // Tab for emergency settings
        TabHost.TabSpec panicSpec = tabHost.newTabSpec("Panic");
        panicSpec.setIndicator("Emergency \nManager");
        panicSpec.setContent(R.id.linPanic);
        
        TabHost.TabSpec extraSpec = tabHost.newTabSpec("Security");
        extraSpec.setIndicator("Extra \nSecurity");
        extraSpec.setContent(R.id.layoutSecurity);

        // Adding all TabSpec to TabHost
        tabHost.addTab(deviceSpec); // Adding device tab
        tabHost.addTab(positionSpec); // Adding location tab
        tabHost.addTab(panicSpec); // Adding emergency tab
        tabHost.addTab(extraSpec); // Add extra security tab
        tabHost.setCurrentTab(0);
        
        tbDevice = tabHost.getTabWidget().getChildAt(0);
        tbPosition = tabHost.getTabWidget().getChildAt(1);
        tbPanic = tabHost.getTabWidget().getChildAt(2);
        tbExtraSecurity = tabHost.getTabWidget().getChildAt(3);
        
            // Single-line mode is turned off and text centred so each "\n" in the indicator labels
            // breaks the title onto two lines.
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); ++i) 
            {
                final TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Title
                tv.setSingleLine(false);
                tv.setGravity(Gravity.CENTER);
                }
        }

/**
 * Paints every tab in the unselected colours and attaches TabClickLIstener, then repaints the
 * current tab in the selected colours; the second step must come last or it would be overwritten.
 */
public void setTabColor(TabHost tabhost) {
    for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) 
    {
    	
       tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(tabColor)); // unselected
       ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.BLACK); // unselected
       tabhost.getTabWidget().getChildAt(i).setOnTouchListener(new TabClickLIstener(tabhost));
    }
    
    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor(tabColorSelected)); // selected
    ((TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(Color.WHITE); // selected
}

/**
 * Writes "stay_loged_in" with commit, which saves synchronously before returning.
 */
public void setStayLogedIn(final boolean login){
    	SharedPreferences mySharedPreferences=getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);
    	SharedPreferences.Editor editor=mySharedPreferences.edit();
    	editor.putBoolean("stay_loged_in",login);
    	editor.commit();
}

/**
 * Reads the same key, defaulting to false when it was never written.
 */
private boolean getStayLogedIn(){
SharedPreferences mySharedPreferences=getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);
return mySharedPreferences.getBoolean("stay_loged_in", false);
}

    //create dialogs for info and location settings
    @Override
    public Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and reused; the message set here for INFO_DIALOG
        // is replaced by strInfo in onPrepareDialog before each showing.
        Dialog dialog;
        switch(id) {
        case INFO_DIALOG:
           AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);                                     
           infoDialog.setTitle("Information");
           infoDialog.setMessage("Not registered in LogisticsSquare.");
           
           infoDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {               
               public void onClick(DialogInterface dialog, int whichButton) {
               }
           });
           dialog = infoDialog.create();
           break;
        case SETTINGS_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Information");
               
           builder.setMessage("Location is not enabled on this device. Please enable 'wireless networks' or 'GPS satellites' or both to track position log.");
           
         
           // Add the buttons
           builder.setPositiveButton("Yes", 
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {              
               
                  // Opens the system security settings screen; no result is awaited, so the
                  // position box keeps whatever state it had.
                  Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                   startActivity(intent);
               }
           });

           builder.setNegativeButton("Later", 
            new DialogInterface.OnClickListener() 
            {
               public void onClick(DialogInterface dialog, int id) 
               {
                   // User cancelled the dialog
                    chkPos.setChecked(false);
               }
           });
          
          
               dialog = builder.create();
                   break;
        default:
           dialog = null;
        }
        return dialog;
    } 

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
       // Both dialog ids are built as AlertDialogs in onCreateDialog, which this cast relies on.
       AlertDialog infoDialog= (AlertDialog) dialog;
        switch(id) {
        case INFO_DIALOG:
           // Runs on every showDialog(INFO_DIALOG), so the reused dialog always shows the latest
           // message set by the validators.
           infoDialog.setMessage(strInfo);
        break;
        case SETTINGS_DIALOG:
            break;
        }
    }     
    
    /**
     * Returns true only after the panic values are written; each false return has already put a
     * message in strInfo and shown INFO_DIALOG. Checks run in order: radius is a number, radius
     * present when geofence is on, radius at most 999, then CheckPanicData when panic is on.
     */
    public boolean SavePanicSetting()
    {
        //flag if passed 
        boolean aReturn = false;
        
        //Get values from Panic
        TextView txtVWphNumber=(TextView)findViewById(R.id.txtPhNumber);
        TextView txtVWSMSPhNum=(TextView)findViewById(R.id.txtSMSNumber);
        TextView txtVWEmail=(TextView)findViewById(R.id.txtEmail);
        TextView txtVWRadius=(TextView)findViewById(R.id.txtRadius);
        
        CheckBox chkPanicCall=(CheckBox)findViewById(R.id.PanicCallCheck);
        CheckBox chkPanicSMS=(CheckBox)findViewById(R.id.PanicSMSCheck);
        CheckBox chkPanicEmail=(CheckBox)findViewById(R.id.PanicEmailCheck);
        CheckBox chkAudio=(CheckBox)findViewById(R.id.audioCheck);
        CheckBox chkVideo=(CheckBox)findViewById(R.id.videoCheck);
        CheckBox chkPanic=(CheckBox)findViewById(R.id.panicCheck);
        CheckBox chkGeofence = (CheckBox)findViewById(R.id.geofenceCheck);
        
        // a radius that is no number, such as a lone dot or minus sign, is asked for again
        try {
            // Float parsing ignores surrounding spaces, so " 12.5 " passes; "abc" or a lone "."
            // throws and ends the save.
            if(txtVWRadius.getText().toString().trim().length() > 0)
                new Float(txtVWRadius.getText().toString());
        } catch (NumberFormatException e) {
            strInfo="Please enter radius. ";
            showDialog(INFO_DIALOG);
            return false;
        }
        
        // With geofence on, an empty radius field is refused; with geofence off an empty radius is
        // allowed and later saved as 0.
        if(chkGeofence.isChecked() && txtVWRadius.getText().length()==0)
        {
            strInfo="Please enter radius. ";
             showDialog(INFO_DIALOG);
            aReturn = false;
            return aReturn;
        }
        
        else if(chkGeofence.isChecked() && new Float(txtVWRadius.getText().toString()) - 999 > 0.001)
        {
            strInfo="Please enter radius less than 999. ";
             showDialog(INFO_DIALOG);
            aReturn = false;
            return aReturn;
        }
        
        else if(chkPanic.isChecked())
        {
            // On failure CheckPanicData has already set strInfo; for a bad email it has also
            // called showDialog itself.
            if(!CheckPanicData(chkPanicCall.isChecked(),txtVWphNumber.getText().toString(),chkPanicSMS.isChecked(),txtVWSMSPhNum.getText().toString(),chkPanicEmail.isChecked(),txtVWEmail.getText().toString(),chkAudio.isChecked(),chkVideo.isChecked()))
            {
                showDialog(INFO_DIALOG);
                aReturn = false;
                return aReturn;
            }
            else
            {
                String strCallPhoneNum = txtVWphNumber.getText().toString().trim();
                String strSmsPhoneNum = txtVWSMSPhNum.getText().toString().trim();
                String strRadius = txtVWRadius.getText().toString().trim();
                float radius;
                // An empty radius is stored as 0 so the float preference always holds a number.
                if(strRadius.equals(""))
                {
                    radius = 0;
                }
                else 
                {
                     radius = new Float(strRadius);
                }
                
                // Phone numbers are trimmed before saving, while the email is saved as typed.
                SetPanic(chkPanic.isChecked(),chkPanicCall.isChecked(),strCallPhoneNum,chkPanicSMS.isChecked(),strSmsPhoneNum,chkPanicEmail.isChecked(),txtVWEmail.getText().toString(),chkAudio.isChecked(),chkVideo.isChecked(),chkGeofence.isChecked(),radius);
                aReturn = true;
                return aReturn;
            }
        }
        else
        {
            
            String strCallPhoneNum = txtVWphNumber.getText().toString().trim();
            String strSmsPhoneNum = txtVWSMSPhNum.getText().toString().trim();
            String strRadius = txtVWRadius.getText().toString().trim();
            float radius;
            if(strRadius.equals(""))
            {
                radius = 0;
            }
            else 
            {
                 radius = new Float(strRadius);
            }
            
            SetPanic(chkPanic.isChecked(),chkPanicCall.isChecked(),strCallPhoneNum,chkPanicSMS.isChecked(),strSmsPhoneNum,chkPanicEmail.isChecked(),txtVWEmail.getText().toString(),chkAudio.isChecked(),chkVideo.isChecked(),chkGeofence.isChecked(),radius);
            aReturn = true;
            return aReturn;
        }
    }
    /**
     * Copies stored state into the widgets and wires the click listeners that keep sub-options
     * enabled only while their parent box is checked. Click listeners are not fired by setChecked,
     * so the loading below does not trigger them.
     */
    public void ShowLogSetting()
    {
        CheckBox chkPos=(CheckBox)findViewById(R.id.PosCheck); 
        final TextView txtVWphNumber=(TextView)findViewById(R.id.txtPhNumber);
        final TextView txtVWSMSPhNum=(TextView)findViewById(R.id.txtSMSNumber);
        final TextView txtVWEmail=(TextView)findViewById(R.id.txtEmail);
        CheckBox chkCall=(CheckBox)findViewById(R.id.CallCheck); 
        CheckBox chkCont=(CheckBox)findViewById(R.id.ContCheck);
        final CheckBox chkPanicCall=(CheckBox)findViewById(R.id.PanicCallCheck); 
        final CheckBox chkPanicSMS=(CheckBox)findViewById(R.id.PanicSMSCheck); 
        final CheckBox chkPanicEmail=(CheckBox)findViewById(R.id.PanicEmailCheck);
        final CheckBox chkAudio=(CheckBox)findViewById(R.id.audioCheck); 
        final CheckBox chkVideo=(CheckBox)findViewById(R.id.videoCheck); 
        final CheckBox chkPanic=(CheckBox)findViewById(R.id.panicCheck); 
        
        CheckBox chkBattery=(CheckBox)findViewById(R.id.BatteryCheck); 
        CheckBox chkNetwork=(CheckBox)findViewById(R.id.NetworkCheck); 
        
        CheckBox chkVisibleToAll=(CheckBox)findViewById(R.id.VisibleCheck);
        
        final CheckBox chkGeofence=(CheckBox)findViewById(R.id.geofenceCheck);
        final TextView txtVWRadius=(TextView)findViewById(R.id.txtRadius);
        
        CheckBox chkUninstallLock = (CheckBox)findViewById(R.id.cbUninstallLock);
        EditText etUninstallPassword = (EditText)findViewById(R.id.txtUninstallPassword);
        
        // Click listener runs after the check state has toggled, so isChecked here is the new
        // state.
        chkPanic.setOnClickListener(new View.OnClickListener() 
        {                
        public void onClick(View v) { 
            // Perform action on clicks, depending on whether it's now checked
                chkPanicCall.setEnabled(chkPanic.isChecked());
                chkPanicSMS.setEnabled(chkPanic.isChecked());
                chkPanicEmail.setEnabled(chkPanic.isChecked());
                chkAudio.setEnabled(chkPanic.isChecked());
                chkVideo.setEnabled(chkPanic.isChecked());
                // With panic on, each text field follows its own box; with panic off all three
                // fields are locked and every sub-option box is cleared.
                if(chkPanic.isChecked())
                {
                    txtVWphNumber.setEnabled(chkPanicCall.isChecked());
                    txtVWphNumber.setFocusable(chkPanicCall.isChecked());
                    txtVWphNumber.setFocusableInTouchMode(chkPanicCall.isChecked());
                    txtVWSMSPhNum.setEnabled(chkPanicSMS.isChecked());
                    txtVWSMSPhNum.setFocusable(chkPanicSMS.isChecked());
                    txtVWSMSPhNum.setFocusableInTouchMode(chkPanicSMS.isChecked());
                    txtVWEmail.setEnabled(chkPanicEmail.isChecked());
                    txtVWEmail.setFocusable(chkPanicEmail.isChecked());
                    txtVWEmail.setFocusableInTouchMode(chkPanicEmail.isChecked());
                    
                }
                else
                {
                    txtVWphNumber.setEnabled(false);
                    txtVWSMSPhNum.setEnabled(false);
                    txtVWEmail.setEnabled(false);
                    txtVWphNumber.setFocusable(false);
                    txtVWSMSPhNum.setFocusable(false);
                    txtVWEmail.setFocusable(false);
                    txtVWphNumber.setFocusableInTouchMode(false);
                    txtVWSMSPhNum.setFocusableInTouchMode(false);
                    txtVWEmail.setFocusableInTouchMode(false);
                    // These setChecked(false) calls fire the sub-option listeners registered in
                    // SetupView, so a box that was checked flips its toggle flag; boxes already
                    // unchecked fire nothing.
                    chkPanicCall.setChecked(false);
                    chkPanicSMS.setChecked(false);
                    chkPanicEmail.setChecked(false);
                    chkAudio.setChecked(false);
                    chkVideo.setChecked(false);
                    
                }
            }
        });
        
        chkPanicCall.setOnClickListener(new View.OnClickListener() 
        {                
            public void onClick(View v) { 
                // Perform action on clicks, depending on whether it's now checked
               
                    txtVWphNumber.setFocusable(chkPanicCall.isChecked());
                    txtVWphNumber.setFocusableInTouchMode(chkPanicCall.isChecked());
                    txtVWphNumber.setEnabled(chkPanicCall.isChecked());
            }
        });

        chkPanicSMS.setOnClickListener(new View.OnClickListener() 
        {                
            public void onClick(View v) { 
                // Perform action on clicks, depending on whether it's now checked
                    txtVWSMSPhNum.setFocusable(chkPanicSMS.isChecked());
                    txtVWSMSPhNum.setFocusableInTouchMode(chkPanicSMS.isChecked());
                    txtVWSMSPhNum.setEnabled(chkPanicSMS.isChecked());
            }
        });

        chkPanicEmail.setOnClickListener(new View.OnClickListener() 
        {                
            public void onClick(View v) { 
                // Perform action on clicks, depending on whether it's now checked
                
                    txtVWEmail.setFocusable(chkPanicEmail.isChecked());
                    txtVWEmail.setFocusableInTouchMode(chkPanicEmail.isChecked());
                    txtVWEmail.setEnabled(chkPanicEmail.isChecked());
            }
        });
        
        // The radius field follows the geofence box; enabled, focusable and
        // focusable-in-touch-mode are set together so a disabled field cannot take focus either.
        chkGeofence.setOnClickListener(new View.OnClickListener() 
        {                
            public void onClick(View v) { 
                // Perform action on clicks, depending on whether it's now checked
                
                    txtVWRadius.setFocusable(chkGeofence.isChecked());
                    txtVWRadius.setFocusableInTouchMode(chkGeofence.isChecked());
                    txtVWRadius.setEnabled(chkGeofence.isChecked());
            }
        });
        
        // Uninstall values are read through mySharedPreferences, which SetupView assigned before
        // this method runs.
        boolean uninstallLock = getUninstallLockStatus();
        chkUninstallLock.setChecked(uninstallLock);
        String pass = getUninstallPassword();
        Log.d("WhizLogSetting",""+uninstallLock);
        // Set before the password TextWatcher exists, so loading does not mark the password as
        // changed.
        etUninstallPassword.setText(pass);
        etUninstallPassword.setEnabled(uninstallLock);
        // Each code maps to a preference key in GetLogEnableStatus; for example 2 reads
        // "battery_log_enable_status".
        chkPos.setChecked(GetLogEnableStatus(1001));
        chkCall.setChecked(GetLogEnableStatus(1002));
        chkCont.setChecked(GetLogEnableStatus(1003));
        chkBattery.setChecked(GetLogEnableStatus(2));
        chkNetwork.setChecked(GetLogEnableStatus(1));
        chkVisibleToAll.setChecked(GetLogEnableStatus(1004));
        
        chkPanicCall.setChecked(aPanicInfo.enablePanicCall);
        txtVWphNumber.setText(aPanicInfo.callPhoneNumber);
        
        
        chkPanicSMS.setChecked(aPanicInfo.enablePanicSMS);
        txtVWSMSPhNum.setText(aPanicInfo.smsPhoneNumber);
        
        chkPanicEmail.setChecked(aPanicInfo.enablePanicEmail);
        txtVWEmail.setText(aPanicInfo.email);
        
        chkPanic.setChecked(aPanicInfo.enablePanic);
        chkAudio.setChecked(aPanicInfo.enableAudio);
        chkVideo.setChecked(aPanicInfo.enableVideo);
        
        // The geofence box is set checked regardless of the stored "geofence_enabled", so the
        // radius field further down is always enabled.
        chkGeofence.setChecked(true);
        // The float is shown through String.valueOf, so a stored 0 appears as "0.0".
        txtVWRadius.setText(String.valueOf(aPanicInfo.fRadius));
        
        // Sub-options are enabled only when panic is on, and each text field only when both panic
        // and its own box are on. Example: panic on and SMS off leaves the SMS number field
        // disabled.
        chkPanicCall.setEnabled(chkPanic.isChecked());
        chkPanicSMS.setEnabled(chkPanic.isChecked());
        chkPanicEmail.setEnabled(chkPanic.isChecked());
        chkAudio.setEnabled(chkPanic.isChecked());
        chkVideo.setEnabled(chkPanic.isChecked());
        
        txtVWphNumber.setFocusable(chkPanicCall.isChecked() && chkPanic.isChecked());
        txtVWphNumber.setFocusableInTouchMode(chkPanicCall.isChecked() && chkPanic.isChecked());
        txtVWphNumber.setEnabled(chkPanicCall.isChecked() && chkPanic.isChecked());
        
        txtVWSMSPhNum.setFocusable(chkPanicSMS.isChecked() && chkPanic.isChecked());
        txtVWSMSPhNum.setFocusableInTouchMode(chkPanicSMS.isChecked() && chkPanic.isChecked());
        txtVWSMSPhNum.setEnabled(chkPanicSMS.isChecked() && chkPanic.isChecked());
        
        txtVWEmail.setFocusable(chkPanicEmail.isChecked() && chkPanic.isChecked());
        txtVWEmail.setFocusableInTouchMode(chkPanicEmail.isChecked() && chkPanic.isChecked());
        txtVWEmail.setEnabled(chkPanicEmail.isChecked() && chkPanic.isChecked());
        
        txtVWRadius.setFocusable(chkGeofence.isChecked());
        txtVWRadius.setFocusableInTouchMode(chkGeofence.isChecked());
        txtVWRadius.setEnabled(chkGeofence.isChecked());
    }
    /**
     * Maps a type code to its preference key; a code with no case returns false.
     */
    public boolean GetLogEnableStatus(int aType)
    {
        boolean aLogEnabled = false;
        SharedPreferences mySharedPreferences=getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);
        
        switch(aType)
        {
        case 1001:
            aLogEnabled = mySharedPreferences.getBoolean("gps_log_enable_status", false);
            break;
        case 1002:
            aLogEnabled = mySharedPreferences.getBoolean("call_log_enable_status", false); 
            break;
        case 1003:
            aLogEnabled = mySharedPreferences.getBoolean("contact_log_enable_status", false);
            break;
        case 2:
            aLogEnabled = mySharedPreferences.getBoolean("battery_log_enable_status", false);
            break;
        case 1:
            aLogEnabled = mySharedPreferences.getBoolean("network_log_enable_status", false);
            break;
        case 1004:
            aLogEnabled = mySharedPreferences.getBoolean("visible_to_all", false);
            break;
        }
        return aLogEnabled;
    }
    /**
     * Each value is written only while its "is...Visible" preference is false, the same condition
     * under which showSettingAccoreingTosituation leaves that option on screen. An unknown code
     * commits an empty edit.
     */
    public void SetLogEnabling(boolean bEnable,int aType)
    {
        SharedPreferences mySharedPreferences=getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        
        // a value is only saved while its option is not hidden
        switch(aType)
        {
        case 1001:
           if( ! CUtility.GetBooleanPreference(CUtility.isPositionLogVisible,mySharedPreferences) ){
        	   editor.putBoolean("gps_log_enable_status",bEnable);
           }
            break;
        case 1002:
           if( ! CUtility.GetBooleanPreference(CUtility.isCallLogVisible,mySharedPreferences) ){
            editor.putBoolean("call_log_enable_status",bEnable);
           }
                // The call-log time is stamped with the current milliseconds even when the enable
                // value itself was not written.
                Date newDate=new Date();
                long now = newDate.getTime();
                editor.putLong("last_call_log_time", now);
            break;
        case 1003:
            if( ! CUtility.GetBooleanPreference(CUtility.isContectLogVisible,mySharedPreferences) ){
                editor.putBoolean("contact_log_enable_status",bEnable);
            }
            break;
        case 2:
            if( ! CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible,mySharedPreferences) ){
                editor.putBoolean("battery_log_enable_status",bEnable);
            }
            break;
        case 1:
            if( ! CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible,mySharedPreferences) ){
                editor.putBoolean("network_log_enable_status",bEnable);
            }
            break;
        case 1004:
            if( ! CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible,mySharedPreferences) ){
                editor.putBoolean("visible_to_all",bEnable);
            }
            break;
        }
        editor.commit();
    }
    
    /**
     * Overwrites every field of aPanicInfo, then persists it, so the in-memory copy always matches
     * what was attempted.
     */
    public void SetPanic(boolean bPanic,boolean bCall,String aPhoneNum,boolean bSMS,String aSMSPhone,boolean bEmail,
            String aEmail,boolean bAudio,boolean bVideo, boolean bGeofence, float fRad)
    {
            aPanicInfo.enablePanic = bPanic;
            aPanicInfo.enablePanicCall = bCall;
            aPanicInfo.callPhoneNumber = aPhoneNum;
            aPanicInfo.enablePanicSMS = bSMS;
            aPanicInfo.smsPhoneNumber = aSMSPhone;
            aPanicInfo.enablePanicEmail = bEmail;
            aPanicInfo.email = aEmail;
            aPanicInfo.enableAudio = bAudio;
            aPanicInfo.enableVideo = bVideo;
            aPanicInfo.enableGeofenceLog = bGeofence;
            aPanicInfo.fRadius = fRad;
            SetPanicInfo(aPanicInfo);
    }
    
    /**
     * Missing keys fall back to false, "" and 0, so a fresh install shows everything off with
     * empty fields.
     */
    public void GetPanicInfo()
    {
        SharedPreferences mySharedPreferences=getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);
        aPanicInfo.enablePanic = mySharedPreferences.getBoolean("panic_enabled", false);
        aPanicInfo.enablePanicCall = mySharedPreferences.getBoolean("panic_call_enabled", false);
        aPanicInfo.callPhoneNumber = mySharedPreferences.getString("panic_phone_number", "");
        
        aPanicInfo.enablePanicSMS = mySharedPreferences.getBoolean("panic_sms_enabled", false);
        aPanicInfo.smsPhoneNumber = mySharedPreferences.getString("panic_sms_phone_number", "");
        
        aPanicInfo.enablePanicEmail = mySharedPreferences.getBoolean("panic_email_enabled", false);
        aPanicInfo.email = mySharedPreferences.getString("panic_email", "");
        
        aPanicInfo.enableAudio = mySharedPreferences.getBoolean("audio_enabled", false);
        aPanicInfo.enableVideo = mySharedPreferences.getBoolean("video_enabled", false);
        
        aPanicInfo.enableGeofenceLog = mySharedPreferences.getBoolean("geofence_enabled", false);
        aPanicInfo.fRadius = mySharedPreferences.getFloat("geofence_radius", 0);
    }
    
    /**
     * Each key is guarded by its visibility preference; the call switch and number share one
     * guard, as do SMS, email and the geofence switch and radius, so a hidden option keeps its
     * stored value.
     */
    public void SetPanicInfo(CPanicInfo aPanicInfo)
    {
        SharedPreferences mySharedPreferences=getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        
        if( ! CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible,mySharedPreferences) ){
            editor.putBoolean("panic_enabled",aPanicInfo.enablePanic);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,mySharedPreferences) ){
            editor.putBoolean("panic_call_enabled",aPanicInfo.enablePanicCall);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,mySharedPreferences) ){
            editor.putString("panic_phone_number",aPanicInfo.callPhoneNumber);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,mySharedPreferences) ){
            editor.putBoolean("panic_sms_enabled",aPanicInfo.enablePanicSMS);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,mySharedPreferences) ){
            editor.putString("panic_sms_phone_number",aPanicInfo.smsPhoneNumber);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,mySharedPreferences) ){
            editor.putBoolean("panic_email_enabled",aPanicInfo.enablePanicEmail);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,mySharedPreferences) ){
            editor.putString("panic_email",aPanicInfo.email);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isAudioLogVisible,mySharedPreferences) ){
            editor.putBoolean("audio_enabled",aPanicInfo.enableAudio);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isVideoLogVisible,mySharedPreferences) ){
            editor.putBoolean("video_enabled",aPanicInfo.enableVideo);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible,mySharedPreferences) ){
            editor.putBoolean("geofence_enabled",aPanicInfo.enableGeofenceLog);
        }
        if( ! CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible,mySharedPreferences) ){
            editor.putFloat("geofence_radius",aPanicInfo.fRadius);
        }
        
        editor.commit();
    }
    
    /**
     * Goes through mySharedPreferences, so it must not run before SetupView assigns that field.
     */
    public void setUninstallLockStatus(boolean flag){
    
    	CUtility.SetBooleanPreference("uninstall_lock", flag, mySharedPreferences);
    }
    
    public boolean getUninstallLockStatus(){
    	boolean flag;
    	flag = CUtility.GetBooleanPreference("uninstall_lock", mySharedPreferences);
    	return flag;
    }
    
    /**
     * Reads the field directly rather than taking an argument; surrounding spaces are trimmed
     * before saving.
     */
    public void setUninstallPassword(){
    	
    	EditText etUninstallPassword = (EditText) findViewById(R.id.txtUninstallPassword);
    	String pass = etUninstallPassword.getText().toString().trim();
    	CUtility.SetStringPreference("uninstall_password", pass, mySharedPreferences);
    	Log.d("Uninstall", "Uninstall password changed");
    }
    
    public String getUninstallPassword(){
    	
    	String pass = CUtility.GetStringPreference( "uninstall_password", mySharedPreferences);
    	return pass;
    }
    
    /**
     * Returns true when GPS or the network location provider is on. When both are off it unchecks
     * the given box, which re-enters the position listener. Any exception leaves the result at its
     * value so far, so a failure before the provider check returns false.
     */
    boolean CheckPositionLog(CheckBox chkPos)
    {
    boolean aStatus = false;
    try
    {
    try
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	boolean isNetwokLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	
    	if (isLocationEnabled || isNetwokLocation) {
            aStatus = true;
        }
    	else
    	{
            aStatus = false;
    	}
    	
    	if(aStatus == false)
    	{
            
            chkPos.setChecked(false);
    	}
    }
    catch(Exception ex)
    {
    	// The exception message is logged; the outer Throwable catch also swallows anything thrown
    	// from here.
    	Log.d("LogisticsSquareClient", ex.getMessage() );
    }
    }
    catch(Throwable t)
    {
    }
    
    	return aStatus;
    }
    
    /**
     * Returns false at the first failed rule, with strInfo set to the matching message. Order: at
     * least one of the five options, call number, SMS number, call and video not together, email
     * present, email format.
     */
    public boolean CheckPanicData(boolean bPanicCall,String phoneNum,boolean bPanicSMS,String smsPhoneNum,boolean bPanicEmail,String email,boolean bPanicAudio,boolean bPanicVideo)
    {
        boolean bValid = false;
        
        if(bPanicCall == false && bPanicSMS == false && bPanicEmail == false && bPanicAudio == false && bPanicVideo == false) 
        {
            strInfo="Please enable at least one option under Panic Setting to help you in emergency.";
            return bValid;
        }
            // A number that is empty or exactly "0" after trimming counts as missing.
            if( bPanicCall && (phoneNum.trim().length()==0 || phoneNum.trim().equals("0")) ) 
            {
                strInfo="Please enter phone number to call in emergency.";
                return bValid;
            }
            if( bPanicSMS && (smsPhoneNum.trim().length()==0 || smsPhoneNum.trim().equals("0")) ) 
            {
                strInfo="Please enter phone number to send message in emergency.";
                return bValid;
            }
        // Only call plus video is refused; call plus audio or SMS plus video are allowed.
        if(bPanicCall && bPanicVideo) 
        {
            strInfo="Call to number and Video log cannot be selected together.";
            return bValid;
        }
            if (bPanicEmail && email.trim().length()==0) 
            {
                strInfo="Please enter email address. ";
                return bValid;
            }
            
            //basic email format check
            if(bPanicEmail && email.trim().length()>0)
            {
                // The format test reads the email view rather than the email argument, so it
                // checks the text on screen.
                TextView txtVWEmail=(TextView)findViewById(R.id.txtEmail);
                
                int index1 = txtVWEmail.getText().toString().trim().indexOf("@");
                int index2 = txtVWEmail.getText().toString().trim().indexOf(".", index1);
                
                if(index1 < 2 || index2 <= index1+1)
                {
                    strInfo="Please enter valid Email Id.";
                    showDialog(INFO_DIALOG);
                    return bValid;
                }
                
                
            }
        // All rules passed; SavePanicSetting then writes the values.
        bValid = true;
        return bValid;
    }
    
    
    //notify the service that log settings changed
    public void SendMessageToService() {
        
        // Sent on each device or position box change; the "from_where" extra marks the broadcast
        // as coming from this screen.
        Log.i("SendMessage", "Send message to service for updating setting into preference");
        
        Intent intentAction = new Intent("WhizPSM_log_setting_changed");
        intentAction.putExtra("from_where", "config");
        sendBroadcast(intentAction);
    }
    
    /**
     * Broadcasts the upload action only when some flag is set, then clears every flag so the next
     * save starts from no changes. Example: battery checked then unchecked leaves its flag false,
     * so nothing is sent.
     */
    public void SendMessageToServiceToUpload(){
    	
    	if(CUtility.toogleAudio || CUtility.toogleBattery || CUtility.toogleCall || CUtility.toogleCallToNum || 
		
    			CUtility.toogleContact || CUtility.toogleEmail || CUtility.toogleGeofence || CUtility.toogleNetwork || 
		CUtility.toogleVisibleToAll || CUtility.tooglePanic || CUtility.tooglePosition || CUtility.toogleSMS || CUtility.panicInfoChange ){
	        Intent intentAction = new Intent("WhizPSM_action_upload_config_settings");
	        sendBroadcast(intentAction);
    	}
        
        // Reset runs whether or not the broadcast was sent; the uninstall password flag is not
        // among those cleared here.
        CUtility.toogleAudio = false;
        CUtility.toogleBattery = false;
        CUtility.toogleCall = false;
        CUtility.toogleCallToNum = false;
        CUtility.toogleContact = false;
        CUtility.toogleEmail = false;
        CUtility.toogleGeofence = false;
        CUtility.toogleNetwork = false;
        CUtility.tooglePanic = false;
        CUtility.tooglePosition = false;
        CUtility.toogleSMS = false;
        CUtility.panicInfoChange = false;
        CUtility.toogleVisibleToAll = false;
        
    }
    
    /**
     * Recolours tabs on touch so the touched tab shows the selected colours and all others the
     * unselected ones.
     */
    private final class TabClickLIstener implements View.OnTouchListener {
        TabHost tabhost;
         public TabClickLIstener(TabHost tabhost){
            this.tabhost = tabhost;
        }

         public boolean onTouch(View v, MotionEvent event) {
            for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) 
            {
                // Tabs other than the touched view are reset first, so exactly one tab ends in the
                // selected colours.
                if(!v.equals(tabhost.getTabWidget().getChildAt(i))){               
                    tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(tabColor)); // unselected
                    ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.BLACK);
                }
            }
          
            v.setBackgroundColor(Color.parseColor(tabColorSelected)); // selected
            ((TextView) v.findViewById(android.R.id.title)).setTextColor(Color.WHITE);
               // Returning false lets the TabHost still handle the touch and switch tabs;
               // returning true would swallow it.
               return false;
         }
    }
    
    /**
     * A true "is...Visible" preference hides its option (GONE), false shows it. Order matters:
     * setGeofenceLogVisible runs after setRadiusVisible and sets the radius again from the
     * geofence preference, so that one wins; the tab methods run last, after the options are
     * settled.
     */
    private void showSettingAccoreingTosituation() {

    	setPositionLogVisible( CUtility.GetBooleanPreference(CUtility.isPositionLogVisible,mySharedPreferences) );
    	setContectLogVisible( CUtility.GetBooleanPreference(CUtility.isContectLogVisible,mySharedPreferences) );
    	setCallLogVisible( CUtility.GetBooleanPreference(CUtility.isCallLogVisible,mySharedPreferences) );
    	setNetworkLogVisible( CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible,mySharedPreferences) );
    	setBatteryLogVisible( CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible,mySharedPreferences) );
    	setVisibleToAllLogVisible( CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible,mySharedPreferences) );
    	
    	setCallToNumberVisible( CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,mySharedPreferences) );
    	setSMSToNumberVisible( CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,mySharedPreferences) );
    	setEmailVisible( CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,mySharedPreferences) );
    	setAudioLogVisible( CUtility.GetBooleanPreference(CUtility.isAudioLogVisible,mySharedPreferences) );
    	setVideoLogVisible( CUtility.GetBooleanPreference(CUtility.isVideoLogVisible,mySharedPreferences) );
    	setRadiusVisible(CUtility.GetBooleanPreference(CUtility.isRadiusLogVisible,mySharedPreferences) );
    	setGeofenceLogVisible( CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible,mySharedPreferences) );
    	
    	setPanicSettingVisible( CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible,mySharedPreferences) );
    	
    	setVisibilityOfDeviceTabs();
    	setVisibilityOfPositionTabs();
    	setVisibilityOfPanicTabs();
    	setVisibilityOfExtraSecurityTab();
    }


	private void setPositionLogVisible(boolean isVisible) {
		
		// A true flag means hidden, so the two visibility values are swapped relative to the name.
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.PosCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblConfigGPSlog)).setVisibility(visibility);
	}
	
	private void setContectLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.ContCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblCinfigContact)).setVisibility(visibility);
	}
	
	private void setCallLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.CallCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblConfigCall)).setVisibility(visibility);
	}

	private void setNetworkLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.NetworkCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblConfigNetwork)).setVisibility(visibility);
	}
	
	private void setBatteryLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.BatteryCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblConfigBattery)).setVisibility(visibility);
	}

	private void setPanicSettingVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.panicCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblConfigSummary)).setVisibility(visibility);
		
		// When the panic section is shown, the sub-options are re-applied from their own
		// preferences, giving the same values as the earlier calls in
		// showSettingAccoreingTosituation.
		if( ! isVisible ){
			setCallToNumberVisible( CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,mySharedPreferences) );
			setSMSToNumberVisible( CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,mySharedPreferences) );
			setEmailVisible( CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,mySharedPreferences) );
			setAudioLogVisible( CUtility.GetBooleanPreference(CUtility.isAudioLogVisible,mySharedPreferences) );
			setVideoLogVisible( CUtility.GetBooleanPreference(CUtility.isVideoLogVisible,mySharedPreferences) );
		}
	}

	private void setCallToNumberVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.PanicCallCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblCall)).setVisibility(visibility);
		((EditText) findViewById(R.id.txtPhNumber)).setVisibility(visibility);
	}
	
	private void setSMSToNumberVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.PanicSMSCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblSMS)).setVisibility(visibility);
		((EditText) findViewById(R.id.txtSMSNumber)).setVisibility(visibility);
	}

	private void setEmailVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.PanicEmailCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblEmail)).setVisibility(visibility);
		((EditText) findViewById(R.id.txtEmail)).setVisibility(visibility);
	}
	
	private void setAudioLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.audioCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblAudio)).setVisibility(visibility);
	}
	
	private void setVideoLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.videoCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblVideo)).setVisibility(visibility);
		
	}

	/**
	 * The geofence check box is always GONE; only its label and the radius follow the flag.
	 */
	private void setGeofenceLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;
		
		((CheckBox) findViewById(R.id.geofenceCheck)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.lblGeofence)).setVisibility(visibility);
		// Radius visibility follows the geofence preference here, overriding the
		// isRadiusLogVisible value set just before. Example: isRadiusLogVisible true and
		// isGeofenceLogVisible false leave the radius shown.
		setRadiusVisible(isVisible);
		
	}
	
	private void setRadiusVisible(boolean isVisible) {
		int visibility = isVisible ? View.GONE : View.VISIBLE;
		((EditText) findViewById(R.id.txtRadius)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblRadiusType)).setVisibility(visibility);
	}
	
	private void setVisibleToAllLogVisible(boolean isVisible) {
		
		int visibility = isVisible ? View.GONE : View.VISIBLE;

		((CheckBox) findViewById(R.id.VisibleCheck)).setVisibility(visibility);
		((TextView) findViewById(R.id.lblVisible)).setVisibility(visibility);
	}
	
	/**
	 * The device tab is hidden only when the call, network and battery options are all hidden; the
	 * contact option is not part of this test.
	 */
	private void setVisibilityOfDeviceTabs() {
		
		
    	boolean flagHideDeviceTab = CUtility.GetBooleanPreference(CUtility.isCallLogVisible,mySharedPreferences) && 
    							 CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible,mySharedPreferences) && 
    							 CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible,mySharedPreferences);
    	int visibility = flagHideDeviceTab ? View.GONE : View.VISIBLE;
    	
    	tbDevice.setVisibility(visibility);
    	
    	// When tab 0 is hidden the position tab is made current so the hidden tab is not the one
    	// on screen.
    	if(flagHideDeviceTab){
    		getTabHost().setCurrentTab(1);
    	}
    }

    private void setVisibilityOfPositionTabs() {
		
		
    	// The position tab is hidden only when the position, geofence and visible-to-all options
    	// are all hidden.
    	boolean flag = CUtility.GetBooleanPreference(CUtility.isPositionLogVisible,mySharedPreferences) && 
					   CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible,mySharedPreferences) && 
					   CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible,mySharedPreferences);
		int visibility = flag ? View.GONE : View.VISIBLE;
		
		tbPosition.setVisibility(visibility);
	}
	
	private void setVisibilityOfPanicTabs() {
		
		// The panic tab depends on the panic preference alone; its sub-option preferences do not
		// affect it.
		boolean flag = CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible,mySharedPreferences);
		int visibility = flag ? View.GONE : View.VISIBLE;
		
		tbPanic.setVisibility(visibility);
	}
	
	private void setVisibilityOfExtraSecurityTab(){
		boolean flag = CUtility.GetBooleanPreference(CUtility.isUninstallVisible,mySharedPreferences);
		Log.d("Uninstall","uninstall "+flag);
		// Opposite sense to the other tabs: this tab is shown only when isUninstallVisible is
		// true, so it stays hidden when the preference was never set.
		int visibility = flag ? View.VISIBLE : View.GONE;
		tbExtraSecurity.setVisibility(visibility);
	}
	
	  /**
	   * Ad callback that shows the interstitial as soon as it has loaded; the other callbacks do
	   * nothing.
	   */
	  private class MyAdListener implements AdListener { 

	        @Override 
	        public void onReceiveAd(Ad ad) { 
	            // The identity check skips callbacks for other ads, and isFinishing keeps the ad
	            // from appearing over an activity that is closing.
	            if (ad == interstitial && !isFinishing()) { 
	                interstitial.show(); } 
	        } 

	        @Override 
	        public void onDismissScreen(Ad ad) { } 

	        @Override 
	        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {} 

	        @Override 
	        public void onLeaveApplication(Ad ad) {} 

	        @Override 
	        public void onPresentScreen(Ad ad) {} 

	}
}
