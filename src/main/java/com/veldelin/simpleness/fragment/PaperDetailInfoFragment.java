/*
 * Shows one exam paper's details (title, price, question count, introduction and organisation logo
 * and name), then fills a fixed pool of question-type labels and a fixed pool of tag labels. The
 * paper is read from the shared PaperDetailContext.paperInfo, and rows, headers and divider lines
 * are hidden to match how many entries each list has. The scroll view is built once and kept in a
 * field, so later onCreateView calls reuse it, while initUI rebinds the text on every call.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.calravo.mhvp.core.InnerScrollView;
import com.calravo.mhvp.core.InnerScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷详情--试卷信息
 */
public class PaperDetailInfoFragment extends BaseMagicFragment {

	private TextView paper_title,question_number,paper_Price,paper_introduction,orgName;
	private View line_topic,line_paperTag;
	private List<TextView> topicTags,tags;
	private ImageView orgLogo;
	private LinearLayout gridLayout_topic,gridLayout_topic_middle,gridLayout_topic_bottom;
	private RelativeLayout layout_topic,layout_paperTag;
	private LinearLayout gridLayout_paperTag,gridLayout_paperTag_bottom;
	/**
	 * Created on the first onCreateView and kept for the fragment's life, so it is null until
	 * then.
	 */
	private InnerScrollView mScrollView;

	/**
	 * Hands the scroll view to the outer scroller; this is null if called before the first
	 * onCreateView.
	 */
	@Override
	public InnerScroller getInnerScroller() {
		return mScrollView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A retained view still attached to its old parent cannot be returned, because Android
		// throws when a view with a parent is added again, so it is detached first.
		if (mScrollView != null) {
			ViewGroup parent = (ViewGroup) mScrollView.getParent();
			if (parent != null) {
				parent.removeView(mScrollView);
			}
		} else {
			// Inflation, view lookup and registration with the outer scroller happen only on this
			// first pass, so the scroller is registered once and reused views are not registered
			// twice.
			mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
			View contentView = inflater.inflate(R.layout.layout_fragment_paperdetailinfo, mScrollView, false);
			paper_title = (TextView) contentView.findViewById(R.id.paper_title);
			question_number = (TextView) contentView.findViewById(R.id.question_number);
			paper_Price = (TextView) contentView.findViewById(R.id.paper_Price);
			orgName = (TextView) contentView.findViewById(R.id.orgName);
			orgLogo = (ImageView) contentView.findViewById(R.id.orgLogo);
			paper_introduction  = (TextView) contentView.findViewById(R.id.paper_introduction);

			line_topic = contentView.findViewById(R.id.line_topic);
			layout_topic = (RelativeLayout) contentView.findViewById(R.id.layout_topic);
			gridLayout_topic = (LinearLayout) contentView.findViewById(R.id.gridLayout_topic);
			gridLayout_topic_middle = (LinearLayout) contentView.findViewById(R.id.gridLayout_topic_middle);
			gridLayout_topic_bottom = (LinearLayout) contentView.findViewById(R.id.gridLayout_topic_bottom);
			line_paperTag = contentView.findViewById(R.id.line_paperTag);
			layout_paperTag = (RelativeLayout) contentView.findViewById(R.id.layout_paperTag);
			gridLayout_paperTag = (LinearLayout) contentView.findViewById(R.id.gridLayout_paperTag);
			gridLayout_paperTag_bottom = (LinearLayout) contentView.findViewById(R.id.gridLayout_paperTag_bottom);


			TextView topic_tag1 = (TextView) contentView.findViewById(R.id.topic_tag1);
			TextView topic_tag2 = (TextView) contentView.findViewById(R.id.topic_tag2);
			TextView topic_tag3 = (TextView) contentView.findViewById(R.id.topic_tag3);
			TextView topic_tag4 = (TextView) contentView.findViewById(R.id.topic_tag4);
			TextView topic_tag5 = (TextView) contentView.findViewById(R.id.topic_tag5);
			TextView topic_tag6 = (TextView) contentView.findViewById(R.id.topic_tag6);
			TextView topic_tag7 = (TextView) contentView.findViewById(R.id.topic_tag7);
			// Seven label slots in layout order; type lists longer than seven are cut off at
			// seven.
			topicTags = new ArrayList<>();
			topicTags.add(topic_tag1);
			topicTags.add(topic_tag2);
			topicTags.add(topic_tag3);
			topicTags.add(topic_tag4);
			topicTags.add(topic_tag5);
			topicTags.add(topic_tag6);
			topicTags.add(topic_tag7);

			TextView tag1 = (TextView) contentView.findViewById(R.id.tag1);
			TextView tag2 = (TextView) contentView.findViewById(R.id.tag2);
			TextView tag3 = (TextView) contentView.findViewById(R.id.tag3);
			TextView tag4 = (TextView) contentView.findViewById(R.id.tag4);
			TextView tag5 = (TextView) contentView.findViewById(R.id.tag5);
			TextView tag6 = (TextView) contentView.findViewById(R.id.tag6);
			// Six label slots; tag lists longer than six are cut off at six.
			tags = new ArrayList<>();
			tags.add(tag1);
			tags.add(tag2);
			tags.add(tag3);
			tags.add(tag4);
			tags.add(tag5);
			tags.add(tag6);

			mScrollView.setContentView(contentView);
			mScrollView.register2Outer(mOuterScroller, mIndex);
		}
		// Runs on every call, both fresh and reused, so the text always comes from the current
		// paperInfo.
		initUI();
		return mScrollView;
	}

	private void initUI(){
		paper_title.setText(PaperDetailContext.paperInfo.getName());
		double price = PaperDetailContext.paperInfo.getPrice();
		// An exact zero shows the free-paper text; any other value, e.g. 12.5, goes through
		// formatTwoDecimal with the yuan suffix.
		if (price != 0) {
			paper_Price.setText(UIUtils.formatTwoDecimal(price) + "元");
		} else {
			paper_Price.setText("免费试卷");
		}
		question_number.setText(PaperDetailContext.paperInfo.getQuestionCount() + "题");
		paper_introduction.setText(PaperDetailContext.paperInfo.getIntroduce());

		// A missing or empty logo URL sets the default drawable directly; otherwise Glide uses the
		// same drawable while loading and on error.
		if(!TextUtils.isEmpty(PaperDetailContext.paperInfo.getLogoUrl())) {
			Glide.with(PaperDetailContext).load(PaperDetailContext.paperInfo.getLogoUrl())
					.placeholder(R.drawable.user).error(R.drawable.user).into(orgLogo);
		}else{
			orgLogo.setImageResource(R.drawable.user);
		}
		orgName.setText(PaperDetailContext.paperInfo.getOrgName());

		//试题类型
		boolean isTopic = false;
		if(PaperDetailContext.paperInfo.getTopicTypesList() != null && PaperDetailContext.paperInfo.getTopicTypesList().size()>0){
			isTopic = true;
			// The rows are picked by count: 1–3 types hide the middle and bottom rows, 4–6 hide
			// only the bottom row, and 7 or more keep all three. For example, 5 types show tags
			// 0–4, with the bottom row hidden.
			if (PaperDetailContext.paperInfo.getTopicTypesList().size()<=3){
				gridLayout_topic_middle.setVisibility(View.GONE);
				gridLayout_topic_bottom.setVisibility(View.GONE);
			} else if (PaperDetailContext.paperInfo.getTopicTypesList().size()<=6){
				gridLayout_topic_bottom.setVisibility(View.GONE);
			}
			for (int i = 0; i < PaperDetailContext.paperInfo.getTopicTypesList().size(); i++) {
				if (i<topicTags.size()) {
					topicTags.get(i).setVisibility(View.VISIBLE);
					// Each numeric code from 1 to 7 maps to one type name; any other code leaves
					// the label visible but does not set its text.
					switch (PaperDetailContext.paperInfo.getTopicTypesList().get(i)) {
						case 1:
							topicTags.get(i).setText("单选题");
							break;
						case 2:
							topicTags.get(i).setText("多选题");
							break;
						case 3:
							topicTags.get(i).setText("是非题");
							break;
						case 4:
							topicTags.get(i).setText("填空题");
							break;
						case 5:
							topicTags.get(i).setText("问答题");
							break;
						case 6:
							topicTags.get(i).setText("完形填空题");
							break;
						case 7:
							topicTags.get(i).setText("综合题");
							break;
					}
				}
			}
		}else {
			layout_topic.setVisibility(View.GONE);
			gridLayout_topic.setVisibility(View.GONE);
			line_paperTag.setVisibility(View.GONE);
		}

		//标签
		if (PaperDetailContext.paperInfo.getTagList() != null && PaperDetailContext.paperInfo.getTagList().size() > 0) {
			// Three tags or fewer hide the bottom tag row; four to six keep it.
			if (PaperDetailContext.paperInfo.getTagList().size()<=3){
				gridLayout_paperTag_bottom.setVisibility(View.GONE);
			}
			for (int i = 0; i < PaperDetailContext.paperInfo.getTagList().size(); i++) {
				if (i<tags.size()) {
					tags.get(i).setVisibility(View.VISIBLE);
					tags.get(i).setText(PaperDetailContext.paperInfo.getTagList().get(i));
				}
			}
		} else {
			layout_paperTag.setVisibility(View.GONE);
			gridLayout_paperTag.setVisibility(View.GONE);
			// With types but no tags, the line above tags is hidden; with neither, the topic line
			// goes INVISIBLE, which keeps its space in the layout.
			if(isTopic){
				line_paperTag.setVisibility(View.GONE);
			} else {
				line_topic.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Rounds to two places with %.2f, then parses the result back to a double so trailing zeros
	 * drop: 3.456 gives "3.46" and 3.5 gives "3.5".
	 */
	private String oneDecimalPlaces(double price) {
		String format = String.format("%.2f",price);
		double v = Double.parseDouble(format);
		return ""+v;
	}
}
