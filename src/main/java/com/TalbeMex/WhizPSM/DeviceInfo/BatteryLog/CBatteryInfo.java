package com.TalbeMex.WhizPSM.DeviceInfo.BatteryLog;

import com.TalbeMex.WhizPSM.Utility.CUtility;

/**
 * One battery snapshot that always packs to 14 bytes.
 */
public class CBatteryInfo {

	public long       logTime;
	
	public byte       batteryCharging;
	
	public byte       batteryLevel;
	
	public int        availableMemory;
	
	
	public void SetData(CBatteryInfo aInfo)
	{
		logTime   = aInfo.logTime;
		batteryCharging  = aInfo.batteryCharging;
		batteryLevel  = aInfo.batteryLevel;
		availableMemory  = aInfo.availableMemory;
	}
	
	/**
	 * Method to store the Battery log data.
	 *    
	 * @param   long  aTimeMS : Time at which data was collected.
	 * @param   byte  aBatteryChg : State of battery charging.
	 * @param   byte  aBatteryLevel : Level of battery.
	 * @param   int   aAvailMemory : Available RAM memory in Phone.
	 * @return void
	 */
	public void SetData(long aTimeMS, byte aBatteryChg, byte aBatteryLevel,int aAvailMemory)
	{
		logTime         = aTimeMS;
		batteryCharging = aBatteryChg;
		batteryLevel    = aBatteryLevel;
		availableMemory = aAvailMemory;
	}
	
	/**
	 * Method to get the size of Battery log data.
	 *    
	 * @param void
	 * @return int
	 */
	public int size()
	{
		// 8 bytes of time, 1 byte charging state, 1 byte level and 4 bytes of memory; this must
		// match the bytes GetData writes.
		return (8 + 1 + 1 + 4);
	}
	
	/**
	 * Method to packetize the Battery log data into bytes.
	 * 
	 * @param byte[], int
	 * @return int number of bytes written
	 */
	public int GetData(byte[] ar,int offset)
	{
		int     aLength = offset;
		int     i = 0;
		byte [] arIntByte = new byte[4];
		byte [] arLongByte = new byte[8];
		
		// get Log Time in Long byte[] format
		CUtility.ConvertLongInByte(arLongByte,logTime);
		// The byte order is whatever CUtility.ConvertLongInByte produces; the receiver has to read
		// it the same way.
		for(i = 0; i < 8; i++){
			ar[offset++] = arLongByte[i];
		}
		// 1 byte
		ar[offset++] = batteryCharging; 
		
		// 1 byte
		ar[offset++] = batteryLevel; 
		
		// get available memory in Int byte[] format.
		CUtility.ConvertIntInByte(arIntByte, availableMemory);
		for(i = 0; i < 4; i++){
			ar[offset++] = arIntByte[i];
		}
		return offset - aLength;
	}
}
