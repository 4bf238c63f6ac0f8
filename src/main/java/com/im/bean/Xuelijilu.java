/*
 * Public string fields only; even endtime and studylength are kept as text.
 */
package com.im.bean;

/**
 * 学习记录
 */
public class Xuelijilu {
	public String title;
	public String coursetype;
	public String itemid;
	public String endtime;
	public String studylength;
}
