package com.TalbeMex.WhizPSM.DebugFiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for viewing, clearing, copying to external storage and switching on or off the private
 * debug file "debugWhiz.txt".
 */
public class CWhizDebug  extends Activity {
	
	// TEXT VIEW OBJECT.
	TextView            txtLogContent;
	
	// BUTTON OBJECT
	Button              btnRefreshLog;
	Button              btnClearLog;
	Button              btnTransferLog;
	Button              btnOnOffLog;
	
	// STRING 
	String              fileName;
	
	// INTENT
	Intent              intent;
	
	// ListView to show output
	ListView            lstVW;
	
	// WHIZ TAG
	static final String TAG = "WhizDebug";
	
	// ARRAY LIST TO STORE LOAD TEXT FILE.
	ArrayList<String>   mStrings;
	
	FileInputStream     fis;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debugwhiz);
		
		// BUTTON OBJECT
		btnRefreshLog      = (Button) findViewById(R.id.btnRefreshLog); 
		btnClearLog        = (Button) findViewById(R.id.btnClearLog);
		btnTransferLog     = (Button) findViewById(R.id.btnTransferLog);
		btnOnOffLog        = (Button) findViewById(R.id.btnOnOffLog);
		
		// GET TEXTVIEW OBJECT.
		txtLogContent      = (TextView) findViewById(R.id.txtLogText);
		
		// disable transfer option if there is no sdcard permission
		boolean isDebugSdcard = CUtility.GetBooleanPreference(CUtility.isDebugSdcardPermission,CUtility.mySharedPreferences);
		// The transfer button stays disabled unless the saved preference grants external storage
		// access.
		if(!isDebugSdcard){
			btnTransferLog.setEnabled(false);
		}
		
		btnRefreshLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read the debug file into the text view.
				try {
					// Reads one byte at a time and casts each to char, so multi-byte characters
					// show up as separate characters.
					fis = openFileInput("debugWhiz.txt");
					int c;
					StringBuilder sbTextFile= new StringBuilder();
					c = fis.read();
					while( c != -1) { 
						sbTextFile.append((char)c);
						c = fis.read();
						} 
					fis.close();
					txtLogContent.setText(sbTextFile.toString());
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});

		// OVERWRITE EXISTING FILE WITH NO STRING.
		btnClearLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The file is opened for reading first, so a missing file throws here and the
					// clear step is skipped.
					fis        = openFileInput("debugWhiz.txt");
					fis.close();
					// MODE_PRIVATE truncates the file, so writing zero bytes leaves it empty.
					FileOutputStream WriteStream = openFileOutput("debugWhiz.txt", Context.MODE_PRIVATE);
					String strBuff               = new String();
					WriteStream.write(strBuff.getBytes());
					WriteStream.flush();
					WriteStream.close();
					txtLogContent.setText("");
					
					Toast.makeText(getApplicationContext(),"Log data cleared.",Toast.LENGTH_SHORT).show();
					
				}
				catch (Exception e) 
				{ 
					e.printStackTrace(); 
				}
			}
		});
		
		// Copy Debug File
		btnTransferLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					copyFileToSdcard();
				}
				catch (Exception e) { 
					e.printStackTrace(); 
				}
			}
		});
		
		// started or stopped Debug File writing
		btnOnOffLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the shared flag that decides whether debug text is written, then saves it
				// so it outlasts a restart.
				CUtility.bDebugFile = !CUtility.bDebugFile;
				
				Log.d(TAG, "Debug Mode set to :" + CUtility.bDebugFile);
				if ( CUtility.bDebugFile == true )
				{
					btnOnOffLog.setText(" Stop ");
				}
				else
				{
					btnOnOffLog.setText(" Start ");
				}
				CUtility.SetBooleanPreference("debug_mode",CUtility.bDebugFile,CUtility.mySharedPreferences);	
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG,"Debug Mode:" + CUtility.bDebugFile);
		// The label is set again on resume because the flag is static and can change while this
		// screen is hidden.
		if ( CUtility.bDebugFile == true )
		{
			btnOnOffLog.setText(" Stop ");
		}
		else
		{
			btnOnOffLog.setText(" Start ");
		}
	}
	
	/**
	 * Method to copy Debug file on Sdcard
	 * 
	 * @return boolean, true: Copy operation successful, false: Copy operation failed
	 */
	private boolean copyFileToSdcard(){
		
		// Returns true only when a new file was created and the whole debug file was copied into
		// it; a toast is shown either way.
		File fileDebugCopyInfo          = null;
		String mExternalStorageState    = null;
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String message=null;
		
		mExternalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(mExternalStorageState)) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mExternalStorageState)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		}
		else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		// debug print
		Log.i(TAG, "ExternalStorageAvailable:" + mExternalStorageAvailable);
		Log.i(TAG, "ExternalStorageWriteable:"+ mExternalStorageWriteable);
		
		// get sdcard path
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		
		// create Debug file name with timestamp ( dd-MM-YYYY_HH-mm-ss)
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
		String strTimeStamp = sdf.format(new Date());
		String strFileName = "WhizDebugLogs_" + strTimeStamp + ".txt";
		
		Log.i(TAG,sdcardPath + "/" +strFileName);
		
		// flag for showing successful/failed copying result.
		boolean bDebugFileOnSdCard = false;
		
		// flag for showing file ready to copy contents.
		boolean bFileCreated = false;
		
		// check if sdcard available with writing permission.
		if(mExternalStorageAvailable && mExternalStorageWriteable){
			fileDebugCopyInfo            = new File(sdcardPath , strFileName);
			
			//Create file if not exists.
			try {
				// createNewFile returns false if the file already exists, and then no copy is
				// made.
				bFileCreated = fileDebugCopyInfo.createNewFile();
				Log.i(TAG,"Debug file created on sdcard?" + bFileCreated);
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(bFileCreated == true){
			try{
				// opening file output stream to write to file
				FileOutputStream infoStreamOut = new FileOutputStream(fileDebugCopyInfo);

				// opening input stream to read contents of text file
				fis = openFileInput("debugWhiz.txt");
				
				// temp buffer to store written bytes on sdcard.
				byte[] buffer = new byte[1024];
				int bytesRead;
				
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				while ((bytesRead = fis.read(buffer)) != -1) 
					infoStreamOut.write(buffer, 0, bytesRead);    
				
				infoStreamOut.flush();
				infoStreamOut.close();
				fis.close();
				bDebugFileOnSdCard = true;
				Log.i(TAG,"Debug file copied on sdcard?" + bDebugFileOnSdCard);
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		// This double check repeats the copy flag, since that flag is set only after a file was
		// created.
		if(bFileCreated == true && bDebugFileOnSdCard == true){
			bDebugFileOnSdCard         = true;
		}
		else{
			bDebugFileOnSdCard         = false;
		}
		if(bDebugFileOnSdCard)
		{
			message = "Debug file copied successfully on sdcard <" + strFileName + ">";
			Log.i(TAG, message);
		}
		else
		{
			message = "Debug file copy on sdcard failed. Please ensure sdcard is mounted and has enough space";
			Log.i(TAG, message);
		}
		
		if(bDebugFileOnSdCard){
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
		else{
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
		return bDebugFileOnSdCard;
	}
}
