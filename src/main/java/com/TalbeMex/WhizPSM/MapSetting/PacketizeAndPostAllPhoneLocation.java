package com.TalbeMex.WhizPSM.MapSetting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/**
 *  This class is used for Packetizing and Posting APL(All Phone Location) Request.
 *
 */

public class PacketizeAndPostAllPhoneLocation extends Handler
{
	// Debug Tag
	private static final String TAG = "PacketizeAndPostAllPhoneLocation";
	CWhizService cWhizService;
	long lngDate;

	public PacketizeAndPostAllPhoneLocation(CWhizService cWhizService)
	{
		this.cWhizService = cWhizService;
	}

	/*Function for Packetizing And Posting APL(All Phone Location) Request*/
	public boolean PacketizeAndPostAPL()
	{
		Log.i(TAG, "This is PacketizeAndPostAPL()");	
		CUtility.networkError = "";
		boolean aResult=false;
		/**
		 * This is Used to Create and Post the packets of users to server.
		 */

		int msgPos = 0;

		String strWhizCode = "WZ";
		String strMsgCode = "APL";

		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];

		long phoneNumber = CUtility.GetLongPreference("phone_number", CUtility.mySharedPreferences);

		String strUserName = CUtility.GetStringPreference("user_name", CUtility.mySharedPreferences);

		// Header and user name length byte (24)
		int msgLen = strUserName.getBytes().length + 24;

		byte [] arMsg = new byte[msgLen];
		
		Date datePkt = new Date(); // Date
		
		long  lngDate = datePkt.getTime();
		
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
		for(int i=0; i<8; i++)
		{
			arMsg[msgPos++] = arLongByte[i];
		}
		
		// User Name.
		arMsg[msgPos++] = (byte)strUserName.getBytes().length;
		for (int i = 0; i < strUserName.getBytes().length; i++)
		{
			arMsg[msgPos++] = strUserName.getBytes()[i];
		}
		
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		PostToNetwork mPostToNetwork = new PostToNetwork(cWhizService.mHandler,this);
		mPostToNetwork.execute(arMsgWrapper);
				
		// Always returns false; the response is handled asynchronously in handleMessage.
		return aResult;
	}// End of Packetizing

	private boolean parseResponceOfApl(String responseData)
	{
		boolean result = true;
		try{
			int startPos,endPos;

			
			// Find the country latitude and store that in shared preference.
			startPos = responseData.indexOf("<COUNTRY_LATITUDE>");
			endPos = responseData.indexOf("<COUNTRY_LONGITUDE>",startPos);
			String str = responseData.substring(startPos+ 18 , endPos);
			
			CUtility.SetStringPreference("country_latitude",str, CUtility.mySharedPreferences);
			
			// Find the country longitude and store that in shared preference.
			startPos = responseData.indexOf("<COUNTRY_LONGITUDE>",startPos);
			endPos = responseData.indexOf("<COUNTRY_ZOOM_LEVEL>",startPos);
			str = responseData.substring(startPos+ 19 , endPos);
			
			CUtility.SetStringPreference("country_longitude",str, CUtility.mySharedPreferences);
			
			// Find the country zoom level and store that in shared preference.
			startPos = responseData.indexOf("<COUNTRY_ZOOM_LEVEL>",startPos);
			endPos = responseData.indexOf("<ALL_PHONE_LOC>",startPos);
			
			
			// When there is no phone location block, the zoom level runs to the end of the
			// response.
			if(endPos > -1)
				str = responseData.substring(startPos+20 , endPos);
			else
				str = responseData.substring(startPos+20); // To cover the scenario where there is no All Phone Loc in response data
			
			CUtility.SetStringPreference("country_zoom_level",str, CUtility.mySharedPreferences);
			
			// Find All phone location find data string and store that in shared preference.
			startPos = responseData.indexOf("<ALL_PHONE_LOC>");
			endPos = responseData.indexOf("</ALL_PHONE_LOC>");
			// Cleared first so stale locations never survive a response without a usable block.
			CUtility.SetStringPreference("ALL_PHONE_LOCATION", "", CUtility.mySharedPreferences);
			// A difference over 15 means the block has content beyond the 15-character opening
			// tag. The stored value keeps both tags, since 16 is the length of the closing tag.
			if(startPos>-1 && endPos>startPos && (endPos-startPos)>15)
			{
				str = responseData.substring(startPos, endPos+16);
				CUtility.SetStringPreference("ALL_PHONE_LOCATION", str, CUtility.mySharedPreferences);
			}
		}catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Handles the result of posting the request (102: success, 103: failure).
	 * On success the response is parsed and the service is notified with message 105.
	 */
	@Override
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		case 102:
			Log.v(TAG + "mPackegHandler", "true");
			String responseData = (String) msg.obj;
			//Function call for a parse APL response...
			if(parseResponceOfApl(responseData)){
				// Message 105 is sent to the service only when every preference was stored without
				// an exception.
				Message msg_service = cWhizService.mHandler.obtainMessage(105);
				msg_service.sendToTarget();
			}			
			break;

		case 103:
			Log.v(TAG + "mPackegHandler", "false");
			break;
		}
	}
}
