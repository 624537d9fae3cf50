package com.TalbeMex.WhizPSM.security;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.TalbeMex.panicalarm.R;

/**
 * Device administration of Froyo and above: asks the user to make the app a device admin.
 */
public class FroyoSupport {
	
	/**
	 * There is one instance per process, built from the first Context passed in. Later contexts
	 * are ignored.
	 */
	private static FroyoSupport instance;
	
	private Context             context;
	
	private DevicePolicyManager devicePolicyManager;
	
	private ComponentName       adminReceiver;
	
	/**
	 * The app's device-admin receiver, named in the manifest.
	 */
	public static class AdminReceiver extends DeviceAdminReceiver {
	}
	
	private FroyoSupport(Context aContext)
	{
		// The application context is kept rather than the caller's, so the singleton does not hold
		// an Activity.
		context             = aContext.getApplicationContext();
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminReceiver       = new ComponentName(context, AdminReceiver.class);
	}
	
	/**
	 * Synchronized so that two first calls on different threads cannot build two instances.
	 */
	public static synchronized FroyoSupport getInstance(Context aContext)
	{
		if(instance == null)
			instance = new FroyoSupport(aContext);
		return instance;
	}
	
	/**
	 * This is true only once the user has accepted the request made with the intent below.
	 */
	public boolean isAdminActive()
	{
		return devicePolicyManager.isAdminActive(adminReceiver);
	}
	
	public Intent getAskForAdminPrivilegesIntent()
	{
		// Launch this intent for a result. The system screen shows the explanation string beside
		// the receiver being added.
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				context.getString(R.string.admin_enabled_dialog_message));
		return intent;
	}
}
