package com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/**
 * <h>PacketizeAndPostDeleteAccountRequest</>. Handler class for delete account.
 * This class is the handler for the Delete Account Request. Here we create the
 * secure network message com.TalbeMex.WhizPSM.Model.packet and post that to the
 * secure server. It recieves the responce from the server and gives success or
 * failed status to the application.
 */
public class PacketizeAndPostDeleteAccountRequest extends Handler {

	private static final String TAG = "PacketizeAndPostDeleteAccountRequest";

	private int res;

	WhizSecureClient  whizSecureClient;

	/**
	 * Constructs a new PacketizeAndPostDeleteAccountRequest with the WhizSecureClient 
	 * reference which will act as the handler
	 * @param whizSecureClient WhizSecureClient object 
	 */ 
	public PacketizeAndPostDeleteAccountRequest(WhizSecureClient whizSecureClient)
	{
		this.whizSecureClient = whizSecureClient;
	}

	/**
	 * It packetize the deleting account request.  
	 */

	public int packetizeAndPostDAR(long phoneNumber, String username,
			String pwd) {
		Log.v(TAG, "In the DAR");
		int res = 0;
		int msgIndex = 0;

		String strWhizCode = "WZ";
		String strMsgCode = "DAR";

		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];

		// Lengths count the bytes that getBytes() gives.
		short lenUsername = (short) username.getBytes().length;
		short lenPwd = (short) pwd.getBytes().length;
		Date datePkt = new Date();
		long lngDate = datePkt.getTime();
		// Header is 25 bytes: 2 "WZ", 3 code, 8 phone, 2 length, 8 time, 1 username length and 1
		// password length. A 4-byte username and 6-byte password give 35.
		int msgLen = 25 + lenUsername + lenPwd;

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

		// The total length is stored low byte first, so 35 becomes 0x23 0x00.
		arShortByte[1] = (byte) ((msgLen >> 8) & 0xff);
		arShortByte[0] = (byte) (msgLen & 0xff);
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];

		CUtility.ConvertLongInByte(arLongByte,
				CUtility.utcToDefaultTimeZone(lngDate));
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}

		// Only one length byte is written, so lengths above 255 wrap when read back.
		arMsg[msgIndex++] = (byte) lenUsername;
		for (int i = 0; i < lenUsername; i++) {
			arMsg[msgIndex++] = username.getBytes()[i];
		}

		arMsg[msgIndex++] = (byte) lenPwd;
		for (int i = 0; i < lenPwd; i++) {
			arMsg[msgIndex++] = pwd.getBytes()[i];
		}

		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);

		PostToNetwork mPostToNetwork = new PostToNetwork(
				whizSecureClient.serviceBinder.mHandler, this);
		mPostToNetwork.execute(arMsgWrapper);

		// Always 0, because the reply arrives later through handleMessage.
		return res;
	}

	public boolean parseTheString(String responseData) {
		boolean result = false;

		try {
			int startPos = responseData.indexOf("<RESPONSE>");
			int endPos = responseData.indexOf("</RESPONSE>");
			// With no usable tags, res keeps its earlier value and false is returned.
			if (startPos > -1 && endPos > startPos) {
				// Ten is the length of "<RESPONSE>", so the text between the tags is parsed.
				res = Integer.parseInt(responseData.substring(
						startPos + 10, endPos));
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
			Log.v(TAG, "true");
			String responseData = (String) msg.obj;
			Log.d(TAG, "RESPONCE OF DAR IS ->" + responseData);
			if (parseTheString(responseData)) {
				// Only a parsed reply is forwarded, and res goes through as the message object.
				message = whizSecureClient.mHandler.obtainMessage(
						109, res);
				message.sendToTarget();
			} else {
				// an unreadable reply fails as a failed request does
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
