package com.TalbeMex.WhizPSM.SettingScreenInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.SettingScreenInfo.ChangePassword.ChangePasswordActivity;
import com.TalbeMex.panicalarm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends WhizTestBase {

	static final long PHONE = 5551234, OTHER = 5559876, STRANGER = 5550001;
	static final String EMAIL = "ana@example.com", BEN = "ben@example.com";
	static final String PHONE_REMOVED = "Phone deletion request accepted, an email has been sent to your admin for permanent deletion.";

	WhizSecureClient client;

	/**
	 * ThisPhone makes the device this phone; Register returns the account password.
	 */
	String RegisterThisPhone() throws Exception {
		ThisPhone(PHONE, EMAIL);
		return Register(PHONE, EMAIL);
	}

	void Open() throws Exception {
		client = Start(WhizSecureClient.class);
		WaitFor(() -> client.serviceBinder != null);
	}

	AlertDialog Click(int button) {
		client.findViewById(button).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A field of 0 means nothing to fill; toString lets a long phone number be typed.
	 */
	void Ok(AlertDialog dialog, int field, Object value) {
		if (field != 0)
			((EditText) dialog.findViewById(field)).setText(value.toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void ForgotPassword() throws Exception {
		String password = RegisterThisPhone();
		// Ben's address is registered, but not with this phone.
		Register(OTHER, BEN);
		Open();
		Ok(Click(R.id.btnForgetPassword), R.id.txtEmail, "");
		Shows("Please enter Email Id.");
		Ok(Click(R.id.btnForgetPassword), R.id.txtEmail, "ana@example");
		Shows("Please enter valid Email Id.");
		Ok(Click(R.id.btnForgetPassword), R.id.txtEmail, "nobody@example.com");
		Shows("Entered email is not registered!");
		Ok(Click(R.id.btnForgetPassword), R.id.txtEmail, BEN);
		Shows("Entered email is not associated with this Phone!");
		Ok(Click(R.id.btnForgetPassword), R.id.txtEmail, EMAIL);
		Shows("Password changed. Please check your email for new password!");
		// A reset mails a new password, different from the registered one.
		assertNotEquals(password, MailedPassword(EMAIL));
	}

	void Change(ChangePasswordActivity screen, String old, String pwd, String confirm) {
		((EditText) screen.findViewById(R.id.txtOldPwd)).setText(old);
		((EditText) screen.findViewById(R.id.txtNewPwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.txtConfirmPwd)).setText(confirm);
		screen.findViewById(R.id.btnPositive).performClick();
	}

	@Test
	public void ChangePassword() throws Exception {
		String password = RegisterThisPhone();
		Open();
		client.findViewById(R.id.btnChangePassword).performClick();
		ChangePasswordActivity screen = Start(ChangePasswordActivity.class, shadowOf(client).getNextStartedActivity());
		WaitFor(() -> screen.serviceBinder != null);
		Change(screen, "", "", "");
		Shows("Please enter old password.");
		Change(screen, password, "", "");
		Shows("Please enter new password.");
		Change(screen, password, "abc", "");
		// "abc" has 3 letters; "secret1" has 7, more than 5.
		Shows("Please enter password more than 5 character.");
		Change(screen, password, "secret1", "");
		Shows("Please confirm new password.");
		Change(screen, password, "secret1", "secret2");
		Shows("New password and confirm password should be same.");
		// The old password is checked only after the local checks pass.
		Change(screen, "wrong1", "secret1", "secret1");
		Shows("Unable to change the password. Old password is not valid.");
		// as a login with another user name leaves it
		prefs.edit().putString("user_name", BEN).commit();
		Change(screen, password, "secret1", "secret1");
		Shows("Unable to change the password. Username is not valid.");
		prefs.edit().putString("user_name", EMAIL).commit();
		Change(screen, password, "secret1", "secret1");
		Shows("Password changed successfully.");
		// Logging in to the dashboard with the new password shows the server took the change.
		assertTrue(Get("/dashboard?username=" + EMAIL + "&password=secret1").startsWith("Account " + EMAIL));
	}

	void DeleteAccount(String password) {
		((EditText) client.findViewById(R.id.txtPassword)).setText(password);
		Ok(Click(R.id.btnDelAccount), 0, null);
	}

	@Test
	public void DeleteAccount() throws Exception {
		String password = RegisterThisPhone();
		// A second phone on the account blocks deleting the account.
		Register(OTHER, EMAIL);
		Open();
		DeleteAccount("wrong1");
		Shows("Invalid user name or password.");
		DeleteAccount(password);
		Shows("Please delete all phone before account delete request.");
		Ok(Click(R.id.btnDelPhone), R.id.txtPhoneNum, OTHER);
		Shows(PHONE_REMOVED);
		// Deleting the other phone leaves this phone's number in place.
		assertEquals(PHONE, prefs.getLong("phone_number", 0));
		DeleteAccount(password);
		Shows("Request accepted, an email has been sent to your registered email id. Please follow the instructions to permanently delete your account.");
		// After deletion the dashboard refuses the old login.
		assertEquals("HTTP 403", Get("/dashboard?username=" + EMAIL + "&password=" + password));
		assertEquals(0, prefs.getLong("phone_number", -1));
		assertFalse(prefs.getBoolean("is_active", true));
		// Answering the last dialog closes the screen and goes back to Choice.
		Ok(ShadowAlertDialog.getLatestAlertDialog(), 0, null);
		WaitFor(client::isFinishing);
		assertEquals(Choice.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void DeletePhone() throws Exception {
		// OTHER registers first; the test expects it to be refused as the admin phone.
		Register(OTHER, EMAIL);
		RegisterThisPhone();
		Register(STRANGER, BEN);
		Open();
		// Five digits are refused as not a valid number.
		Ok(Click(R.id.btnDelPhone), R.id.txtPhoneNum, "12345");
		Shows("Please enter valid Phone Number.");
		Ok(Click(R.id.btnDelPhone), R.id.txtPhoneNum, OTHER);
		Shows("It is admin phone. Cannot be deleted.");
		Ok(Click(R.id.btnDelPhone), R.id.txtPhoneNum, 5550000);
		Shows("Phone number does not exist.");
		Ok(Click(R.id.btnDelPhone), R.id.txtPhoneNum, STRANGER);
		Shows("This phone no is  not associated with this account!");
		// With no number typed, this phone itself is deleted and the device deactivated.
		Ok(Click(R.id.btnDelPhone), 0, null);
		Shows(PHONE_REMOVED);
		assertEquals(0, prefs.getLong("phone_number", -1));
		assertFalse(prefs.getBoolean("is_active", true));
		assertFalse(Get("/dashboard?username=" + EMAIL + "&password=" + MailedPassword(EMAIL)).contains("Phone " + PHONE));
	}
}
