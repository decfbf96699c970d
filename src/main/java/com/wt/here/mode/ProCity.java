/*
 * Fixed pair of a province name and a city name, set once in the constructor.
 */
package com.wt.here.mode;

/**
 * 省份和城市名称
 */
public class ProCity {

	private String pro;
	private String city;

	public ProCity(String pro, String city) {
		super();
		this.pro = pro;
		this.city = city;
	}

	public String getPro() {
		return pro;
	}

	public String getCity() {
		return city;
	}
}
