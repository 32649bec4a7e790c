package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's LocationClient. The device's position comes from the
 * system properties smarttravel.location.lat, smarttravel.location.lng and smarttravel.location.addr
 * (default: Tiananmen Square, Beijing), read at each fix. start() delivers a fix at once, then one
 * every scanSpan ms, on the main thread.
 */
public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("smarttravel.location.lat", "39.9055")),
					Double.parseDouble(System.getProperty("smarttravel.location.lng", "116.3976")),
					System.getProperty("smarttravel.location.addr", "北京市东城区天安门广场"));
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
