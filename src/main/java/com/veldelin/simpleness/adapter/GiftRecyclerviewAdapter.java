/*
 * Binds the full-screen gift picker in a RecyclerView, one item per entry of the list given at
 * construction. Each bind sets the name, a currency-prefixed price and a left margin from
 * R.dimen.dp40, then loads the icon through Glide from the MD5-named cached .gif file or from the
 * gift URL. A view tag holding the MD5 of the last bound URL skips the first icon load when a
 * holder is rebound to the same gift. refreshView stores the checked position and redraws every
 * item; the checked one plays the animated GIF on a checked background, and clicks are reported to
 * the listener with the gift and its position.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.live.GiftUtil;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GiftRecyclerviewAdapter extends RecyclerView.Adapter<GiftRecyclerviewAdapter.ViewHolder> {
	private ArrayList<Gift> data;
	private OnRecyclerViewClickListener onRecyclerViewClickListener;
	//选中礼物位置，默认-1，未选中
	private int checkedPosition=-1;
	private Context context;
	public GiftRecyclerviewAdapter( Context context,ArrayList<Gift> gifts) {
		this.context = context;
		this.data = gifts;
	}

	@Override
	public GiftRecyclerviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		// Inflating against parent without attaching yields RecyclerView.LayoutParams, which the
		// cast in onBindViewHolder relies on.
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_full_screen, parent, false);
		return new ViewHolder(convertView);
	}

	@Override
	public void onBindViewHolder(final GiftRecyclerviewAdapter.ViewHolder holder, final int position) {
		holder.fullScreen_gift_name.setText(data.get(position).title);
		holder.fullScreen_gift_price.setText("\uffe5" + data.get(position).price);
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.fullScreen_gift.getLayoutParams();
		params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp40);
		holder.fullScreen_gift.setLayoutParams(params);
		// The tag stores the MD5 of the URL last bound to this ImageView, keyed by
		// R.id.imageloader_uri.
		final Object object = holder.fullScreen_gift_img.getTag(R.id.imageloader_uri);
		final String file = GiftUtil.path + MD5Util.getMD5(data.get(position).gifUrl)+".gif";

		// Only a new or changed gift triggers this load; a rebind of the same gift skips it, but
		// the selection branch below still loads an image every time.
		if (object == null || !object.equals(MD5Util.getMD5(data.get(position).gifUrl))) {
			holder.fullScreen_gift_img.setTag(R.id.imageloader_uri, MD5Util.getMD5(data.get(position).gifUrl));
			if (FileUtils.fileIsExists(file)){
				Glide.with(context).load("file://" + file).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.fullScreen_gift_img);
			}else {
				Glide.with(context).load(data.get(position).gifUrl).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.fullScreen_gift_img);
			}
		}

		// Compares against the adapter position at bind time, so refreshView must be called with
		// that same index for the highlight to land on the tapped item.
		if (position == checkedPosition) {
			//已选中礼物position为同一个，加载gif动态图片
			if (FileUtils.fileIsExists(file)){
				Glide.with(context).load("file://" + file).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.fullScreen_gift_img);
			}else {
				Glide.with(context).load(data.get(position).gifUrl).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.fullScreen_gift_img);
			}
			//设置选中背景
			holder.fullScreen_gift.setBackground(context.getResources().getDrawable(R.drawable.fullscreen_gift_checked_shape));
		} else {
			//未选中礼物加载静态图片
			if (FileUtils.fileIsExists(file)){
				Glide.with(context).load("file://" + file).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.fullScreen_gift_img);
			}else {
				Glide.with(context).load(data.get(position).gifUrl).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.fullScreen_gift_img);
			}
			//移除选中背景
			holder.fullScreen_gift.setBackground(null);
		}

		// The listener reads data at click time using the position captured at bind.
		holder.fullScreen_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onRecyclerViewClickListener != null) {
					onRecyclerViewClickListener.click(data.get(position),position);
				}
			}
		});
	}
	@Override
	public int getItemCount() {
		// data is used directly, so a null list throws here.
		return data.size();
	}
	class ViewHolder extends RecyclerView.ViewHolder {
		public View view;
		public ImageView fullScreen_gift_img;
		public TextView fullScreen_gift_name;
		public TextView fullScreen_gift_price;
		public RelativeLayout fullScreen_gift;
		public ViewHolder(View view) {
			super(view);
			this.view = view;
			fullScreen_gift_img = (ImageView) view.findViewById(R.id.fullScreen_gift_img);
			fullScreen_gift_name = (TextView) view.findViewById(R.id.fullScreen_gift_name);
			fullScreen_gift_price = (TextView) view.findViewById(R.id.fullScreen_gift_price);
			fullScreen_gift = (RelativeLayout) view.findViewById(R.id.fullScreen_gift);
		}
	}

	public void setRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener) {
		this.onRecyclerViewClickListener = onRecyclerViewClickListener;
	}

	//刷新更新选中礼物，并刷新view
	public void refreshView(int checkedPosition){
		// Rebinding all items is needed because both the old and new checked items change image
		// and background.
		this.checkedPosition = checkedPosition;
		notifyDataSetChanged();
	}
	public interface OnRecyclerViewClickListener{
		public void click(Gift gift,int position);
	}
}
