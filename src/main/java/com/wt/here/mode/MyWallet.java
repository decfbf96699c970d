/*
 * Serializable wallet record holding bank id, account number, bank name, amount, tag, isFace,
 * companyId and bankPassword behind getters and setters. Each constructor fills a different subset
 * of fields. The rest keep Java defaults: null for Strings and 0 for numbers.
 */
package com.wt.here.mode;

import java.io.Serializable;

public class MyWallet implements Serializable{

	private String bankPassword;
	private String bankId;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public int getIsFace() {
		return isFace;
	}

	public void setIsFace(int isFace) {
		this.isFace = isFace;
	}

	public String getBankPassword() {
		return bankPassword;
	}

	public void setBankPassword(String bankPassword) {
		this.bankPassword = bankPassword;
	}

	private String accountNo;
	private String bankName;
	private double money;
	private int tag;
	private int isFace;
	private int companyId;
	
	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public MyWallet() {
		
	}
	
	public MyWallet(int tag){
		this.tag = tag;
	}
	
	public MyWallet(String bankId,String accountNo,String bankName,double money,int isFace){
		this.bankId = bankId;
		this.accountNo = accountNo;
		this.bankName = bankName;
		this.money = money;
		this.isFace = isFace;
	}
	
	public MyWallet(String bankId,String accountNo,String bankName){
		this.bankId = bankId;
		this.accountNo = accountNo;
		this.bankName = bankName;
	}
	
	public MyWallet(String bankId,String accountNo){
		this.bankId = bankId;
		this.accountNo = accountNo;
	}
	
	/**
	 * The overloads differ only in parameter types: (int, String) sets tag and accountNo, (String,
	 * double) sets accountNo and money, and (int, double) sets tag and money. The argument types
	 * therefore pick the constructor; for example, new MyWallet(1, 2) widens 2 and sets tag 1 and
	 * money 2.0.
	 */
	public MyWallet(int tag,String accountNo){
		this.tag = tag;
		this.accountNo = accountNo;
	}
	
	public MyWallet(String accountNo,double money){
		this.accountNo = accountNo;
		this.money = money;
	}
	
	public MyWallet(int tag,double money){
		this.tag = tag;
		this.money = money;
	}
	
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
