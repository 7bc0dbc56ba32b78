// Stand-in for the AMap 2D map SDK's AMap (the SDK can't be had here): it keeps the markers and
// camera it is given, reports the map loaded, and shoots the view's area as a plain bitmap.
package com.amap.api.maps2d;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class AMap {
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final View view;
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;

	AMap(View view) {
		this.view = view;
	}

	/**
	 * Fires once on the next view post; no map tiles are loaded.
	 */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		view.post(new Runnable() {
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * Gives a flat single-colour bitmap, not a shot of a drawn map.
	 */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		view.post(new Runnable() {
			public void run() {
				int w = Math.max(view.getWidth(), view.getResources().getDisplayMetrics().widthPixels);
				int h = Math.max(view.getHeight(), view.getResources().getDisplayMetrics().heightPixels);
				Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				shot.eraseColor(Color.rgb(200, 230, 200));
				listener.onMapScreenShot(shot);
			}
		});
	}
}
