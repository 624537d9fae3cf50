/*
 * Shows the help screen and hides each of its five section layouts according to boolean
 * preferences read through CUtility. onCreate inflates the layout, computes five flags from
 * CUtility.mySharedPreferences, then applies each flag to its section view. That order matters:
 * findViewById needs the content view, and the visibility methods read flags set by
 * setAllPackageVariable. A section is shown when at least one of its preferences is false, and it
 * is removed from the layout only when all of them are true.
 */
package com.TalbeMex.WhizPSM.Contents;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

public class CWhizHelp extends Activity{
	
	/**
	 * Each flag stays at the default false until setAllPackageVariable computes it from the
	 * preferences.
	 */
	private boolean isDeviceVisible;
	private boolean isEmergencyVisible;
	private boolean isLocationVisible;
	private boolean isAdminVisible;
	private boolean isMapVisible;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // Must run before the visibility calls below; otherwise every flag is still false and all
        // five sections would be GONE.
        setAllPackageVariable();
        setTheVisibilityOfDeviceLayout();
        setTheVisibilityOfEmergencyLayout();
        setTheVisibilityOfLocationLayout();
        setTheVisibilityOfAdminLayout();
        setTheVisibilityOfMapLayout();
    }
    
    private void setTheVisibilityOfDeviceLayout()
    {
    	// GONE rather than INVISIBLE, so a hidden section leaves no empty space in the help
    	// layout.
    	int visibility = (isDeviceVisible) ? View.VISIBLE : View.GONE;
		
		View linDevice = findViewById(R.id.linDevice);
		linDevice.setVisibility(visibility);
    }
    
    private void setTheVisibilityOfEmergencyLayout()
    {
    	int visibility = (isEmergencyVisible) ? View.VISIBLE : View.GONE;
		
		View linEmergency = findViewById(R.id.linEmergency);
		linEmergency.setVisibility(visibility);
    }
    
    private void setTheVisibilityOfLocationLayout()
    {
    	int visibility = (isLocationVisible) ? View.VISIBLE : View.GONE;
		
		View linLocation = findViewById(R.id.linLocation);
		linLocation.setVisibility(visibility);
    }
    
    private void setTheVisibilityOfAdminLayout()
    {
    	int visibility = (isAdminVisible) ? View.VISIBLE : View.GONE;
		
		View linAdmin = findViewById(R.id.linAdmin);
		linAdmin.setVisibility(visibility);
    }
    
    private void setTheVisibilityOfMapLayout()
    {
    	int visibility = (isMapVisible) ? View.VISIBLE : View.GONE;
		
		View linMap = findViewById(R.id.linMap);
		linMap.setVisibility(visibility);
    }
    
    private void setAllPackageVariable()
    {
    	// The four negations are joined with OR. If three preferences are true and the battery one
    	// is false, the result is true and the device section shows; it is hidden only when all
    	// four are true.
    	isDeviceVisible = ! CUtility.GetBooleanPreference(CUtility.isCallLogVisible,CUtility.mySharedPreferences) ||
    	! CUtility.GetBooleanPreference(CUtility.isContectLogVisible,CUtility.mySharedPreferences) ||
    	! CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible,CUtility.mySharedPreferences) ||
    	! CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible,CUtility.mySharedPreferences);
    	
    	// The emergency section depends on a single preference, so it shows exactly when that
    	// preference is false.
    	isEmergencyVisible = !CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible,CUtility.mySharedPreferences);
    	
		isLocationVisible  = !CUtility.GetBooleanPreference(CUtility.isPositionLogVisible,CUtility.mySharedPreferences) || 
		!CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible,CUtility.mySharedPreferences);
		
		isAdminVisible = !CUtility.GetBooleanPreference(CUtility.isDeleteAccountVisible,CUtility.mySharedPreferences) ||
		!CUtility.GetBooleanPreference(CUtility.isDeletePhoneVisible,CUtility.mySharedPreferences) ||
		!CUtility.GetBooleanPreference(CUtility.isForgotPasswordVisible,CUtility.mySharedPreferences) ||
		!CUtility.GetBooleanPreference(CUtility.isChangePasswordVisible,CUtility.mySharedPreferences);
		
		// The map section follows the same any-false rule over three preferences.
		isMapVisible = !CUtility.GetBooleanPreference(CUtility.isTellAFroendVisible,CUtility.mySharedPreferences) ||
		!CUtility.GetBooleanPreference(CUtility.isWipeVisible,CUtility.mySharedPreferences) ||
		!CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible,CUtility.mySharedPreferences);
    }
}
