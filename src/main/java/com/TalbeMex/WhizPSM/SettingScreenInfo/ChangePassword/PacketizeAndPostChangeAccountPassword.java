/*
 * Builds the binary change-password request, posts it with PostToNetwork, and turns the reply into
 * a status for ChangePasswordActivity. As a Handler created on the calling thread, it receives 102
 * with the reply text, which parseTheString reads into res, or 103 for a failure. It forwards each
 * result to the activity's mHandler as 110 with res or as 113.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.ChangePassword;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

public class PacketizeAndPostChangeAccountPassword extends Handler {

	private static final String TAG = "PacketizeAndPostChangeAccountPassword";

	ChangePasswordActivity changePasswordActivity;
	/**
	 * Stays 100 until a reply is parsed, and the activity shows its no-internet text for status
	 * 100.
	 */
	private int res = 100;

	public PacketizeAndPostChangeAccountPassword(
			ChangePasswordActivity changePasswordActivity) {
		this.changePasswordActivity = changePasswordActivity;
	}

	/**
	 * The packet holds "WZ", "CAP", an 8-byte phone number, a 2-byte total length, an 8-byte time,
	 * then the username, old password and new password, each preceded by a one-byte length.
	 * Example: user "bob" with two 6-byte passwords gives 26 fixed bytes plus 3+6+6, a length of
	 * 41.
	 */
	public int packetizeAndPostCAP(long phoneNumber, String oldPwd,
			String newPwd) {
		String strWhizCode = "WZ";
		String strMsgCode = "CAP";

		byte arLongByte[] = new byte[8];
		byte arShortByte[] = new byte[2];

		String aUsername = getUserName();
		short lenUsername = (short) aUsername.getBytes().length;
		short lenOldPwd = (short) oldPwd.getBytes().length;
		short lenNewPwd = (short) newPwd.getBytes().length;

		long lngDate;
		Date datePkt = new Date();
		lngDate = datePkt.getTime();

		// calculate the length of Packet
		// two byte for whizcode + 3 byte for MsgCode + 8 byte for phonenumber +
		// 2 byte for length of packet + 8 byte for date in long + 1 byte for
		// length of username + length of username + 1 byte for length of oldPwd
		// + length of oldPwd + 1 byte for length of newPwd + length of newPwd

		int length = 2 + 3 + 8 + 2 + 8 + 1 + lenUsername + 1 + lenOldPwd + 1
				+ lenNewPwd;

		byte arMsg[] = new byte[length];
		int index = 0;
		arMsg[index++] = strWhizCode.getBytes()[0];
		arMsg[index++] = strWhizCode.getBytes()[1];

		for (int i = 0; i < 3; i++)
			arMsg[index++] = strMsgCode.getBytes()[i];

		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		for (int i = 0; i < 8; i++)
			arMsg[index++] = arLongByte[i];

		// The length goes out little-endian: arShortByte[0] holds the low byte and is written
		// first, so 41 is sent as 41, 0.
		arShortByte[1] = (byte) ((short) (length >> 8) & 0x00ff);
		arShortByte[0] = (byte) ((short) length & 0x00ff);

		arMsg[index++] = arShortByte[0];
		arMsg[index++] = arShortByte[1];

		// The 8-byte buffer is reused for the timestamp, which utcToDefaultTimeZone converts
		// before encoding.
		CUtility.ConvertLongInByte(arLongByte,
				CUtility.utcToDefaultTimeZone(lngDate));
		for (int i = 0; i < 8; i++)
			arMsg[index++] = arLongByte[i];

		// add length of username + username
		arMsg[index++] = (byte) lenUsername;

		for (int i = 0; i < lenUsername; i++)
			arMsg[index++] = aUsername.getBytes()[i];

		// add length of Old Password + Old Password
		arMsg[index++] = (byte) lenOldPwd;
		for (int i = 0; i < lenOldPwd; i++)
			arMsg[index++] = oldPwd.getBytes()[i];

		// add length of New Password + New Password
		arMsg[index++] = (byte) lenNewPwd;
		for (int i = 0; i < lenNewPwd; i++)
			arMsg[index++] = newPwd.getBytes()[i];

		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);

		// The return value is always 0; the outcome reaches handleMessage instead.
		PostToNetwork mPostToNetwork = new PostToNetwork(
				changePasswordActivity.serviceBinder.mHandler, this);
		mPostToNetwork.execute(arMsgWrapper);
		return 0;
	}

	/**
	 * Reads the number between the tags, where the offset 10 skips "<RESPONSE>". For example,
	 * "<RESPONSE>1</RESPONSE>" sets res to 1 and returns true, while a missing tag or non-numeric
	 * text leaves res unchanged and returns false.
	 */
	public boolean parseTheString(String responseData) {

		boolean isSucess = false;

		try {

			int firstPos = responseData.indexOf("<RESPONSE>");
			int lastPos = responseData.indexOf("</RESPONSE>");

			if ((firstPos > -1) && lastPos > firstPos) {
				res = Integer.parseInt(responseData.substring(firstPos + 10,
						lastPos));
				isSucess = true;
			}

		} catch (NumberFormatException e) {
			isSucess = false;
			e.printStackTrace();
		}
		return isSucess;
	}

	public String getUserName() {
		return CUtility.mySharedPreferences.getString("user_name", "");
	}

	@Override
	public void handleMessage(Message msg) {
		Message message;
		switch (msg.what) {
		case 102:

			String responseData;
			responseData = (String) msg.obj;
			Log.v("PacketizeAndPostChangeAccountPasswordmPackegHandler", "true");

			Log.d(TAG, "RESPONCE OF CAP IS ->" + responseData);

			if (parseTheString(responseData)) {
				message = changePasswordActivity.mHandler.obtainMessage(
						110, res);
				message.sendToTarget();
			} else {
				// an unreadable reply fails as a failed request does
				changePasswordActivity.mHandler.obtainMessage(113).sendToTarget();
			}
			break;
		case 103:

			Log.v("PacketizeAndPostChangeAccountPasswordmPackegHandler",
					"false");
			message = changePasswordActivity.mHandler
					.obtainMessage(113);
			message.sendToTarget();
			break;
		// Forwards the current res, so if no reply was parsed the activity receives status 100.
		case 113:
			message = changePasswordActivity.mHandler.obtainMessage(
					110, res);
			message.sendToTarget();
			break;
		}
	}
}
