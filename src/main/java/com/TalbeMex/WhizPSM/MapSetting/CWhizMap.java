package com.TalbeMex.WhizPSM.MapSetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.Contents.CWhizHelp;
import com.TalbeMex.WhizPSM.DebugFiles.CWhizDebug;
import com.TalbeMex.WhizPSM.OtherInfo.TellAFriend.CWhizShare;
import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.PanicInfo.PanicLongClick;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.panicalarm.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/*
 *  CWhizMap is class generate map screen.It is derived from MapActivity.
 */ 

public class CWhizMap extends MapActivity{
	SharedPreferences mySharedPreferences;
	AdView adMap;
	boolean bAdrequested=false,bAdjustPositionListener;
	public CWhizService serviceBinder;
	private String phoneNumber;
	public final String TAG = "WhizPSM-Map";
	public final String WHIZPREF = "Whiz_Preferences";
	private IntentFilter mIntentFilter;
	private ProgressDialog mProgressDialog;
	private static final int DIALOG_PROGRESS = 10;
	private static final int WIPE_DIALOG = 11;
	static final int WIPE_DATA = 1;
	static final int LOCK_PHONE = 2;
	private static final int MAX_PROGRESS = 100;
	private boolean isDialogClosed;
	Timer aTimerActivation;
	//  ONLY available to us if activities derive from MapActivity and NOT Activity.
	MapView whizMap; 

	// Counter of map UI updates
	int iMapUpdateCounter;

	public final String ACTION_ACTIVATED = "WhizPSM_action_activated";

	// lngSelfPhone is our mobile no
	long lngSelfPhone = 0;

	// bMapCenterFixed is TRUE if the map center is fixed.
	boolean bMapCenterFixed = false;

	/*
	mapCentrePoint is the point to center of Map. It is defined as follows:
	1st time Map is displayed, it points to Itself
	Later on, it is re-set to Self only if the phones no longer fit into the current map span
	*/
	GeoPoint mapCentrePoint;
	// iSelfOverlayIndex refers to the Overlay index of Selfloc
	int iSelfOverlayIndex = 0;

	public CPanicInfo aPanicInfo;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );			
		try {
			Log.i(TAG, "Start Create Map");
			bAdrequested = false;
			bMapCenterFixed = false;
			iMapUpdateCounter = 0;
			bAdjustPositionListener = false;
			// The field must be set before getPhoneNo, which reads it.
			mySharedPreferences = getSharedPreferences(WHIZPREF, 0);
			CUtility.mySharedPreferences = mySharedPreferences;

			lngSelfPhone = this.getPhoneNo();
			Log.i(TAG, "test 1");

			Intent bindIntent = new Intent(this, CWhizService.class);
			bindService(bindIntent, mConnection,
					Context.BIND_AUTO_CREATE);

			CUtility.bMapActivityOn = true;

			// set up views
			SetupView();

			Button settingsButtonMap = (Button) findViewById(R.id.btnSettingsOnMap);

			if(CUtility.isActivated) {
				settingsButtonMap.setEnabled(true);
				Log.i(TAG, "Account activated");
			} else {
				settingsButtonMap.setEnabled(false);
				Toast.makeText(CWhizMap.this, "Authentication Pending please try once authentication is confirmed to you by email.", Toast.LENGTH_LONG).show();
			}

			// Register an intent filter to accept broadcast messages.
			mIntentFilter = new IntentFilter();

			mIntentFilter.addAction("wipe_data");
			mIntentFilter.addAction("WhizPSM_refresh_map");
			mIntentFilter.addAction("WhizPSM_log_setting_changed");
			mIntentFilter.addAction("action_shut_down");

			// Only broadcasts from senders holding CUtility.BROADCAST_PERMISSION are delivered to
			// this receiver.
			registerReceiver(mIntentReceiver, mIntentFilter, CUtility.BROADCAST_PERMISSION, null);
			// start service from here
			startService(new Intent( this, CWhizService.class));

			Log.i(TAG, "End Create Map");
			
			setTitle( CUtility.curProvider);

		}catch( Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Something wrong in the Map.");
			this.finish();
		}
	}

	void DoActivation() {
		if(CUtility.isActivated) {
			// after successful activation get panic info
			GetPanicInfo();
			Button settingsButtonMap = (Button) findViewById(R.id.btnSettingsOnMap);
			settingsButtonMap.setEnabled(true);

			ImageButton panicButtonMap = (ImageButton) findViewById(R.id.btnPanicOnMap);
			panicButtonMap.setEnabled(aPanicInfo.enablePanic);
			Toast.makeText(CWhizMap.this, "Authentication confirmed.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(CWhizMap.this, "Authentication Pending please try once authentication is confirmed to you by email.", Toast.LENGTH_LONG).show();
		}
	}

	/*
	onServiceConnected() - Service connection with application
	*/
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only for a service running in this process that returns
			// CWhizService.MyBinder.
			serviceBinder = ((CWhizService.MyBinder) service).getService();
		}

		// serviceBinder is null before onServiceConnected and after this call, so callers using it
		// depend on the binding being live.
		public void onServiceDisconnected(ComponentName className) {
			serviceBinder = null;
		}
	};

	/**
	 * Required by MapActivity. No route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
	        return false;
	}
	
	//onDestroy() - When application destroy, this function called
	@Override
	public void onDestroy() {
		Log.i(TAG, "Start Destroy Map");
		if(aTimerActivation != null)
			aTimerActivation.cancel();
		CUtility.bMapActivityOn = false;
		if(mIntentFilter != null) {
			unregisterReceiver(mIntentReceiver);
		}
		bMapCenterFixed = false;
		// whizMap is null when setup failed before the view was found. The zoom saved here is
		// reused by the next DrawMap.
		if(whizMap != null)
			CUtility.SetIntPreference("last_zoom_level", this.whizMap.getZoomLevel(), mySharedPreferences);
		unbindService(mConnection);
		if( adMap!=null) {
			adMap.destroy();
		}
		Log.i(TAG, "End Destroy Map");
		super.onDestroy();
	}
	
	//onResume() - This happens when app is Focus
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Start Resume Map");
		setTitle("Map-" + CUtility.curProvider);
		CUtility.bMapActivityOn = true;
		
		// Tells the service the map is open. onPause sends false so updates stop going to the UI.
		RefreshMapFromServer(true);

		// Panic settings are reloaded before enablePanic is read below.
		GetPanicInfo();
		if(CUtility.isActivated)
			DrawMap();

		ImageButton panicButtonMap = (ImageButton) findViewById(R.id.btnPanicOnMap);
		panicButtonMap.setEnabled(aPanicInfo.enablePanic);
		String uName = CUtility.GetStringPreference("user_name", mySharedPreferences);
		// With no stored user name, the map screen closes.
		if (uName.length() == 0) {
			this.finish();
		}

		if(!GetPanicStatus()) {
			panicButtonMap.setImageResource(R.drawable.statusnopanic);
			panicButtonMap.invalidate();
		}

		Log.i(TAG, "End Resume Map");
	}

	//onPause() - This happens when app goes in Non-Focus
	@Override
	public void onPause() {
		Log.i(TAG, "Start Pause Map");
		CUtility.bMapActivityOn = false;
		Log.i(TAG, "End Pause Map");
		RefreshMapFromServer(false);
		super.onPause();
	}

	//onBackPressed()-When user Presses the back key.
	@Override
	public void onBackPressed() {
		Log.i("WhizPSM", "Map Back button pressed");
		// Leaving the map stops a running panic.
		if(GetPanicStatus()) {
			StopPanic();
		}
		this.finish();
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		Log.w(this.TAG, "This is onPrepareDialog" + this.isDialogClosed);
		switch(id) {
			case WIPE_DIALOG:
				// The wipe dialog's buttons set isDialogClosed. A dialog already answered is
				// cancelled when the system shows it again, for example after the activity is
				// recreated.
				if(this.isDialogClosed) {
					dialog.cancel();
				}
				break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.w(this.TAG, "This is onCreateDialog");
		Dialog r_Dialog = null;
		switch (id) {
		case DIALOG_PROGRESS: {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIcon(R.drawable.alert_dialog_icon);
			mProgressDialog.setTitle("Loading");
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(MAX_PROGRESS);
			r_Dialog = mProgressDialog;
		}
		break;

		case WIPE_DIALOG: {
			// showActionDialog calls show() itself and returns the dialog it displayed.
			r_Dialog = showActionDialog(phoneNumber, WIPE_DATA);
		}
		break;

		}
		return r_Dialog;
	}
	
	/*
	SetupView() - all view like Map, Button, setting, AD etc..
	*/
	void SetupView() {
		setContentView(R.layout.whizmap);

		// aPanicInfo must exist before GetPanicInfo fills it.
		aPanicInfo = new CPanicInfo();
		GetPanicInfo();

		// Look up the AdView as a resource.
		adMap = (AdView) this.findViewById(R.id.ad);

		// Look up the MapView as a resource and set its properties
		whizMap = (MapView) findViewById(R.id.mapWhiz);
		whizMap.setBuiltInZoomControls(true);

		// Setting Activity control
		Button settingsButtonMap = (Button) findViewById(R.id.btnSettingsOnMap);
		settingsButtonMap.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				displayLoginScreen();
			}
		});

		// Panic activity control
		ImageButton panicButtonMap = (ImageButton) findViewById(R.id.btnPanicOnMap);
		if(this.GetPanicStatus()) {
			panicButtonMap.setImageResource(R.drawable.statusinpanic);
		} else {
			panicButtonMap.setImageResource(R.drawable.statusnopanic);
		}
		panicButtonMap.setOnLongClickListener(new PanicLongClick(panicButtonMap, this));
		panicButtonMap.setEnabled(aPanicInfo.enablePanic);

		// Help activity control
		Button helpButtonMap = (Button) findViewById(R.id.btnHelpOnMap);
		helpButtonMap.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				displayHelpScreen();
			}
		});
		
		// Share activity control
		if( !CUtility.GetBooleanPreference(CUtility.isTellAFroendVisible, mySharedPreferences)) 
		{
			
		Button shareButtonMap = (Button) findViewById(R.id.btnShareOnMap);
		shareButtonMap.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				displayShareScreen();
			}
		});
		}else{
			Button shareButtonMap = (Button) findViewById(R.id.btnShareOnMap);
			shareButtonMap.setVisibility(View.GONE);
		}
	}

	//DrawMap() - Function for drawing the map
	public void DrawMap() {
		int iMinLatitude = Integer.MIN_VALUE;
		int iMaxLatitude = Integer.MAX_VALUE;
		int iMinLongitude = Integer.MIN_VALUE;
		int iMaxLongitude = Integer.MAX_VALUE;
		// Set geo point list. It will be used to find phones at the same location
						
		ArrayList<GeoPoint> lstGeoPoints = new ArrayList<GeoPoint>();
		ArrayList<String> lstPhoneNO = new ArrayList<String>();

		// Set List of Overlay of Map
		List<Overlay> mapOverlays = whizMap.getOverlays();
		mapOverlays.clear();

		// Get Drawable for CWhizOverlay
		Drawable drawable = this.getResources().getDrawable(
		R.drawable.androidmarker);

		// Get Drawable for self CWhizOverlay
		Drawable selfMarker = this.getResources().getDrawable(
				R.drawable.selfmarker);

		// Create CWhizOverlay for adding multiple Geo-points location and it will be set on Map
		CWhizOverlay itemizedoverlay = new CWhizOverlay(drawable, this);

		// all phone location and status on Map
		String strAllLocation = CUtility.GetStringPreference("ALL_PHONE_LOCATION", mySharedPreferences);
		Log.i(TAG, "DrawMap" + strAllLocation);
		int iStartPhonePos = 0;
		int iEndPhonePos = 0;
		iStartPhonePos = strAllLocation.indexOf("<ALL_PHONE_LOC>");
		iEndPhonePos = strAllLocation.indexOf("</ALL_PHONE_LOC>");

		// String and integer variable use for Map drawing
		String strPhoneNum, strLatitude, strLongitude, strStatus = "", strInfo = "No information";
		int iSelfLat = 0;
		int iSelfLong = 0;
		int count=0;
		// flag for marker added
		boolean bMarkerAdded=false;
		// The 15 is the length of "<ALL_PHONE_LOC>", so parsing starts only when something lies
		// between the opening and closing tag. When neither tag is found, both positions are -1,
		// the difference is 0, and the fallback view is drawn.
		if ((iEndPhonePos - iStartPhonePos) > 15) {
			while ((iStartPhonePos > -1) && (iEndPhonePos > -1)) {
				count++;
				// Get phone no and its location latitude/longitude with status color
				// Phone No
				iStartPhonePos = strAllLocation.indexOf("<PHONE_NO>", iStartPhonePos);
				iEndPhonePos = strAllLocation.indexOf("</PHONE_NO>", iStartPhonePos);
				// Each offset is the length of the opening tag being skipped: "<PHONE_NO>" and
				// "<LATITUDE>" are 10 characters, "<LONGITUDE>" is 11 and "<STATUS_COLOR>" is 14.
				// Each search starts from the previous tag, so fields must appear in this order
				// inside an entry.
				strPhoneNum = strAllLocation.substring(iStartPhonePos + 10, iEndPhonePos);

				// Latitude
				iStartPhonePos = strAllLocation.indexOf("<LATITUDE>", iStartPhonePos);
				iEndPhonePos = strAllLocation.indexOf("</LATITUDE>", iStartPhonePos);
				strLatitude = strAllLocation.substring(iStartPhonePos + 10, iEndPhonePos);

				// Longitude
				iStartPhonePos = strAllLocation.indexOf("<LONGITUDE>", iStartPhonePos);
				iEndPhonePos = strAllLocation.indexOf("</LONGITUDE>", iStartPhonePos);
				strLongitude = strAllLocation.substring(iStartPhonePos + 11, iEndPhonePos);

				// Status color
				iStartPhonePos = strAllLocation.indexOf("<STATUS_COLOR>", iStartPhonePos);
				iEndPhonePos = strAllLocation.indexOf("</STATUS_COLOR>", iStartPhonePos);
				strStatus = strAllLocation.substring(iStartPhonePos + 14, iEndPhonePos);

				// Status of locations that if this location is 1st time or location is not updated 
				if (strStatus.equals("1"))
					strInfo = "Location updated recently.";
				else if (strStatus.equals("2"))
					strInfo = "Location last updated within 3 hours.";
				else if (strStatus.equals("3"))
					strInfo = "Location last updated before 3 hours.";

				// if location is not available then not necessary to display on Map				
				if (!strStatus.equals("0")) {
					// if status is not 0

					// for 1st time Marker added on Map
					bMarkerAdded=true;
					// Location for point is set
					int iLatitude = (int) (Double.parseDouble(strLatitude) * 1E6);
					// Degrees become integer microdegrees, as GeoPoint expects; 19.432608 becomes
					// 19432608.
					int iLongitude = (int) (Double.parseDouble(strLongitude) * 1E6);
					// The starting bounds are inverted (min at Integer.MIN_VALUE, max at
					// Integer.MAX_VALUE), so max/min alone could never move them. The first
					// plotted point therefore replaces all four bounds before they are widened.
					if (lstGeoPoints.isEmpty()) {
						iMinLatitude= iLatitude;
						iMaxLatitude= iLatitude;
						iMinLongitude= iLongitude;
						iMaxLongitude= iLongitude;
					}
					iMaxLatitude = Math.max(iLatitude, iMaxLatitude);
					iMinLatitude = Math.min(iLatitude, iMinLatitude);
					iMaxLongitude = Math.max(iLongitude, iMaxLongitude);
					iMinLongitude = Math.min(iLongitude, iMinLongitude);
					
					GeoPoint point = new GeoPoint(iLatitude, iLongitude);
					// Check for same location. if loction are same then location in single marker
					String strPhone = this.checkForDuplicateLocation(point, lstGeoPoints, lstPhoneNO, strPhoneNum);
					// Add geopoints in List<GeoPoint>, it is helpful for same location

					lstGeoPoints.add(point);
					// Add phone with geopoints in List<String>, it is helpful for same location

					lstPhoneNO.add(strPhone);
					
					// Create Overlay Item for CWhizOverlay
					OverlayItem overlayitem = new OverlayItem(point, strPhone, strInfo);					
					
					// For self Phone - it is different for self Marker for other phones
					
					if (Long.parseLong(strPhoneNum) == lngSelfPhone) {
						// set the index into count -1 while count is already incremented
						iSelfOverlayIndex = count - 1;
						// self Marker
						selfMarker.setBounds(0, 0, selfMarker.getIntrinsicWidth(), selfMarker.getIntrinsicHeight());
						overlayitem.setMarker(selfMarker);
						// Get latitude and long of self, it is helpful for Map zoom

						iSelfLat = iLatitude;
						iSelfLong = iLongitude;

					} else {
						// set default Marker with other phone
						overlayitem.setMarker(drawable);
					}
					itemizedoverlay.addOverlay(overlayitem);
				} // End of if status is not 0

				// Move to the next phone entry
				iStartPhonePos = strAllLocation.indexOf("<PHONE>", iStartPhonePos);
				// The loop ends once no further "<PHONE>" and "</PHONE>" pair follows the current
				// position, which makes the last entry the final pass.
				iEndPhonePos = strAllLocation.indexOf("</PHONE>", iStartPhonePos);
			} // End of While loop
		} // end of if
		
		if(bMarkerAdded){
		
		int iZoomLevel = CUtility.GetIntPreference("last_zoom_level", mySharedPreferences);
		// Add Overlay items for all phone location into Map Overlay, it is used for map display
		mapOverlays.add(itemizedoverlay);
		// If self location is available and more than one phone is listed, center on self
		if (iSelfLat != 0 && count!=1) {
			// if first map call, set centre to self center
			if (bMapCenterFixed == false) {
				mapCentrePoint = new GeoPoint(iSelfLat, iSelfLong);
				bMapCenterFixed = true;
			}else{
				// Re-center on self if all phones do not fit into the current map span
						if (whizMap.getLatitudeSpan() < Math.abs(iMinLatitude - iMaxLatitude) 
								|| whizMap.getLongitudeSpan() < Math.abs(iMinLongitude- iMaxLongitude))
							mapCentrePoint = new GeoPoint(iSelfLat, iSelfLong);// Reassign				
			}
		}else {
		// Midpoint of the bounding box. For latitudes 10000000 and 20000000 it is 15000000. Sums
		// stay within int because microdegree values are at most 180000000 in magnitude.
		mapCentrePoint = new GeoPoint((iMaxLatitude + iMinLatitude) / 2, (iMaxLongitude + iMinLongitude) / 2);
		}
		// Set user view in the center of Map

	        whizMap.getController().setCenter(mapCentrePoint);
		

	// set zoom level according user phones
	if(iZoomLevel==0)
	{
		whizMap.getController().zoomToSpan(Math.abs(iMinLatitude - iMaxLatitude), Math.abs(iMinLongitude - iMaxLongitude));
	}else{
		whizMap.getController().setZoom(iZoomLevel);
	}
	
		}else{
			
	//  when no phone is focused then set country latitude, longitude and zoom
			String strCountryLat, strCountryLong, strZoomLevel;
			int iCountryLatitude, iCountryLongitude, iZoomLevel;

			strCountryLat = CUtility.GetStringPreference("country_latitude", mySharedPreferences);
			strCountryLong = CUtility.GetStringPreference("country_longitude", mySharedPreferences);
			strZoomLevel = CUtility.GetStringPreference("country_zoom_level", mySharedPreferences);

			
			// Each country preference falls back on its own when empty. The zoom fallback "0" is
			// passed to setZoom unchanged.
			if (strCountryLat.length() == 0) {
				strCountryLat = "-8.783195";
			}

			if (strZoomLevel.length() == 0) {
				strZoomLevel = "0";
			}

			if (strCountryLong.length() == 0) {			
				strCountryLong = "34.508523";
			}

			iCountryLatitude = (int) (Float.parseFloat(strCountryLat) * 1E6F);
			iCountryLongitude = (int) (Float.parseFloat(strCountryLong) * 1E6F);
			iZoomLevel = Integer.parseInt(strZoomLevel);

			GeoPoint point = new GeoPoint(iCountryLatitude,
					iCountryLongitude);

			whizMap.getController().setCenter(point);
			whizMap.getController().setZoom(iZoomLevel);
		}

		// Ad request after if not requested.
		if (!bAdrequested) {
			adMap.loadAd( new AdRequest());
			bAdrequested = true;
		}
		setTitle("Map-" + CUtility.curProvider);
	}

	// Joins the phone number with the one already listed at the same location (not for the own phone).
	private String checkForDuplicateLocation(GeoPoint point,ArrayList<GeoPoint> lstGeoPoints,ArrayList<String> lstPhoneNO,String strPhoneNum){
		double startLatitude,startLongitude,endLatitude,endLongitude;
		endLatitude= point.getLatitudeE6();
		endLongitude= point.getLongitudeE6();
		int i=0,index=-1;
		// Check for all location in List
		if( Long.parseLong(strPhoneNum) != lngSelfPhone){		
		for(GeoPoint newPoint : lstGeoPoints){
			startLatitude = newPoint.getLatitudeE6();
			startLongitude= newPoint.getLongitudeE6();
			
			float[] results = new float[1];
			Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
			if(results[0] == 0){
				index=i;
				Log.e(TAG, "Phone locations are same" + i);
			}
			i++;
		}		
		// If same location then concatenate all phones
		if(index != -1){
			strPhoneNum = strPhoneNum + "," + lstPhoneNO.get(index);
			Log.i(TAG, "strPhoneNum" + strPhoneNum);
		}
		return strPhoneNum;
		}else{
			return strPhoneNum;
		}
	}

	// Send a refresh from UI and so that next updateMap goes to UI
	void RefreshMapFromServer(boolean isOpen) {
		Intent intentAction = new Intent("WhizPSM_refresh_map_from_server");
		intentAction.putExtra("isMapOpen", isOpen);
		sendBroadcast(intentAction);
	}

	// Send a stop panic request from UI
	public void StopPanic() {
		Intent intentAction = new Intent("WhizPSM_stop_panic");
		sendBroadcast(intentAction);
	}

	private void displayLoginScreen() {
		Intent i = new Intent(this, WhizSecureClient.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.startActivity(i);
	}

	private void displayHelpScreen() {
		Intent i = new Intent(this, CWhizHelp.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.startActivity(i);
	}

	private void displayShareScreen() {
		Intent i;
		// With the debug-file flag set, the share button opens the debug view on the debug file
		// instead.
		if(CUtility.bDebugFile) {
			i = new Intent(this, CWhizDebug.class);
			i.putExtra("file_name", "debugWhiz.txt");
		}
		else
			i = new Intent(this, CWhizShare.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.startActivity(i);
	}

	/**
	 * Missing keys give false or an empty string, so panic stays disabled until settings are
	 * stored.
	 */
	public void GetPanicInfo() {
		SharedPreferences mySharedPreferences = getSharedPreferences(WHIZPREF, Activity.MODE_PRIVATE);
		aPanicInfo.enablePanic = mySharedPreferences.getBoolean("panic_enabled", false) ;
		aPanicInfo.enablePanicCall = mySharedPreferences.getBoolean("panic_call_enabled", false) ;
		aPanicInfo.callPhoneNumber = mySharedPreferences.getString("panic_phone_number", "");
		aPanicInfo.enablePanicSMS = mySharedPreferences.getBoolean("panic_sms_enabled", false);
		aPanicInfo.smsPhoneNumber = mySharedPreferences.getString("panic_sms_phone_number", "");
		aPanicInfo.enablePanicEmail = mySharedPreferences.getBoolean("panic_email_enabled", false);
		aPanicInfo.email = mySharedPreferences.getString("panic_email", "");
		aPanicInfo.enableAudio = mySharedPreferences.getBoolean("audio_enabled", false);
		aPanicInfo.enableVideo = mySharedPreferences.getBoolean("video_enabled", false);
	}

	public boolean GetPanicStatus() {
		SharedPreferences mySharedPreferences = getSharedPreferences(WHIZPREF, Activity.MODE_PRIVATE);
		return mySharedPreferences.getBoolean("panic_started", false);
	}

	public void StartAudioInService(){
		// Needs the service to be bound; serviceBinder is null before that.
		serviceBinder.StartAudioLog();
	}

	public long getPhoneNo() {
		return  CUtility.GetLongPreference("phone_number", mySharedPreferences);
	}
	
	

@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	Log.w(this.TAG, "This is onConfigurationChanged");
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	Log.w(this.TAG, "This is onSaveInstanceState");
	super.onSaveInstanceState(outState);
	// Dialog state is saved only once a wipe request has supplied a number. Without it, restore
	// reads a null number and false.
	if(phoneNumber != null){
		outState.putString("phone_no", phoneNumber);	
		outState.putBoolean("isDialogClosed", this.isDialogClosed);
	}
	
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	Log.w(this.TAG, "This is onRestoreInstanceState");
	super.onRestoreInstanceState(savedInstanceState);
	phoneNumber = savedInstanceState.getString("phone_no");
	isDialogClosed = savedInstanceState.getBoolean("isDialogClosed");
}
	 
private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("wipe_data")) {
				String phoneNum = intent.getStringExtra("phone_no");
				phoneNumber = phoneNum;
				CWhizMap.this.isDialogClosed = false;
				Log.i(TAG, "phoneNumber IN reciever: " + phoneNumber);
				// Removing the managed dialog first forces onCreateDialog to build it again with
				// the new phoneNumber. Otherwise showDialog would reuse the dialog built for an
				// earlier number.
				removeDialog(WIPE_DIALOG);
				showDialog(WIPE_DIALOG);
			}
			if(action.equals("WhizPSM_refresh_map")) {
				// The current zoom is saved before redrawing, so DrawMap restores the user's zoom
				// instead of refitting to the phones.
				CUtility.SetIntPreference("last_zoom_level", whizMap.getZoomLevel(), mySharedPreferences);
				DrawMap();
			}
			if(action.equals("WhizPSM_log_setting_changed")) {
				// DoActivation runs only when the change comes from the service.
				if("service".equals(intent.getExtras().get("from_where")))
					CWhizMap.this.DoActivation();
			}
			if(action.equals("action_shut_down")) {
				Log.w(TAG, "This is action of ShutDown broadcast from reciever");
				// Stop a running panic on shutdown
				if(GetPanicStatus()) {
					StopPanic();
				}
			}
		}
	};

	private Dialog showActionDialog(String phoneNumber, int actionType) {
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.action_dialog, null);
		AlertDialog.Builder actionDialog = new AlertDialog.Builder(this);
		actionDialog.setView(textEntryView);

		Spinner phoneNumbers = (Spinner) textEntryView
				.findViewById(R.id.spnrPhoneNo);
		final EditText etEmailId = (EditText) textEntryView
				.findViewById(R.id.etUserName);
		final EditText etPassword = (EditText) textEntryView
				.findViewById(R.id.etPassword);
		etEmailId.setText(getUserName());
		// Spinner position 0 is the single phone and position 1 is "All Phone"; the listener maps
		// them to 1 and 0 in CUtility.numOfPhoneNo.
		String[] phoneList = { phoneNumber,"All Phone" };
		try {
			// If the number does not parse, the array keeps its default element 0 and only the
			// exception is logged.
			CUtility.phoneNoList = new long[1];
			CUtility.phoneNoList[0] = Long.parseLong(phoneNumber);
		}

		catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, phoneList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		phoneNumbers.setAdapter(adapter);

		phoneNumbers.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if(position==1)
							CUtility.numOfPhoneNo = 0;
						else
							CUtility.numOfPhoneNo = 1;
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapter) {

					}
				});

		// Wipe and lock set different action codes in CUtility.action, which the OK button sends.
		if (actionType == WIPE_DATA) {
			actionDialog.setTitle("Wipe Data");
			CUtility.action = "004";
		} else if (actionType == LOCK_PHONE) {
			actionDialog.setTitle("Lock Phone");
			CUtility.action = "";
		}

		actionDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					String errMsgString = "";

					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Set before validation, so the dialog counts as answered even when an
						// error alert follows.
						isDialogClosed = true;

						if (etEmailId.getText().toString().trim().equals("")) {
							errMsgString = "Please enter Email Id.";
							showAlertDialog(errMsgString);

						} 
						else {
							int index1 = etEmailId.getText().toString().trim()
									.indexOf("@");
							int index2 = etEmailId.getText().toString().trim()
									.indexOf(".", index1);
							if ((index1 < 2) || (index2 <= (index1 + 1))) {
								errMsgString = "Please enter valid Email Id.";
								showAlertDialog(errMsgString);
								return;
							}

							if (etPassword.getText().toString().trim()
									.equals("")) {
								errMsgString = "Please enter Password.";
								showAlertDialog(errMsgString);
								return;
							}

							PacketizeAndPostAllActionOnPhone aPAAP = new PacketizeAndPostAllActionOnPhone(
									serviceBinder, CWhizMap.this);
							aPAAP.packatizeAndPostAAP(etEmailId.getText()
									.toString().trim(), etPassword.getText()
									.toString().trim(), CUtility.action,
									CUtility.numOfPhoneNo, CUtility.phoneNoList);

						}
					}
				});

		actionDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						isDialogClosed = true;
					}
				});
		return actionDialog.show();
	}

	private String getUserName() {
		// Also resets the shared preferences field to the private preferences file.
		mySharedPreferences = getSharedPreferences(WHIZPREF,
				Activity.MODE_PRIVATE);
		return CUtility.GetStringPreference("user_mail_id", mySharedPreferences);
	}

	public void showAlertDialog(String errMsgString) {
		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
		infoDialog.setTitle("Info");

		infoDialog.setMessage(errMsgString);

		infoDialog.show();

	}
}
