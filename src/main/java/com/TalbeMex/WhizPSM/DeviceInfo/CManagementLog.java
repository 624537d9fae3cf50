package com.TalbeMex.WhizPSM.DeviceInfo;

import com.TalbeMex.WhizPSM.DeviceInfo.BatteryLog.CBatteryInfo;
import com.TalbeMex.WhizPSM.DeviceInfo.NetworkLog.CNetworkInfo;

import java.util.Vector;

/**
 * Holds network (type 1) and battery (type 2) records waiting to upload, each with a running byte
 * total.
 */
public class CManagementLog {
	// Number of byts to be uplaod of Battery log.
	public  int                         numOfBatteryLogBytes;
	
	// Number of byts to be uplaod of Network log.
	public  int                         numOfNetworkLogBytes;
	
	// To store Network log data.
	public Vector<CNetworkInfo>         vecNetworkLog     = new Vector<CNetworkInfo>();
	
	// To store Battery log data.
	public Vector<CBatteryInfo>         vecBatteryLog    = new Vector<CBatteryInfo>();
	
	/**
	 * Method to add Network log data to vector.
	 * 
	 * @param CNetworkInfo
	 * @return void
	 */
	public void Add(CNetworkInfo aData)
	{
		vecNetworkLog.add(aData);
		numOfNetworkLogBytes += aData.size();
	}

	/**
	 * Method to add Battery log data to vector.
	 * 
	 * @param CBatteryInfo
	 * @return void
	 */
	public void Add(CBatteryInfo aData)
	{
		vecBatteryLog.add(aData);
		numOfBatteryLogBytes += aData.size();
	}
	
	/**
	 * This method is used to remove the uploaded Network/Batter object from the vector.
	 * 
	 * @param int
	 * @return void
	 */
	public void Remove(int logType, int numOfRecords)
	{
		switch(logType)
		{
		case 1: // network log
			// Drops the oldest numOfRecords entries, the same ones GetData packed, walking
			// backwards so indexes stay valid.
			for(int i = numOfRecords; i > 0; i--)
				vecNetworkLog.remove(i - 1);
			break;
		case 2: // battery log
			for(int i = numOfRecords; i > 0; i--)
				vecBatteryLog.remove(i - 1);
			break;
		}
	}
	
	/**
	 * Method to packetize the Network/Battery data.
	 * 
	 * @param byte[], int
	 * @return int
	 */
	public int GetData(byte[] ar,int aLength, int logType ,int numOfRecords)
	{
		// Only types 1 and 2 are handled; any other type writes nothing and returns aLength
		// unchanged.
		switch(logType)
		{
		case 1: // network log
			CNetworkInfo aLog;
			// numOfRecords must not exceed the vector size, or elementAt throws.
			for(int recNum = 0; recNum < numOfRecords; recNum++){
				aLog = vecNetworkLog.elementAt(recNum);
				aLength += aLog.GetData(ar, aLength);
			}
			
			break;
		case 2: // battery log
			CBatteryInfo aObj;
			for(int recNum = 0; recNum < numOfRecords; recNum++){
				aObj = vecBatteryLog.elementAt(recNum);
				aLength += aObj.GetData(ar, aLength);
			}
			break;
		}
		
		return aLength;
	}
	
	/** This function returns the number of data objects in the vector
	 * depending on the data type.
	 * 
	 * @param int
	 * @return short
	 */
	public short GetNumberOfRecords(int logType){
		short numOfRecords = 0;
		switch(logType)
		{
		case 1: // network log
			// The cast to short wraps once there are more than 32767 records.
			numOfRecords = (short)vecNetworkLog.size();
			break;
		case 2: // battery log
			numOfRecords = (short)vecBatteryLog.size();
			break;
		}
		return numOfRecords;
	}
}
