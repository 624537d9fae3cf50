package com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/**
 * <h> PacketizeAndPostDeletePhoneFromAccount </h>. Handler class to delete
 * phone from accounts. This class is the handler for the Delete phone Request.
 * Here we create the secure network message com.TalbeMex.WhizPSM.Model.packet
 * and post that to the secure server. It recieves the responce from the server
 * and gives success or failed or connection error status to the application.
 */
public class PacketizeAndPostDeletePhoneFromAccount extends Handler {

	private static final String TAG = "PacketizeAndPostDeletePhoneFromAccount";

	private int res;
	
	WhizSecureClient  whizSecureClient;

	/**
	 * Constructs a new PacketizeAndPostDeletePhoneFromAccount with the WhizSecureClient 
	 * reference which will act as the handler
	 * @param whizSecureClient WhizSecureClient object 
	 */ 
	public PacketizeAndPostDeletePhoneFromAccount(WhizSecureClient whizSecureClient)
	{
		this.whizSecureClient = whizSecureClient;
	}
	/**
	 * It packetize the delete phone request. 
	 */
	public int packetizeAndPostDPA(long phoneNumber, long userPhoneNum) {
		int res = 0;
		int msgIndex = 0;

		String strWhizCode = "WZ";
		String strMsgCode = "DPA";

		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];

		Date datePkt = new Date();
		long lngDate = datePkt.getTime();
		// Fixed size of 31 bytes: 2 "WZ", 3 code, 8 phone, 2 length, 8 time and 8 userPhoneNum.
		int msgLen = 31;

		byte[] arMsg = new byte[msgLen];

		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];

		for (int i = 0; i < 3; i++) {
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];
		}

		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}

		// The length is stored low byte first, so 31 becomes 0x1F 0x00.
		arShortByte[1] = (byte) ((msgLen >> 8) & 0xff);
		arShortByte[0] = (byte) (msgLen & 0xff);
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];

		CUtility.ConvertLongInByte(arLongByte,
				CUtility.utcToDefaultTimeZone(lngDate));
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}

		// The second phone number follows the time stamp, so the order of these four blocks sets
		// the wire layout.
		CUtility.ConvertLongInByte(arLongByte, userPhoneNum);
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}

		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);

		PostToNetwork mPostToNetwork = new PostToNetwork(
				whizSecureClient.serviceBinder.mHandler, this);
		mPostToNetwork.execute(arMsgWrapper);

		// Always 0; the result comes back through handleMessage.
		return res;
	}

	public boolean parseTheString(String responceData) {
		boolean result = false;

		try {
			int startPos = responceData.indexOf("<RESPONSE>");
			int endPos = responceData.indexOf("</RESPONSE>");
			// When a tag is missing, res keeps its last value and the call returns false.
			if (startPos > -1 && endPos > startPos) {
				// Ten skips "<RESPONSE>", so only the number between the tags is parsed.
				res = Integer.parseInt(responceData.substring(
						startPos + 10, endPos));
				result = true;
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * To clear the cache data when user deletes phone from account.
	 */
	public void ClearCache() {

		// The activated flag is cleared in memory as well as in the saved preferences below.
		CUtility.isActivated = false;

		SharedPreferences.Editor editor = CUtility.mySharedPreferences.edit();

		// UI preference Values
		editor.putBoolean("audio_enabled", false);

		editor.putBoolean("call_log_enable_status", false);
		editor.putBoolean("contact_log_enable_status", false);

		// panic #
		editor.putBoolean("panic_enabled", false);
		editor.putBoolean("panic_call_enabled", false);
		editor.putBoolean("panic_email_enabled", false);
		editor.putBoolean("panic_sms_enabled", false);
		editor.putBoolean("gps_log_enable_status", false);
		editor.putBoolean("battery_log_enable_status", false);
		editor.putBoolean("network_log_enable_status", false);

		// Geofence
		editor.putBoolean("geofence_enabled", false);

		editor.putString("panic_phone_number", "");
		editor.putString("panic_sms_phone_number", "");
		editor.putString("panic_email", "");
		editor.putFloat("geofence_radius", 0);

		editor.putBoolean("gvs_completed",
				false);
		editor.putBoolean("user_reg_submitted",
				false);

		// COMMAND AND CONTROL USER
		editor.putBoolean("cnu_completed", false);
		editor.putInt("cnu_response_status", 0);

		// USER_NAME REGISTRATION STATE
		editor.putString("user_mail_id", "");
		editor.putString("user_fname", "");
		editor.putString("user_lname", "");
		editor.putString("user_country", "");
		// Resets the stored phone number that the forgot password request reads.
		editor.putLong("phone_number", 0);
		editor.putString("user_name", "");

		editor.putBoolean("is_active", false);

		// Commit writes synchronously, so the log line below reads the value just written.
		editor.commit();
		Log.d(TAG,"USER_REGISTRATION_SUBMITTED "
				+ CUtility.mySharedPreferences.getBoolean("user_reg_submitted", false));
	}

	@Override
	public void handleMessage(Message msg) {
		Message message;

		switch (msg.what) {
		case 102:
			// Request succeeded
			Log.v(TAG, "true");
			String responseData = (String) msg.obj;
			Log.d(TAG, "RESPONCE OF DPA IS ->" + responseData);
			// A reply that fails to parse fails as a failed request does.
			if (parseTheString(responseData)) {
				message = whizSecureClient.mHandler.obtainMessage(
						111, res);
				message.sendToTarget();
			} else {
				whizSecureClient.mHandler.obtainMessage(113).sendToTarget();
			}
			break;
		case 103:
			// Request failed
			Log.v(TAG, "false");
			message = whizSecureClient.mHandler
					.obtainMessage(113);
			message.sendToTarget();
			break;
		case 113:
			// Connection error
			Exception e = (Exception) msg.obj;
			message = whizSecureClient.mHandler.obtainMessage(
					113, e);
			message.sendToTarget();
			break;
		}

	}

}
