/*
 * Holds the timestamp, token and type parsed from a scanned login code; of these, only the token
 * has a getter.
 */
package com.veldelin.simpleness.entity;

/**
 * Content of a scanned login code (JsonParse.parseQrLoginEntity).
 */
public class QrLoginEntity {

	private long timestamp;
	private String token;
	private String type;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setType(String type) {
		this.type = type;
	}
}
