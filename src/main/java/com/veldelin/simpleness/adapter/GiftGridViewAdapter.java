/*
 * Shows one page of a shared gift list as grid cells, mapping each cell position to list index
 * page*count+position in the list given to setGifts. getView fills the name and a price with a
 * currency-sign prefix, then loads the icon through Glide: from a cached .gif file named by the
 * MD5 of the gift URL when it exists, otherwise from the URL. refreshView records the selected
 * cell, which then plays the animated GIF on a checked background, and stops the
 * download-and-cache pass for later redraws. Clicks are passed to the registered listener with the
 * gift and its page-local position.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.live.GiftUtil;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class GiftGridViewAdapter extends BaseAdapter {

	/**
	 * page and count offset every lookup into gifts, e.g. page 1 with count 8 maps position 3 to
	 * index 11.
	 */
	private int page;
	private int count;
	//选中礼物位置，默认-1，未选中
	private int checkedPosition = -1;
	//是否加载礼物图标，调用refreshView后不再加载
	private boolean loadImg =true;
	public OnGridViewClickListener onGridViewClickListener;//礼物点击监听
	private ArrayList<Gift> gifts;
	private Context context;

	public GiftGridViewAdapter(Context context,int page,int count) {
		this.page = page;
		this.count = count;
		this.context =context;
	}

	//数据源,每次更新数据刷新ui
	public void setGifts(ArrayList<Gift> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Always reports count, not the gifts left, so the list must hold at least (page+1)*count
		// entries or getView throws IndexOutOfBoundsException for the missing cells.
		return count;
	}

	@Override
	public Gift getItem(int position) {
		// gifts stays null until setGifts is called, so setGifts must run before the grid asks for
		// items.
		return gifts.get(page * count + position);
	}

	@Override
	public long getItemId(int position) {
		return gifts.get(page*count+position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Gift gift = gifts.get(page*count + position);
		final ViewHolder viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gift,null);
			viewHolder.gift = (RelativeLayout) convertView.findViewById(R.id.gift);
			viewHolder.gift_img = (ImageView) convertView.findViewById(R.id.gift_img);
			viewHolder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
			viewHolder.gift_price = (TextView) convertView.findViewById(R.id.gift_price);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.gift_name.setText(gift.title);
		viewHolder.gift_price.setText("\uffe5"+gift.price);
		// The cache name depends only on the URL's MD5, so the lookups below and the name handed
		// to savaBitmap must agree for a saved file to be found on later passes.
		final String file = GiftUtil.path + MD5Util.getMD5(gift.gifUrl)+".gif";
		//是否加载礼物图标
		if (loadImg) {
			if (FileUtils.fileIsExists(file)){
				Glide.with(context).load("file://" + file).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(viewHolder.gift_img);
			}else {
				// No cached file: fetch the GIF as raw bytes, hand them to savaBitmap under the
				// MD5 name, then show the saved file as a still; any exception while saving or
				// loading leaves the lost-gift icon.
				Glide.with(context).load(gift.gifUrl).asGif().toBytes().into(new SimpleTarget<byte[]>() {
					@Override
					public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
						try {
							FileUtils.savaBitmap(MD5Util.getMD5(gift.gifUrl), bytes);
							Glide.with(context).load("file://" + file).asBitmap().into(viewHolder.gift_img);
						} catch (Exception e) {
							viewHolder.gift_img.setImageResource(R.drawable.live_gift_lost);
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
						viewHolder.gift_img.setImageResource(R.drawable.live_gift_lost);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						viewHolder.gift_img.setImageResource(R.drawable.live_gift_lost);
					}
				});
			}
		}
		// Runs on every pass, after the loadImg block, so the final image follows the selection
		// state even when loadImg is still true.
		if (position == checkedPosition){
			//已选中礼物position为同一个，加载gif动态图片
			if (FileUtils.fileIsExists(file)){
				Glide.with(context).load("file://" + file).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(viewHolder.gift_img);
			}else {
				Glide.with(context).load(gift.gifUrl).asGif().dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(viewHolder.gift_img);
			}
			//设置选中背景
			viewHolder.gift.setBackground(context.getResources().getDrawable(R.drawable.gift_checked_shape));
		}else {
			//未选中礼物加载静态图片
			if (FileUtils.fileIsExists(file)){
				Glide.with(context).load("file://" + file).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(viewHolder.gift_img);
			}else {
				Glide.with(context).load(gift.gifUrl).asBitmap().dontAnimate().placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(viewHolder.gift_img);
			}
			//移除选中背景
			viewHolder.gift.setBackground(null);
		}
		// Re-set on each bind so the captured gift and position match the data now shown in a
		// recycled cell.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onGridViewClickListener != null) {
					onGridViewClickListener.click(gift,position);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout gift;
		public ImageView gift_img;
		public TextView gift_name;
		public TextView gift_price;
	}

	/**
	 * @param checkedPosition 刷新时传入选中项position,并加载图片
	 */
	public void refreshView(int checkedPosition){
		// Clearing loadImg means later getView calls skip the download-and-save path and only
		// choose still or animated by selection.
		this.checkedPosition = checkedPosition;
		loadImg = false;
		notifyDataSetChanged();
	}

	public interface OnGridViewClickListener{
		public void click(Gift gift,int position);
	}
	public void setOnGridViewClickListener(OnGridViewClickListener onGridViewClickListener) {
		this.onGridViewClickListener = onGridViewClickListener;
	}
}
