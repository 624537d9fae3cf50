// Stand-in for the old Google Maps add-on's ItemizedOverlay: draws the items read by populate()
// as markers (the item's own, else the default) and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			mItems.add(createItem(i));
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		return item.mMarker != null ? item.mMarker : mDefaultMarker;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : mItems) {
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean tap(int x, int y, MapView mapView) {
		// the last drawn is on top
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(mItems.get(i));
			if (marker == null)
				continue;
			Point p = mapView.toPixels(mItems.get(i).getPoint());
			Rect r = new Rect(marker.getBounds());
			r.offset(p.x, p.y);
			if (r.contains(x, y))
				return onTap(i);
		}
		return false;
	}
}
