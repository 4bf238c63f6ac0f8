/*
 * Shows the entries of one LetterDetailEntity, one row for each element of its entity list. Every
 * row repeats the entity's title and shows that entry's time, screen name and content. The adapter
 * keeps the entity it was given, so callers refresh it by changing that entity's list and then
 * calling notifyDataSetChanged.
 */
package com.veldelin.simpleness.communication;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.TimeUtils;
import com.veldelin.simpleness.view.HtmlTextView;

public class PrivateLetterDetailAdapter extends RecyclerView.Adapter<PrivateLetterDetailAdapter.ViewHolder> {
	private AppContext appContext;
	private LetterDetailEntity entity;

	public PrivateLetterDetailAdapter(AppContext appContext,LetterDetailEntity entity) {
		this.appContext=appContext;
		this.entity=entity;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		ViewHolder holder=new ViewHolder(LayoutInflater.from(appContext).inflate(R.layout.item_letterdetail,parent,false));
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.title.setText(entity.getTitle());
		// The entry's posttime is turned into display text by TimeUtils.getTime.
		holder.time.setText(TimeUtils.getTime(entity.getEntityList().get(position).getPosttime()));
		holder.name.setText(entity.getEntityList().get(position).getScreenName());
		holder.content.setText(entity.getEntityList().get(position).getContent());
	}

	@Override
	public int getItemCount() {
		// The size is read from the list on every call, so items added or removed show up after a
		// notify.
		return entity.getEntityList().size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private HtmlTextView content;
		private TextView name;
		private TextView time;
		private TextView title;

		public ViewHolder(View inflate) {
			super(inflate);
			time= (TextView) inflate.findViewById(R.id.time);
			title= (TextView) inflate.findViewById(R.id.title);
			name= (TextView) inflate.findViewById(R.id.name);
			content= (HtmlTextView) inflate.findViewById(R.id.content);
		}
	}
}
