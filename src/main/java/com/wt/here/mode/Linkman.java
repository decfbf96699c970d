/*
 * Plain holder for a contact's name and phone number; both stay null until set.
 */
package com.wt.here.mode;

/**
 * 通讯录联系人：姓名和手机号
 */
public class Linkman {

	private String name;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
