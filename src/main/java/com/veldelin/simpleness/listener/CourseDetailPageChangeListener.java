/*
 * Responds to page changes in the course detail activity's ViewPager. It recolours the tab titles,
 * slides the line_scroll indicator from the old tab's slot to the new one, and swaps the
 * control_layout and layout_send bars. Only onPageSelected does any work, and currIndex carries
 * the previously selected tab from one call to the next. The views are read from
 * CourseDetailActivity's fields, so those fields must be set before this listener is built.
 */
package com.veldelin.simpleness.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 课程(直播)详情评论功能编辑框隐藏处理
 */
public class CourseDetailPageChangeListener implements ViewPager.OnPageChangeListener{

	private CourseDetailActivity context;
	/**
	 * Tab whose title is currently highlighted; it starts at 0, so the first selection resets tab
	 * 0's colour.
	 */
	private int currentPosition;
	/**
	 * Tab the indicator last moved to, which is where the next animation starts; it starts at 0,
	 * matching an indicator that begins on the first tab.
	 */
	private int currIndex;
	private ImageView line_scroll;
	private int layoutWidth_lineScroll;
	private boolean isLive;
	/**
	 * Stays false until the first animation, so that only the first move can get a zero duration.
	 */
	private boolean executeAnimation;
	private int tabNum;
	/**
	 * isLive is copied once here, so later changes to context.isLive are not seen. tabNum must be
	 * nonzero, or the division throws ArithmeticException; for example, width 1080 with 4 tabs
	 * gives 270 px slots.
	 */
	public CourseDetailPageChangeListener(CourseDetailActivity context, int width,int tabNum){
		this.context = context;
		line_scroll = context.line_scroll;
		isLive = context.isLive;
		this.tabNum = tabNum;
		layoutWidth_lineScroll = width/this.tabNum;
		executeAnimation = false;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		context.tabs.get(currentPosition).setTextColor(ApiUtils.getColor(context, R.color.course_tabs));
		context.tabs.get(position).setTextColor(ApiUtils.getColor(context, R.color.theme_blue));
		currentPosition = position;
		Animation animation = null;
		// Each branch translates from currIndex times the slot width to position times the slot
		// width. For example, with 270 px slots, moving from tab 1 to tab 3 goes from 270 to 810.
		// Positions above 4, or reselecting the same index, leave animation null.
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, 0, 0, 0);
	        } else if (currIndex == 2) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 2, 0, 0, 0);
	        } else if (currIndex == 3) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 3, 0, 0, 0);
	        }else if (currIndex == 4) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 4, 0, 0, 0);
	        }
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll, 0, 0);
	        } else if (currIndex == 2) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll, 0, 0);
	        } else if (currIndex == 3) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll, 0, 0);
	        }else if (currIndex == 4) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 4, layoutWidth_lineScroll, 0, 0);
	        }
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 2, 0, 0);
	        } else if (currIndex == 1) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 2, 0, 0);
	        } else if (currIndex == 3) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll * 2, 0, 0);
	        }else if (currIndex == 4) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 4, layoutWidth_lineScroll * 2, 0, 0);
	        }
			break;
		case 3:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 3, 0, 0);
	        } else if (currIndex == 1) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 3, 0, 0);
	        } else if (currIndex == 2) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll * 3, 0, 0);
	        }else if (currIndex == 4) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 4, layoutWidth_lineScroll * 3, 0, 0);
	        }
			break;
		case 4:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 4, 0, 0);
	        } else if (currIndex == 1) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 4, 0, 0);
	        } else if (currIndex == 2) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll * 4, 0, 0);
	        }else if (currIndex == 3) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll * 4, 0, 0);
	        }
			break;
		default:
			break;
		}
		// Live courses always keep the control bar, even on the "提问" tab.
		if(isComment(position)&&!isLive){	//是否"提问"页面发表评论，是则隐藏公告、答疑编辑栏
			context.control_layout.setVisibility(View.GONE);
			context.layout_send.setVisibility(View.VISIBLE);
		}else{
			context.control_layout.setVisibility(View.VISIBLE);
			context.layout_send.setVisibility(View.GONE);
		}
		if(isComment(position)){	//处于发表评论页时，隐藏掉输入法
			UIUtils.hideSoftInput(context,context.editText_content);
		}
		if (animation != null) {
			// A TranslateAnimation moves only the drawing, so fill-after is needed to keep the
			// indicator at the end offset instead of snapping back.
			animation.setFillAfter(true);
			if(executeAnimation){
				animation.setDuration(300);
			}else{
				executeAnimation = true;
				// This check runs only on the first move, when the activity's getSelectItem()
				// decides between a jump and a slide.
				if(context.getSelectItem()!=0){	//一开始处于其他页面，动画时间置为零
					animation.setDuration(0);
				}else{
					animation.setDuration(300);
				}
			}
			line_scroll.startAnimation(animation);
		}
		// This must come after the switch, because the switch reads the previous tab from
		// currIndex.
		currIndex = position;
		
	}
	//是否"提问"页面
	private boolean isComment(int i){
		// Matches on the trimmed title text rather than an index, so it finds that tab wherever it
		// sits. i must be a valid index into tabs.
		return context.tabs.get(i).getText().toString().trim().equals("提问");
	}

}
