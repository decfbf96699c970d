/*
 * Fixed pair of a display name and a code, both set once in the constructor.
 */
package com.wt.here.mode;

/**
 * 字典项：显示名称和编码
 */
public class TruckTypeBean {

	private String name;
	private String code;

	public TruckTypeBean(String name, String code) {
		super();
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
