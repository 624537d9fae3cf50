package com.TalbeMex.WhizPSM.Utility;

import java.util.TimeZone;

import android.content.SharedPreferences;

/**
 * Shared preferences, flags and byte conversions used by the screens, the
 * service and the packet classes.
 */
public class CUtility {

	public static final String WHIZPREF = "Whiz_Preferences";

	public static SharedPreferences mySharedPreferences;

	// preference keys of the product flags, each named after its R.string
	public static final String isPositionLogVisible = "is_pos_visible";
	public static final String isContectLogVisible = "is_cont_visible";
	public static final String isCallLogVisible = "is_call_visible";
	public static final String isNetworkLogVisible = "is_network_visible";
	public static final String isBatteryLogVisible = "is_battery_visible";
	public static final String isVisibleToAllLogVisible = "is_visible_to_all_visible";
	public static final String isCallToNumberLogVisible = "is_call_to_no_visible";
	public static final String isSMSToNumberLogVisible = "is_sms_to_no_visible";
	public static final String isEmailLogVisible = "is_email_visible";
	public static final String isAudioLogVisible = "is_audio_visible";
	public static final String isVideoLogVisible = "is_video_visible";
	public static final String isGeofenceLogVisible = "is_geofence_visible";
	public static final String isRadiusLogVisible = "is_radius_visible";
	public static final String isPanicSettingLogVisible = "is_panic_visible";
	public static final String isForgotPasswordVisible = "is_forgot_password_visible";
	public static final String isDeleteAccountVisible = "is_delete_account_visible";
	public static final String isDeletePhoneVisible = "is_delete_phone_visible";
	public static final String isChangePasswordVisible = "is_change_password_visible";
	public static final String isWipeVisible = "is_wipe_enable";
	public static final String isTellAFroendVisible = "is_Tell_A_Friend_visible";
	public static final String isPackageVisible = "is_package_visible";
	public static final String isUsernameLabelVisible = "is_username_label_visible";
	public static final String isUsernameTextboxVisible = "is_username_textbox_visible";
	public static final String isPasswordLabelVisible = "is_password_label_visible";
	public static final String isPasswordTextboxVisible = "is_password_textbox_visible";
	public static final String isStaysignVisible = "is_stay_signed_visible";
	public static final String isLoginButtonVisible = "is_login_button_visible";
	public static final String isLoginLabelVisible = "is_login_label_visible";
	public static final String isDashboardEnabled = "is_dashboard_enabled";
	public static final String isUninstallVisible = "is_uninstall_visible";
	public static final String isDebugEnabled = "is_debug_enabled";
	public static final String isDebugSdcardPermission = "is_debug_sdcard_permission";

	public static final String ACCOUNT_EXPIRE = "account_expire";

	// the manifest's signature permission that a sender of the app's own broadcasts must hold
	public static final String BROADCAST_PERMISSION = "com.TalbeMex.panicalarm.permission.BROADCAST";

	public static final boolean GOOGLE_ADS_SUPPORTED = true;
	public static boolean DOES_ADS_DISPLAY = true;

	public static String SERVER_NAME_CONST = "";
	public static String networkError = "";
	public static String curProvider = "";

	public static boolean isActivated = false;
	public static boolean bDebugFile = false;
	public static boolean bMapActivityOn = false;
	public static boolean isFromWelcome = false;
	public static boolean bIsFromLicense = false;
	public static short sReTryLogin = 0;

	// settings changed on the log setting screen, not yet uploaded
	public static boolean toogleAudio = false;
	public static boolean toogleBattery = false;
	public static boolean toogleCall = false;
	public static boolean toogleCallToNum = false;
	public static boolean toogleContact = false;
	public static boolean toogleEmail = false;
	public static boolean toogleGeofence = false;
	public static boolean toogleNetwork = false;
	public static boolean tooglePanic = false;
	public static boolean tooglePosition = false;
	public static boolean toogleSMS = false;
	public static boolean toogleVideo = false;
	public static boolean toogleVisibleToAll = false;
	public static boolean panicInfoChange = false;
	public static boolean uninstallPasswordChange = false;

	// remote action request
	public static String action = "";
	public static byte numOfPhoneNo = 0;
	public static long[] phoneNoList;

	public static boolean GetBooleanPreference(String key, SharedPreferences prefs) {
		return prefs.getBoolean(key, false);
	}

	public static String GetStringPreference(String key, SharedPreferences prefs) {
		return prefs.getString(key, "");
	}

	public static long GetLongPreference(String key, SharedPreferences prefs) {
		return prefs.getLong(key, 0);
	}

	public static int GetIntPreference(String key, SharedPreferences prefs) {
		return prefs.getInt(key, 0);
	}

	public static void SetBooleanPreference(String key, boolean value, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void SetStringPreference(String key, String value, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void SetIntPreference(String key, int value, SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	// the converters write the least significant byte first
	public static void ConvertLongInByte(byte[] arByte, long value) {
		for (int i = 0; i < 8; i++)
			arByte[i] = (byte) ((value >> (8 * i)) & 0xff);
	}

	public static void ConvertIntInByte(byte[] arByte, int value) {
		for (int i = 0; i < 4; i++)
			arByte[i] = (byte) ((value >> (8 * i)) & 0xff);
	}

	public static void ConvertShortInByte(byte[] arByte, short value) {
		arByte[0] = (byte) (value & 0xff);
		arByte[1] = (byte) ((value >> 8) & 0xff);
	}

	public static void ConvertDoubleInByte(byte[] arByte, double value) {
		ConvertLongInByte(arByte, Double.doubleToLongBits(value));
	}

	public static void ConvertFloatInByte(byte[] arByte, float value) {
		ConvertIntInByte(arByte, Float.floatToIntBits(value));
	}

	public static Byte[] convertToByteWrapperArray(byte[] arByte) {
		Byte[] arWrapper = new Byte[arByte.length];
		for (int i = 0; i < arByte.length; i++)
			arWrapper[i] = arByte[i];
		return arWrapper;
	}

	/** the UTC time in milliseconds as wall-clock time of the default time zone */
	public static long utcToDefaultTimeZone(long utcMillis) {
		return utcMillis + TimeZone.getDefault().getOffset(utcMillis);
	}
}
