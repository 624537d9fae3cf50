/*
 * Builds a binary Send Phone Configuration packet from a CPanicInfo, hands it to PostToNetwork for
 * upload, and logs the result when messages arrive on this Handler. The packet is a 23-byte header
 * (ASCII WZ and SPC, an 8-byte device id from the phone_number preference, a 2-byte total length
 * and an 8-byte timestamp) followed by one byte per setting, with length-prefixed text after the
 * call, SMS and email flags. PostToNetwork receives both the service handler and this object, and
 * codes 102 and 103 sent back here mark the upload as done or failed.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/*
 * This class will Packetize packet of type Send Phone Configuration
 *
 */
public class PacketizeAndPostSendPhoneConfiguration extends Handler {
	private static final String TAG = "PacketizeAndPostSendPhoneConfiguration";
	/**
	 * Service whose mHandler goes to PostToNetwork and whose WriteDebugInfo records the upload
	 * outcome.
	 */
	CWhizService cWhizService;

	/*
	 * c'tor
	 */
	public PacketizeAndPostSendPhoneConfiguration(CWhizService aService) {
		cWhizService = aService;
	}

	/*
	 * API to Packetize SPC (Send Phone Configuration) Packet
	 */
	public boolean PacketizeAndPostSPC(CPanicInfo aPanicInfo) {
		int MessageLength, i;
		Byte[] arMsgWrapper;
		byte[] arMsg;
		String strWhizcode = "WZ";
		String strMsgCode = "SPC";
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];

		// aResult is never changed, so the method returns false on every path; the outcome arrives
		// later through handleMessage.
		boolean aResult = false;

		Log.i(TAG, "This is PacketizeAndPostSPC()");

		int MessageCount = 0;
		long lDeviceId = CUtility.GetLongPreference("phone_number",
				CUtility.mySharedPreferences);
		// Buffer size and length field are both 29 + GetLength(): 14 here plus 15 below, so with
		// GetLength() of 20 the array holds 49 bytes.
		MessageLength = 8 + 6 + aPanicInfo.GetLength();
		int aOffset = 0;
		arMsg = new byte[MessageLength + 15];
		MessageLength += 15;
		Date datePkt = new Date();
		long lngDate = datePkt.getTime();

		// MessageCount is the single write cursor across header and body; aOffset indexes each
		// ASCII code string and is reset between them.
		arMsg[MessageCount++] = strWhizcode.getBytes()[aOffset++];
		arMsg[MessageCount++] = strWhizcode.getBytes()[aOffset++];
		aOffset = 0;
		for (i = 0; i < 3; i++) {
			arMsg[MessageCount++] = strMsgCode.getBytes()[aOffset++];
		}

		// ConvertLongInByte fills the reused 8-byte buffer, which is copied out before the
		// timestamp overwrites it.
		CUtility.ConvertLongInByte(arLongByte, lDeviceId);

		for (i = 0; i < arLongByte.length; i++)
			arMsg[MessageCount++] = arLongByte[i];

		// The length is stored low byte first: 49 becomes 0x31 then 0x00.
		arShortByte[1] = (byte) ((MessageLength >> 8) & 0xff);
		arShortByte[0] = (byte) (MessageLength & 0xff);

		arMsg[MessageCount++] = arShortByte[0];
		arMsg[MessageCount++] = arShortByte[1];

		// The timestamp is the current time passed through utcToDefaultTimeZone, not the raw value
		// from Date.
		CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));

		for (i = 0; i < 8; i++)
			arMsg[MessageCount++] = arLongByte[i];

		// Begin Message Body
		if (aPanicInfo.enablePanic)
			arMsg[MessageCount++] = (byte) (1);
		else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enableAudio)
			arMsg[MessageCount++] = (byte) (1);
		else
			arMsg[MessageCount++] = (byte) (0);

		// An enabled call, SMS or email entry writes 1, a one-byte length, then the text bytes; a
		// disabled one writes only 0, so the body size varies with the settings.
		if (aPanicInfo.enablePanicCall) {
			arMsg[MessageCount++] = (byte) (1);
			arMsg[MessageCount++] = (byte) (aPanicInfo.callPhoneNumber.length());

			for (i = 0; i < aPanicInfo.callPhoneNumber.length(); i++)
				arMsg[MessageCount++] = aPanicInfo.callPhoneNumber
						.getBytes()[i];
		} else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enablePanicSMS) {
			arMsg[MessageCount++] = (byte) (1);
			arMsg[MessageCount++] = (byte) (aPanicInfo.smsPhoneNumber.length());

			for (i = 0; i < aPanicInfo.smsPhoneNumber.length(); i++)
				arMsg[MessageCount++] = aPanicInfo.smsPhoneNumber
						.getBytes()[i];
		} else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enablePanicEmail) {
			arMsg[MessageCount++] = (byte) (1);
			// The email length and copy use the encoded byte count rather than the character
			// count.
			arMsg[MessageCount++] = (byte) (aPanicInfo.email.getBytes().length);

			for (i = 0; i < aPanicInfo.email.getBytes().length; i++)
				arMsg[MessageCount++] = aPanicInfo.email.getBytes()[i];
		} else
			arMsg[MessageCount++] = (byte) (0);

		// The remaining settings are single 0 or 1 bytes whose order here fixes their positions in
		// the packet.
		if (aPanicInfo.enableVideo)
			arMsg[MessageCount++] = (byte) (1);
		else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enablePositionLog) {
			arMsg[MessageCount++] = (byte) (1);
		} else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enableContactLog)
			arMsg[MessageCount++] = (byte) (1);
		else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enableCallLog)
			arMsg[MessageCount++] = (byte) (1);
		else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enableBatteryLog)
			arMsg[MessageCount++] = (byte) (1);
		else
			arMsg[MessageCount++] = (byte) (0);

		if (aPanicInfo.enableNetworkLog)
			arMsg[MessageCount++] = (byte) (1);
		else
			arMsg[MessageCount++] = (byte) (0);

		
		if(aPanicInfo.enableVisibleAll)
			arMsg[MessageCount++] = (byte)(1);
		else		
			arMsg[MessageCount++] = (byte)(0);

		// PostToNetwork takes boxed Byte values, so the array is converted first.
		arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		// This will call our Post to network class
		PostToNetwork mPostToNetwork = new PostToNetwork(cWhizService.mHandler,
				this);
		// This Handler is passed in so the upload result arrives in handleMessage.
		mPostToNetwork.execute(arMsgWrapper);

		return aResult;

	}

	/**
	 * Codes 102 and 103 log the upload as done or failed through WriteDebugInfo; any other code is
	 * ignored.
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 102: {
			Log.v("PacketizeAndPostSendPhoneConfigurationmPackegHandler",
					"true");
			cWhizService.WriteDebugInfo("SPC settings Uploaded.");
		}
			break;
		case 103: {
			Log.v("PacketizeAndPostSendPhoneConfigurationmPackegHandler",
					"false");
			cWhizService.WriteDebugInfo("SPC settings not Uploaded.");
		}
			break;

		}
	}
}
