// Stand-in for the AMap 2D map SDK's BitmapDescriptor (the SDK can't be had here).
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
