// Stand-in for the old Google Maps add-on's MapController: sets the centre and zoom level that
// its MapView shows.
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	public void setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mMapView.invalidate();
	}

	// The largest zoom level whose spans cover the ones asked for.
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM
				&& (MapView.latitudeSpanAt(zoom) < latSpanE6 || MapView.longitudeSpanAt(zoom) < lonSpanE6))
			zoom--;
		setZoom(zoom);
	}
}
