package com.TalbeMex.WhizPSM.WhizService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.DeviceInfo.BatteryLog.CBatteryInfo;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class CWhizServiceTest extends WhizTestBase {

	static final long PHONE = 5551234L;
	static final String EMAIL = "ana@example.com";

	// the service's registration task posts only once the registration is submitted
	void Register() throws Exception {
		prefs.edit().putLong("phone_number", PHONE).putString("user_mail_id", "old@example.com").commit();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Location place = new Location(LocationManager.GPS_PROVIDER);
		place.setLatitude(19.5);
		place.setLongitude(-99.25);
		// The location is set before submitting, so the registration carries the place that the
		// dashboard shows.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(place);
		prefs.edit().putString("user_mail_id", EMAIL).putBoolean("user_reg_submitted", true).commit();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		WaitFor(() -> prefs.getBoolean("is_active", false));
		assertTrue(CUtility.isActivated);
		assertNull(MailedPassword("old@example.com"));
	}

	CBatteryInfo Battery(boolean on) {
		prefs.edit().putBoolean("battery_log_enable_status", on).commit();
		app.sendBroadcast(new Intent("WhizPSM_log_setting_changed").putExtra("from_where", "config"));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 0x12345678 is 305419896, so the record's memory reads 305419896, the value in KB.
		memory.availMem = 0x12345678L * 1024;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		// Level 25 on a scale of 50 is 50 percent; the record stores it as level 50 and charging
		// as 1.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 25)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		ShadowLooper.idleMainLooper();
		// With logging off, no record is added, so nothing is returned.
		return on ? service.curManagementLog.vecBatteryLog.lastElement() : null;
	}

	String DebugText() throws Exception {
		File file = new File(app.getFilesDir(), "debugWhiz.txt");
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	@Test
	public void BatteryLogUploaded() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone with daylight saving tests both offsets. The default time zone is shared by the
		// whole JVM, so the finally block puts it back.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Register();
			service.userPhoneNumber = PHONE; // as the login sets it
			long now = System.currentTimeMillis();
			CBatteryInfo record = Battery(true);
			// logTime is local wall-clock time: UTC plus the zone's offset, within 5 s.
			assertEquals(now + TimeZone.getDefault().getOffset(now), record.logTime, 5000);
			// 1704103200000 − 1704085200000 = 18000000 ms, which is 5 h.
			assertEquals(1704085200000L, CUtility.utcToDefaultTimeZone(1704103200000L)); // 2024-01-01 10:00 UTC, EST
			// 1719849600000 − 1719835200000 = 14400000 ms, which is 4 h.
			assertEquals(1719835200000L, CUtility.utcToDefaultTimeZone(1719849600000L)); // 2024-07-01 16:00 UTC, EDT
			// Fifteen minutes of looper time lets the service's scheduled upload run.
			ShadowLooper.idleMainLooper(900, TimeUnit.SECONDS);
			// Records are removed once they are uploaded.
			WaitFor(() -> service.curManagementLog.GetNumberOfRecords(2) == 0);
			assertEquals(0, service.curManagementLog.numOfBatteryLogBytes);
			String page = Get("/dashboard?username=" + EMAIL + "&password=" + MailedPassword(EMAIL));
			assertTrue(page, page.contains("place 19.5,-99.25"));
			assertTrue(page, page.contains("battery records: [time " + record.logTime + " charging 1 level 50 memory 305419896]"));
			// no registration posted once completed, and one activation broadcast
			assertEquals(4, prefs.getInt("cnu_response_status", 0));
			assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> "service".equals(i.getStringExtra("from_where"))
					&& i.getAction().equals("WhizPSM_log_setting_changed")).count());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void BatteryLogKeptOnFailure() throws Exception {
		// Turns on the debugWhiz.txt file that DebugText reads.
		CUtility.bDebugFile = true;
		service.userPhoneNumber = PHONE; // unknown to the server
		Battery(false);
		assertEquals(0, service.curManagementLog.GetNumberOfRecords(2));
		Battery(true);
		ShadowLooper.idleMainLooper(900, TimeUnit.SECONDS);
		// The first attempt fails because the server does not know this phone.
		WaitFor(() -> DebugText().contains("Battery Log upload not OK."));
		assertEquals("HTTP 404", CUtility.networkError);
		assertEquals(1, service.curManagementLog.GetNumberOfRecords(2));
		// With the server gone, the next attempt fails at connecting instead.
		server.stop();
		ShadowLooper.idleMainLooper(900, TimeUnit.SECONDS);
		// Two "not OK" lines split the text into three parts.
		WaitFor(() -> DebugText().split("not OK").length == 3);
		assertEquals("Socket is not connected", CUtility.networkError);
		// The record survives both failures, to be sent on a later attempt.
		assertEquals(1, service.curManagementLog.GetNumberOfRecords(2));
		assertEquals(14, service.curManagementLog.numOfBatteryLogBytes);
	}

	@Test
	public void ExpiredAccountAndWebsiteFromLogin() throws Exception {
		Register();
		assertEquals("Account " + EMAIL + " has expired.", Get("/expire?email=" + EMAIL));
		WhizSecureClient login = Start(WhizSecureClient.class);
		ShadowLooper.idleMainLooper();
		((EditText) login.findViewById(R.id.txtUserName)).setText(EMAIL);
		((EditText) login.findViewById(R.id.txtPassword)).setText(MailedPassword(EMAIL));
		login.findViewById(R.id.btnLogin).performClick();
		WaitFor(() -> prefs.getBoolean(CUtility.ACCOUNT_EXPIRE, false));
		WaitFor(() -> prefs.getString("website_url", "").length() > 0);
		// The URL comes from the server's reply, so it carries the test server's port.
		assertEquals("http://localhost:" + server.getPort() + "/dashboard", prefs.getString("website_url", ""));
	}
}
