/*
 * Serializable area node with an id and a name, a nested list of nodes of the same type, and ProId
 * and proName. Each constructor sets only the fields it takes and leaves the rest null.
 */
package com.wt.here.mode;

import java.io.Serializable;
import java.util.List;

public class AreaTest implements Serializable {

	private String name;
	private String id;
	/**
	 * sub holds child nodes, so areas can nest to any depth. It stays null unless a constructor or
	 * setSub supplies it.
	 */
	private List<AreaTest> sub;
	private String ProId;
	private String proName;
	
	
	
	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProId() {
		return ProId;
	}

	public void setProId(String proId) {
		ProId = proId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<AreaTest> getSub() {
		return sub;
	}

	public void setSub(List<AreaTest> sub) {
		this.sub = sub;
	}

	public AreaTest(String id, String name, List<AreaTest> sub) {
		super();
		this.name = name;
		this.id = id;
		this.sub = sub;
	}

	public AreaTest(List<AreaTest> sub) {
		super();
		this.sub = sub;
	}

	public AreaTest() {
		super();
	}

	public AreaTest(String id, String name) {
		super();
		this.name = name;
		this.id = id;
	}

	public AreaTest(String id, String name, String proId, String proName) {
		super();
		this.name = name;
		this.id = id;
		this.proName = proName;
		ProId = proId;
	}

	public AreaTest(String id) {
		super();
		this.id = id;
	}

}
