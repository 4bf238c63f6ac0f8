/*
 * Responds to page changes in the paper detail activity's ViewPager. It highlights the chosen tab
 * title, slides the line_scroll indicator between tab slots, and shows the send bar only on the
 * last tab. All views come from PaperDetailActivity's fields, and currIndex keeps the previous tab
 * for the next call.
 */
package com.veldelin.simpleness.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 试卷详情讨论功能编辑框隐藏处理
 */
public class PaperDetailPageChangeListener implements ViewPager.OnPageChangeListener{

	private PaperDetailActivity context;
	private int currentPosition;
	/**
	 * Previous tab; it starts at 0, where the indicator is assumed to begin.
	 */
	private int currIndex;
	private ImageView line_scroll;
	private int layoutWidth_lineScroll;
	private int tabNum;
	/**
	 * tabNum must be nonzero; for example, width 1000 with 4 tabs gives 250 px slots.
	 */
	public PaperDetailPageChangeListener(PaperDetailActivity context, int width,int tabNum){
		this.context = context;
		line_scroll = context.line_scroll;
		this.tabNum = tabNum;
		layoutWidth_lineScroll = width/this.tabNum;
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
		// Translates from currIndex times the slot width to position times the slot width. For
		// example, going from tab 0 to tab 2 moves 0 to 500 with 250 px slots. Only tabs 0–3 are
		// covered, so any other position gets no animation.
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, 0, 0, 0);
	        } else if (currIndex == 2) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 2, 0, 0, 0);
	        } else if (currIndex == 3) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 3, 0, 0, 0);
	        }
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll, 0, 0);
	        } else if (currIndex == 2) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll, 0, 0);
	        } else if (currIndex == 3) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll, 0, 0);
	        }
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 2, 0, 0);
	        } else if (currIndex == 1) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 2, 0, 0);
	        } else if (currIndex == 3) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll * 2, 0, 0);
	        }
			break;
		case 3:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 3, 0, 0);
	        } else if (currIndex == 1) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 3, 0, 0);
	        } else if (currIndex == 2) {
	            animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll * 3, 0, 0);
	        }
			break;
		default:
			break;
		}
		if(position==tabNum-1){	//是否编写试卷试题讨论
			context.control_layout.setVisibility(View.GONE);
			context.layout_send.setVisibility(View.VISIBLE);
		}else{
			context.control_layout.setVisibility(View.VISIBLE);
			context.layout_send.setVisibility(View.GONE);
		}
		// currIndex still holds the tab being left at this point, so this check sees the departure
		// from the last tab. Updating currIndex earlier would stop it from firing.
		if(currIndex == tabNum-1){	//离开发表评论页时，隐藏掉输入法
			UIUtils.hideSoftInput(context,context.editText_content);
		}
		if (animation != null) {
			animation.setFillAfter(true);
			// Every move here takes 300 ms, including the first one, with no jump on the first
			// move.
			animation.setDuration(300);
			line_scroll.startAnimation(animation);
		}
		currIndex = position;
		
	}

}
