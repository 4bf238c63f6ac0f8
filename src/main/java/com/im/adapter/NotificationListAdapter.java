/*
 * Shows the signed-in user's notifications as swipeable rows with an avatar, title, content,
 * handler and a relative time label, and deletes rows from the per-account notification database.
 * A row's delete button removes the database entry first, and only on success removes the item
 * from the list and sends a broadcast. One shared swipe listener keeps track of the single open
 * row, so opening another row closes it. The adapter also shows or hides an empty-state layout
 * each time the list asks for its count.
 */
package com.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.im.IM;
import com.im.bean.NotificationItem;
import com.im.db.IMDAO;
import com.im.ui.NotificationListActivity;
import com.im.utils.ToastUtils;
import com.im.view.SwipeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The constructor only accepts the notification list activity; the delete handler relies on this
 * when it casts the context to finish that screen.
 */
public class NotificationListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NotificationItem> list;
	private RelativeLayout no_data_layout;
	/**
	 * The row currently swiped open, or null; only the shared swipe listener sets or clears it.
	 */
	private SwipeView openedSwipeView;
	public NotificationListAdapter(NotificationListActivity context,ArrayList<NotificationItem> list,RelativeLayout no_data_layout) {
		this.context = context;
		this.list=list;
		this.no_data_layout=no_data_layout;
	}
	@Override
	public int getCount() {if(list.size()>0){
		no_data_layout.setVisibility(View.GONE);
	}else{
		no_data_layout.setVisibility(View.VISIBLE);
	}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		if(convertView == null){
			// Inflating with the parent but without attaching keeps the row's layout params, and
			// the holder stored as the tag spares later findViewById calls on recycled rows.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notification_list,parent,false);
			hodler = new ViewHolder(convertView);
			convertView.setTag(hodler);
		}else{			
			hodler = (ViewHolder)convertView.getTag();
		}
		
		hodler.titleName.setText(list.get(position).title);
		
		Glide.with(hodler.img.getContext()).load(list.get(position).photoUrl).placeholder(R.drawable.group_default).error(R.drawable.group_default).into(hodler.img);
		// Every row gets the same listener instance, which is what lets it compare the open row
		// against the row being touched.
		hodler.layout.setOnSwipeChangeListener(mOnSwipeCHange);
		// 删除按钮
		hodler.move_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database is opened under a name built from the current account id, and the
				// row is matched by its timestamp, so two notifications with the same time cannot
				// be told apart here.
				if (IMDAO.getInstance("notification"+IM.getInstance().userInfo.accountId).deleteNotificationItem(list
							.get(position).time)) {
					// 数据库删除成功
					list.remove(position);
					// 刷新列表
					notifyDataSetChanged();
					// 判断当前列表中是否有数据，没有则返回
					if (list.size() > 0) {
						// When rows remain, only a clear broadcast goes out; when the list becomes
						// empty, a delete-all broadcast is sent and the activity closes itself.
						deleteNotification();
					} else {
						context.sendBroadcast(new Intent(
								"com.veldelin.netSchool.deleteAllNotification"));
						((NotificationListActivity) context).finish();
					}

				} else {
					ToastUtils.makeText(context, "删除失败", Toast.LENGTH_SHORT);
				}
			}
		});
		// The time label is chosen from the age in seconds: up to 300 is "just now", under 172800
		// (two days) is a time or "yesterday" or a date, under 604800 (seven days) is a weekday
		// name or a date, and anything older is a date with the year only when it differs. A time
		// that is negative or not in the past matches no branch, and the label keeps whatever text
		// it already had.
		long time=list.get(position).time;
		long netTime = System.currentTimeMillis();
		if(time>= 0 && netTime > time){			
				long distanceTime = (netTime - time)/1000;
				if(distanceTime >= 0 && distanceTime <= 300){
					hodler.time.setText("刚刚");
				}else if(distanceTime > 300 && distanceTime < 172800){
					Date date=new Date(time);
					Date netDate = new Date(netTime);
					Calendar calendar=Calendar.getInstance();
					calendar.setTime(date);
					int day=calendar.get(Calendar.DATE);
					Calendar netCalendar = Calendar.getInstance();
					netCalendar.setTime(netDate);
					int netDay = netCalendar.get(Calendar.DATE);
					// Only the day of month is compared, which tells today from yesterday inside
					// the two-day window. For example, an item from 09:15 that is viewed at 14:00
					// on the same day shows "09:15".
					if(day==netDay){
						SimpleDateFormat formatter=new SimpleDateFormat("HH:mm");
						hodler.time.setText(formatter.format(date));
					}else{				
						// Moving the current calendar back one day handles month boundaries; the
						// 1st minus one day gives the last day of the previous month.
						netCalendar.add(Calendar.DATE, -1);
						if(day==netCalendar.get(Calendar.DATE)){
							hodler.time.setText("昨天");
						}else{
							hodler.time.setText(new SimpleDateFormat("MM月dd日").format(date));
						}
					}
				}else if(distanceTime >= 172800 && distanceTime < 604800){
					Date date=new Date(time);
					Date netDate = new Date(netTime);
					Calendar calendar=Calendar.getInstance();
					// Weeks are counted from Monday in both calendars, so an item from Monday that
					// is viewed on Thursday of the same week shows the weekday name, while one
					// from last Saturday shows the month and day.
					calendar.setFirstDayOfWeek(Calendar.MONDAY);
					calendar.setTime(date);
					int day=calendar.get(Calendar.WEEK_OF_YEAR);
					Calendar netCalendar = Calendar.getInstance();
					netCalendar.setFirstDayOfWeek(Calendar.MONDAY);
					netCalendar.setTime(netDate);
					int netDay = netCalendar.get(Calendar.WEEK_OF_YEAR);
					if(netDay==day){
						SimpleDateFormat formatter=new SimpleDateFormat("EEEE");
						String week=formatter.format(date);
						hodler.time.setText(week);
					}else{		
						hodler.time.setText(new SimpleDateFormat("MM月dd日").format(date));
					}
				}else if(distanceTime >= 604800){
					Date date=new Date(time);
					Date netDate = new Date(netTime);
					Calendar calendar=Calendar.getInstance();
					calendar.setTime(date);
					int day=calendar.get(Calendar.YEAR);
					Calendar netCalendar = Calendar.getInstance();
					netCalendar.setTime(netDate);
					int netDay = netCalendar.get(Calendar.YEAR);
					if(netDay==day){
						hodler.time.setText(new SimpleDateFormat("MM月dd日").format(date));
					}else{				
						hodler.time.setText(new SimpleDateFormat("yyyy年MM月dd日").format(date));
					}
				}
		}
		hodler.content.setText(list.get(position).content);
		hodler.person.setText(list.get(position).handler);
		return convertView;
	}

	/**
	 * Tells other components to clear the current notification after a single row is deleted.
	 */
	private void deleteNotification() {// 广播通知清除当前通知
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.clearNotification");
		context.sendBroadcast(intent);
	}
	class ViewHolder{
		TextView titleName;
		TextView content;
		TextView person;
		TextView time;
		ImageView img;
		SwipeView layout;
		TextView move_delete;
		public ViewHolder(View convertView){
			titleName = (TextView)convertView.findViewById(R.id.titleName);
			content = (TextView)convertView.findViewById(R.id.content);
			person = (TextView)convertView.findViewById(R.id.person);
			time = (TextView)convertView.findViewById(R.id.time);
			img = (ImageView)convertView.findViewById(R.id.img);
			move_delete = (TextView)convertView.findViewById(R.id.move_delete);
			layout = (SwipeView)convertView.findViewById(R.id.layout);
		}
	}
	/**
	 * If the user touches a different row while one is open, the open row closes; a close event
	 * clears the tracked row only when it is the one recorded, so closing some other row leaves
	 * the record intact.
	 */
	private SwipeView.OnSwipeChangeListener mOnSwipeCHange = new SwipeView.OnSwipeChangeListener() {

		@Override
		public void onOpen(SwipeView layout) {
			openedSwipeView = layout;
		}
		@Override
		public void onDown(SwipeView layout) {
			if (openedSwipeView != null && openedSwipeView != layout) {
				openedSwipeView.close();
			}
		}

		@Override
		public void onClose(SwipeView layout) {
			if (layout != null && layout == openedSwipeView) {
				openedSwipeView = null;
			}
		}

	};
}
