package com.TalbeMex.WhizPSM.SettingScreenInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoard;
import com.TalbeMex.WhizPSM.DebugFiles.CWhizDebug;
import com.TalbeMex.panicalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends WhizTestBase {

	static final String EMAIL = "ana@example.com";

	String password;
	/**
	 * The controller is kept so GoesOnTo can drive the screen's lifecycle.
	 */
	ActivityController<WhizSecureClient> screen;
	WhizSecureClient client;

	@Before
	public void SetUp() throws Exception {
		ThisPhone(5551234, EMAIL);
		password = Register(5551234, EMAIL);
		client = Open();
	}

	WhizSecureClient Open() throws Exception {
		// setup() runs create, start and resume, as a normal launch does.
		screen = Robolectric.buildActivity(WhizSecureClient.class).setup();
		WhizSecureClient opened = screen.get();
		WaitFor(() -> opened.serviceBinder != null);
		return opened;
	}

	void Login(String user, String pwd) {
		((EditText) client.findViewById(R.id.txtUserName)).setText(user);
		((EditText) client.findViewById(R.id.txtPassword)).setText(pwd);
		client.findViewById(R.id.btnLogin).performClick();
	}

	// a finished screen is destroyed, as Android does
	void GoesOnTo(Class<?> next) throws Exception {
		WaitFor(screen.get()::isFinishing);
		assertEquals(next.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		screen.pause().stop().destroy();
	}

	@Test
	public void LogIn() throws Exception {
		Login(EMAIL, password);
		GoesOnTo(DashBoard.class);
		// Login stores the dashboard address, built from the local test server's port.
		assertEquals("http://localhost:" + server.getPort() + "/dashboard", prefs.getString("website_url", ""));
		assertEquals(password, prefs.getString("password", ""));
		assertTrue(prefs.getBoolean("user_logged_in", false));
	}

	@Test
	public void UserNameWithAccent() throws Exception {
		// registration and login send the bytes of the address, an accented letter taking two
		String email = "jos\u00e9@example.com";
		ThisPhone(5551235, email);
		String pwd = Register(5551235, email);
		client = Open();
		Login(email, pwd);
		GoesOnTo(DashBoard.class);
	}

	@Test
	public void LoginRefused() throws Exception {
		Login("", "");
		Shows("Blank Username & Password not allowed");
		Login("", password);
		Shows("Blank Username not allowed");
		Login(EMAIL, "");
		Shows("Blank Password not allowed");
		Login(EMAIL, "wrong1");
		Shows("Your username or password is not correct. If you believe you have entered it correctly and you have recently"
				+ " updated your application. You may have to un-install and re-install the application.");
		// The server marks the account expired, so the right password is now refused.
		Get("/expire?email=" + EMAIL);
		Login(EMAIL, password);
		Shows("Your account has been Expired. Please contact support@vendor.example.");
		// With the server stopped the login fails on the connection and stays logged out.
		server.stop();
		Login(EMAIL, password);
		Shows("Please check your Internet Connection");
		assertFalse(prefs.getBoolean("user_logged_in", false));
	}

	@Test
	public void StaySignedIn() throws Exception {
		((CheckBox) client.findViewById(R.id.cbStaySignedIn)).setChecked(true);
		Login(EMAIL, password);
		GoesOnTo(DashBoard.class);
		// the next start logs in by itself from the loading screen
		assertNull(Open().findViewById(R.id.btnLogin));
		GoesOnTo(DashBoard.class);
		// A wrong stored password makes the automatic login fail, show a toast and clear
		// stay_loged_in.
		prefs.edit().putString("password", "wrong1").commit();
		WaitFor(Open()::isFinishing);
		assertTrue(ShadowToast.showedToast("Your username or password is not correct. Please try again!"));
		assertFalse(prefs.getBoolean("stay_loged_in", true));
	}

	@Test
	public void DebugLogin() throws Exception {
		// This user name opens the debug screen instead of logging in.
		Login("?!&!", "");
		assertEquals(CWhizDebug.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ConfigureShowsPhoneNumber() {
		// The first menu item shows this phone's number, read-only.
		shadowOf(client).clickMenuItem(Menu.FIRST);
		EditText number = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtPhoneNum);
		assertEquals("5551234", number.getText().toString());
		assertFalse(number.isEnabled());
	}
}
