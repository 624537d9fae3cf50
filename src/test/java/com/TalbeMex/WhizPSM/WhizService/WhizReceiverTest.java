package com.TalbeMex.WhizPSM.WhizService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.TalbeMex.WhizPSM.WhizTestBase;

import java.util.List;

import org.junit.Test;

public class WhizReceiverTest extends WhizTestBase {

	// Robolectric's registration of manifest receivers drops their <data>, so the package events
	// are delivered here as the system would: to the receivers that the manifest's filters match.
	private String Deliver(String action, String data) throws Exception {
		Intent intent = new Intent(action, data == null ? null : Uri.parse(data));
		// Resolving runs the manifest's filters, including their data scheme, so only matching
		// receivers get the event.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(info.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The broadcast list builds up across calls. The action returned is the latest one sent,
		// or null if none was ever sent.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void BootAndUpdateStartTheService() throws Exception {
		Deliver(Intent.ACTION_BOOT_COMPLETED, null);
		assertEquals(CWhizService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Replaced for this app's own package.
		Deliver(Intent.ACTION_PACKAGE_REPLACED, "package:com.TalbeMex.panicalarm");
		assertEquals(CWhizService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Each event started the service exactly once.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void PackageAndShutdownEventsPassedOn() throws Exception {
		assertEquals("package_added", Deliver(Intent.ACTION_PACKAGE_ADDED, "package:a.b"));
		assertEquals("package_removed", Deliver(Intent.ACTION_PACKAGE_REMOVED, "package:a.b"));
		assertEquals("action_shut_down", Deliver(Intent.ACTION_SHUTDOWN, null));
		// None of these events starts the service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
