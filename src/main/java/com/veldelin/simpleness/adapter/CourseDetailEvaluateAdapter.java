/*
 * Feeds a list of course reviews to a ListView, and shows a single placeholder row reading 暂无评价
 * when the list is empty. Each review row shows an avatar, name, time, star rating and text in an
 * ExpandTextView. That text view reports two heights through a callback, and the callback decides
 * whether the fold arrow shows and how far the divider sits below the text. Tapping a row toggles
 * expand and shrink only while the arrow is visible. updateData swaps the list, while totalCount,
 * set only in the constructor, decides which row hides its divider.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.view.ExpandTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.im.utils.GlideRoundTransform;

import java.util.List;

public class CourseDetailEvaluateAdapter extends BaseAdapter {
	private Context context;
	private List<CourseEvaluate.evaluateBean> courseEvaluates;
	private int totalCount;

	public CourseDetailEvaluateAdapter(Context context, List<CourseEvaluate.evaluateBean> courseEvaluates, int totalCount) {
		this.context = context;
		this.courseEvaluates = courseEvaluates;
		this.totalCount = totalCount;
	}

	/**
	 * An empty list still reports one row so the placeholder can be drawn; otherwise there is one
	 * row per review.
	 */
	public int getCount() {
		if (courseEvaluates.size() == 0) {
			return 1;
		}
		return courseEvaluates.size();
	}

	/**
	 * With no reviews the position itself is returned, matching the single placeholder row.
	 */
	public Object getItem(int position) {
		if (courseEvaluates.size() > 0) {
			return courseEvaluates.get(position);
		}
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list reference without copying it; totalCount keeps its constructor value.
	 */
	public void updateData(List<CourseEvaluate.evaluateBean> courseEvaluates) {
		this.courseEvaluates = courseEvaluates;
		this.notifyDataSetInvalidated();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		// The placeholder is inflated fresh and given no tag, which is why the recycle check below
		// also tests for a missing tag, so a recycled placeholder is never reused as a review row.
		if (courseEvaluates.size() == 0) {
			view = View.inflate(context, R.layout.mask_layout, null);
			TextView mask_tv = (TextView) view.findViewById(R.id.mask_tv);
			mask_tv.setText("暂无评价");
		} else {
			final ViewHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				//初始化视图
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.evaluate_item, parent, false);
				holder.evaluate_pic = (ImageView) view.findViewById(R.id.evaluate_pic);
				holder.evaluate_name = (TextView) view.findViewById(R.id.evaluate_name);
				holder.evaluate_time = (TextView) view.findViewById(R.id.evaluate_time);
				holder.evaluate_score_item = (RatingBar) view.findViewById(R.id.evaluate_score_item);
				holder.evaluate_content = (ExpandTextView) view.findViewById(R.id.evaluate_content);
				holder.pack_up_pic = (ImageView) view.findViewById(R.id.pack_up_pic);
				holder.evaluate_line = view.findViewById(R.id.evaluate_line);
				view.setTag(holder);
			} else {
				//缓存
				view = convertView;
				// The holder found here is captured by both listeners set below, so their
				// callbacks act on this row's views.
				holder = (ViewHolder) view.getTag();
			}

			//设置数据
			Glide.with(context).load(courseEvaluates.get(position).getAccountPhotoUrl())
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.placeholder(R.drawable.default_head)
					.error(R.drawable.default_head)
					.transform(new GlideRoundTransform(context, 20, courseEvaluates.get(position).getAccountPhotoUrl()))
					.into(holder.evaluate_pic);
			holder.evaluate_name.setText(courseEvaluates.get(position).getAccountName());
			holder.evaluate_time.setText(courseEvaluates.get(position).getTickingTime());
			holder.evaluate_score_item.setRating(courseEvaluates.get(position).getScore());
			holder.evaluate_content.setText(courseEvaluates.get(position).getContent());
			//获取一行的高度
			holder.evaluate_content.setLineHeightListener(new ExpandTextView.lineHeightListener() {
				// Runs when the text view reports its heights; the visibility checks make the
				// divider margin change only when the row switches between arrow hidden and arrow
				// shown, not on every repeated callback.
				@Override
				public void lineHeight(int visibleLineHeight, int textViewLimitLineHeight) {
					//文字高度不超过可见高度，展开不展开都一样，则收缩箭头
					if (textViewLimitLineHeight <= visibleLineHeight) {
						if (holder.pack_up_pic.getVisibility() == View.VISIBLE) {
							//设置分割线的高度margin
							RelativeLayout.LayoutParams evaluate_lineRp = (RelativeLayout.LayoutParams) holder.evaluate_line.getLayoutParams();
							// INVISIBLE keeps the arrow's space, so the divider is pulled up by a
							// negative dp25 margin to close that gap.
							evaluate_lineRp.topMargin = -context.getResources().getDimensionPixelSize(R.dimen.dp25);
							holder.evaluate_line.setLayoutParams(evaluate_lineRp);
							holder.pack_up_pic.setVisibility(View.INVISIBLE);
						}
					//文字高度超过可见高度，显示展开箭头
					} else {
						if (holder.pack_up_pic.getVisibility() == View.INVISIBLE) {
							//设置分割线的高度margin
							RelativeLayout.LayoutParams evaluate_lineRp = (RelativeLayout.LayoutParams) holder.evaluate_line.getLayoutParams();
							// On a switch from hidden to shown, the divider goes back to a dp10
							// margin and the arrow gets the unfold icon.
							evaluate_lineRp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp10);
							holder.evaluate_line.setLayoutParams(evaluate_lineRp);
							holder.pack_up_pic.setVisibility(View.VISIBLE);
							holder.pack_up_pic.setBackgroundResource(R.drawable.details_unfold_center);
						} else if (holder.evaluate_content.isExpand()) {
							holder.pack_up_pic.setBackgroundResource(R.drawable.details_fold_center);
						} else {
							holder.pack_up_pic.setBackgroundResource(R.drawable.details_unfold_center);
						}
					}
				}
			});
			// Set on the whole row and replaced on every bind; taps do nothing while the arrow is
			// hidden, so short texts cannot be toggled.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断是否展开了
					if (holder.pack_up_pic.getVisibility() == View.VISIBLE) {
						if (!holder.evaluate_content.isExpand()) {
							holder.evaluate_content.expand();
							holder.pack_up_pic.setBackgroundResource(R.drawable.details_fold_center);
						} else {
							holder.evaluate_content.shrink();
							holder.pack_up_pic.setBackgroundResource(R.drawable.details_unfold_center);
						}
					}
				}
			});
			//最后一条隐藏分割线
			if (position == totalCount - 1) {
				// With totalCount 5, row 4 hides its divider; other rows set it visible again so a
				// recycled last row does not keep it hidden.
				holder.evaluate_line.setVisibility(View.INVISIBLE);
			} else {
				holder.evaluate_line.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * Keeps a row's child views on its tag so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView evaluate_pic;
		TextView evaluate_name;
		TextView evaluate_time;
		RatingBar evaluate_score_item;
		ExpandTextView evaluate_content;
		ImageView pack_up_pic;
		View evaluate_line;
	}
}
