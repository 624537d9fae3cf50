package com.TalbeMex.WhizPSM.AccountActivation;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

/*
 * This is the handler which packetize the create new user and post it to server
 */
public class PacketizeAndPostCreateNewUser extends Handler{

	private static final String TAG = "PacketizeAndPostCNU";
	
	private String verifyString;
	private int res ;
	CWhizService whizService ;
	
	public PacketizeAndPostCreateNewUser(CWhizService whizService, String verifyString){
		this.whizService = whizService;
		this.verifyString = verifyString;
		
	}

	/**
	 * This method creates the CNU packet and sends it to server
	 * */
	public int packatizeAndPostCNU(long phoneNum, String emailId, double longitude,
			double latitude, String countryName,String firstName, String lastName){
		
		int res=0;
		Log.v(TAG,"In the CNU");
		
		/** index of array */
		int index =0;
		int i, msgLen;
		
		/** string to store the message code */
		String strWhizCode ="WZ", strMsgCode="CNU";
		
		byte [] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];
		
		/** store the phone number of the phone*/
		long phoneNumber = phoneNum;
		
		/** store the length of email id, verification string and country name */
		short emailLength, verficationStrLen, countryNameLength;
		
		/** store the length of first name and last name */
		short firstNameLen, lastNameLen;
		
		byte [] arMsg;
		
		// the lengths count the bytes that the copy loops send
		emailLength = (short)emailId.getBytes().length;
		// Only the trimmed verify string is sent, and its count drives both the buffer size and the
		// copy loop.
		verficationStrLen = (short)verifyString.trim().getBytes().length;
		countryNameLength = (short)countryName.getBytes().length;
		firstNameLen = (short)firstName.getBytes().length;
		lastNameLen = (short)lastName.getBytes().length;
		
		// read the device details from the preferences
		String imei, model, serial, fw_version;
		imei = CUtility.GetStringPreference("imei_no", CUtility.mySharedPreferences);
		model = CUtility.GetStringPreference("phone_model",CUtility.mySharedPreferences);
		serial = CUtility.GetStringPreference("sim_serial",CUtility.mySharedPreferences);
		fw_version = CUtility.GetStringPreference("fw_version",CUtility.mySharedPreferences);
		
		// calculate the array size
		msgLen = 2+3+8+2+2+8+8 + 2;
		// The header is 35 bytes: "WZ" (2), "CNU" (3), phone number (8), message type (2), message
		// length (2), longitude (8), latitude (8) and the verify string length (2). The extra 2 is
		// the email length prefix.
		msgLen = msgLen + verficationStrLen + emailLength + 2;
		// Every field from the country name on carries a one-byte length prefix, hence the +1 for
		// each.
		msgLen = msgLen + countryNameLength + 1;
		msgLen = msgLen + firstNameLen + 1;
		msgLen = msgLen + lastNameLen + 1;
		// The sizes are summed in any order, but the bytes are written in the order imei, serial,
		// model, fw_version, which is the order on the wire.
		msgLen = msgLen + imei.length() + 1;
		msgLen = msgLen + model.length() + 1;
		msgLen = msgLen + serial.length() + 1;
		msgLen = msgLen + fw_version.length() + 1;
		
		// allocate the array
		arMsg = new byte[msgLen];
		
		// store Talbemex code in the array
		arMsg[index++] = strWhizCode.getBytes()[0];
		arMsg[index++] = strWhizCode.getBytes()[1];
		
		// store Message code in array
		for(i=0; i<3; i++)
			arMsg[index++] = strMsgCode.getBytes()[i];
		
		//store phone number in array 
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		for(i=0; i<8; i++)
			arMsg[index++] = arLongByte[i];
		
		// write the message type
		CUtility.ConvertShortInByte(arShortByte, (short)203);
		arMsg[index++] = arShortByte[0];
		arMsg[index++] = arShortByte[1];

		
		//store message length
		arShortByte[1] = (byte)( (msgLen >> 8) & 0xff);
		// The total message length goes out as 16 bits, low byte first. For example, 300 is sent
		// as 0x2C then 0x01.
		arShortByte[0] = (byte)(msgLen & 0xff);
		arMsg[index++] = arShortByte[0];
		arMsg[index++] = arShortByte[1];
		
		//store longitude and latitude
		CUtility.ConvertDoubleInByte(arLongByte, longitude);
		for(i=0; i<8; i++)
			arMsg[index++] = arLongByte[i];
		
		CUtility.ConvertDoubleInByte(arLongByte, latitude);
		for(i=0; i<8; i++)
			arMsg[index++] = arLongByte[i];
		
		//store length of verify string
		arShortByte[1] = (byte)((verficationStrLen >> 8)&0xff);
		// The two-byte prefixes use the same low-byte-first order as the message length.
		arShortByte[0] = (byte)(verficationStrLen & 0xff);
		arMsg[index++] = arShortByte[0];
		arMsg[index++] = arShortByte[1];
		
		//store the verify string
		for(i=0; i<verficationStrLen;i++)
			arMsg[index++] = verifyString.trim().getBytes()[i];
		
		//store length of the email id
		arShortByte[1] = (byte)((emailLength >> 8)&0xff);
		arShortByte[0] = (byte)(emailLength & 0xff);
		arMsg[index++] = arShortByte[0];
		arMsg[index++] = arShortByte[1];

		
		//store the email id
		for(i=0; i<emailLength; i++)
			arMsg[index++] = emailId.getBytes()[i];
		
		//store the country name
		arMsg[index++] = (byte)countryNameLength;
		for(i=0; i<countryNameLength; i++)
			arMsg[index++] = countryName.getBytes()[i];

		//store the first name
		arMsg[index++] = (byte)firstNameLen;
		for(i=0; i<firstNameLen; i++)
			arMsg[index++] = firstName.getBytes()[i];
		
		//store the last name
		arMsg[index++] = (byte)lastNameLen;
		for(i=0; i<lastNameLen; i++)
			arMsg[index++] = lastName.getBytes()[i];
		
		arMsg[index++] = (byte)imei.length();
		for(i=0; i < imei.length(); i++)
			arMsg[index++] = imei.getBytes()[i];
		
		arMsg[index++] = (byte)serial.length();
		for(i=0; i < serial.length(); i++)
			arMsg[index++] = serial.getBytes()[i];

		arMsg[index++] = (byte)model.length();
		for(i=0; i < model.length(); i++)
			arMsg[index++] = model.getBytes()[i];
		
		arMsg[index++] = (byte)fw_version.length();
		for(i=0; i < fw_version.length(); i++)
			arMsg[index++] = fw_version.getBytes()[i];
		
		// convert byte to wrapper array
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);

		//*************** post the data to the network ************************//
		PostToNetwork mPostToNetwork = new PostToNetwork(whizService.mHandler, this);
		
		// for selecting the server at runtime
		mPostToNetwork.serverOptional = CUtility.GetStringPreference("server_name",CUtility.mySharedPreferences);
		// The post runs asynchronously. The server reply reaches handleMessage on this handler,
		// because this handler is passed as the callback.
		mPostToNetwork.execute(arMsgWrapper);

		// This returns the local res, which is still 0. The server's registration result is stored
		// later in the field res by parseTheString.
		return res;
	}

	/** this method parse the received string */
	public boolean parseTheString(String strData){
		
		int posFirst=0, posLast =0;
		boolean retFlag = false;
		
		try{
			// find <USER_REGISTRATION> value
			posFirst = strData.indexOf("<USER_REGISTRATION>");
			posLast = strData.indexOf("</USER_REGISTRATION>");
			// If either tag is missing, res keeps its previous value and the method returns false.
			if( posFirst > -1  &&  posLast > posFirst){
				// 19 is the length of "<USER_REGISTRATION>", so the substring is only the text
				// between the tags.
				res = Integer.parseInt(strData.substring( posFirst+19,posLast));
				retFlag =true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			retFlag = false;
		} 
		return retFlag;
	}
	
	@Override
	public void handleMessage(Message msg) {
			switch(msg.what){
			// 102 is the success message, and msg.obj holds the response string.
			case 102:
				// success handler : receive the response string
	    		Log.d(TAG,"RESPONSE OF CNU IS -> "+msg.obj);
	    		String str = (String)msg.obj;
	    		//update cnu complete
	    		if(parseTheString(str)){
	    			//setting the preference and response status
	    			CUtility.SetBooleanPreference("cnu_completed", true, CUtility.mySharedPreferences);
	    			// The status is stored only together with cnu_completed, and only when the
	    			// parse succeeded.
	    			CUtility.SetIntPreference("cnu_response_status", res, CUtility.mySharedPreferences);
	    		}
	    		break;
			// 103 is the failure message. Nothing is persisted, so cnu_completed stays as it was.
			case 103:
				// failure handler
				Log.d(TAG,"posting unsuccessful....");
				
				break;
			}
		}

}
