/*
 * Holds one row of the profile-completion screen: label, value, icon URL, status and id, with
 * imageType selecting picture mode.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 完善个人资料界面中相应条目的对象。
 *
 */
public class PerfectInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**条目名称*/
	public String name;
	/**条目中对应的值*/
	public String value;
	/**条目前小图片*/
	public String imageUrl;
	/**条目中对应的状态。星表模式*/
	public String status;
	/**条目是否是图片模式*/
	public boolean imageType;
	/**条目对应的标识*/
	public String id;
	
	public String key;
	
}
