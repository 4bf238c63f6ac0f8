package com.veldelin.simpleness.entity;

/**
 * Answer to a code login (JsonParse.parseQrLoginResultEntity); code 0 logged in, -2, 2 and 3 as
 * CaptureActivity and ConfirmLoginActivity read them.
 */
public class QrLoginResultEntity {

	private boolean success;
	private int code;
	private String message;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
