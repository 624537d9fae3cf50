package com.TalbeMex.WhizPSM.SettingScreenInfo.VerifyLogin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/**
 * Builds the login verification packet, posts it through PostToNetwork, and as the Handler for
 * that post turns the reply into a status for the settings screen.
 */
public class PacketizeAndPostVerifyLogin extends Handler {

	private static final String TAG = "PacketizeAndPostVerifyLogin";

	WhizSecureClient whizSecureClient;

	public PacketizeAndPostVerifyLogin(WhizSecureClient whizSecureClient) {
		this.whizSecureClient = whizSecureClient;
	}

	long phoneNumber;

	/**
	 * Always returns false; the real result arrives later through handleMessage as message 112 to
	 * the settings screen.
	 */
	public boolean VerifyUser(String uName, String pwd, long phoneNum,
			String dashboardUrlType) {

		this.phoneNumber = phoneNum;

		boolean aResult = false;
		// Stays -1 when the URL type is blank or not a number in byte range, and is sent as the
		// last packet byte either way.
		byte urlType = -1;

		if (!dashboardUrlType.trim().equals("")) {
			try {
				urlType = Byte.parseByte(dashboardUrlType);

			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}

		int msgIndex = 0; // message Index in byte array
		String strWhizCode = "WZ"; // Message Header / WhizCode
		String strMsgCode = "GUV"; // Message code
		int msgLen = 0; // temp var to store message length

		byte[] arLongByte = new byte[8]; // temp array to hold 8 byte long value
											// as a byte array
		byte[] arShortByte = new byte[2]; // temp array to hold 2 byte short
											// value as a byte array

		// calculating total message length

		int lenUname = uName.getBytes().length; // calculating username length in bytes
		int lenPwd = pwd.getBytes().length; // calculating password length in bytes

		// calculating total length of packet
		msgLen = 2 + 3 + 8 + 2 + 8 + 1 + lenUname + 1 + lenPwd + 1;

		// Byte array to hold actual data for outgoing packet
		byte[] arMsg = new byte[msgLen];

		// Getting current date time value in GMT format
		Date datePkt = new Date();
		// Header is 2+3+8+2+8 = 23 bytes, then 1 + name + 1 + password + 1 type byte; a 5-byte
		// name and 6-byte password give 37.
		long lngDate = datePkt.getTime();

		// Filling Static part of the packet
		// Whizcode of message
		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];

		// MSgcode of Message
		for (int i = 0; i < 3; i++)
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];

		// userPhoneNumber
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		// Phone number goes at offsets 5 to 12, in the byte order CUtility.ConvertLongInByte
		// writes.
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}

		// Length of Message
		arShortByte[1] = (byte) ((msgLen >> 8) & 0xff);
		// Total length is stored low byte first at offsets 13 and 14; 37 gives 0x25, 0x00.
		arShortByte[0] = (byte) (msgLen & 0xff);
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];

		// Time packet sent, in the default time zone
		CUtility.ConvertLongInByte(arLongByte,
				CUtility.utcToDefaultTimeZone(lngDate));
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}

		// Packet Dynamic Part
		// Username Length
		arMsg[msgIndex++] = (byte) lenUname;

		// Username
		for (int i = 0; i < lenUname; i++) {
			arMsg[msgIndex++] = uName.getBytes()[i];
		}

		// Password Length
		arMsg[msgIndex++] = (byte) lenPwd;

		// Password
		for (int i = 0; i < lenPwd; i++) {
			arMsg[msgIndex++] = pwd.getBytes()[i];
		}

		// WhizDashboardUrl type
		arMsg[msgIndex++] = urlType;

		// creating wrapper object for Byte array
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);

		// create object of PostToNetwork class to get data with Asynctask
		// and
		// parse response
		PostToNetwork mPostToNetwork = new PostToNetwork(
				whizSecureClient.serviceBinder.mHandler, this);

		// Runs asynchronously, so the network error is cleared before the reply comes back.
		mPostToNetwork.execute(arMsgWrapper);

		CUtility.networkError = "";

		return aResult;
	}

	/*
	 * Message handler
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {

		// 3 is the status reported when the post fails (message 103).
		int statusGP = 3;

		switch (msg.what) {

		case 102:
			// if responses received
			Log.v(TAG, "true");

			// Store status of login
			String responseData = (String) msg.obj;

			// Phone number is stored only once a reply arrives, not when the request is sent.
			whizSecureClient.serviceBinder.userPhoneNumber = phoneNumber;

			// Parsing response
			Message message = whizSecureClient.serviceBinder.mHandler
					.obtainMessage(112, responseData);
			// The raw reply goes to the service binder for parsing before the status is worked out
			// here.
			message.sendToTarget();

			statusGP = parseString(responseData);
			// Send message back to setting screen
			Message messageForClient = whizSecureClient.mHandler
					.obtainMessage(112, statusGP);
			messageForClient.sendToTarget();

			break;
		case 103:
			// Send message back to setting screen
			Log.v(TAG, "false");
			Message messageForClientForFalse = whizSecureClient.mHandler
					.obtainMessage(112, statusGP);
			messageForClientForFalse.sendToTarget();

			break;
		default:
			break;
		}

	}

	/**
	 * Status comes from the single digit after <GP>, a piggy-back code overrides it, and a reply
	 * missing CONFIG_START or CONFIG_STOP gives 5. With no <GP> it stays 4, and an unparsable
	 * value keeps whatever was set before the exception.
	 */
	private int parseString(String responseData) {

		int status = 4;
		try {
			int index = responseData.indexOf("<GP>");

			String strStatus = null;
			if (index > -1) {
				// Reads one character only; "<GP>12" yields 1.
				strStatus = responseData.substring(index + 4, index + 5);
				status = Integer.parseInt(strStatus);
			}

			String piggyBackCode = processPiggyBack(responseData);

			if (!TextUtils.isEmpty(piggyBackCode)) {
				status = Integer.parseInt(piggyBackCode);
			}

			Log.d(TAG, "statusGP-" + strStatus + "/status->" + status);

			int startPos = responseData.indexOf("CONFIG_START");

			int endPos = responseData.indexOf("CONFIG_STOP");

			if (startPos == -1 || endPos == -1) {
				status = 5;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Scans every PIGGY_BACK block in order and returns the code from the last one that has a
	 * PIGGY_CODE; null if none.
	 */
	public String processPiggyBack(String allData) {

		String piggyCode = null;

		int startPos = allData.indexOf("<PIGGY_BACK>");
		int endPos = allData.indexOf("</PIGGY_BACK>");

		String piggyData = "";

		while (startPos > -1 && endPos > startPos) {

			piggyData = allData.substring(startPos + "<PIGGY_BACK>".length(),
					endPos);
			// Drops the handled block so the next search finds the following one, which ends the
			// loop.
			allData = allData.substring(endPos + "</PIGGY_BACK>".length());

			startPos = piggyData.indexOf("<PIGGY_CODE>");
			endPos = piggyData.indexOf("</PIGGY_CODE>");

			if (startPos > -1 && endPos > startPos) {

				piggyCode = piggyData.substring(startPos
						+ "<PIGGY_CODE>".length(), endPos);

				Log.d(TAG, "piggyCode in verify user->" + piggyCode);
			}

			startPos = allData.indexOf("<PIGGY_BACK>");
			endPos = allData.indexOf("</PIGGY_BACK>");

		}

		return piggyCode;
	}

}
