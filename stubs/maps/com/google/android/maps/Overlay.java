// Stand-in for the old Google Maps add-on's Overlay: something a MapView draws over its plain
// background and offers taps to. x and y are the view's pixels.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
