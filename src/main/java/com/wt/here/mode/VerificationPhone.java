/*
 * Fixed pair of a phone number and an identity code, Serializable for passing in a Bundle. The
 * code is a plain int and its range is not checked.
 */
package com.wt.here.mode;

import java.io.Serializable;

/**
 * 注册时验证过的手机号和身份（0个人、1企业、4船运）
 */
public class VerificationPhone implements Serializable {

	private String phone;
	private int identity;

	public VerificationPhone(String phone, int identity) {
		super();
		this.phone = phone;
		this.identity = identity;
	}

	public String getPhone() {
		return phone;
	}

	public int getIdentity() {
		return identity;
	}
}
