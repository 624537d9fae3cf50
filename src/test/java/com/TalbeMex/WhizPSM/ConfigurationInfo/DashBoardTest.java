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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DashBoardTest extends WhizTestBase {

	@Test
	public void ShowsAccountPage() throws Exception {
		ThisPhone(5551234, "ana@example.com");
		String password = Register(5551234, "ana@example.com");
		WhizSecureClient login = Start(WhizSecureClient.class);
		WaitFor(() -> login.serviceBinder != null);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		WaitFor(login::isFinishing);
		DashBoard board = Start(DashBoard.class, shadowOf(login).getNextStartedActivity());

		WebView web = board.findViewById(R.id.webViewURL);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://localhost:" + server.getPort() + "/dashboard?username=ana@example.com&password=" + password, url);
		assertTrue(Get(url.substring(url.indexOf("/dashboard"))).startsWith("Account ana@example.com"));
		// the page loads
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(board).clickMenuItem(Menu.FIRST + 2);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(board).clickMenuItem(Menu.FIRST);
		assertEquals(WhizLogSetting.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

		shadowOf(board).clickMenuItem(Menu.FIRST + 1);
		Intent out = shadowOf(board).getNextStartedActivity();
		assertEquals(WhizSecureClient.class.getName(), out.getComponent().getClassName());
		assertTrue(board.isFinishing());
		assertFalse(prefs.getBoolean("user_logged_in", true));
		assertFalse(prefs.getBoolean("stay_loged_in", true));
	}
}
