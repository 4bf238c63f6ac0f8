/*
 * Holds the outcome of checking a study card (success, message, balance, minimum spend and
 * organization) together with the card number that was entered. The balance is text while the
 * minimum spend is a double, so comparing the two needs a parse first.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 学习卡: result of checking a study card (JsonParse.parseUseCard) plus the card number the user
 * typed; returned to ConfirmInfoActivity in an Intent, hence Serializable.
 */
public class UseCard implements Serializable {

	/**
	 * Fixed at 1; the field layout must stay compatible for the object to read back from an
	 * Intent.
	 */
	private static final long serialVersionUID = 1L;
	private boolean success;
	private int id;
	private String message;
	/**
	 * Kept as the String it arrived as; it is not parsed here.
	 */
	private String balance;
	private double minCostMoney;
	private int organizationId;
	private String useCardNumber;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setMinCostMoney(double minCostMoney) {
		this.minCostMoney = minCostMoney;
	}
	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}
	public String getUseCardNumber() {
		return useCardNumber;
	}
	public void setUseCardNumber(String useCardNumber) {
		this.useCardNumber = useCardNumber;
	}
}
