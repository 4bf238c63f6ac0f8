/*
 * Pairs a picture path with a submit state that starts as ConstantUtils.unSubmit unless set.
 */
package com.im.bean;

import com.veldelin.simpleness.utils.ConstantUtils;

public class PictureInfo {
    public String path;
    public int submitState = ConstantUtils.unSubmit;
    public PictureInfo() {
    }
    public PictureInfo(String path, int submitState) {
        this.path = path;
        this.submitState = submitState;
    }
}
