package com.TalbeMex.WhizPSM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.AccountActivation.PacketizeAndPostCreateNewUser;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import whizserver.WhizServer;

/**
 * The host's part, shared by the tests: the server stand-in started in-process on a free port with
 * the preferences pointed at it, the manifest's permissions granted, and a real CWhizService
 * registered for bindService as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WhizTestBase.RealDialogs.class, WhizTestBase.RealTabActivity.class, WhizTestBase.RealTabHost.class, WhizTestBase.RealTabSpec.class })
public abstract class WhizTestBase {

	// Robolectric prepares a managed dialog only once, before its views exist; Android prepares it
	// after creating it, at each show.
	@Implements(Activity.class)
	public static class RealDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The @Direct reflector calls Activity's own showDialog, not the shadow's. The dialog
			// is then created first and prepared at each show.
			return reflector(DirectDialogs.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(DirectDialogs.class, activity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(DirectDialogs.class, activity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface DirectDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	// Robolectric's own tab shadows skip the layout's tab host; these let the real tab code run.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealDialogs {
	}

	// These shadows override nothing, so the real TabHost and TabSpec code runs; RealTabActivity
	// adds only the dialog handling.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected Application app;
	protected SharedPreferences prefs;
	protected WhizServer server;
	protected String serverUrl;
	protected CWhizService service;
	protected final ByteArrayOutputStream mails = new ByteArrayOutputStream();
	private PrintStream console;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// CUtility's state lives as long as the class loader, which the tests share
		for (Field field : CUtility.class.getFields()) {
			if (Modifier.isFinal(field.getModifiers()))
				continue;
			Class<?> type = field.getType();
			if (type == String.class)
				field.set(null, "");
			else if (type == boolean.class)
				field.setBoolean(null, false);
			else if (type.isPrimitive())
				field.set(null, type == short.class ? (Object) (short) 0 : (Object) (byte) 0);
			else
				field.set(null, null);
		}
		// Set again after the reset above, which made it false.
		CUtility.DOES_ADS_DISPLAY = true;
		prefs = app.getSharedPreferences(CUtility.WHIZPREF, 0);
		// CUtility reads its preferences through this static field, which the reset nulled.
		CUtility.mySharedPreferences = prefs;
		console = System.out;
		// Everything printed goes both to the console and into mails. That includes the server's
		// mails, which MailedPassword reads.
		System.setOut(new PrintStream(mails, true) {
			@Override
			public void write(byte[] buf, int off, int len) {
				super.write(buf, off, len);
				console.write(buf, off, len);
			}
		});
		// Port 0 takes a free port; getPort() gives the real one only after this.
		server = new WhizServer(0);
		server.start();
		serverUrl = "http://localhost:" + server.getPort() + "/WhizServer";
		// This runs before setupService, so the service starts with the test server's URL already
		// in the preferences.
		PointAtServer();
		service = Robolectric.setupService(CWhizService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CWhizService.class),
				service.onBind(null));
	}

	@After
	public void tearDownHost() {
		server.stop();
		System.setOut(console);
	}

	/** Choice stores the server of R.array.arServerUrls; the tests' server is on another port. */
	protected void PointAtServer() {
		// The list is ';'-terminated; here it holds one entry.
		prefs.edit().putString("data_server_urls", serverUrl + ";").putString("server_name", serverUrl).commit();
	}

	/** Runs the main looper (and the real threads behind it) until the condition holds. */
	protected void WaitFor(Callable<Boolean> condition) throws Exception {
		// 500 tries with a 20 ms sleep each wait about 10 s of real time before failing.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected <T extends Activity> T Start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected <T extends Activity> T Start(Class<T> activity) {
		return Start(activity, new Intent(app, activity));
	}

	/** The message of the dialog shown last, once it shows. */
	protected String DialogMessage() throws Exception {
		// Waits until some dialog has shown; it does not check what that dialog says.
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		// Null when the dialog has no message view.
		return message == null ? null : message.getText().toString();
	}

	/** The password that the server stand-in mailed last to this address. */
	protected String MailedPassword(String email) {
		// The lazy match runs from each "To:" line for this address to the next "Password:". The
		// last match wins, and the result is null if no mail was sent. The quoting keeps the '.'
		// in the address literal.
		Matcher m = Pattern.compile("To: " + Pattern.quote(email) + "[\\s\\S]*?Password: (\\S+)").matcher(mails.toString());
		String password = null;
		while (m.find())
			password = m.group(1);
		return password;
	}

	/** This phone's preferences as Choice leaves them once it submits the registration. */
	protected void ThisPhone(long phone, String email) {
		prefs.edit().putLong("phone_number", phone).putString("user_mail_id", email).putString("user_name", email)
				.putBoolean("user_reg_submitted", true).putBoolean(CUtility.isDashboardEnabled, true)
				.putBoolean(CUtility.isDebugEnabled, true).commit();
	}

	/** Registers a phone with the account of email as the service's registration task does; the mailed password. */
	protected String Register(long phone, String email) throws Exception {
		// Cleared first, so the wait below sees this registration finish, not an earlier one.
		prefs.edit().putBoolean("cnu_completed", false).commit();
		new PacketizeAndPostCreateNewUser(service, "").packatizeAndPostCNU(phone, email, 0, 0, "Mexico", "Ana", "Ruiz");
		WaitFor(() -> prefs.getBoolean("cnu_completed", false));
		return MailedPassword(email);
	}

	/** Waits until the dialog shown last says this. */
	protected void Shows(String message) throws Exception {
		try {
			WaitFor(() -> message.equals(DialogMessage()));
		} catch (AssertionError e) {
			// On timeout this fails with the actual message instead of just "timed out".
			assertEquals(message, DialogMessage());
		}
	}

	/** A page of the server stand-in, or its HTTP status when it refuses. */
	protected String Get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + path).openConnection();
		if (conn.getResponseCode() != 200)
			return "HTTP " + conn.getResponseCode();
		// "\A" makes the whole body one token; an empty body gives "".
		try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
