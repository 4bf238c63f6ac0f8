/*
 * Computes a top-left position for a popup from an anchor point and the screen size. The popup is
 * measured first, then placed to the left of or above the anchor when it would not fit to the
 * right or below.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.view.View;

public class PopupWindowUtil {
	
	public static int[] calculatePopWindowPos(Context mContext,
			final int anchorXoff, final int anchorYoff, View popupView) {
		int screenwidth, screenheight;
		
		screenheight = mContext.getResources().getDisplayMetrics().heightPixels;
		screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
		
		// Measuring with 0 (unspecified) specs lets the view report its natural size before it is
		// ever shown.
		popupView.measure(0, 0);
		int popupHeight = popupView.getMeasuredHeight(); // 高度
		int popupWidth = popupView.getMeasuredWidth();// 获取测量后的宽度(弹框自己的宽度)
		
		int[] location = new int[2];

		// Example: screen height 1920, anchorYoff 1700 and popup height 300 give 220 < 300, so the
		// popup opens upward at y = 1400.
		boolean isNeedShowUp = (screenheight - anchorYoff < popupHeight) ? true : false;
		// 判断需要向上弹出还是向下弹出显示

		boolean putLeft = (screenwidth - anchorXoff < popupWidth) ? true : false;
		// 判断需要右对齐才能显示全,即算出的x轴位置是否会超出屏幕
		if (putLeft) {
			location[0] = anchorXoff - popupWidth;
		} else {
			location[0] = anchorXoff;
		}

		if (isNeedShowUp) {
			location[1] = anchorYoff - popupHeight;
		} else {
			location[1] = anchorYoff;
		}
		
		return location;
	}

}
