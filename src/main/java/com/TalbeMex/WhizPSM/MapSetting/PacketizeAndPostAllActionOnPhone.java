package com.TalbeMex.WhizPSM.MapSetting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/**
 *  This class is Used for Packetizing and Posting Perform All Action Button Request.
 *
 */

public class PacketizeAndPostAllActionOnPhone extends Handler
{
	// Debug Tag
	private static final String TAG = "PacketizeAndPostAllActionOnPhone";
	CWhizService cWhizService;
	CWhizMap cWhizMap;
	long lngDate;


	public PacketizeAndPostAllActionOnPhone(CWhizService serviceBinder)
	{
		cWhizService = serviceBinder;
	}

	public PacketizeAndPostAllActionOnPhone(CWhizService serviceBinder, CWhizMap cWhizMap)
	{
		this.cWhizService = serviceBinder;
		this.cWhizMap = cWhizMap;
	}

	/*Function for Packetizing And Posting Perform All Action Button Request*/
	boolean packatizeAndPostAAP(String emailId, String password, String action,byte numOfPhoneNo, long[] phoneNoList)
	{
		CUtility.networkError = "";
		boolean aResult=false;
		/**
		 * This is Used to Create and Post the packets of users to server.
		 */

		int msgPos = 0;

		String strWhizCode = "WZ";
		String strMsgCode = "AAP";

		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];

		long phoneNumber = CUtility.GetLongPreference("phone_number", CUtility.mySharedPreferences);

		Date datePkt = new Date(); // Date

		long  lngDate = datePkt.getTime();

		// The trimmed strings are sent, and the lengths count their bytes. A length over 127
		// becomes negative as a byte.
		emailId = emailId.trim();
		password = password.trim();
		byte emailLength = (byte)emailId.getBytes().length;
		byte passwordLength = (byte)password.getBytes().length;
		
		// Header and email length byte (24), password length byte, action (3) and phone count (2)
		int msgLen = emailLength + 24 + 1 + passwordLength + 3 + 2 + 8*numOfPhoneNo;

		byte [] arMsg = new byte[msgLen];
		
		// WhizCode
		arMsg[msgPos++] = strWhizCode.getBytes()[0];
		arMsg[msgPos++] = strWhizCode.getBytes()[1];

		//  Message Code
		for(int i=0; i<3; i++)
		{
			arMsg[msgPos++] = strMsgCode.getBytes()[i];
		}		
		
		// Phone No.
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		for(int i=0; i<8; i++)
		{
			arMsg[msgPos++] = arLongByte[i];
		}

		// Message Length.
		arShortByte[1] = (byte)((msgLen>>8) & 0xFF);
		arShortByte[0] = (byte)(msgLen & 0xFF);
		arMsg[msgPos++] = arShortByte[0];
		arMsg[msgPos++] = arShortByte[1];		

		// Date
		CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));
		for(int i=0; i< 8; i++)
		{
			arMsg[msgPos++] = arLongByte[i];
		}
		
		// User Email Id.
		
		arShortByte[0] = (byte) (emailLength & 0xFF);
		arMsg[msgPos++] = arShortByte[0];
		for (int i=0; i < emailLength; i++ )
		{
			arMsg[msgPos++] = emailId.getBytes()[i];
		}
		
		// Password
		arShortByte[0] = (byte) (passwordLength & 0xFF);
		arMsg[msgPos++] = arShortByte[0];
		for (int i=0; i < passwordLength; i++ )
		{
			arMsg[msgPos++] = password.getBytes()[i];
		}
		
		// Action.
		for (int i=0; i < 3; i++ )
		{
			// Action must hold at least 3 single-byte characters; only the first 3 are sent.
			arMsg[msgPos++] = action.getBytes()[i];
		}
		
		// Number of Phone.
		arShortByte[1] = (byte)((numOfPhoneNo>>8) & 0xFF);
		arShortByte[0] = (byte)(numOfPhoneNo & 0xFF);
		arMsg[msgPos++] = arShortByte[0];
		arMsg[msgPos++] = arShortByte[1];		

		// phoneNoList must hold at least numOfPhoneNo entries.
		for (int i=0; i < numOfPhoneNo; i++)
		{
			CUtility.ConvertLongInByte(arLongByte, phoneNoList[i]);
			for(int j=0; j<8; j++)
			{
				arMsg[msgPos++] = arLongByte[j];
			}

		}
		
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		PostToNetwork mPostToNetwork = new PostToNetwork(cWhizService.mHandler,this);
		mPostToNetwork.execute(arMsgWrapper);




      	// Always returns false; the real outcome arrives later in handleMessage.
      	return aResult;
		

	}// End of Packetizing
	/**
	 * Handles the result of posting the request (102: success, 103: failure)
	 * and shows it on the map screen.
	 */
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		case 102:
			Log.v(TAG + "mPackegHandler", "true");
			// Needs the two-argument constructor; with only the service set, cWhizMap is null
			// here.
			cWhizMap.showAlertDialog("Request accepted.");
			break;

		case 103:
			Log.v(TAG + "mPackegHandler", "false");
			cWhizMap.showAlertDialog("Request not accepted.");
			break;
		}
	}
}
