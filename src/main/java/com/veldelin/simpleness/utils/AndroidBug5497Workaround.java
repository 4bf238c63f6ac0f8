/*
 * Keeps an activity's content usable while the soft keyboard is up by shrinking the first child of
 * the content frame to the window's visible height. The constructor hooks a global-layout listener
 * on that child, and each layout pass measures the visible frame and, when its height has changed,
 * sets the child's height and requests a new layout.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

	// To use this class, simply invoke assistActivity() on an Activity that
	// already has its content view set.

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private View mChildOfContent;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		// The listener holds this instance, so it stays alive even though assistActivity keeps no
		// reference to it.
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	/*
	 * 思路：当键盘弹起时，布局发生改变，需要动态的改变framlayout的高度，判断标准就是可见区域的高度有没有发生改变。
	 * 
	 * getWindowVisibleDisplayFrame(rect) 取得窗口当前可见区域，可见高度为rect.bottom - rect.top。
	 * 
	 * usableHeightSansKeyboard 为根布局的高度。
	 * heightDifference 为根布局高度与可见高度之差，大致就是键盘的高度。判断这个差是否大于根布局高度的1/4,
	 * 来间接的表示键盘是否弹起了。弹起时framelayout高度设为可见高度，否则恢复为根布局高度。
	 */
	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();// 当前页面可见区域高度，键盘没弹起的时候和屏幕一样高；弹起的时候变小了
		if (usableHeightNow != usableHeightPrevious) {// 可见区域的高度是否改变
			int usableHeightSansKeyboard = mChildOfContent.getRootView()
					.getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			
			// A quarter of the root height is the threshold: root 1920 and visible 1000 give a
			// difference of 920, above 480, so the child becomes 1000 high.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// keyboard probably just became visible
				frameLayoutParams.height = usableHeightSansKeyboard
						- heightDifference;// framelayout高度=当前页面可见高度
			} else {
				// keyboard probably just became hidden，显示framelayout高度
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			// Stored so later passes with an unchanged height skip the resize; it starts at 0, so
			// the first pass always applies.
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

}
