// Stand-in for the AMap location SDK's LocationManagerProxy (no positioning device or service
// here): after requestLocationData it posts the device's position, set with setDevicePosition,
// to the listener on the main looper until the updates are removed.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private static AMapLocation devicePosition;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** What the positioning device reports; null = no fix (error code 12). */
	public static void setDevicePosition(AMapLocation position) {
		devicePosition = position;
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Fires one fix only and ignores minTime and minDistance, whereas the SDK keeps reporting at
	 * the minTime interval.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener locationListener) {
		listener = locationListener;
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				AMapLocation fix = devicePosition;
				if (fix == null) {
					fix = new AMapLocation("lbs");
					fix.setAMapException(new com.amap.api.location.core.AMapLocException(12));
				}
				listener.onLocationChanged(fix);
			}
		});
	}

	public void removeUpdates(AMapLocationListener locationListener) {
		listener = null;
	}

	public void destroy() {
		listener = null;
	}
}
