/*
 * Keeps one shared object that loads and shows three full-screen interstitial ads: a login ad, a
 * settings ad and a general ad that is reloaded after each showing. The login and settings ads use
 * this object as their listener, so onReceiveAd shows them when they arrive if their flags allow,
 * and once the login ad has been shown the settings ad is held back through adLoginShown. Shows
 * are posted to the main looper after a delay. After the general ad is shown, a message to a
 * private background handler thread starts the next load on the activity's UI thread. Each load
 * and show is skipped unless CUtility.GOOGLE_ADS_SUPPORTED is set, and each show expects its
 * matching load to have run first.
 */
package com.TalbeMex.WhizPSM.Utility;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.panicalarm.R;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class AdSinglton implements AdListener {

	private Activity activity;

	private MyHandler mHandler;

	private InterstitialAd interstitial;

	private InterstitialAd interstitialSettings;
	private InterstitialAd interstitialLogin;

	private Activity activitySettings, activityLogin;

	private static AdSinglton instance;

	public boolean adDisplay;
	public boolean adSettingsDisplay;
	public boolean adLoginShown;
	public boolean adStartupDisplay = true;
	public boolean adLoginDisplay = true;

	private static final String TAG = "AdSinglton";
	private String testDevice, adUnitId;

	private static final int LOAD_AD = 101;

	/**
	 * Starts a dedicated HandlerThread whose looper runs MyHandler, then reads the ad unit id used
	 * by every load.
	 */
	private AdSinglton(Resources resources) {

		HandlerThread mHandlerThread = new HandlerThread("AdSinglton");
		mHandlerThread.start();
		mHandler = new MyHandler(mHandlerThread.getLooper());

		testDevice = resources.getString(R.string.testDeviceId);
		adUnitId = resources.getString(R.string.ads_key);
	}

	/**
	 * Builds the instance only on the first call; later calls return it and ignore their resources
	 * argument.
	 */
	public static AdSinglton getInstance(Resources resources)

	{
		if (instance == null)
			instance = new AdSinglton(resources);

		return instance;
	}

	/**
	 * Each call replaces the login ad with a fresh one bound to the given activity, and the
	 * listener lets onReceiveAd show it on arrival.
	 */
	public void loadAdLogin(Activity activity) {

		if (CUtility.GOOGLE_ADS_SUPPORTED && instance != null) {

			this.activityLogin = activity;

			interstitialLogin = new InterstitialAd(activity, adUnitId);

			AdRequest adRequest = new AdRequest();

			interstitialLogin.loadAd(adRequest);

			interstitialLogin.setAdListener(this);
		}

	}

	public void loadAdSettings(Activity activity) {

		if (CUtility.GOOGLE_ADS_SUPPORTED && instance != null) {

			this.activitySettings = activity;

			interstitialSettings = new InterstitialAd(activity, adUnitId);

			AdRequest adRequest = new AdRequest();

			interstitialSettings.loadAd(adRequest);

			interstitialSettings.setAdListener(this);
		}

	}

	/**
	 * No listener is set here, so this ad is shown only by showAdLoadNext and never from
	 * onReceiveAd.
	 */
	public void loadAd(Activity activity) {

		if (CUtility.GOOGLE_ADS_SUPPORTED && instance != null) {

			this.activity = activity;
			Log.d(TAG, "loadAd..");

			AdRequest adRequest = new AdRequest();

			interstitial = new InterstitialAd(activity, adUnitId);

			interstitial.loadAd(adRequest);

		}
	}

	public void showAdSettings(long when) {

		if (CUtility.GOOGLE_ADS_SUPPORTED) {

			// the ad is shown on the main thread
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				public void run() {

					// If the ad is not ready yet, the flag lets onReceiveAd show it when it
					// arrives.
					if (interstitialSettings.isReady() && !adLoginShown) {

						Log.d(TAG, "Settings ad is ready");
						interstitialSettings.show();

					}

					else {
						// show it once it is received
						adSettingsDisplay = true;
					}

				}

			}, when);
		}

	}

	/**
	 * Stores the activity that MyHandler will later reload into, then shows the ad after when
	 * milliseconds and queues LOAD_AD so the next ad is ready.
	 */
	public void showAdLoadNext(Activity activity, long when) {

		if (CUtility.GOOGLE_ADS_SUPPORTED) {

			this.activity = activity;

			// the ad is shown on the main thread
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				public void run() {

					interstitial.show();
					mHandler.obtainMessage(LOAD_AD).sendToTarget();

				}

			}, when);
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {

		// Shows the login ad at most once, because adLoginShown stays true; it is skipped if the
		// login activity is finishing or adLoginDisplay was cleared.
		if (ad == interstitialLogin && !activityLogin.isFinishing()
				&& adLoginDisplay && !adLoginShown) {

			adLoginShown = true;

			interstitialLogin.show();

		}

		// Clearing the flag before showing means each pending showAdSettings request shows at most
		// one received ad.
		if (ad == interstitialSettings && adSettingsDisplay && !adLoginShown) {
			adSettingsDisplay = false;
			interstitialSettings.show();

		}
	}

	class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LOAD_AD:

				// This runs on the background thread, so the reload is handed to the activity's UI
				// thread, and it is skipped once the activity is finishing.
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadAd(activity);
						}
					});
				}

				break;

			default:
				break;
			}
		}

	}

}
