/*
 * Pairs an image path with its submit state, which starts as ConstantUtils.unSubmit unless the
 * two-argument constructor sets it.
 */
package com.veldelin.simpleness.entity;

import com.veldelin.simpleness.utils.ConstantUtils;

public class PictureInfo {

	/**图片地址*/
	public String path;
	public int submitState = ConstantUtils.unSubmit;
	
	
	public PictureInfo(){}
	
	public PictureInfo(String path, int submitState){
		this.path = path;
		this.submitState = submitState;
	}
}
