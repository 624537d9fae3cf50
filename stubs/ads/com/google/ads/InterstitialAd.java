// Stand-in for the old AdMob SDK's InterstitialAd: there is no ad network here. A load is
// answered later, on the main thread, with onFailedToReceiveAd(NO_FILL) to the listener set by
// then, if any; the ad is never ready and show() shows nothing.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private AdListener mListener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	/**
	 * Always NO_FILL here; the SDK's load can fill.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isReady() {
		// nothing is ever received
		return false;
	}

	public void show() {
	}
}
