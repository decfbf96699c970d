/*
 * Carries a bank name, city and branch code, and is Serializable so it can be placed in a Bundle.
 * The city has no setter, so only the three-argument constructor sets it.
 */
package com.wt.here.mode;

import java.io.Serializable;

/**
 * 银行支行：银行名称、开户城市、支行编码，在添加银行卡和选择支行页面间传递
 */
public class BankMode implements Serializable {

	private String bankName;
	private String bankCity;
	private String bankCode;

	public BankMode() {
		super();
	}

	public BankMode(String bankName, String bankCity, String bankCode) {
		super();
		this.bankName = bankName;
		this.bankCity = bankCity;
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCity() {
		return bankCity;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
}
