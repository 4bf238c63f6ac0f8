/*
 * Serializable wrapper around a single time string, with a fixed serialVersionUID.
 */
package com.im.bean;

import java.io.Serializable;

/**
 * 群修改时间，同 GroupItem.CreaterTime
 */
public class ModifyTime implements Serializable {

	private static final long serialVersionUID = 1L;
	public String time;
}
