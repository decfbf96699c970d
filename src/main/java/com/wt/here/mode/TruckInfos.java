/*
 * Holds an orderId and a list of TruckInfo entries. The list field truckInfos is reached through
 * getTraceInfo and setTraceInfo.
 */
package com.wt.here.mode;

import java.util.List;

public class TruckInfos {
	private String orderId;
	
	private List<TruckInfo> truckInfos;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public TruckInfos(String orderId, List<TruckInfo> truckInfos) {
		super();
		this.orderId = orderId;
		this.truckInfos = truckInfos;
	}
	public List<TruckInfo> getTraceInfo() {
		return truckInfos;
	}
	public void setTraceInfo(List<TruckInfo> truckInfos) {
		this.truckInfos = truckInfos;
	}

}
