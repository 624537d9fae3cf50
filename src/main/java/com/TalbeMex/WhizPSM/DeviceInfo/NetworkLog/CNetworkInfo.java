package com.TalbeMex.WhizPSM.DeviceInfo.NetworkLog;

import com.TalbeMex.WhizPSM.Utility.CUtility;

/**
 * One network snapshot that always packs to 12 bytes.
 */
public class CNetworkInfo {

	public long       logTime;
	
	public byte       networkType;
	
	public byte       dataState;
	
	public byte       roaming;
	
	public byte       signalStrength;
	
	
	/**
	 * Method to get the size of Network log data.
	 *    
	 * @param void
	 * @return int
	 */
	public int size()
	{
		// 8 bytes of time, 1 byte each of type, data state, roaming and signal strength.
		return (8 + 1 + 1 + 1 + 1);
	}
	
	/**
	 * Method to packetize the Network log data into bytes.
	 * 
	 * @param byte[], int
	 * @return int number of bytes written
	 */
	public int GetData(byte[] ar,int offset)
	{
		int     aLength = offset;
		int     i = 0;
		byte [] arLongByte = new byte[8];
		
		// get Log Time in Long byte[] format
		CUtility.ConvertLongInByte(arLongByte,logTime);
		for(i = 0; i < 8; i++){
			ar[offset++] = arLongByte[i];
		}
		// 1 byte each
		ar[offset++] = networkType; 
		ar[offset++] = dataState; 
		ar[offset++] = roaming; 
		ar[offset++] = signalStrength; 
		
		return offset - aLength;
	}
}
