package com.TalbeMex.WhizPSM.DeviceInfo;

import java.util.Vector;

/**
 * Queue of application records waiting to upload; numOfBytes tracks their total predicted size.
 */
public class CAppLog {
	// Numbers of bytes to upload.
	public int  numOfBytes;
	
	// Holds all Application object.
	Vector<CAppInfo> vecAppLog  = new Vector<CAppInfo>();	
	
	/**
	 * Method to add Application log data to vector.
	 * 
	 * @param CAppInfo
	 * @return void
	 */
	public void Add(CAppInfo aData)
	{
		vecAppLog.add(aData);
		numOfBytes += aData.size();
	}
	
	
	/**
	 * Method to packetize the Application data.
	 * 
	 * @param byte[], int
	 * @return int
	 */
	public int GetData(byte[] ar,int aLength)
	{
		CAppInfo aObj;
		for(int recNum = 0; recNum < vecAppLog.size(); recNum++){
			aObj = vecAppLog.elementAt(recNum);
			// The running offset is passed back in, so records are written one after another; the
			// returned value is the final offset, not a count.
			aLength += aObj.GetData(ar, aLength);
		}
		return aLength;
	}
	
	/**
	 * Method to get the number of Application object.
	 *   
	 * @param void
	 * @return short
	 */
	public short GetNumberOfRecords() {
		return ((short)vecAppLog.size());
	}
	
	
	/** This method is used to remove the uploaded Application object from the vector.
	 * 
	 * @param int
	 * @return void
	 */
	public void Remove(int numOfRecords)
	{
		// Removes from the highest index down to 0, so the first numOfRecords entries go without
		// index shifting.
		for(int i = numOfRecords; i > 0; i--)
			vecAppLog.remove(i - 1);
	}
}
