package com.TalbeMex.WhizPSM.PanicInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.telephony.SmsManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.MapSetting.CWhizMap;
import com.TalbeMex.WhizPSM.PanicInfo.VideoResponse.CVideoActivity;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizTestBase;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.panicalarm.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class PanicTest extends WhizTestBase {

	// a logged-in, active account whose panic calls, sends an SMS and records audio and video, as
	// WhizLogSetting saves it
	@Before
	public void setUpPanic() {
		prefs.edit().putString("user_name", "ana@example.com").putLong("phone_number", 5551234)
				.putBoolean("is_active", true).putBoolean("panic_enabled", true)
				.putBoolean("panic_call_enabled", true).putString("panic_phone_number", "5550100")
				.putBoolean("panic_sms_enabled", true).putString("panic_sms_phone_number", "5550101")
				.putBoolean("panic_email_enabled", false).putString("panic_email", "")
				.putBoolean("audio_enabled", true).putBoolean("video_enabled", true).commit();
		// Set alongside is_active; being static, it is shared by every test in the same process.
		CUtility.isActivated = true;
	}

	/**
	 * panic_started is the preference the tests watch for a running panic.
	 */
	boolean Panic() {
		return prefs.getBoolean("panic_started", false);
	}

	void AssertSms() {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550101", sms.getDestinationAddress());
		assertEquals("Help me.", sms.getText());
	}

	// opens the video screen as its preview surface comes; its recorder, recording
	ShadowMediaRecorder Record(CVideoActivity videoScreen) {
		SurfaceView preview = (SurfaceView) videoScreen.findViewById(R.id.videopreview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		// No surface is created by the test framework, so the callbacks are run by hand; the
		// recorder starts on surfaceCreated.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		MediaRecorder recorder = ReflectionHelpers.getField(videoScreen, "recorder");
		ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
		return shadowRecorder;
	}

	@Test
	public void PanicFromMap() throws Exception {
		CWhizMap map = Start(CWhizMap.class);
		// The long click is made only once the service is bound.
		WaitFor(() -> map.serviceBinder != null);
		assertTrue(map.findViewById(R.id.btnPanicOnMap).isEnabled());
		// A long click starts the panic; the second one below stops it.
		map.findViewById(R.id.btnPanicOnMap).performLongClick();

		assertTrue(Panic());
		AssertSms();
		// the last started comes first
		Intent video = shadowOf(app).getNextStartedActivity();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
		assertTrue(service.bStartAudio);
		// The audio goes to the app's files directory as audio_, digits and .3gp; reading
		// list()[0] relies on it being the only file there.
		assertTrue(app.getFilesDir().list()[0].matches("audio_\\d+\\.3gp"));

		assertEquals(CVideoActivity.class.getName(), video.getComponent().getClassName());
		CVideoActivity videoScreen = Start(CVideoActivity.class, video);
		ShadowMediaRecorder shadowRecorder = Record(videoScreen);
		assertEquals(MediaRecorder.VideoSource.CAMERA, shadowRecorder.getVideoSource());
		// The video is written to the same directory as the audio.
		assertEquals(app.getFilesDir().getPath(), new File(shadowRecorder.getOutputPath()).getParent());
		videoScreen.findViewById(R.id.btnFinish).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
		assertTrue(videoScreen.isFinishing());

		// A second long click stops the panic and the audio capture.
		map.findViewById(R.id.btnPanicOnMap).performLongClick();
		assertFalse(Panic());
		assertFalse(service.bStartAudio);
	}

	@Test
	public void PanicWhileAudioRecords() throws Exception {
		CWhizMap map = Start(CWhizMap.class);
		// Audio capture already running makes the panic refuse to start and stops the capture.
		app.sendBroadcast(new Intent("WhizPSM_start_audio_capture"));
		WaitFor(() -> service.bStartAudio && map.serviceBinder != null);
		map.findViewById(R.id.btnPanicOnMap).performLongClick();
		assertEquals("Please click it after one minute.", DialogMessage());
		assertFalse(Panic());
		assertFalse(service.bStartAudio);
	}

	@Test
	public void PanicFromWidget() throws Exception {
		CPanicByWidget widget = Start(CPanicByWidget.class);
		// Close holds the countdown until its dialog is answered: Back leaves it up, Cancel goes on
		widget.findViewById(R.id.btnPanicClose).performClick();
		AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		close.onBackPressed();
		assertTrue(close.isShowing());
		close.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// the panic starts after the widget's waiting time
		WaitFor(() -> Panic());
		AssertSms();
		assertEquals("Panic is in execution..", ((TextView) widget.findViewById(R.id.lblPanicMessage)).getText().toString());
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(CVideoActivity.class.getName(), video.getComponent().getClassName());
		CVideoActivity videoScreen = Start(CVideoActivity.class, video);
		ShadowMediaRecorder shadowRecorder = Record(videoScreen);

		widget.findViewById(R.id.btnPanic).performLongClick();
		// Stopping the panic is confirmed in a dialog; its positive button stops it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor(() -> !Panic());
		assertFalse(service.bStartAudio);
		assertTrue(widget.isFinishing());
		// the stop of the panic stops the video too
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
		assertTrue(videoScreen.isFinishing());
	}

	@Test
	public void WidgetPanicWaitsForTheService() throws Exception {
		CPanicByWidget widget = Start(CPanicByWidget.class);
		// The test waits for the bind so the disconnect below hits a bound widget.
		WaitFor(() -> ReflectionHelpers.getField(widget, "serviceBinder") != null);
		ServiceConnection connection = ReflectionHelpers.getField(widget, "mConnection");
		ComponentName name = new ComponentName(app, CWhizService.class);
		// the service goes away before the waiting time is over
		connection.onServiceDisconnected(name);
		TextView message = (TextView) widget.findViewById(R.id.lblPanicMessage);
		// The message shows execution even though, with no service, no panic has started.
		WaitFor(() -> "Panic is in execution..".equals(message.getText().toString()));
		assertFalse(Panic());
		// bound again, it runs the panic
		connection.onServiceConnected(name, service.onBind(null));
		assertTrue(Panic());
		AssertSms();
	}

	@Test
	public void ExpiredAccountRefusedByWidget() throws Exception {
		// The expired flag is checked before any panic info is made, so aPanicInfo stays null.
		prefs.edit().putBoolean(CUtility.ACCOUNT_EXPIRE, true).commit();
		CPanicByWidget widget = Start(CPanicByWidget.class);
		assertEquals("Your account has been Expired. Please contact support@helpdesk.example.", DialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor(() -> widget.isFinishing());
		assertNull(widget.aPanicInfo);
	}
}
