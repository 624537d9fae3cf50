package com.TalbeMex.WhizPSM.Utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.ConfigurationInfo.WhizLogSetting;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class AdSingltonTest extends WhizTestBase {

	/**
	 * ShadowLog keeps every line logged in the test, so this count only grows.
	 */
	long Loads() {
		return ShadowLog.getLogsForTag("AdSinglton").stream().filter(l -> l.msg.equals("loadAd..")).count();
	}

	@Test
	public void AdsWithoutFill() throws Exception {
		prefs.edit().putBoolean("user_reg_submitted", true).commit();
		AdSinglton ads = AdSinglton.getInstance(app.getResources());
		ads.adDisplay = true; // the tour closed by a registered user
		Start(WhizSecureClient.class);
		assertFalse(ads.adDisplay);
		ShadowLooper.idleMainLooper();
		// the login ad found no fill: nothing shown, it may still show
		assertTrue(ads.adLoginDisplay);
		assertFalse(ads.adLoginShown);
		// the next ad is loaded after the one shown on return, 150 ms on
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		// At least two loads: the login ad's load and the one queued after it.
		WaitFor(() -> Loads() >= 2);

		Start(WhizLogSetting.class);
		ShadowLooper.idleMainLooper();
		assertTrue(ads.adSettingsDisplay);
		// Cleared first, so the wait proves that showAdSettings(0) sets the flag again.
		ads.adSettingsDisplay = false;
		ads.showAdSettings(0);
		WaitFor(() -> ads.adSettingsDisplay);
	}
}
