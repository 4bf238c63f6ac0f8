/*
 * Shows a list of letters in a RecyclerView and adds one extra footer row after them. getItemCount
 * returns the data size plus one, and getItemViewType marks the last position as the footer, so
 * onCreateViewHolder and onBindViewHolder both branch on that type. How the footer looks depends
 * on footer_state, which changeState sets before redrawing every row. For the "inbox" type, a red
 * point shows on letters whose status is not "read". Click and long-click listeners set through
 * the setters are attached when a row is bound, and they report the row's layout position at the
 * moment of the click.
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
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PrivateLetterAdapter extends RecyclerView.Adapter {
	/**
	 * The adapter keeps the caller's list object, so the caller changes that list and then calls a
	 * notify method to refresh.
	 */
	private List<PrivateLetterEntity.LetterInfo> data;
	private AppContext appContext;
	/**
	 * Compared with "inbox" through equals in setListData, so it must not be null.
	 */
	private String type;

	/**
	 * TYPE_FOOTER and LOADING_MORE are both 1 but belong to separate schemes: view types here,
	 * footer states below.
	 */
	public final int TYPE_FOOTER = 1;
	public final int TYPE_NORMAL = 2;
	static final int LOADING_MORE = 1;
	static final int NO_MORE = 2;
	/**
	 * The footer starts in the load-more state, so it stays visible until changeState(NO_MORE) is
	 * called.
	 */
	int footer_state = LOADING_MORE;

	public PrivateLetterAdapter(AppContext appContext, List<PrivateLetterEntity.LetterInfo> data, String type) {
		this.appContext = appContext;
		this.data = data;
		this.type = type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_NORMAL) {
			NormalViewHolder holder = new NormalViewHolder(LayoutInflater.from(appContext).inflate(R.layout.item_privateletter, parent, false));
			return holder;
		} else {
			FooterViewHolder holder = new FooterViewHolder(LayoutInflater.from(appContext).inflate(R.layout.item_loadmore, parent, false));
			return holder;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Example: 3 letters give a count of 4, so positions 0 to 2 are normal rows and position 3
		// is the footer.
		if (getItemViewType(position) == TYPE_NORMAL) {
			setListData((NormalViewHolder) holder, position);
		} else if (getItemViewType(position) == TYPE_FOOTER) {
			setFooter((FooterViewHolder) holder);
		}
	}

	private void setFooter(FooterViewHolder holder) {
		// In NO_MORE the footer still counts as a row but is set to GONE, so it takes no space.
		// Any other state value leaves the view as it was last bound.
		switch (footer_state) {
		case LOADING_MORE:
			holder.itemView.setVisibility(View.VISIBLE);
			holder.txt_more.setText("加载更多");
			break;
		case NO_MORE:
			holder.itemView.setVisibility(View.GONE);
			break;
		}
	}

	private void setListData(final NormalViewHolder holder, final int position) {
		// The same drawable is used while loading and on failure. dontAnimate turns off Glide's
		// transition when the image arrives.
		Glide.with(appContext).load(data.get(position).getPhotoUrl()).placeholder(R.drawable.default_load_school_ico).error(R.drawable.default_load_school_ico).dontAnimate().into(holder.img_header);
		holder.time.setText(TimeUtils.getTime(data.get(position).getPosttime()));
		holder.content.setText(data.get(position).getInfo());
		holder.title.setText(data.get(position).getTitle());
		holder.name.setText(data.get(position).getAccountName());
		// The red point is decided only for the inbox; there getStatus must not be null. Every
		// other type always hides it.
		if(type.equals("inbox")){
			if(data.get(position).getStatus().equals("read")){
				holder.redpoint.setVisibility(View.GONE);
			}else{
				holder.redpoint.setVisibility(View.VISIBLE);
			}
		}else{
			holder.redpoint.setVisibility(View.GONE);
		}
		// Listeners attach only if they were set before binding. A recycled holder keeps any
		// listener it was given in an earlier bind.
		if (onItemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the click happens, not captured at bind time, so
					// it follows the row if it moved without being rebound.
					int position = holder.getLayoutPosition();
					onItemClickListener.OnItemClick(position);
				}
			});
		}
		if(onItemLongClickListener!=null){
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int position = holder.getLayoutPosition();
					onItemLongClickListener.onItemLongClickListener(position);
					// Returning true uses up the long click no matter what the listener returns,
					// so no normal click follows it.
					return true;
				}
			});
		}
	}

	/**
	 * state should be LOADING_MORE or NO_MORE. notifyDataSetChanged rebinds every row, not just
	 * the footer.
	 */
	public void changeState(int state) {
		footer_state = state;
		notifyDataSetChanged();
	}


	class NormalViewHolder extends RecyclerView.ViewHolder {
		private RoundedImageView img_header;
		private TextView name;
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView redpoint;

		public NormalViewHolder(View inflate) {
			super(inflate);
			img_header = (RoundedImageView) inflate.findViewById(R.id.img_header);
			name = (TextView) inflate.findViewById(R.id.name);
			title = (TextView) inflate.findViewById(R.id.title);
			content = (TextView) inflate.findViewById(R.id.content);
			time = (TextView) inflate.findViewById(R.id.time);
			redpoint= (TextView) inflate.findViewById(R.id.redpoint);
		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		private TextView txt_more;

		public FooterViewHolder(View inflate) {
			super(inflate);
			txt_more = (TextView) inflate.findViewById(R.id.txt_more);
		}
	}

	public interface OnItemClickListener {
		void OnItemClick(int position);
	}

	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemLongClickListener{
		boolean onItemLongClickListener(int position);
	}

	private OnItemLongClickListener onItemLongClickListener;
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
		this.onItemLongClickListener=onItemLongClickListener;
	}

	@Override
	public int getItemViewType(int position) {
		// With empty data the count is 1, so position 0 is the footer.
		if (position == getItemCount() - 1) {
			return TYPE_FOOTER;
		}
		return TYPE_NORMAL;
	}

	@Override
	public int getItemCount() {
		return data.size()+1;
	}
}
