package com.TalbeMex.WhizPSM.MapSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.AccountActivation.PacketizeAndPostCreateNewUser;
import com.TalbeMex.WhizPSM.Contents.CWhizHelp;
import com.TalbeMex.WhizPSM.OtherInfo.TellAFriend.CWhizShare;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.panicalarm.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class CWhizMapTest extends WhizTestBase {

	// an address with a letter of two bytes
	static final String EMAIL = "ana.pe\u00f1a@example.com";
	/**
	 * Wipe reads this field, so a test that taps markers sets it rather than a local.
	 */
	CWhizMap map;
	// the marker to tap: its phone and pixel
	String phone;
	int x, y;

	// registers the phone through CNU; the server keeps the place sent, at the time of the given zone
	void Register(long phone, double lat, double lon, String zone) throws Exception {
		TimeZone own = TimeZone.getDefault();
		// The default zone is restored in finally so a failed registration does not leave it
		// changed for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		try {
			// The flag is cleared first so the wait below ends on this registration's reply, not
			// an earlier one.
			prefs.edit().putBoolean("cnu_completed", false).commit();
			// This call takes longitude before latitude, the reverse of Register.
			new PacketizeAndPostCreateNewUser(service, "v").packatizeAndPostCNU(phone, EMAIL, lon, lat, "", "Ana", "Ruiz");
			WaitFor(() -> prefs.getBoolean("cnu_completed", false));
		} finally {
			TimeZone.setDefault(own);
		}
	}

	// the account logged in on its first phone
	void LogIn(long phone) {
		prefs.edit().putBoolean("full_tour_shown", true).putString("user_name", EMAIL).putString("user_mail_id", EMAIL)
				.putLong("phone_number", phone).commit();
	}

	CWhizOverlay Markers(CWhizMap map, int count) throws Exception {
		// The markers come from the server after the map opens, so the test waits for the overlay.
		WaitFor(() -> map.whizMap.getOverlays().size() == 1);
		CWhizOverlay overlay = (CWhizOverlay) map.whizMap.getOverlays().get(0);
		assertEquals(count, overlay.size());
		return overlay;
	}

	@Test
	public void MapShowsAccountPhones() throws Exception {
		Register(5551000, 10, 20, "GMT");
		// Sent at GMT-02:00 the place looks 2 hours old, within 3 hours; at GMT-05:00 it looks 5
		// hours old, before 3 hours.
		Register(5551001, 40, -70, "GMT-02:00");
		Register(5551002, -30, 100, "GMT-05:00");
		// A phone at 0, 0 counts as not placed and gets no marker, so four phones give three.
		Register(5551003, 0, 0, "GMT");
		LogIn(5551000);
		Choice choice = Start(Choice.class, new Intent(app, Choice.class).putExtra("msg", "Message for map"));
		PointAtServer();
		Intent intent = shadowOf(choice).getNextStartedActivity();
		assertEquals(CWhizMap.class.getName(), intent.getComponent().getClassName());
		CWhizMap map = Start(CWhizMap.class, intent);
		assertEquals("Map-gps", map.getTitle().toString());

		CWhizOverlay overlay = Markers(map, 3);
		Map<String, String> info = new HashMap<String, String>();
		for (int i = 0; i < 3; i++)
			info.put(overlay.createItem(i).getTitle(), overlay.createItem(i).getSnippet());
		assertEquals("Location updated recently.", info.get("5551000"));
		assertEquals("Location last updated within 3 hours.", info.get("5551001"));
		assertEquals("Location last updated before 3 hours.", info.get("5551002"));
		// The centre is read from the view's own field; 10 degrees is 10000000 in microdegrees.
		GeoPoint centre = ReflectionHelpers.getField(map.whizMap, "mCenter");
		assertEquals(10000000, centre.getLatitudeE6());
		assertEquals(20000000, centre.getLongitudeE6());

		int[] buttons = { R.id.btnHelpOnMap, R.id.btnSettingsOnMap, R.id.btnShareOnMap };
		Class<?>[] screens = { CWhizHelp.class, WhizSecureClient.class, CWhizShare.class };
		for (int i = 0; i < 3; i++) {
			map.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void NoPhonePlacedThenPhonesAtOnePlace() throws Exception {
		Register(5552000, 0, 0, "GMT");
		LogIn(5552000);
		CWhizMap map = Start(CWhizMap.class);
		// With no phone placed the map falls back to a country view, so the test waits until a
		// country zoom is stored.
		WaitFor(() -> prefs.getString("country_zoom_level", "").length() > 0);
		GeoPoint centre = ReflectionHelpers.getField(map.whizMap, "mCenter");
		// The expected values use a float product and a cast, so they truncate the same way rather
		// than matching the decimal exactly.
		assertEquals((int) (-8.783195F * 1E6F), centre.getLatitudeE6());
		assertEquals((int) (34.508523F * 1E6F), centre.getLongitudeE6());
		assertEquals(1, map.whizMap.getZoomLevel());
		assertTrue(map.whizMap.getOverlays().isEmpty());
		// a country whose zoom has two digits keeps its place and zoom
		prefs.edit().putString("country_latitude", "19.4").putString("country_longitude", "-99.1")
				.putString("country_zoom_level", "12").commit();
		// Redrawing reads the country preferences again.
		map.DrawMap();
		centre = ReflectionHelpers.getField(map.whizMap, "mCenter");
		assertEquals((int) (19.4F * 1E6F), centre.getLatitudeE6());
		assertEquals((int) (-99.1F * 1E6F), centre.getLongitudeE6());
		assertEquals(12, map.whizMap.getZoomLevel());

		Register(5552001, 25, 45, "GMT");
		Register(5552002, 25, 45, "GMT");
		// The broadcast makes the open map reload the phones from the server.
		app.sendBroadcast(new Intent("WhizPSM_refresh_map_from_server").putExtra("isMapOpen", true));
		CWhizOverlay overlay = Markers(map, 2);
		assertEquals("5552001", overlay.createItem(0).getTitle());
		// Phones sharing a place give a marker whose title joins their numbers with commas.
		assertEquals("5552002,5552001", overlay.createItem(1).getTitle());
		centre = ReflectionHelpers.getField(map.whizMap, "mCenter");
		assertEquals(25000000, centre.getLatitudeE6());
		assertEquals(45000000, centre.getLongitudeE6());
	}

	// taps the marker as a finger does and asks to wipe the phone
	AlertDialog Wipe() throws Exception {
		MapView view = map.whizMap;
		// A down then an up at the same point make one tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		AlertDialog tapped = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(phone, shadowOf(tapped).getTitle().toString());
		tapped.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The tapped dialog is replaced by the next one, which comes after the click.
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != tapped);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void Submit(String email, String password, String answer) throws Exception {
		AlertDialog wipe = Wipe();
		assertEquals("Wipe Data", shadowOf(wipe).getTitle().toString());
		((EditText) wipe.findViewById(R.id.etUserName)).setText(email);
		((EditText) wipe.findViewById(R.id.etPassword)).setText(password);
		wipe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor(() -> answer.equals(DialogMessage()));
	}

	@Test
	public void WipeFromMarker() throws Exception {
		Register(5553000, 10, 20, "GMT");
		Register(5553001, -30, -60, "GMT");
		Register(5553002, 50, 80, "GMT");
		LogIn(5553000);
		map = Start(CWhizMap.class);
		Markers(map, 3);
		MapView view = map.whizMap;
		// Half the marker's height, so the tap lands in the middle of the pin and not on its
		// point.
		int pin = map.getResources().getDrawable(R.drawable.androidmarker).getIntrinsicHeight() / 2;
		// the map is centred on the own phone; the other's pin stands above its place
		phone = "5553001";
		// The test takes the view's width to span 360 degrees and its height 180; -60 is 80
		// degrees west of the own phone at 20, and -30 is 40 degrees south of 10, so the tap moves
		// down.
		x = view.getWidth() / 2 + (-60 - 20) * view.getWidth() / 360;
		y = view.getHeight() / 2 + 40 * view.getHeight() / 180 - pin;

		// Each Submit taps the marker again, as every answer closes the wipe dialog.
		Submit("", "x", "Please enter Email Id.");
		Submit("a@example.com", "x", "Please enter valid Email Id.");
		// A password of one space counts as missing.
		Submit(EMAIL, " ", "Please enter Password.");
		Submit(EMAIL, "wrong", "Request not accepted.");
		String password = MailedPassword(EMAIL);
		Submit(EMAIL, password, "Request accepted.");
		// a second phone tapped on the same map gets its own dialog
		phone = "5553002";
		x = view.getWidth() / 2 + (80 - 20) * view.getWidth() / 360;
		y = view.getHeight() / 2 - 40 * view.getHeight() / 180 - pin;
		Submit(EMAIL, password, "Request accepted.");
		// The address is URL-encoded because its accented letter takes two bytes in UTF-8.
		String page = Get("/dashboard?username=" + URLEncoder.encode(EMAIL, "UTF-8") + "&password=" + password);
		// The logged-in phone has no queued actions, while both wiped phones show the same one.
		assertTrue(page, page.matches("(?s).*Phone 5553000\n[^P]*actions: \\[\\]\n\nPhone 5553001\n[^P]*actions: \\[004\\]\n"
				+ "\nPhone 5553002\n[^P]*actions: \\[004\\]\n"));
	}
}
