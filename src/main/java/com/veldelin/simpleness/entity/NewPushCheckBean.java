/*
 * Pair of flags, haveNew and success, settable through the two-argument constructor or the
 * setters. The no-argument constructor leaves both false.
 */
package com.veldelin.simpleness.entity;

public class NewPushCheckBean {

	private  boolean haveNew;
	private boolean  success;
	
	
	
	public NewPushCheckBean() {
		super();
	}
	public NewPushCheckBean(boolean haveNew, boolean success) {
		super();
		this.haveNew = haveNew;
		this.success = success;
	}
	
	public boolean isHaveNew() {
		return haveNew;
	}
	public void setHaveNew(boolean haveNew) {
		this.haveNew = haveNew;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
