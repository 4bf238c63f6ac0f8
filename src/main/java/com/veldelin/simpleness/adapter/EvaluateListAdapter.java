/*
 * Shows course evaluations in a RecyclerView, one row per entry with avatar, screen name, time and
 * content. The list can be swapped through updateData, which rebinds every row, and getItemCount
 * treats a null list as empty.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.im.utils.GlideRoundTransform;

import java.util.List;

public class EvaluateListAdapter extends RecyclerView.Adapter<EvaluateListAdapter.ViewHolder> {

	private Context context;
	private List<CourseEvaluate.evaluateBean> evaluateList;
	private int ratingHeight = 0;

	public EvaluateListAdapter(Context context,List<CourseEvaluate.evaluateBean> evaluateList){
		this.context = context;
		this.evaluateList = evaluateList;
	}
	
	public void updateData(List<CourseEvaluate.evaluateBean> evaluateList) {
        this.evaluateList = evaluateList;
        notifyDataSetChanged();
    }
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A holder is created only while the list has entries; with none, null is returned.
		if(getItemCount() > 0){
			// Inflated with no parent, so the item's root layout params are not applied by the
			// inflater.
			View view = LayoutInflater.from(context).inflate(R.layout.course_detail_evaluate_item, null);
			return new ViewHolder(view);
		} else {
			return null;
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if(getItemCount() > 0){
			// The star drawable's height is measured once by decoding it and then recycling the
			// bitmap; later binds skip this because ratingHeight stays non-zero.
			if (ratingHeight == 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
		        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.details_stars_white);
		        ratingHeight = bm.getHeight(); 
		        bm.recycle(); 
		       }
			
			// Rows with a photo URL load it with a rounded transform of radius 35, using
			// default_head as both placeholder and error image.
			if(!TextUtils.isEmpty(evaluateList.get(position).getAccountPhotoUrl())){
				Glide.with(context.getApplicationContext()).load(evaluateList.get(position).getAccountPhotoUrl()).placeholder(R.drawable.default_head).error(R.drawable.default_head).transform(new GlideRoundTransform(context, 35, evaluateList.get(position).getAccountPhotoUrl())).into(holder.evaluate_pic);
			}else{
				// Clearing first cancels any load still pending for this recycled view, which
				// could otherwise replace the default head set next.
				Glide.clear(holder.evaluate_pic);
				holder.evaluate_pic.setImageResource(R.drawable.default_head);
			}
			
			holder.evaluate_name.setText(evaluateList.get(position).getAccountScreenName());
			holder.evaluate_time.setText(evaluateList.get(position).getTickingTime());
			// Content is passed through escapeSpecialHTML, then every fraction slash character is
			// replaced by an ordinary slash before display.
			String evaluate_content = StringUtils.escapeSpecialHTML(evaluateList.get(position).getContent());
			if(evaluate_content.contains("⁄")){
				evaluate_content = evaluate_content.replaceAll("⁄", "/");
			}
			holder.evaluate_content.setText(evaluate_content);
			
			if(position == 1){
				// Only the row at position 1 gets an invisible divider; INVISIBLE, unlike GONE,
				// keeps the divider's space, so the row height stays the same.
				holder.evaluate_line.setVisibility(View.INVISIBLE);
			}else{
				holder.evaluate_line.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return evaluateList == null ? 0 : evaluateList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView evaluate_pic;
		TextView evaluate_name,evaluate_time,evaluate_content;
		View evaluate_line;

		public ViewHolder(View itemView) {
			super(itemView);
			evaluate_pic = (ImageView) itemView.findViewById(R.id.evaluate_pic);
			evaluate_name = (TextView) itemView.findViewById(R.id.evaluate_name);
			evaluate_time = (TextView) itemView.findViewById(R.id.evaluate_time);
			evaluate_content = (TextView) itemView.findViewById(R.id.evaluate_content);
			evaluate_line = itemView.findViewById(R.id.evaluate_line);
		}
	}
}
