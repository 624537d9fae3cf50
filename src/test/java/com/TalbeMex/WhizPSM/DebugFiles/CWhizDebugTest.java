package com.TalbeMex.WhizPSM.DebugFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.panicalarm.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CWhizDebugTest extends WhizTestBase {

	@Test
	public void DebugLog() throws Exception {
		CWhizDebug debug = Start(CWhizDebug.class);
		Button onOff = (Button) debug.findViewById(R.id.btnOnOffLog);
		TextView text = (TextView) debug.findViewById(R.id.txtLogText);
		// Transfer stays disabled while the sdcard permission preference is unset.
		assertFalse(debug.findViewById(R.id.btnTransferLog).isEnabled());
		assertEquals(" Start ", onOff.getText().toString());
		// This is written while logging is off, so the refreshed text must not contain it.
		service.WriteDebugInfo("While off.");
		onOff.performClick();
		assertEquals(" Stop ", onOff.getText().toString());
		assertTrue(prefs.getBoolean("debug_mode", false));
		service.WriteDebugInfo("Panic started.");
		service.WriteDebugInfo("Panic stopped.");
		debug.findViewById(R.id.btnRefreshLog).performClick();
		// Each line starts with dd-dd-dddd dd:dd:dd and a space before the text.
		String line = "\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d ";
		assertTrue(text.getText().toString(), text.getText().toString().matches(line + "Panic started.\n" + line + "Panic stopped.\n"));

		debug.findViewById(R.id.btnClearLog).performClick();
		assertEquals("Log data cleared.", ShadowToast.getTextOfLatestToast());
		// Clearing empties the file but keeps it.
		assertEquals(0, new File(app.getFilesDir(), "debugWhiz.txt").length());
		onOff.performClick();
		assertFalse(prefs.getBoolean("debug_mode", true));
		service.WriteDebugInfo("While off.");
		debug.findViewById(R.id.btnRefreshLog).performClick();
		// Logging is off again, so the write is dropped and the text stays empty.
		assertEquals("", text.getText().toString());

		// the service takes the switch from "debug_mode" when it starts
		prefs.edit().putBoolean("debug_mode", true).commit();
		Robolectric.setupService(CWhizService.class);
		assertTrue(CUtility.bDebugFile);
	}

	@Test
	public void TransferLog() throws Exception {
		// This preference enables the transfer button.
		prefs.edit().putBoolean(CUtility.isDebugSdcardPermission, true).commit();
		// Set directly, since no service start reads debug_mode in this test.
		CUtility.bDebugFile = true;
		service.WriteDebugInfo("Panic started.");
		CWhizDebug debug = Start(CWhizDebug.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		debug.findViewById(R.id.btnTransferLog).performClick();
		// With the card unmounted, the copy fails and says so in a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debug file copy on sdcard failed."));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		debug.findViewById(R.id.btnTransferLog).performClick();
		// The toast names the copy between < and >. The copy lies at the storage root and must
		// match the log byte for byte.
		String name = ShadowToast.getTextOfLatestToast().replaceAll(".*<(.*)>", "$1");
		assertTrue(name, name.startsWith("WhizDebugLogs_"));
		assertEquals(new String(Files.readAllBytes(new File(app.getFilesDir(), "debugWhiz.txt").toPath())),
				new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath())));
	}
}
