// Stand-in for the AMap location SDK's AMapLocation (the SDK can't be had here): a Location with
// the address parts and the error the SDK reports.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private String province = "";
	private String city = "";
	private String district = "";
	private String road = "";
	private String poiName = "";
	private AMapLocException exception = new AMapLocException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	public void setAddress(String province, String city, String district, String road, String poiName) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.road = road;
		this.poiName = poiName;
	}

	public void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public String getPoiName() {
		return poiName;
	}
}
