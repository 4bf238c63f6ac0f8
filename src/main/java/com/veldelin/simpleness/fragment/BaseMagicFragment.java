/*
 * Base for fragments that sit inside an outer scroller: it stores the outer scroller and this
 * page's index and passes them on to its inner scroller. It also keeps a reference to whichever
 * detail activity hosts it, course or paper, and takes that activity's handler as its own.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.calravo.mhvp.core.InnerScrollerContainer;
import com.calravo.mhvp.core.OuterScroller;

public abstract class BaseMagicFragment extends Fragment implements
		InnerScrollerContainer {

	protected OuterScroller mOuterScroller;
	protected int mIndex;
	
	public CourseDetailActivity CourseDetailContext;
	public PaperDetailActivity PaperDetailContext;
	public Handler handler;
	@Override
	public void setOuterScroller(OuterScroller outerScroller, int index) {
		// Both checks compare by reference, so setting the same scroller and index again does not
		// register the inner scroller a second time.
		if (outerScroller == mOuterScroller && index == mIndex) {
			return;
		}
		this.mOuterScroller = outerScroller;
		this.mIndex = index;
		// If there is no inner scroller yet, the pair is only stored here and nothing is
		// registered.
		if (null != getInnerScroller()) {
			// 比较蛋疼的传递关系:outerScroller==>this==>innerScroller
			getInnerScroller().register2Outer(mOuterScroller, mIndex);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// This keeps Fragment's default, which gives no view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * This setter and setPaperDetailContext both write the one handler field, so the handler from
	 * whichever is called last is kept.
	 */
	public void setCourseDetailContext(CourseDetailActivity mContext) {
		this.CourseDetailContext = mContext;
		this.handler = mContext.handler;
	}
	public void setPaperDetailContext(PaperDetailActivity mContext) {
		this.PaperDetailContext = mContext;
		this.handler = mContext.handler;
	}

}
