package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the markers added to its MapView, its centre
 * and zoom, and passes a marker tap to the app's listener.
 */
public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private LatLng center = new LatLng(0, 0);
	private float zoom = 12;

	BaiduMap(View view) {
		this.view = view;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		zoom = update.zoom;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * Stand-in hook: the markers added, in drawing order.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * Stand-in hook: a tap on the marker (MapView's touch calls it; a test may too).
	 */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/**
	 * Where a point shows in the view: a flat projection around the centre, 256 px for the whole
	 * world at zoom 0, doubling with each zoom level.
	 */
	PointF toScreen(LatLng point) {
		double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		return new PointF((float) (view.getWidth() / 2 + (point.longitude - center.longitude) * pixelsPerDegree),
				(float) (view.getHeight() / 2 - (point.latitude - center.latitude) * pixelsPerDegree));
	}
}
