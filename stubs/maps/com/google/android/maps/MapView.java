// Stand-in for the old Google Maps add-on's MapView: there are no map tiles here. It paints a
// plain background and its overlays over it, placing a point by the centre and the spans of the
// zoom level (a span halves per zoom step; at zoom 1 the view spans the whole world). A tap is
// offered to the overlays top-most first. With the built-in zoom controls on, a "+" and a "-"
// square at the bottom right zoom in and out by one level; one at its bound is drawn grey.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = MIN_ZOOM;
	private float mDownX, mDownY;
	private boolean mZoomControls;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static int latitudeSpanAt(int zoom) {
		return 180000000 >> (zoom - 1);
	}

	static int longitudeSpanAt(int zoom) {
		return 360000000 >> (zoom - 1);
	}

	public void setBuiltInZoomControls(boolean on) {
		mZoomControls = on;
		invalidate();
	}

	// The zoom control's square: 0 is "+", the right one, 1 is "-" to its left.
	private Rect zoomControl(int index) {
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		int right = getWidth() - size / 4 - index * (size + size / 4);
		int bottom = getHeight() - size / 4;
		return new Rect(right - size, bottom - size, right, bottom);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public int getLatitudeSpan() {
		return latitudeSpanAt(mZoom);
	}

	public int getLongitudeSpan() {
		return longitudeSpanAt(mZoom);
	}

	Point toPixels(GeoPoint point) {
		// Placed linearly in microdegrees here; the add-on uses the Mercator projection.
		long dLat = (long) point.getLatitudeE6() - mCenter.getLatitudeE6();
		long dLon = (long) point.getLongitudeE6() - mCenter.getLongitudeE6();
		return new Point((int) (getWidth() / 2 + dLon * getWidth() / getLongitudeSpan()),
				(int) (getHeight() / 2 - dLat * getHeight() / getLatitudeSpan()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A plain colour here; the add-on draws map tiles.
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : mOverlays)
			overlay.draw(canvas, this);
		if (!mZoomControls)
			return;
		for (int i = 0; i < 2; i++) {
			Rect control = zoomControl(i);
			boolean enabled = i == 0 ? mZoom < MAX_ZOOM : mZoom > MIN_ZOOM;
			mPaint.setColor(enabled ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
			canvas.drawRect(control, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(control.height() * 0.7f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(i == 0 ? "+" : "\u2212", control.exactCenterX(),
					control.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A drag does nothing here; the add-on's MapView pans the map.
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop)
				return true;
			int x = (int) event.getX();
			int y = (int) event.getY();
			for (int i = 0; mZoomControls && i < 2; i++) {
				if (zoomControl(i).contains(x, y)) {
					mController.setZoom(mZoom + (i == 0 ? 1 : -1));
					return true;
				}
			}
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).tap(x, y, this))
					return true;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
