// Stand-in for the old AdMob SDK's AdView (the banner that layouts inflate): there is no ad
// network here, so a load never fills the banner and the view takes no room.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A no-op here; the SDK's loadAd fetches a banner.
	 */
	public void loadAd(AdRequest request) {
		// no network to ask and no listener to tell: the banner stays empty
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
