/*
 * Holds driverMobile, driverName and truckNumber, each starting as an empty string, so the
 * no-argument constructor never leaves a null.
 */
package com.wt.here.mode;

public class TruckInfo {

	private String driverMobile="";
	private String driverName="";
	private String truckNumber="";
	public void setDriverMobile(String driverMobile) {
		this.driverMobile = driverMobile;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public void setTruckNumber(String truckNumber) {
		this.truckNumber = truckNumber;
	}
	public String getDriverMobile() {
		return driverMobile;
	}
	public String getDriverName() {
		return driverName;
	}
	public String getTruckNumber() {
		return truckNumber;
	}
	/**
	 * Arguments run mobile, name, number, the reverse of Pai's name-then-mobile order. All three
	 * are Strings, so the compiler won't catch swapped values.
	 */
	public TruckInfo(String driverMobile, String driverName, String truckNumber) {
		super();
		this.driverMobile = driverMobile;
		this.driverName = driverName;
		this.truckNumber = truckNumber;
	}
	public TruckInfo() {
		super();
	}
	

	
}
