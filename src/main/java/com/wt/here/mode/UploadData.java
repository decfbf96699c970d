/*
 * Holds one location point and has no getters, so its fields can only be read reflectively, for
 * example by a JSON mapper keyed on the field names.
 */
package com.wt.here.mode;

/**
 * 上传的一个定位点：经度、纬度、地址、时间（yyyy-MM-dd HH:mm:ss），由Gson按字段名转成JSON
 */
public class UploadData {

	private double longitude;
	private double latitude;
	private String address;
	private String time;

	public UploadData(double longitude, double latitude, String address, String time) {
		super();
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.time = time;
	}
}
