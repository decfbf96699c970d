/*
 * Pairs a userId with a list of UploadData entries. Its only constructor takes both, and getters
 * and setters expose them.
 */
package com.wt.here.mode;

import java.util.List;

public class ContentType {

	private String userId;
	private List<UploadData> traceInfos;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public List<UploadData> getTraceInfos() {
		return traceInfos;
	}
	public void setTraceInfos(List<UploadData> traceInfos) {
		this.traceInfos = traceInfos;
	}
	public ContentType(String userId, List<UploadData> traceInfos) {
		super();
		this.userId = userId;
		this.traceInfos = traceInfos;
	}
	
	
}
