/*
 * Bare result of a card login: a success flag and a message, with no methods.
 */
package com.veldelin.simpleness.entity;

/**
 * 
 * 卡登陆的结果
 */
public class LoginCardResult {
	public boolean success;
	public String message;
}
