/*
 * Serializable pairing of a list of OftenRun entries with an int type, filled by the two-argument
 * constructor or by the setters.
 */
package com.wt.here.mode;

import java.io.Serializable;
import java.util.List;

public class OftenRunType implements Serializable{

	private List<OftenRun> list;
	private int type;
	
	
	
	public OftenRunType() {
		super();
	}
	public OftenRunType(List<OftenRun> list, int type) {
		super();
		this.list = list;
		this.type = type;
	}
	public List<OftenRun> getList() {
		return list;
	}
	public void setList(List<OftenRun> list) {
		this.list = list;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
