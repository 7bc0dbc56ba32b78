// Stand-in for the AMap 2D map SDK's Marker (the SDK can't be had here).
package com.amap.api.maps2d.model;

public class Marker {
	public final MarkerOptions options;
	public float rotateAngle;
	public boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void setRotateAngle(float angle) {
		rotateAngle = angle;
	}

	/**
	 * Sets a flag; shows no window.
	 */
	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
