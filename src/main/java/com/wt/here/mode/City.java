/*
 * Serializable holder with two parallel sets of location fields: pid, cid, provice, city and
 * areaTest, and the same names with an e prefix. It also holds proName, type, an id and an orList
 * of OftenRun entries. Each field has a plain getter and setter, and the constructors fill only
 * some of the fields.
 */
package com.wt.here.mode;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable{

	private String proName;
	private int type;
	private String ePid;
	private String eCid;
	private String eProvice;
	private String eCity;
	private String id;
	/**
	 * pid and cid start as empty strings while every other String field starts null. Constructors
	 * that skip them therefore leave pid or cid empty rather than null; for example, new
	 * City("5","X") gives pid "" but provice null.
	 */
	private String pid="";
	private String cid="";
	private String provice;
	private String city;
	private List<AreaTest> areaTest;
	private List<AreaTest> eAreaTest;
	private List<OftenRun> orList;

	
	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public List<OftenRun> getOrList() {
		return orList;
	}

	public void setOrList(List<OftenRun> orList) {
		this.orList = orList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getePid() {
		return ePid;
	}

	public void setePid(String ePid) {
		this.ePid = ePid;
	}

	public String geteCid() {
		return eCid;
	}

	public void seteCid(String eCid) {
		this.eCid = eCid;
	}

	public String geteProvice() {
		return eProvice;
	}

	public void seteProvice(String eProvice) {
		this.eProvice = eProvice;
	}

	public String geteCity() {
		return eCity;
	}

	public void seteCity(String eCity) {
		this.eCity = eCity;
	}

	public List<AreaTest> geteAreaTest() {
		return eAreaTest;
	}

	public void seteAreaTest(List<AreaTest> eAreaTest) {
		this.eAreaTest = eAreaTest;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public List<AreaTest> getAreaTest() {
		return areaTest;
	}

	public void setAreaTest(List<AreaTest> areaTest) {
		this.areaTest = areaTest;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public City(String id, String pid, String cid, String provice, String city,
			List<AreaTest> areaTest) {
		super();
		this.id = id;
		this.pid = pid;
		this.cid = cid;
		this.provice = provice;
		this.city = city;
		this.areaTest = areaTest;
	}

	@Override
	public String toString() {
		return "City [id=" + id + ", pid=" + pid + ", cid=" + cid + ", provice="
				+ provice + ", city=" + city + ", areaTest=" + areaTest + "]";
	}

	public City(String pid, String cid, String provice, String city) {
		super();
		this.pid = pid;
		this.cid = cid;
		this.provice = provice;
		this.city = city;
	}

	public City(String cid, String city) {
		super();
		this.cid = cid;
		this.city = city;
	}

	public City() {
		super();
	}
	
	
}
