/*
 * Handles a long click on the map screen's panic button by toggling the panic through the map's
 * bound serviceBinder. It reloads the panic settings on every click and reads and writes the same
 * "panic_started" preference as CPanicByWidget, so both screens see one state. The remaining
 * methods send an SMS, place a call, open the video screen or ask the service to log audio or
 * video.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.TalbeMex.WhizPSM.MapSetting.CWhizMap;
import com.TalbeMex.WhizPSM.PanicInfo.VideoResponse.CVideoActivity;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

public class PanicLongClick implements  View.OnLongClickListener {
	
	CWhizMap cWhizMap;
	private final ImageButton panicButtonMap;	
	public CPanicInfo aPanicInfo;
	
	private static final String TAG = null;
	
	public PanicLongClick(ImageButton panicButtonT, CWhizMap cWhizMapobj) {
		this.panicButtonMap = panicButtonT;
		this.cWhizMap = cWhizMapobj;
	}    
    
    /**
     * Needs cWhizMap.serviceBinder to be non-null, because it is dereferenced without a check.
     */
    @Override public boolean onLongClick(View v) { 
    	GetPanicInfo();
		
		// A running panic is stopped directly on the service, and the flag is cleared afterwards.
		if(GetPanicStatus()) {
			cWhizMap.serviceBinder.setPanicStop();
			this.panicButtonMap.setImageResource(R.drawable.statusnopanic);
			SetPanicStarted(false);
			
		}
		else {
			// While audio is still being logged no panic starts; the notice is shown, audio is
			// stopped, and the method returns before the button is invalidated.
			if (cWhizMap.serviceBinder.bStartAudio) {
				String errMsg = "Please click it after one minute.";
				AlertDialog.Builder infoDialog = new AlertDialog.Builder(cWhizMap);
				infoDialog.setTitle("Info");
				infoDialog.setMessage(errMsg);
				infoDialog.show();
				StopAudioInService();
				return true;
			} else {
				// The flag is stored before the service call, and the location listener is then
				// asked to readjust for panic mode.
				SetPanicStarted(true);
				this.panicButtonMap.setImageResource(R.drawable.statusinpanic);
				cWhizMap.serviceBinder.setPanicStart(aPanicInfo);
				ReAdjustPositionListener();
			}			
		}
		
		
		this.panicButtonMap.invalidate();		
        return true;
    } 
    
    /**
	 * Send broadcast for adjusting location listener 
	 */
    public void ReAdjustPositionListener() {
		Intent intentAction = new Intent(
				"WhizPSM_readjust_location_listener");
		cWhizMap.sendBroadcast(intentAction);
	} 
    /**
	 * To get the panic status from shared preferences
	 * @return true if panic is started
	 */
	public boolean GetPanicStatus() {		
		boolean retVal = CUtility.mySharedPreferences.getBoolean("panic_started", false);	
		return retVal;
	}
	public void StopAudioInService() {
		cWhizMap.serviceBinder.StopAudioLog();		
	}
	
	public void SetPanicStarted(boolean aPanic) {
		// commit writes synchronously, so the next GetPanicStatus sees the change.
		SharedPreferences.Editor editor = CUtility.mySharedPreferences.edit();
		editor.putBoolean("panic_started", aPanic);
		editor.commit();	
	}
    /**
     * Sends the fixed text as one message with no sent or delivery intents, so no result is
     * reported.
     */
    public void SendSMS(String aNumber) {
    	// the number as dialled, with a leading zero or plus kept and only separators dropped
    	String strNumber = PhoneNumberUtils.stripSeparators(aNumber);
    	SmsManager aSmsmgr = SmsManager.getDefault();	    	
		  String message = "Help me.";
		  aSmsmgr.sendTextMessage(strNumber, null, message, null, null);
    }
 
    public void PanicCall(String aNumber){
		 //make use of ACTION_CALL to call the number because ACTION_DIAL will bring up a UI with number prefilled
		Intent DialIntent = new Intent ("android.intent.action.CALL", Uri.parse("tel:"+ aNumber ));
		// The call activity is started through the map activity with NEW_TASK set.
		DialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cWhizMap.startActivity(DialIntent); 
	}

	
	public void displayVideoScreen() {		 
		Intent i = new Intent(cWhizMap, CVideoActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cWhizMap.startActivity(i);
	}
	
	public void StartVideoInService() {
		cWhizMap.serviceBinder.StartVideoLog();
	}


	void StartAudioCapture() {
		Log.i(TAG, "Send broadcast for start audio capture ");
		Intent intentAction = new Intent(
				"WhizPSM_start_audio_capture");
		cWhizMap.sendBroadcast(intentAction);
	}
	
	/**
	 * Builds a fresh CPanicInfo on each call, so an object already handed to the service is not
	 * changed later; unset keys default to false or an empty string.
	 */
	public void GetPanicInfo() {
		aPanicInfo = new CPanicInfo();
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

}
