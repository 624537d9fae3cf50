package com.TalbeMex.WhizPSM.DeviceInfo;

import com.TalbeMex.WhizPSM.Utility.CUtility;

/**
 * This class is represent application related information of a Application.
 * This holds below members:
 * @see  appName         : String -- Name of application.
 * @see  appVersion      : String -- Version of application.  
 * @see  installDate     : long   -- Installation time of application.
 * @see  appSize         : int    -- Application size in bytes.
 * @see  CAppInfo()      : void   -- Default Constructor.
 * @see  SetData(CAppInfo)                -- Set Application log data.
 * @see  SetData(String,String,long,int)  -- Set Application log data.
 * @see  size(): int                      -- Return size of class object. 
 * @see  GetData(byte[],int)    		  -- Packetize the Application data.
 **/
public class CAppInfo {

    public String           appName        = "";
	
	public String           appVersion     = "";
	
	public long             installDate;
	
	public int              appSize;
	
	/**
	 * This method is used to set Application log data.
	 * 
	 * @param CAppInfo	aInfo:	CAppInfo
	 * @return void
	 */
	public void SetData(CAppInfo aInfo)
	{
		appName         = aInfo.appName;
		appVersion      = aInfo.appVersion;
		installDate     = aInfo.installDate;
		appSize         = aInfo.appSize;
	}
	
	/**
	 * This method is used to set Application log data.
	 * 
	 * @param String aAppName	
	 * @param String aVersion	
	 * @param long   aTimeMS	
	 * @param int    aSize	
	 * @return void
	 */
	public void SetData(String aAppName, String aVersion, long aTimeMS, int aSize)
	{
		appName         = aAppName;
		appVersion      = aVersion;
		installDate     = aTimeMS;
		appSize         = aSize;
	}
	
	
	/**
	 * Predicted record length: one length byte plus text for each string, 8 for the install time
	 * and 4 for the size. It counts chars, so it matches GetData only when each char encodes to
	 * one byte.
	 */
	int size()
	{
		return (appName.length() + 1 + 1 + appVersion.length() + 8 + 4);
	}
	
	// Writes the record at offset and returns the number of bytes written.
	public int GetData(byte[] ar,int offset)
	{
		int aLength = offset;
		int i = 0;
		byte[] arIntByte = new byte[4];
		byte[] arLongByte = new byte[8];
		
		// Each string is written with a one-byte length prefix, so a name longer than 255 chars
		// gets a wrong prefix.
		ar[offset++] = (byte)appName.length();
		for(i = 0; i < appName.length(); i++)
			ar[offset++] = appName.getBytes()[i];
		ar[offset++] = (byte)appVersion.length();
		for(i = 0; i < appVersion.length(); i++)
			ar[offset++] = appVersion.getBytes()[i];
		CUtility.ConvertLongInByte(arLongByte, installDate);
		for(i = 0; i < 8; i++)
			ar[offset++] = arLongByte[i];
		CUtility.ConvertIntInByte(arIntByte, appSize);
		for(i = 0; i < 4; i++)
			ar[offset++] = arIntByte[i];

		return offset - aLength;
	}
}
