package com.TalbeMex.WhizPSM.AccountActivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.panicalarm.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registration through Choice, and the handling of the server's answers to it.
 */
public class RegistrationTest extends WhizTestBase {

	private Choice choice;

	/**
	 * Types all four form fields and submits. Each call overwrites every field.
	 */
	private void Fill(String phone, String first, String last, String email) {
		((EditText) choice.findViewById(R.id.txtPhoneNum)).setText(phone);
		((EditText) choice.findViewById(R.id.txtFirstName)).setText(first);
		((EditText) choice.findViewById(R.id.txtLastName)).setText(last);
		((EditText) choice.findViewById(R.id.txtEmail)).setText(email);
		choice.findViewById(R.id.btnAccountSubmit).performClick();
	}

	/**
	 * Reads a view of the latest alert dialog, which is where the form's confirmation shows the
	 * values.
	 */
	private String Shown(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void RegisterPhone() throws Exception {
		// Skips the first-run tour so that Choice shows the form instead of moving on.
		prefs.edit().putBoolean("full_tour_shown", true).commit();
		choice = Start(Choice.class);
		PointAtServer();
		Fill("5551234", "Ana", "Ruiz", "ana@example.com");
		// The country is not typed, so this is the value the form shows unchanged.
		assertEquals("5551234 Ana Ruiz ana@example.com Afghanistan", Shown(R.id.txtPhoneNumber) + " " + Shown(R.id.txtFirstName)
				+ " " + Shown(R.id.txtLastName) + " " + Shown(R.id.txtAbminEmailId) + " " + Shown(R.id.txtCountry));

		// Submitting also asks for device-admin rights.
		Intent admin = shadowOf(choice).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());

		// Lets the posted registration run and its handler messages arrive.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		WaitFor(() -> prefs.getBoolean("cnu_completed", false));
		// A new registration leaves status 4. A number already taken leaves 3, as in the next
		// test.
		assertEquals(4, prefs.getInt("cnu_response_status", 0));
		assertNotNull(MailedPassword("ana@example.com"));
		WaitFor(() -> prefs.getBoolean("is_active", false));
	}

	@Test
	public void PhoneAlreadyRegistered() throws Exception {
		Register(5551234, "bea@example.com");
		// a second install registers the same number
		prefs.edit().clear().commit();
		PointAtServer();
		// This static flag survives clearing the preferences, so it is reset by hand.
		CUtility.isActivated = false;
		ThisPhone(5551234, "ana@example.com");
		Register(5551234, "ana@example.com");
		assertEquals(3, prefs.getInt("cnu_response_status", 0));
		Start(WhizSecureClient.class);
		Shows("Phone number is already registered, please try again!");
		assertFalse(prefs.getBoolean("is_active", false));

		// an error page sent as a success is no answer: the registration is still to be done
		prefs.edit().putBoolean("cnu_completed", false).commit();
		// 102 is the message that carries an answer body. An HTML page here must not set
		// cnu_completed.
		new PacketizeAndPostCreateNewUser(service, "").handleMessage(Message.obtain(null, 102, "<html>Service Unavailable</html>"));
		assertFalse(prefs.getBoolean("cnu_completed", true));
	}

	@Test
	public void ChecksOfTheForm() throws Exception {
		prefs.edit().putBoolean("full_tour_shown", true).commit();
		choice = Start(Choice.class);
		Fill("", "Ana", "Ruiz", "ana@example.com");
		assertEquals("Please enter Phone number.", DialogMessage());
		Fill("12345", "Ana", "Ruiz", "ana@example.com");
		assertEquals("Please enter valid Phone Number.", DialogMessage());
		// A name of only spaces counts as empty.
		Fill("5551234", " ", "Ruiz", "ana@example.com");
		assertEquals("Please enter First Name.", DialogMessage());
		Fill("5551234", "Ana", "", "ana@example.com");
		assertEquals("Please enter Last Name.", DialogMessage());
		Fill("5551234", "Ana", "Ruiz", "");
		assertEquals("Please enter Email Id.", DialogMessage());
		Fill("5551234", "Ana", "Ruiz", "ana@example");
		assertEquals("Please enter valid Email Id.", DialogMessage());
		// Location is checked after the fields. With valid fields the form still refuses and
		// submits nothing.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Fill("5551234", "Ana", "Ruiz", "ana@example.com");
		assertTrue(DialogMessage().startsWith("Please enable location"));
		assertFalse(prefs.getBoolean("user_reg_submitted", false));
		assertNull(shadowOf(choice).getNextStartedActivityForResult());
	}

	@Test
	public void ExpiredAccountRefused() throws Exception {
		// An expired account stops Choice before it forwards anywhere, whatever screen the msg
		// extra names.
		prefs.edit().putBoolean("full_tour_shown", true).putString("user_name", "ana@example.com").putBoolean("account_expire", true).commit();
		choice = Start(Choice.class, new Intent(app, Choice.class).putExtra("msg", "Message for map"));
		assertEquals("Your account has been Expired. Please contact support@vendor.example.", DialogMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(choice.isFinishing());

		// With expiry cleared, the multiple-login flag shows its own message and also blocks
		// forwarding.
		prefs.edit().putBoolean("account_expire", false).putBoolean("multiple_login", true).commit();
		Start(Choice.class, new Intent(app, Choice.class).putExtra("msg", "Message for Setting"));
		assertEquals(app.getString(R.string.multiple_login), DialogMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
