package com.TalbeMex.WhizPSM.ConfigurationInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.panicalarm.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shadow below applies to every WebView in this class.
 */
@Config(shadows = DashBoardTest.PostingWebView.class)
public class DashBoardTest extends WhizTestBase {

	// Robolectric's WebView drops a post; this one keeps the last, as the page's server gets it
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String url;
		byte[] data;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			this.url = url;
			this.data = data;
		}
	}

	/**
	 * Sends the captured body to the test server the way the WebView would. The \\A delimiter
	 * makes Scanner return the whole answer.
	 */
	String Post(String url, byte[] data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(data);
		try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	@Test
	public void ShowsAccountPage() throws Exception {
		ThisPhone(5551234, "ana@example.com");
		String password = Register(5551234, "ana@example.com");
		WhizSecureClient login = Start(WhizSecureClient.class);
		// Waits for the service binding before the login is clicked.
		WaitFor(() -> login.serviceBinder != null);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		WaitFor(login::isFinishing);
		DashBoard board = Start(DashBoard.class, shadowOf(login).getNextStartedActivity());

		WebView web = board.findViewById(R.id.webViewURL);
		PostingWebView posted = Shadow.extract(web);
		// The dashboard is served by the local test server.
		String url = "http://localhost:" + server.getPort() + "/dashboard";
		// the user name and password go in the body of the sign-in, not in its address
		assertEquals(url, posted.url);
		// The body is form-encoded, so '@' becomes %40.
		assertEquals("username=ana%40example.com&password=" + password, new String(posted.data, "UTF-8"));
		assertTrue(Post(url, posted.data).startsWith("Account ana@example.com"));
		// the page loads
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Menu items by order: FIRST opens settings, FIRST+1 logs out, and FIRST+2 reloads with a
		// progress dialog.
		shadowOf(board).clickMenuItem(Menu.FIRST + 2);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(board).clickMenuItem(Menu.FIRST);
		assertEquals(WhizLogSetting.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

		shadowOf(board).clickMenuItem(Menu.FIRST + 1);
		Intent out = shadowOf(board).getNextStartedActivity();
		assertEquals(WhizSecureClient.class.getName(), out.getComponent().getClassName());
		assertTrue(board.isFinishing());
		// Logging out from the dashboard clears both the session and the stay-logged-in choice.
		assertFalse(prefs.getBoolean("user_logged_in", true));
		assertFalse(prefs.getBoolean("stay_loged_in", true));
	}
}
