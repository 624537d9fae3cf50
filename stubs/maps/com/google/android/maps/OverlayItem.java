// Stand-in for the old Google Maps add-on's OverlayItem: a place on the map with a title, a
// snippet and, if set, its own marker (drawn with the bounds it has).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
