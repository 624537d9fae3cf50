package com.TalbeMex.WhizPSM.ConfigurationInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen runs its checks on Back and on Log out. A valid save uploads the settings,
 * and the test server's dashboard shows what arrived.
 */
public class WhizLogSettingTest extends WhizTestBase {

	static final String EMAIL = "ana@example.com";
	static final long PHONE = 5551234L;
	String dashboard;

	// the account on the server and what Choice and a login leave in the preferences
	@Before
	public void LogIn() throws Exception {
		prefs.edit().putBoolean("full_tour_shown", true).commit();
		Start(Choice.class);
		PointAtServer();
		String password = Register(PHONE, EMAIL);
		// The preferences a login leaves, set directly instead of driving the login screen.
		prefs.edit().putString("user_name", EMAIL).putString("password", password).putLong("phone_number", PHONE)
				.putBoolean("login_verified", true).putBoolean("user_logged_in", true).putBoolean("stay_loged_in", true)
				.commit();
		// This user's account page on the server, which shows the last uploaded settings.
		dashboard = "/dashboard?username=" + EMAIL + "&password=" + password;
	}

	void Click(WhizLogSetting screen, int id) {
		screen.findViewById(id).performClick();
	}

	void Type(WhizLogSetting screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Presses Back on a form that should be refused. The screen stays open and the refusal text is
	 * returned.
	 */
	String Back(WhizLogSetting screen) throws Exception {
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		return DialogMessage();
	}

	/**
	 * True once the upload action has been broadcast. Broadcasts collect until they are cleared.
	 */
	boolean Uploaded() {
		return shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "WhizPSM_action_upload_config_settings".equals(i.getAction()));
	}

	@Test
	public void SaveOnBackUploadsSettings() throws Exception {
		// The fix exists before the screen opens, so the geofence is centred on it, as 19.5,-99.25
		// in the page below.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(19.5);
		fix.setLongitude(-99.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		WhizLogSetting screen = Start(WhizLogSetting.class);
		TabHost tabs = screen.getTabHost();
		// All four tabs show when no visibility flag is set.
		assertEquals(4, tabs.getTabWidget().getChildCount());
		for (int i = 0; i < 4; i++)
			assertEquals(View.VISIBLE, tabs.getTabWidget().getChildAt(i).getVisibility());
		assertEquals("Device", tabs.getCurrentTabTag());
		Click(screen, R.id.BatteryCheck);
		tabs.setCurrentTabByTag("Position");
		Click(screen, R.id.PosCheck);
		Type(screen, R.id.txtRadius, "2.5");
		tabs.setCurrentTabByTag("Panic");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linPanic).getVisibility());
		Click(screen, R.id.panicCheck);
		Click(screen, R.id.PanicSMSCheck);
		Type(screen, R.id.txtSMSNumber, "5559876");
		Click(screen, R.id.PanicEmailCheck);
		Type(screen, R.id.txtEmail, "ana@example.com");
		Click(screen, R.id.audioCheck);
		// Back both saves and closes when every check passes.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// The upload is asynchronous, so both lines must reach the server before the page is read.
		WaitFor(() -> Get(dashboard).contains("settings: panic") && Get(dashboard).contains("geofence: 2.5"));
		String page = Get(dashboard);
		// 1 means checked and 0 unchecked. A phone number or email follows its switch.
		assertTrue(page, page.contains("settings: panic=1; audio=1; panic call=0; panic sms=1 5559876; "
				+ "panic email=1 ana@example.com; video=0; position log=1; contact log=0; call log=0; battery log=1; "
				+ "network log=0; visible to all=0;"));
		// A typed 2.5 is shown as a radius in miles.
		assertTrue(page, page.contains("geofence: 2.5 Mile (radius 2.5) around 19.5,-99.25, on"));
	}

	@Test
	public void LogOutSavesAndLeaves() throws Exception {
		WhizLogSetting screen = Start(WhizLogSetting.class);
		Click(screen, R.id.NetworkCheck);
		Click(screen, R.id.btnLogOut);
		// Log out returns to the login screen, with the screens above it cleared.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WhizSecureClient.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
		assertFalse(prefs.getBoolean("user_logged_in", true));
		assertFalse(prefs.getBoolean("stay_loged_in", true));
		assertTrue(prefs.getBoolean("logout_btn_pressed", false));
		// Log out also saves, so the network log checked just before reaches the server.
		WaitFor(() -> Get(dashboard).contains("network log=1"));
	}

	@Test
	public void UploadOnlyWhenChangedAndSaved() throws Exception {
		// a box checked and unchecked again is no change: Back closes without an upload
		WhizLogSetting screen = Start(WhizLogSetting.class);
		Click(screen, R.id.ContCheck);
		Click(screen, R.id.ContCheck);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertFalse(Uploaded());

		// a number typed on an on-screen keyboard, which sends no key events, is a change
		screen = Start(WhizLogSetting.class);
		Type(screen, R.id.txtPhNumber, "5559876");
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertTrue(Uploaded());
		// Cleared so the next part sees only its own broadcasts.
		shadowOf(app).clearBroadcastIntents();

		// Log out with a rejected panic setting stays, marked logged out
		screen = Start(WhizLogSetting.class);
		Click(screen, R.id.panicCheck);
		Click(screen, R.id.btnLogOut);
		assertEquals("Please enable at least one option under Panic Setting to help you in emergency.", DialogMessage());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The logged-out mark stays even though the panic check keeps the screen open.
		assertFalse(prefs.getBoolean("user_logged_in", true));
		// Nothing of the refused setting is stored.
		assertFalse(prefs.getBoolean("panic_enabled", false));
		assertFalse(Uploaded());
	}

	@Test
	public void PanicChecks() throws Exception {
		WhizLogSetting screen = Start(WhizLogSetting.class);
		Click(screen, R.id.panicCheck);
		// Panic switched on with no option under it is refused.
		assertEquals("Please enable at least one option under Panic Setting to help you in emergency.", Back(screen));
		Click(screen, R.id.PanicCallCheck);
		assertEquals("Please enter phone number to call in emergency.", Back(screen));
		Type(screen, R.id.txtPhNumber, "5559876");
		Click(screen, R.id.PanicSMSCheck);
		// " 0 " is refused like an empty number.
		Type(screen, R.id.txtSMSNumber, " 0 ");
		assertEquals("Please enter phone number to send message in emergency.", Back(screen));
		Type(screen, R.id.txtSMSNumber, "5550000");
		Click(screen, R.id.videoCheck);
		// Calling and video cannot both be on.
		assertEquals("Call to number and Video log cannot be selected together.", Back(screen));
		Click(screen, R.id.videoCheck);
		Click(screen, R.id.PanicEmailCheck);
		// The message ends in a space, and the expected text must keep it.
		assertEquals("Please enter email address. ", Back(screen));
		for (String email : new String[] { "a@example.com", "ana@.com", "ana@example" }) {
			Type(screen, R.id.txtEmail, email);
			// The address is the assertion's message, so a failure names it.
			assertEquals(email, "Please enter valid Email Id.", Back(screen));
		}
		// Refused saves store nothing.
		assertFalse(prefs.getBoolean("panic_enabled", false));

		// panic off clears its options and skips the checks
		Click(screen, R.id.panicCheck);
		assertFalse(((CheckBox) screen.findViewById(R.id.PanicCallCheck)).isChecked());
		assertFalse(screen.findViewById(R.id.PanicEmailCheck).isEnabled());
		assertFalse(screen.findViewById(R.id.txtPhNumber).isEnabled());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertFalse(prefs.getBoolean("panic_call_enabled", true));
		// The number stays stored even though calling is off.
		assertEquals("5559876", prefs.getString("panic_phone_number", ""));
	}

	@Test
	public void RadiusChecks() throws Exception {
		WhizLogSetting screen = Start(WhizLogSetting.class);
		// The field starts at 0.0 when no radius is stored.
		assertEquals("0.0", ((TextView) screen.findViewById(R.id.txtRadius)).getText().toString());
		Type(screen, R.id.txtRadius, "");
		assertEquals("Please enter radius. ", Back(screen));
		// A lone point is refused like an empty field.
		Type(screen, R.id.txtRadius, ".");
		assertEquals("Please enter radius. ", Back(screen));
		// 999 is the largest radius allowed: 999.01 is refused and 999 is saved.
		Type(screen, R.id.txtRadius, "999.01");
		assertEquals("Please enter radius less than 999. ", Back(screen));
		Type(screen, R.id.txtRadius, "999");
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(999f, prefs.getFloat("geofence_radius", 0), 0);
		// A saved radius leaves geofence_enabled true.
		assertTrue(prefs.getBoolean("geofence_enabled", false));
	}

	@Test
	public void PositionLogNeedsLocation() throws Exception {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off and position logging stored as on, Back runs the location check.
		prefs.edit().putBoolean("gps_log_enable_status", true).commit();
		WhizLogSetting screen = Start(WhizLogSetting.class);
		CheckBox pos = (CheckBox) screen.findViewById(R.id.PosCheck);
		assertTrue(pos.isChecked());
		assertEquals("Location is not enabled on this device. Please enable 'wireless networks' or 'GPS satellites' "
				+ "or both to track position log.", Back(screen));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative answer unchecks position logging and stores it as off.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		WaitFor(() -> !pos.isChecked());
		assertFalse(prefs.getBoolean("gps_log_enable_status", true));

		// Checking the box again while location is off shows the dialog and leaves the box
		// unchecked.
		Click(screen, R.id.PosCheck);
		assertTrue(dialog.isShowing());
		assertFalse(pos.isChecked());
		assertFalse(prefs.getBoolean("gps_log_enable_status", true));
	}

	@Test
	public void FlagsHideOptions() throws Exception {
		// A true flag hides the option it names. The loops below list what goes and what stays.
		prefs.edit().putBoolean(CUtility.isSMSToNumberLogVisible, true).putBoolean(CUtility.isCallLogVisible, true)
				.putBoolean(CUtility.isNetworkLogVisible, true).putBoolean(CUtility.isBatteryLogVisible, true)
				.putBoolean(CUtility.isUninstallVisible, false).commit();
		WhizLogSetting screen = Start(WhizLogSetting.class);
		for (int id : new int[] { R.id.PanicSMSCheck, R.id.lblSMS, R.id.txtSMSNumber, R.id.CallCheck, R.id.NetworkCheck,
				R.id.BatteryCheck, R.id.geofenceCheck })
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.PanicCallCheck, R.id.txtPhNumber, R.id.ContCheck, R.id.PosCheck, R.id.txtRadius })
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		TabWidget tabs = screen.getTabHost().getTabWidget();
		// the device tab goes with call, network and battery; the security tab shows only with its flag
		assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
		// With the first tab hidden, the screen opens on Position.
		assertEquals("Position", screen.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, tabs.getChildAt(2).getVisibility());
		assertEquals(View.GONE, tabs.getChildAt(3).getVisibility());

		// a hidden option keeps its stored value
		prefs.edit().putString("panic_sms_phone_number", "5551111").commit();
		// Panic with only audio passes the checks while the SMS option is hidden.
		Click(screen, R.id.panicCheck);
		Click(screen, R.id.audioCheck);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertTrue(prefs.getBoolean("panic_enabled", false));
		assertEquals("5551111", prefs.getString("panic_sms_phone_number", ""));
	}
}
