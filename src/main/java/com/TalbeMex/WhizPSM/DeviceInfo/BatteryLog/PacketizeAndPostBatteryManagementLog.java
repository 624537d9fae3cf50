package com.TalbeMex.WhizPSM.DeviceInfo.BatteryLog;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

/**
 * Builds the "BML" upload packet from the queued battery records and also acts as the handler for
 * the post result.
 */
public class PacketizeAndPostBatteryManagementLog extends Handler {
	
  CWhizService cWhizService;
  
  private static final String TAG = "PacketizeAndPostBatteryManagementLog";
  
  short  numOfBatteryLog;
  int    numOfBytes;
	  
  public PacketizeAndPostBatteryManagementLog( CWhizService cWhizService ){
	  this.cWhizService = cWhizService;
  }
    
  /**
   * Method to Packetize the Battery log data.
   * 
   * @param void
   * @return void 
   */
  public void packetizeAndPostBML() {
	  Log.v(TAG, "This is PacketizeAndPostDeviceApplicationLog");
	  
	  int              msgIndex = 0;
	  int              i       = 0;
	  String           strWhizCode         = "WZ";
	  String           strMsgCode          = "BML";
	  byte[]           arLongByte          = new byte[8];
	  byte[]           arShortByte         = new byte[2];
	  long             phoneNumber; 
	  long             lngDate;
	  int              msgLen; 
	  Date             datePkt;
	  
	  phoneNumber = cWhizService.userPhoneNumber;
	  // The count and byte total are saved in fields so handleMessage removes exactly the records
	  // sent, even if more arrive during the post.
	  numOfBatteryLog  = cWhizService.curManagementLog.GetNumberOfRecords(2);
	  numOfBytes = cWhizService.curManagementLog.numOfBatteryLogBytes;

	  if(numOfBytes > 0){
		  // header (17 bytes) plus the 8-byte packet time
		  msgLen = numOfBytes + 17 + 8;
		  datePkt = new Date();
		  lngDate = datePkt.getTime();
		  
		  byte[]  arMsg = new byte[msgLen];
		  
		  // marking start of packet
		  arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		  arMsg[msgIndex++] = strWhizCode.getBytes()[1];	
		  
		  // specifying message code
		  for(i = 0; i < 3; i++){
			  arMsg[msgIndex++] = strMsgCode.getBytes()[i];
		  }
		  
		  // put (8 bytes) user phone number in packet
		  CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		  for(i = 0; i < 8; i++){
			  arMsg[msgIndex++] = arLongByte[i];
		  }
		  
		  // put (2 bytes) total packet size in packet
		  arShortByte[1] = (byte) ((msgLen>>8) & 0xff);
		  arShortByte[0] = (byte) ((msgLen) & 0xff);
		  arMsg[msgIndex++] = arShortByte[0];
		  arMsg[msgIndex++] = arShortByte[1];
			     
		  // put (8 bytes) time of collecting this data 
		  CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));
		  for(i = 0; i < 8; i++){
			  arMsg[msgIndex++] = arLongByte[i];
		  }
		  
		  // put (2 bytes) number of battery log records
		  arShortByte[1] = (byte) ((numOfBatteryLog>>8) & 0xff);
		  arShortByte[0] = (byte) ((numOfBatteryLog) & 0xff);
		  arMsg[msgIndex++] = arShortByte[0];
		  arMsg[msgIndex++] = arShortByte[1];
		  
		  // in-packing battery logs
		  msgIndex = cWhizService.curManagementLog.GetData(arMsg, msgIndex, 2, numOfBatteryLog);	     
		  
		  Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		  
		  // initializing Asynctask for posting data on cloud
		  PostToNetwork mPostToNetwork = new PostToNetwork(cWhizService.mHandler,this);
		  
	     // execute Asynctask
		  mPostToNetwork.execute(arMsgWrapper);
		  
	  }
  }
  
  @Override
  public void handleMessage(Message msg) {
 		
	  switch(msg.what)
		{
			// 102 means success, so only now are the sent records removed and their bytes
			// subtracted; on failure they stay queued for the next post.
			case 102: // post OK
			{
				Log.v(TAG+"mPackegHandler", "true");
				
				// Removing the uploaded battery log objects.
				cWhizService.curManagementLog.Remove(2, numOfBatteryLog);
				
				// Updating the number of Bytes.
				cWhizService.curManagementLog.numOfBatteryLogBytes -= numOfBytes;
				 
				String dataToWrite = "Battery Log Uploaded.";
				 
				 // Log status in debug file
				cWhizService.WriteDebugInfo(dataToWrite);
				break;
			}
		   	case 103: // post not OK
		   	{
				Log.v(TAG+"mPackegHandler", "false");
				
				String dataToWrite = "Battery Log upload not OK.";
				
				// Log status in debug file
				cWhizService.WriteDebugInfo(dataToWrite);
				break;
			}
			default: break;
		}
  }
}
