package com.TalbeMex.WhizPSM.SettingScreenInfo.ForgotPassword;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

/**
 * <h> PacketizeAndPostRequestForgotPassword </h>. Handler class for forgot
 * password. This class is the handler for the Forgot Password Request. Here we
 * create the secure network message com.TalbeMex.WhizPSM.Model.packet and post
 * that to the secure server. It recieves the responce from the server and gives
 * success or failed or connection error status to the application.
 */
public class PacketizeAndPostRequestForgotPassword extends Handler {

	private static final String TAG = "PacketizeAndPostRequestForgotPassword";
	private int res;
	
	WhizSecureClient  whizSecureClient;

	/**
	 * Constructs a new PacketizeAndPostRequestForgotPassword with the WhizSecureClient 
	 * reference which will act as the handler
	 * @param whizSecureClient WhizSecureClient object 
	 */ 
	public PacketizeAndPostRequestForgotPassword(WhizSecureClient whizSecureClient)
	{
		this.whizSecureClient = whizSecureClient;
	}

	/**
	 * It packetize the forgot password request.
	 */
	public void packetizeAndPostRFP(long phoneNum, String emailId) {
		Log.v(TAG, "In the RFP");
		int msgIndex = 0;
		String strWhizCode = "WZ";
		String strMsgCode = "RFP";

		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];

		// The phoneNum argument is never used; the number comes from the stored preference.
		long phoneNumber = CUtility.GetLongPreference("phone_number",
				CUtility.mySharedPreferences);

		// The length counts the bytes that getBytes() gives.
		short emailLength = (short) (emailId.getBytes().length);

		// Header is 17 bytes (2 "WZ", 3 code, 8 phone, 2 constant, 2 length) plus 2 for the email
		// length, so a 10-byte email gives 29.
		int msgLen = 17 + emailLength + 2;
		byte[] arMsg = new byte[msgLen];

		// Packets first two bytes should be WZ
		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];

		// Packets second three bytes should be MsgCode
		for (int i = 0; i < 3; i++) {
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];
		}

		// Packets next eight bytes should be phonenumber
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);

		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}

		// Packets next two bytes hold the value 1
		CUtility.ConvertShortInByte(arShortByte, (short) 1);
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];

		// Packets next two bytes hold the message length
		arShortByte[1] = (byte) ((msgLen >> 8) & 0xff);
		arShortByte[0] = (byte) (msgLen & 0xff);
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];

		// Packets Next two byte should have emailLength
		arShortByte[1] = (byte) ((emailLength >> 8) & 0xff);
		arShortByte[0] = (byte) (emailLength & 0xff);
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];

		for (int i = 0; i < emailLength; i++) {
			arMsg[msgIndex++] = emailId.getBytes()[i];
		}

		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);

		PostToNetwork mPostToNetwork = new PostToNetwork(
				whizSecureClient.serviceBinder.mHandler, this);
		mPostToNetwork.execute(arMsgWrapper);
	}

	public boolean parseTheString(String responseData) {
		boolean result = false;

		try {
			int startPos = responseData.indexOf("<RESPONSE>");
			int endPos = responseData.indexOf("</RESPONSE>");
			// Without both tags, res stays unchanged and false is returned.
			if (startPos > -1 && endPos > startPos) {
				// Ten is the length of "<RESPONSE>".
				res = Integer.parseInt(responseData.substring(startPos + 10, endPos));
				result = true;
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			result = false;
		}

		return result;
	}

	@Override
	public void handleMessage(Message msg) {
		Message message;

		switch (msg.what) {

		case 102:
			// Request succeeded
			Log.v(TAG + "mPackegHandler", "true");
			String responseData = (String) msg.obj;
			Log.d(TAG, "RESPONCE OF RFP IS ->" + responseData);
			if (parseTheString(responseData)) {
				message = whizSecureClient.mHandler.obtainMessage(
						108, res);
				message.sendToTarget();
			} else {
				// an unreadable reply fails as a failed request does
				whizSecureClient.mHandler.obtainMessage(113).sendToTarget();
			}
			break;
		case 103:
			// Request failed
			Log.v(TAG + "mPackegHandler", "false");
			message = whizSecureClient.mHandler
					.obtainMessage(113);
			message.sendToTarget();
			break;
		case 113:
			// Connection error
			Exception e = (Exception) msg.obj;
			// Throws if the message carries no exception.
			e.printStackTrace();
			message = whizSecureClient.mHandler.obtainMessage(
					113, e);
			message.sendToTarget();
			break;
		}

	}
}
