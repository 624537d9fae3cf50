package com.TalbeMex.WhizPSM.LocationSettings.GeofenceLog;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/**
 * 
 *  This class is Used to Packetize all detail of users to packet.
 *
 */

public class PacketizeAndPostDefineGeoGeofencingRule extends Handler{

	// Debug Tag
	private static final String TAG = "PacketizeAndPostDefineGeoGeofencingRule";	
	CWhizService cWhizService;

	/**
	 * The service supplies the current GPS fix, the network handler and the debug log used by this
	 * class.
	 */
	public PacketizeAndPostDefineGeoGeofencingRule(CWhizService cWhizService) {
		this.cWhizService = cWhizService;
	}

	/** This is Used to Packetize the geofencing rule around the current location and post it.
	 */
	public void PacketizeAndPostDGR(CPanicInfo aPanicInfo)
	{
		Log.i(TAG, "This is PacketizeAndPostDGR()");
		int msgPos = 0;
		
		String strWhizCode = "WZ";
		String strMsgCode = "DGR";
		
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];
		byte[] arIntByte = new byte[4];
		
		long phoneNumber = CUtility.GetLongPreference("phone_number", CUtility.mySharedPreferences);
		String strLocationName = String.valueOf(aPanicInfo.fRadius) + " Mile";
		
		// Header and name length byte (24) plus latitude, longitude, radius and status (21)
		int msgLen = strLocationName.length() + 24 + 21;
		
		// Sized from the fields written below: 5 header bytes, 8 phone, 2 length, 8 date, 1 name
		// length byte, then the name, 8 latitude, 8 longitude, 4 radius and 1 status. A radius of
		// 2.5 gives "2.5 Mile", so 8 + 45 = 53 bytes.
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
		
		// Location Name 
		arMsg[msgPos++] = (byte)(strLocationName.length()); 
		
		for (int i=0; i<strLocationName.length(); i++)
		{
			// Indexing by the string length assumes one byte per character; a multi-byte character
			// in the name would give more bytes than counted and shift later fields.
			arMsg[msgPos++] = strLocationName.getBytes()[i];
		}
		
		// Latitude of center.
		CUtility.ConvertDoubleInByte(arLongByte, cWhizService.curGPSInfo.locLat);
		for (int i=0; i<8; i++)
		{
			arMsg[msgPos++] = arLongByte[i];
		}		
				
		// Longitude of center.
		CUtility.ConvertDoubleInByte(arLongByte, cWhizService.curGPSInfo.locLong);
		for(int i=0; i< 8; i++ )
		{
			arMsg[msgPos++] = arLongByte[i];
		}
			
		// Radius.
		CUtility.ConvertFloatInByte(arIntByte, aPanicInfo.fRadius);
		for(int i=0; i<4; i++)
		{
			arMsg[msgPos++] = arIntByte[i];
		}
		
		// SREnable.
		arMsg[msgPos++] = 0x01; // For Enable
		
		// The posting task takes boxed bytes, so the packet is wrapped first; its result comes
		// back to this handler as message 102 or 103.
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		PostToNetwork mPostToNetwork = new PostToNetwork(cWhizService.mHandler,this);
		mPostToNetwork.execute(arMsgWrapper);
	}

	/**
	 * Handles the result of posting the packet (102: success, 103: failure).
	 */
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) 
		{

		case 102:
			Log.v("PacketizeAndPostDefineGeoGeofencingRulemPackegHandler", "true");
			cWhizService.WriteDebugInfo("Geofence settings Uploaded.");
			break;

		case 103:
			Log.v("PacketizeAndPostDefineGeoGeofencingRulemPackegHandler", "false");
			cWhizService.WriteDebugInfo("Geofence settings not uploaeded.");
			break;
		}
	}
}
