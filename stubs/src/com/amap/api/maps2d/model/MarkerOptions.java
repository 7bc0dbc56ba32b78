// Stand-in for the AMap 2D map SDK's MarkerOptions (the SDK can't be had here).
package com.amap.api.maps2d.model;

public class MarkerOptions {
	public LatLng position;
	public boolean draggable;
	public BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
