/*
 * Public-field login result whose toString joins every field as comma-separated name =value pairs.
 */
package com.veldelin.simpleness.entity;

/**
 * 
 * 登录结果
 */
public class LoginResult {
	public String message;
	public int sS;
	public boolean iI;
	public boolean iP;
	public boolean success;
	public String alertMessage;
	public String username;
	public String screenName;
	public int  id;
	
	@Override
	public String toString() {
		// Null strings print as the word null here, because string concatenation converts them.
		return "message =" + message + ",sS =" + sS + ",iI =" + iI + ",iP =" + iP + ",success =" + success
				+ ",alertMessage =" + alertMessage + ",username =" + username + ",screenName =" + screenName+",id ="+id;
	}
}
