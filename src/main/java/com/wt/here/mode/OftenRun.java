/*
 * Holds an id and two province and city pairs as plain strings, with no logic of its own. It is
 * Serializable so it can be placed in a Bundle, and a city entry can leave the e fields unset.
 */
package com.wt.here.mode;

import java.io.Serializable;

/**
 * 常跑城市或线路：起点省市，线路另有终点省市
 */
public class OftenRun implements Serializable {

	private String id;
	private String sProvince;
	private String sCity;
	private String eProvince;
	private String eCity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getsProvince() {
		return sProvince;
	}

	public void setsProvince(String sProvince) {
		this.sProvince = sProvince;
	}

	public String getsCity() {
		return sCity;
	}

	public void setsCity(String sCity) {
		this.sCity = sCity;
	}

	public String geteProvince() {
		return eProvince;
	}

	public void seteProvince(String eProvince) {
		this.eProvince = eProvince;
	}

	public String geteCity() {
		return eCity;
	}

	public void seteCity(String eCity) {
		this.eCity = eCity;
	}
}
