/*
 * Serializable record of driverName, driverMobile and truckNumber with getters and setters.
 */
package com.wt.here.mode;

import java.io.Serializable;

public class Pai implements Serializable {

	private String driverName;
	private String driverMobile;
	private String truckNumber;
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getDriverMobile() {
		return driverMobile;
	}
	
	public String getTruckNumber() {
		return truckNumber;
	}
	public void setTruckNumber(String truckNumber) {
		this.truckNumber = truckNumber;
	}
	public void setDriverMobile(String driverMobile) {
		this.driverMobile = driverMobile;
	}
	/**
	 * Leaves truckNumber null, unlike TruckInfo, whose fields start as empty strings.
	 */
	public Pai(String driverName, String driverMobile) {
		super();
		this.driverName = driverName;
		this.driverMobile = driverMobile;
	}
	
	public Pai(String driverName, String driverMobile, String truckNumber) {
		super();
		this.driverName = driverName;
		this.driverMobile = driverMobile;
		this.truckNumber = truckNumber;
	}
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public Pai() {
		super();
	}
	
	
}
