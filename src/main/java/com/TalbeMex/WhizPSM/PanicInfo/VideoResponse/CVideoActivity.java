package com.TalbeMex.WhizPSM.PanicInfo.VideoResponse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.panicalarm.R;

import java.io.File;

/**
 * Panic video: records from the camera into a new file in the app's files while the screen is
 * open, with the preview on the screen; Finish, or the stop of the panic, stops the recording and
 * closes the screen.
 */
public class CVideoActivity extends Activity implements SurfaceHolder.Callback {
	
	static final String TAG = "WhizVideo";
	
	SurfaceView   videoPreview;
	
	Button        btnFinish;
	
	MediaRecorder recorder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_preview);
		
		videoPreview = (SurfaceView) findViewById(R.id.videopreview);
		SurfaceHolder holder = videoPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StopRecording();
				finish();
			}
		});
		
		registerReceiver(mStopPanicReceiver, new IntentFilter("WhizPSM_stop_panic"), CUtility.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mStopPanicReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver mStopPanicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			StopRecording();
			finish();
		}
	};
	
	// The camera can record only once the preview surface is there.
	public void surfaceCreated(SurfaceHolder holder) {
		StartRecording(holder);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		StopRecording();
	}
	
	private void StartRecording(SurfaceHolder holder) {
		File videoFile = new File(getFilesDir(), "video_" + System.currentTimeMillis() + ".3gp");
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
		recorder.setOutputFile(videoFile.getAbsolutePath());
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			recorder.prepare();
			recorder.start();
			Log.i(TAG, "Video recording into " + videoFile.getAbsolutePath());
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
			recorder.release();
			recorder = null;
		}
	}
	
	private void StopRecording() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		recorder.release();
		recorder = null;
	}
}
