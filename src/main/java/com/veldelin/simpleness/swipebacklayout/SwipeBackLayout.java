/*
 * Wraps an activity's content view so that a drag starting near the left edge slides it to the
 * right, and finishes the activity once it has slid fully out. attachToActivity must run first,
 * because it moves the decor view's first child into this layout; until then content is null and
 * touches fall through. onInterceptTouchEvent records whether the down event fell within edgeSize,
 * and tryCaptureView requires that. ViewDragHelper runs the drag and, after release, the settle
 * animation through computeScroll. Listeners hear about edge touches, the first crossing of one
 * third of the width, and every drag state change.
 */
package com.veldelin.simpleness.swipebacklayout;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 包住Activity内容的布局：从左边缘（edgeSize像素内）向右拖动内容，松手时超过宽度的1/3或快速右滑则
 * 内容滑出并关闭Activity，否则回到原位。拖动状态（ViewDragHelper.STATE_*，2为自动滑动）和滑出比例通过
 * SwipeListener通知
 */
public class SwipeBackLayout extends FrameLayout {

	public interface SwipeListener {
		/**
		 * @param state         0 静止，1 拖动中，2 松手后自动滑动
		 * @param scrollPercent 内容滑出的比例 0~1
		 */
		void onScrollStateChange(int state, float scrollPercent);

		/**
		 * edgeFlag is always ViewDragHelper.EDGE_LEFT, since only the left edge is checked.
		 */
		void onEdgeTouch(int edgeFlag);

		/** 拖动距离第一次超过关闭阈值 */
		void onScrollOverThreshold();
	}

	/**
	 * This is a fraction of the content width: on a 1080 px wide view a release past 360 px
	 * closes, and crossing 360 px while dragging fires onScrollOverThreshold once per capture.
	 */
	private static final float SCROLL_THRESHOLD = 1 / 3f;

	private SwipeBackActivity activity;
	private View content;
	private ViewDragHelper dragHelper;
	private List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private boolean enableGesture = true;
	private int edgeSize;
	private boolean edgeTouched;
	private float scrollPercent;
	private boolean overThreshold;

	public SwipeBackLayout(Context context) {
		super(context);
		// The default edge of 20 dp is converted to pixels, e.g. 60 px at density 3.
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	public void setEnableGesture(boolean enableGesture) {
		this.enableGesture = enableGesture;
	}

	/**
	 * 左边缘可开始拖动的宽度（像素），0时不能滑动返回
	 */
	public void setEdgeSize(int edgeSize) {
		this.edgeSize = edgeSize;
	}

	/**
	 * 把activity窗口的内容移入本布局
	 */
	public void attachToActivity(SwipeBackActivity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableGesture || content == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The edge test is decided only on the down event, so the whole gesture keeps the
			// answer; with edgeSize 60 a down at x 30 allows capture, and a down at x 80 does not.
			edgeTouched = ev.getX() <= edgeSize;
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableGesture || content == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming here, so the helper sees every move
		// and the up event.
		return true;
	}

	@Override
	public void computeScroll() {
		// This is true while the settle animation still runs; each frame posts another invalidate,
		// which calls computeScroll again until the view reaches its target.
		if (dragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Resetting here lets each new drag announce the threshold crossing again.
			if (child == content && edgeTouched) {
				overThreshold = false;
				for (SwipeListener listener : listeners) {
					listener.onEdgeTouch(ViewDragHelper.EDGE_LEFT);
				}
				return true;
			}
			return false;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// Any positive range lets the helper treat the child as horizontally draggable, so it
			// can intercept horizontal moves that start over clickable children.
			return 1;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the content between its home position and fully off to the right; e.g. left
			// -20 becomes 0, and left 1200 on a 1080 px view becomes 1080.
			return Math.min(child.getWidth(), Math.max(0, left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			scrollPercent = (float) left / changedView.getWidth();
			// The threshold only counts while the finger is dragging, not during the settle
			// animation after release.
			if (!overThreshold && scrollPercent >= SCROLL_THRESHOLD
					&& dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
				overThreshold = true;
				for (SwipeListener listener : listeners) {
					listener.onScrollOverThreshold();
				}
			}
			// Reaching the full width means the content has slid out; the isFinishing check keeps
			// later position updates from finishing again, and overridePendingTransition(0, 0)
			// suppresses the window animation because the content is already off screen.
			if (left >= changedView.getWidth() && !activity.isFinishing()) {
				activity.onSwipeFinish();
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Closes only when not moving left, and either past one third or flung right faster
			// than ten times the helper's minimum velocity; e.g. a release at 40% with xvel 0
			// closes, and a release at 20% with a slow leftward xvel returns to 0.
			boolean close = xvel >= 0 && (scrollPercent > SCROLL_THRESHOLD || xvel > dragHelper.getMinVelocity() * 10);
			dragHelper.settleCapturedViewAt(close ? releasedChild.getWidth() : 0, 0);
			// Starts the frame loop that computeScroll continues.
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			for (SwipeListener listener : listeners) {
				// state is a ViewDragHelper.STATE_* value; scrollPercent is the last position
				// seen, so after a full close it reaches 1.
				listener.onScrollStateChange(state, scrollPercent);
			}
		}
	}
}
