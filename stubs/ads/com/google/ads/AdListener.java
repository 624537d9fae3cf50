// Stand-in for the old AdMob SDK's AdListener: there is no ad network here, so of these only
// onFailedToReceiveAd is ever called (by InterstitialAd.loadAd).
package com.google.ads;

public interface AdListener {

	public void onReceiveAd(Ad ad);

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	public void onPresentScreen(Ad ad);

	public void onDismissScreen(Ad ad);

	public void onLeaveApplication(Ad ad);
}
