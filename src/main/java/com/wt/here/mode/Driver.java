/*
 * Holds an orderId and a list of Pai entries. The list field truckInfos is reached through
 * getpList and setpList.
 */
package com.wt.here.mode;

import java.util.List;

public class Driver {

	private String orderId;
	private List<Pai> truckInfos;
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public List<Pai> getpList() {
		return truckInfos;
	}
	public void setpList(List<Pai> truckInfos) {
		this.truckInfos = truckInfos;
	}
	public Driver() {
		super();
	}
	public Driver(String orderId, List<Pai> truckInfos) {
		super();
		this.orderId = orderId;
		this.truckInfos = truckInfos;
	}
	
	
}
