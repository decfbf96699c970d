/*
 * Serializable address with names, ids and coordinates held in public fields.
 */
package com.wt.here.mode;

import java.io.Serializable;

public class LocationMode implements Serializable {
	/** 
	 * 定位返回的地址对象
	 */
	private static final long serialVersionUID = 5374474781732908238L;
	public String province;
	public String provinceId;
	public String city;
	public String cityId;
	public String district;
	public String districtId;
	public String address;
	public double lat;
	public double lng;

	public LocationMode(String province, Object provinceId, String city, Object cityId, 
				String district, Object districtId, String address, double lat, double lng) {
		this.province = province;
		// Ids arrive as any Object and are stored as their text, with null becoming an empty
		// string. For example, a provinceId of 110000 is stored as "110000".
		this.provinceId = provinceId == null ? "" : provinceId.toString();
		this.city = city;
		this.cityId = cityId == null ? "" : cityId.toString();
		this.district = district;
		this.districtId = districtId != null ? districtId.toString() : "";
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}
}
