package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain View (no map tiles) that draws the markers of
 * its BaiduMap on a plain background and passes a tap on a marker to it.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
		for (Marker marker : map.getMarkers()) {
			Bitmap icon = marker.getIcon().bitmap;
			if (!icon.isRecycled()) {
				PointF p = map.toScreen(marker.options.position);
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
			}
		}
	}

	/**
	 * A tap on a marker's icon (the topmost one) goes to BaiduMap.performMarkerClick.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = map.getMarkers().size() - 1; i >= 0; i--) {
				Marker marker = map.getMarkers().get(i);
				Bitmap icon = marker.getIcon().bitmap;
				PointF p = map.toScreen(marker.options.position);
				if (Math.abs(event.getX() - p.x) <= icon.getWidth() / 2f
						&& Math.abs(event.getY() - p.y) <= icon.getHeight() / 2f) {
					return map.performMarkerClick(marker);
				}
			}
		}
		return true;
	}
}
