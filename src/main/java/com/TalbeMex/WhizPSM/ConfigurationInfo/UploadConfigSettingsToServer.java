/*
 * Loads the panic, logging, visibility and geofence settings from CUtility.mySharedPreferences
 * into one CPanicInfo and sends it to the server, first as a Send Phone Configuration packet and
 * then as a geofencing rule packet. All work happens in the constructor, so creating an instance
 * triggers both uploads.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import android.content.SharedPreferences;

import com.TalbeMex.WhizPSM.LocationSettings.GeofenceLog.PacketizeAndPostDefineGeoGeofencingRule;
import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;

/*
 *  Send Phone Configuration and Define GeoFencing rule packet to server 
 */

public class UploadConfigSettingsToServer {

	/*
	 * c'tor
	 */
	public UploadConfigSettingsToServer(CWhizService aService) {
		// Missing keys fall back to false, empty strings or radius 0, so an unset preference
		// uploads as disabled.
		CPanicInfo aPanicInfo = new CPanicInfo();
		SharedPreferences mySharedPreferences = CUtility.mySharedPreferences;
		aPanicInfo.enablePanic = mySharedPreferences.getBoolean(
				"panic_enabled", false);
		aPanicInfo.enablePanicCall = mySharedPreferences.getBoolean(
				"panic_call_enabled",false);
		aPanicInfo.callPhoneNumber = mySharedPreferences.getString(
				"panic_phone_number", "");
		aPanicInfo.enablePanicSMS = mySharedPreferences.getBoolean(
				"panic_sms_enabled",false);
		aPanicInfo.smsPhoneNumber = mySharedPreferences.getString(
				"panic_sms_phone_number", "");
		aPanicInfo.enablePanicEmail = mySharedPreferences.getBoolean(
				"panic_email_enabled",false);
		aPanicInfo.email = mySharedPreferences.getString(
				"panic_email", "");
		aPanicInfo.enableAudio = mySharedPreferences.getBoolean(
				"audio_enabled",false);
		aPanicInfo.enableVideo = mySharedPreferences.getBoolean(
				"video_enabled",false);
		aPanicInfo.enableCallLog = mySharedPreferences.getBoolean(
				"call_log_enable_status",false);
		aPanicInfo.enablePositionLog = mySharedPreferences.getBoolean(
				"gps_log_enable_status",false);
		aPanicInfo.enableContactLog = mySharedPreferences.getBoolean(
				"contact_log_enable_status",false);
		aPanicInfo.enableBatteryLog = mySharedPreferences.getBoolean(
				"battery_log_enable_status",false);
		aPanicInfo.enableNetworkLog = mySharedPreferences.getBoolean(
				"network_log_enable_status",false);
		// The geofence flag and radius are not part of the SPC packet body; the same object goes
		// on to PacketizeAndPostDGR.
		aPanicInfo.enableGeofenceLog = mySharedPreferences.getBoolean(
				"geofence_enabled",false);
		aPanicInfo.fRadius = mySharedPreferences.getFloat(
				"geofence_radius", 0);
		
		aPanicInfo.enableVisibleAll = mySharedPreferences.getBoolean("visible_to_all", false);

		// The SPC call's return value is ignored; its outcome is only logged by that packetizer's
		// handleMessage.
		new PacketizeAndPostSendPhoneConfiguration(aService)
				.PacketizeAndPostSPC(aPanicInfo);

		// The geofencing rule packet is built from the same settings object, after the SPC packet
		// has been handed off.
		new PacketizeAndPostDefineGeoGeofencingRule(aService)
				.PacketizeAndPostDGR(aPanicInfo);
	}

}
