/*
 * Binds downloaded courses as groups and their coursewares as children of an expandable list. Each
 * courseware row is drawn by its download status, and taps on it pause, resume, retry, delete or
 * play it. Progress for the one active download arrives through setLength and shows only on the
 * row whose courseware id matches. Each change is written through DownloadDao, copied onto the
 * in-memory DownloadItem, and then the list is redrawn. To play a completed file, the code checks
 * it on disk and then authorizes it, online on a pool thread or offline through
 * SyncAuthorizeService. The handler then starts the player or PDF viewer. In selection mode a
 * checkbox replaces the action button and edits the shared appContext.deleteQueue.
 */
package com.veldelin.simpleness.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.manager.ThreadManager;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 功能：缓存课件列表格式化
 */
@SuppressLint("InflateParams")
public class DownloadListAdapter extends BaseExpandableListAdapter implements DownloadConstant {
	
	protected static final String TAG = "DownloadListAdapter";
	public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 0x078;
	private Context mContext;
	private AppContext appContext;
	/**
	 * Stays 0 when no user is logged in at construction; later reloads of both lists from the dao
	 * query with this value.
	 */
	private int accountid;
	/**
	 * The caller's list object itself is kept, so clearing and refilling it here changes the
	 * caller's data too; group positions index both this list and itemList.
	 */
	public ArrayList<DownloadTask> taskList;  //存放课程
	/**
	 * itemList.get(g) holds the coursewares drawn under taskList.get(g); every reload rebuilds it
	 * from the dao using the freshly loaded taskList, so the two stay aligned by position.
	 */
	public ArrayList<ArrayList<DownloadItem>> itemList;  //存放课件
	private LinearLayout emptyLayout;
	private ExpandableListView expandableListView;  //可展开的课件列表
	private LayoutInflater inflater;
	/**
	 * These four fields are a snapshot of the single active download written by setLength; a
	 * status-0 row whose id differs from coursewareId is not redrawn with them.
	 */
	private long doneSize = 0;     //已下载大小
	private long totalSize = 0;    //目标文件大小
	private int downSpeed = 0;     //下载速度
	private int coursewareId = 0;
	/**
	 * Selection mode: when true, rows show checkboxes and taps edit appContext.deleteQueue instead
	 * of starting downloads or playback.
	 */
	public boolean displayCheckBox = false;
	/**
	 * Running number of child rows in expanded groups, raised on expand and lowered on collapse
	 * and delete; the group switch uses it to turn a flat list position back into a group index.
	 */
	public int childCount = 0;  //课件条数
	private DownloadDao dao;
	
	/*
	 叠加字，片头片尾
	 */
	private String courseType;//是正式课还是快照课类型
	/**
	 * These overlay settings come from the last authorization response and are never reset, so a
	 * response that omits a key keeps the value from an earlier play, or the defaults 44 and true.
	 */
	private boolean showOrgLogo; //	是否开启机构gif log
	private String orgLogoUrl;//机构log跟地址
	private int orgLogoLocation;//机构logo显示位置
	private int marqueeFontSize=44;//跑马灯字体大小
	private boolean showMarquee=true;//是否显示跑马灯
	private String marqueeColor;//跑马灯显示颜色
	
	/**
	 * Only references are stored, and no data is loaded here; the caller supplies the lists
	 * already filled from the dao.
	 */
	public DownloadListAdapter(Context mContext, AppContext appContext,
							   ArrayList<DownloadTask> taskList,
			                   ArrayList<ArrayList<DownloadItem>> itemList, 
			                   LinearLayout emptyLayout,ExpandableListView expandableListView, DownloadDao dao) {
		this.mContext = mContext;
		this.appContext = appContext;
		this.taskList = taskList;
		this.itemList = itemList;
		this.emptyLayout = emptyLayout;
		this.expandableListView = expandableListView;
		this.inflater = LayoutInflater.from(mContext);
	
		this.dao = dao;
		displayCheckBox = false;
		// Login is checked once, so a login after construction leaves accountid at 0.
		if(appContext.isLogin()){
			accountid = appContext.userInfo.accountId;
		}
		
	}
	
	@Override
	public int getGroupCount() {
		// A null list is replaced by an empty one, so the view sees zero groups rather than a null
		// reference.
		if(taskList == null) {
			taskList = new ArrayList<DownloadTask>();
		}
		return taskList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Replaced the same way; the size is then read from the inner list at this group position.
		if(itemList == null) {
			itemList = new ArrayList<ArrayList<DownloadItem>>();
		}
		return itemList.get(groupPosition).size();
	}
	
	@Override
	public DownloadTask getGroup(int groupPosition) {
		return taskList.get(groupPosition);
	}

	@Override
	public DownloadItem getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	/* 已下载大小 */
	public synchronized void setLength(long totalSize, long doneSize, int speed, int id) {
		// Negative sizes are ignored and the previous snapshot kept; otherwise all four values are
		// replaced together, and the next redraw shows them on the matching row.
		if(totalSize < 0 || doneSize < 0)
			return;
		this.totalSize = totalSize;
		this.doneSize = doneSize;
		this.downSpeed = speed;
		this.coursewareId = id;
	}
	
	/*
	 * 将下载大小格式化
	 */
	private String conversionSize(long downSize) {
		String string = "B";
		double size = 0;
		if(downSize >= 1024 * 1024 * 1024) {   // g
			size = (double)downSize / (double)(1024 * 1024 * 1024);
			string = "G";
		}else if(downSize >= 1024 * 1024) {    // m
			size = (double)downSize / (double)(1024 * 1024);
			string = "M";
		}else if(downSize >= 1024) {   // kb
			size = (double)downSize / (double)(1024);
			string = "k";
		}else {
			size = (double)downSize;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(size) + string;
	}
	
	/**
	 * Called after a delete leaves no courses and no coursewares; it also clears the fragment's
	 * static isDisplay flag.
	 */
	private void showEmptyLayout() {
		expandableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		DownloadFragment.isDisplay = false;
	}
	
	/******************************** 课程布局 ************************************/
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupHolder holder;
		// A recycled row reuses its holder from the tag, so every field below must be set again on
		// each bind.
		if(convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.task_item, null);
			holder.coursePic = (ImageView) convertView.findViewById(R.id.course_pic);
			holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
			holder.courseware = (TextView) convertView.findViewById(R.id.courseware);
			holder.switchLayout = (LinearLayout) convertView.findViewById(R.id.switch_layout);
			holder.switchImage = (ImageView) convertView.findViewById(R.id.switch_image);
			convertView.setTag(holder);
		}else {
			holder = (GroupHolder) convertView.getTag();
		}
		
		// The same drawable is used while loading and when loading fails.
		Glide.with(appContext).load(getGroup(groupPosition).getCoursePhotoPath()).
			placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(holder.coursePic);
		holder.courseName.setText(getGroup(groupPosition).getCourseTitle());
		holder.courseware.setText(itemList.get(groupPosition).size() + "个课件");
	
		// The arrow icon reflects the expansion state the list passed in for this bind.
		if(isExpanded) {    // 展开状态
			holder.switchImage.setImageResource(R.drawable.sortsmallicon2);
		}else {
			holder.switchImage.setImageResource(R.drawable.sortsmallicon1);
		}
		
		// 点击课程
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Positions are captured when the row is bound; after a delete shrinks the list, a
				// stale row must not index past the end.
				if(groupPosition >= taskList.size()) {
					return;
				}
				// In selection mode a tap toggles the whole group: if every item is already
				// queued, all are removed; otherwise only the missing ones are added, so none is
				// added twice (3 items with 1 queued adds 2).
				if(displayCheckBox) {
					ArrayList<DownloadItem> deleteAll = new ArrayList<DownloadItem>();
					deleteAll.addAll(itemList.get(groupPosition));
					if(appContext.deleteQueue.containsAll(deleteAll)) {
						appContext.deleteQueue.removeAll(deleteAll);
					}else {
						for(int i=0; i < deleteAll.size(); i++) {
							if(!appContext.deleteQueue.contains(deleteAll.get(i))) {
								appContext.deleteQueue.add(deleteAll.get(i));
							}
						}
					}
					DownloadListAdapter.this.notifyDataSetChanged();
					// A collapsed group is expanded so its checkboxes can be seen, and childCount
					// grows by its items to stay in step.
					if(isExpanded == false) {
						expandableListView.expandGroup(groupPosition);
						childCount += itemList.get(groupPosition).size();
					}
				}else {
					// Outside selection mode a tap opens the course page, which needs network;
					// course_id carries the real course id, and snapshot ("sc") courses also send
					// their own id as snapshot_id.
					if(UIUtils.isNetworkAvailable()) {
						Intent intent = new Intent(mContext, CourseDetailActivity.class);
						intent.putExtra("course_id", "" + getGroup(groupPosition).getRealCourseId());
						if(getGroup(groupPosition).getCourseType().equals("sc"))
						intent.putExtra("snapshot_id", "" + getGroup(groupPosition).getCourseId());
						mContext.startActivity(intent);
					}else {
						ToastUtils.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		
		// 长按课程,删除该课程
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Returning true still consumes the long press for a stale row, so no click fires
				// after it.
				if(groupPosition >= taskList.size()) {
					return true;
				}
				// The delete dialog is offered only outside selection mode.
				if(!displayCheckBox) {
					final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
					dialogUtils.setDialog_ok("删除");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setDialog_text("您确定要删除该课程下的所有课件吗？");
					dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// For each courseware: remove its dao row, delete its file if present,
							// and stop the downloader when its status is 0 (downloading).
							for(int i=0; i < itemList.get(groupPosition).size(); i++) {
								dao.deleteCourseware(itemList.get(groupPosition).get(i).getAccountid() + "", itemList.get(groupPosition).get(i).getCoursewareId()+"");
								File file = new File(itemList.get(groupPosition).get(i).getFilePath());  // 存入file中
								if(file.exists()) {    // 文件路径是否存在
									file.delete();
								}
								if(itemList.get(groupPosition).get(i).getDownloadStatu() == 0) {
									Downloader.getInstance().pauseDownload(itemList.get(groupPosition).get(i).getCoursewareId());
								}
							}
							// The course row goes only after all its coursewares have been
							// removed.
							dao.deleteCourse(taskList.get(groupPosition).getAccountid() + "", taskList.get(groupPosition).getCourseId() + "");
							// Expanded children are about to disappear, so childCount drops by
							// this group's size, or resets to 0 when the group has none.
							if(isExpanded) {
								if(itemList == null || itemList.get(groupPosition).size() <= 0) {
									childCount = 0;;
								}else {
									childCount -= itemList.get(groupPosition).size();
								}
							}
							// Both lists are cleared in place and reloaded from the dao for this
							// account and the netschoolId preference ("-1" when unset), so group
							// positions are renumbered.
							if(taskList.size() > 0) {
								taskList.clear();
							}
							taskList.addAll(dao.getCourseInfos(accountid+"", SpUtils.getInstance(mContext).get("netschoolId", "-1")));
							if(itemList.size() > 0) {
								itemList.clear();
							}
							itemList.addAll(dao.getCoursewareInfos(accountid+"", taskList));
							// The empty view is shown only when nothing at all is left.
							if(taskList.size() <= 0 && itemList.size() <= 0) {
								showEmptyLayout();
							}
							DownloadListAdapter.this.notifyDataSetChanged();
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}
				return true;
			}
		});
		
		holder.switchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapsing removes this group's children from childCount; expanding adds them
				// after the optional scroll below.
				if(isExpanded) {
					expandableListView.collapseGroup(groupPosition);
					childCount -= itemList.get(groupPosition).size();  // 收缩
				}else {
					expandableListView.expandGroup(groupPosition);
					// Subtracting the expanded children from the last visible flat position
					// estimates the last visible group, e.g. last visible 7 with 3 children open
					// gives group 4; if that is this group it is scrolled up so its new children
					// can be seen.
					if(groupPosition == expandableListView.getLastVisiblePosition() - childCount) {
						expandableListView.setSelectedGroup(groupPosition);
					}
					childCount += itemList.get(groupPosition).size();  // 展开
				}
			}
		});
		return convertView;
	}

	/******************************** 课件布局  ***********************************/
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows use the same holder pattern as groups.
		ChildHolder holder;
		if(convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.download_item, null);
			holder.deleteCheckbox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
			holder.emptyCoursewareName = (TextView) convertView.findViewById(R.id.empty_courseware_name);
			holder.coursewareName = (TextView) convertView.findViewById(R.id.courseware_name);
			holder.downloadBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
			holder.downloadSize = (TextView) convertView.findViewById(R.id.courseware_file_size);
			holder.downloadSpeed = (TextView) convertView.findViewById(R.id.current_speed);
			holder.downloadButton = (Button) convertView.findViewById(R.id.download_btn);
			holder.errorReasonText = (TextView) convertView.findViewById(R.id.error_reason);
			convertView.setTag(holder);
		}else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		// Both title views get the same text; the status decides which one is visible, and failed
		// rows use emptyCoursewareName.
		holder.emptyCoursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());
		holder.coursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());
		
		// Order: checkbox state first, then status layout, then listeners, which are re-bound on
		// each bind because they capture the positions.
		checkBoxMonitor(groupPosition, childPosition, holder);
		
		accordingStatuShowUI(groupPosition, childPosition, holder);
		
		onClickMonitor(groupPosition, childPosition, convertView);
		
		longClickMonitor(groupPosition, childPosition, convertView);
		
		return convertView;
	}
	
	/*
	 * 显示隐藏CheckBox
	 */
	private void checkBoxMonitor(int groupPosition, int childPosition, ChildHolder holder) {
		// Selection mode hides the action button; the checkbox's checked state and background
		// drawable both follow membership in deleteQueue.
		if(displayCheckBox) {  // 显示多选框
			holder.deleteCheckbox.setVisibility(View.VISIBLE);
			holder.downloadButton.setVisibility(View.GONE);
			if(appContext.deleteQueue.contains(getChild(groupPosition, childPosition))) {
				holder.deleteCheckbox.setChecked(true);
				holder.deleteCheckbox.setBackgroundResource(R.drawable.download_checked);
			}else {
				holder.deleteCheckbox.setChecked(false);
				holder.deleteCheckbox.setBackgroundResource(R.drawable.download_unchecked);
			}
		}else { // 隐藏多选框
			holder.deleteCheckbox.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.deleteCheckbox.setChecked(false);
			holder.deleteCheckbox.setBackgroundResource(R.drawable.download_unchecked);
		}
	}

	/*
	 * 根据状态显示不同的UI
	 */
	private void accordingStatuShowUI(int groupPosition, int childPosition, ChildHolder holder) {
		// Status values, per the case comments: 0 downloading, 1 waiting, 2 paused, 3 failed, 4
		// done, 5 network lost; other values leave the recycled view as it was.
		switch (getChild(groupPosition, childPosition).getDownloadStatu()) {
		case 0:    /* 下载中 */
			// Only the row of the active download is refreshed from the snapshot; another status-0
			// row keeps whatever its recycled view showed.
			if(coursewareId == getChild(groupPosition, childPosition).getCoursewareId()) {
				holder.errorReasonText.setVisibility(View.GONE);
				holder.emptyCoursewareName.setVisibility(View.GONE);
				holder.coursewareName.setVisibility(View.VISIBLE);
				holder.downloadBar.setVisibility(View.VISIBLE);
				holder.downloadSize.setVisibility(View.VISIBLE);
				holder.downloadSpeed.setVisibility(View.VISIBLE);
				holder.downloadBar.setMax((int) totalSize);
				holder.downloadBar.setProgress((int) doneSize);
				holder.downloadSize.setText(conversionSize(doneSize) + "/" + conversionSize(totalSize));
				// A zero speed prints "0k/s" rather than the "0.00B/s" conversionSize would give.
				if(downSpeed == 0) {
					holder.downloadSpeed.setText("0k/s");
				}else {
					holder.downloadSpeed.setText(conversionSize(downSpeed) + "/s");
				}
				holder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
				// The snapshot is copied onto the item so that, once paused or waiting, the row
				// can still show these sizes from its own fields.
				getChild(groupPosition, childPosition).setCoursewareTotal(totalSize);
				getChild(groupPosition, childPosition).setDoneSize(doneSize);
				holder.downloadButton.setBackgroundResource(R.drawable.download_continue); 
			}
			break;
		// Waiting rows draw from the item's stored sizes; the size text is INVISIBLE, keeping its
		// space, until a total is known.
		case 1:    /* 准备 */
			holder.errorReasonText.setVisibility(View.GONE);
			holder.emptyCoursewareName.setVisibility(View.GONE);
			holder.coursewareName.setVisibility(View.VISIBLE);
			holder.downloadBar.setVisibility(View.VISIBLE);
			holder.downloadSpeed.setVisibility(View.VISIBLE);
			if(getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
				holder.downloadSize.setVisibility(View.VISIBLE);
			}else {
				holder.downloadSize.setVisibility(View.INVISIBLE);
			}
			holder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
			holder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getDoneSize());
			holder.downloadSize.setText(conversionSize(getChild(groupPosition, childPosition).getDoneSize()) + "/" + conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal()));
			holder.downloadSpeed.setText("等待下载");
			holder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
			holder.downloadButton.setBackgroundResource(R.drawable.download_wait);  // 等待图片
			break;
		// Paused rows use the same stored-size layout as waiting rows, with a paused label and
		// icon.
		case 2:   // 暂停
			holder.errorReasonText.setVisibility(View.GONE);
			holder.emptyCoursewareName.setVisibility(View.GONE);
			holder.coursewareName.setVisibility(View.VISIBLE);
			holder.downloadBar.setVisibility(View.VISIBLE);
			holder.downloadSpeed.setVisibility(View.VISIBLE);
			if(getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
				holder.downloadSize.setVisibility(View.VISIBLE);
			}else {
				holder.downloadSize.setVisibility(View.INVISIBLE);
			}
			holder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
			holder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getDoneSize());
			holder.downloadSize.setText(conversionSize(getChild(groupPosition, childPosition).getDoneSize()) + "/" + conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal()));
			holder.downloadSpeed.setText("已暂停");
			holder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
			holder.downloadButton.setBackgroundResource(R.drawable.download_pause);
			break;
		// Failed rows swap to the alternate title plus a red reason; an error code not listed
		// below leaves the reason empty.
		case 3:   // 下载失败
			holder.emptyCoursewareName.setVisibility(View.VISIBLE);
			holder.errorReasonText.setVisibility(View.VISIBLE);
			holder.coursewareName.setVisibility(View.GONE);
			holder.downloadBar.setVisibility(View.GONE);
			holder.downloadSize.setVisibility(View.GONE);
			holder.downloadSpeed.setVisibility(View.GONE);
			String errorString = "";
			switch (getChild(groupPosition, childPosition).getErrorCode()) {
			case 1001:
				errorString = "网络异常";
				break;
			case 1002:
				errorString = "取地址失败";
				break;
			case 1003:
				errorString = "服务器异常";
				break;
			case 1004:
				errorString = "空间不足";
				break;
			case 1005:
				errorString = "未知错误";
				break;
			case 1006:
				errorString = "没有权限";
				break;
			case 1007:
				errorString = "课件不存在";
				break;
			case 1008:
				errorString = "课件转换中";
				break;
			case 1009:
				errorString = "转换失败";
				break;
			case 1010:
				errorString = "文件不存在";
				break;
			case 1011:
				errorString = "文件损坏";
				break;
			default:
				break;
			}
			holder.errorReasonText.setText(errorString);
			holder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
			holder.downloadButton.setBackgroundResource(R.drawable.download_error);
			break;
		// A completed row with no stored total borrows the snapshot total only when it is the
		// download that just finished.
		case 4:  // 下载完成
			holder.emptyCoursewareName.setVisibility(View.GONE);
			holder.coursewareName.setVisibility(View.VISIBLE);
			holder.errorReasonText.setVisibility(View.VISIBLE);
			holder.downloadBar.setVisibility(View.VISIBLE);
			holder.downloadSpeed.setVisibility(View.VISIBLE);
			holder.downloadSize.setVisibility(View.VISIBLE);
			holder.downloadSpeed.setText("下载完成");
			holder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
			if(getChild(groupPosition, childPosition).getCoursewareTotal() <= 0) {
				if(coursewareId == getChild(groupPosition, childPosition).getCoursewareId()) {
					getChild(groupPosition, childPosition).setCoursewareTotal(totalSize);
				}
			}
			// Done size and total are the same number here, so the bar is drawn full and the text
			// reads "x/x".
			String size = conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal());
			holder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
			holder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getCoursewareTotal());
			holder.downloadSize.setText(size + "/" + size);
			holder.downloadButton.setBackgroundResource(R.drawable.studyrecord_play);  /* 播放视频 */
			holder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
			// Remaining plays: a negative authorization count means unlimited; authorized minus
			// seen equal to 0 is shown red as exhausted; otherwise the difference is shown, e.g. 5
			// authorized and 2 seen gives "3次".
			if(getChild(groupPosition, childPosition).getAuthorizeNumber() < 0) {
				holder.errorReasonText.setText("无限次");
			}else if(getChild(groupPosition, childPosition).getAuthorizeNumber() - getChild(groupPosition, childPosition).getHaveSeenNumber() == 0) {
				holder.errorReasonText.setText("授权数用尽");
				holder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
			}else {
				holder.errorReasonText.setText((getChild(groupPosition, childPosition).getAuthorizeNumber() - getChild(groupPosition, childPosition).getHaveSeenNumber())+"次");
			}
			break;
		// Network-lost rows show "无网络" and 0 speed, and each bind also sets appContext.errorCode
		// to -1.
		case 5:   // 网络断开
			holder.emptyCoursewareName.setVisibility(View.GONE);
			holder.errorReasonText.setVisibility(View.VISIBLE);
			holder.coursewareName.setVisibility(View.VISIBLE);
			holder.downloadBar.setVisibility(View.VISIBLE);
			holder.downloadSize.setVisibility(View.VISIBLE);
			holder.downloadSpeed.setVisibility(View.VISIBLE);
			holder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
			holder.errorReasonText.setText("无网络");
			holder.downloadSpeed.setText("0k/s");
			holder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
			holder.downloadButton.setBackgroundResource(R.drawable.download_continue);
			appContext.errorCode = -1;
			break;
		default: break;
		}
	}
	
	/*
	 * 点击监听事件
	 */
	private void onClickMonitor(final int groupPosition, 
			final int childPosition, View convertView) {
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception in the handler is printed and the loading dialog dismissed, since
				// some paths below show it before failing.
				try {
				// The row's checkbox and deleteQueue are toggled together, so the next redraw by
				// checkBoxMonitor matches what was clicked.
				if(displayCheckBox) {
					CheckBox delete_checkbox = (CheckBox) v.findViewById(R.id.delete_checkbox);
					if(delete_checkbox.isChecked()) {
						delete_checkbox.setChecked(false);
						delete_checkbox.setBackgroundResource(R.drawable.download_unchecked);
						appContext.deleteQueue.remove(getChild(groupPosition, childPosition));
					}else {
						delete_checkbox.setChecked(true);
						delete_checkbox.setBackgroundResource(R.drawable.download_checked);
						appContext.deleteQueue.add(getChild(groupPosition, childPosition));
					}
				}else {
					final DownloadItem downloadItem = getChild(groupPosition, childPosition);
					AppLog.d(TAG, "click:Status = " + downloadItem.getDownloadStatu());
					switch (downloadItem.getDownloadStatu()) {
					// Pausing stores status 2 and the snapshot doneSize, which belongs to the
					// active download, in the dao and on the item, then tells the downloader to
					// stop.
					case 0:   /* 下载中 */
						dao.updateStatus(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", 2);  // 更新数据库
						dao.updateDoneSize(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", doneSize);
						downloadItem.setDownloadStatu(2);
						downloadItem.setDoneSize(doneSize);
						Downloader.getInstance().pauseDownload(downloadItem.getCoursewareId());  // 改变下载状态
						DownloadListAdapter.this.notifyDataSetChanged();
						break;
					// A waiting item has nothing running, so it is only marked paused.
					case 1:           /* 准备 */
						dao.updateStatus(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", 2);  // 更新数据库
						downloadItem.setDownloadStatu(2);
						DownloadListAdapter.this.notifyDataSetChanged();
						break;
					case 2: {  /* 暂停 */
						// Net state 0 stops with a tip; for net state 1, unless the netStatus
						// preference is true, the user is first warned about mobile data use.
						if(UIUtils.getNetState()==0){
							ToastUtils.makeTip(mContext, "网络已断开,请检查您的网络", Toast.LENGTH_SHORT, false);
							return;
						}else if(UIUtils.getNetState()==1){
							if(!SpUtils.getInstance(mContext).get("netStatus", false)){
							final DialogUtils setNetStatusDialog = new DialogUtils(mContext,R.style.dialog_user);
							setNetStatusDialog.setDialog_ok("继续下载");
							setNetStatusDialog.setDialog_cancel("停止下载");
							setNetStatusDialog.setDialog_text("继续下载将消耗手机流量，可能产生超额费用");
							setNetStatusDialog.setOnCancelListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									setNetStatusDialog.dismiss();
								}
							});
							setNetStatusDialog.setOnOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtils.loading(mContext, "正在加载中");		
									// Confirming seeds the snapshot from the item so the row keeps
									// its saved progress at 0 speed, marks it waiting (1), and
									// starts DownloadService with forcedDown set.
									downSpeed = 0;
									doneSize = downloadItem.getDoneSize();
									totalSize = downloadItem.getCoursewareTotal();
									dao.updateStatus(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", 1);  // 更新数据库
									downloadItem.setDownloadStatu(1);
									DownloadListAdapter.this.notifyDataSetChanged();
									Intent forcedIntent = new Intent(mContext, DownloadService.class);
									forcedIntent.putExtra("forcedDown", true);
									mContext.startService(forcedIntent);
									setNetStatusDialog.dismiss();
								}
							});
							setNetStatusDialog.show();
							return;
							}
						}
					// Without the warning path, the same resume runs, and the service is started
					// without the forcedDown extra.
					DialogUtils.loading(mContext, "正在加载中");		
					downSpeed = 0;
					doneSize = downloadItem.getDoneSize();
					totalSize = downloadItem.getCoursewareTotal();
					dao.updateStatus(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", 1);  // 更新数据库
					downloadItem.setDownloadStatu(1);
					DownloadListAdapter.this.notifyDataSetChanged();
					Intent intent = new Intent(mContext, DownloadService.class);
					mContext.startService(intent);
					
					break;
					}
					case 3: {  /* 下载失败 */
						// Retrying a failed item follows the same network checks as resume.
						if(UIUtils.getNetState()==0){
							ToastUtils.makeTip(mContext, "当前无网络，无法重新下载", Toast.LENGTH_SHORT, false);
							return;
						}else if(UIUtils.getNetState()==1){
							if(!SpUtils.getInstance(mContext).get("netStatus", false)){
							final DialogUtils setNetStatusDialog = new DialogUtils(mContext,R.style.dialog_user);
							setNetStatusDialog.setDialog_ok("继续下载");
							setNetStatusDialog.setDialog_cancel("停止下载");
							setNetStatusDialog.setDialog_text("继续下载将消耗手机流量，可能产生超额费用");
							setNetStatusDialog.setOnCancelListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									setNetStatusDialog.dismiss();
								}
							});
							setNetStatusDialog.setOnOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtils.loading(mContext, "正在加载中");		
									downSpeed = 0;
									doneSize = downloadItem.getDoneSize();
									totalSize = downloadItem.getCoursewareTotal();
									dao.updateStatus(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", 1);  // 更新数据库
									// Retry also clears the stored error code to -1, in the dao
									// and on the item, before the item is queued again.
									dao.updateErrorCode(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", -1);
									downloadItem.setDownloadStatu(1);
									downloadItem.setErrorCode(-1);
									DownloadListAdapter.this.notifyDataSetChanged();
									Intent forcedIntent = new Intent(mContext, DownloadService.class);
									forcedIntent.putExtra("forcedDown", true);
									mContext.startService(forcedIntent);
									setNetStatusDialog.dismiss();
								}
							});
							setNetStatusDialog.show();
							return;
							}
						}
					DialogUtils.loading(mContext, "正在加载中");		
					downSpeed = 0;
					doneSize = downloadItem.getDoneSize();
					totalSize = downloadItem.getCoursewareTotal();
					dao.updateStatus(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", 1);  // 更新数据库
					// Same retry without the warning: reset status and error code, redraw, start
					// the service.
					dao.updateErrorCode(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", -1);
					downloadItem.setDownloadStatu(1);
					downloadItem.setErrorCode(-1);
					DownloadListAdapter.this.notifyDataSetChanged();
					Intent intent = new Intent(mContext, DownloadService.class);
					mContext.startService(intent);
					
					break;
					}
					case 4:           /* 下载完成 */
						// Playback goes ahead only if the file passes the size checks; the uuid is
						// re-read from the dao, and courseType is set first because the background
						// authorization reads it.
						if(checkFileCondition(groupPosition, childPosition)) {
							courseType = getGroup(groupPosition).getCourseType();
							DownloadItem downloadItem1 = getChild(groupPosition, childPosition);
							String uuid = dao.getUuid( downloadItem1.getAccountid()+"", downloadItem1.getCoursewareId()+"");
							downloadItem1.setUuid(uuid);
							readyPlay(groupPosition, childPosition);
						}
						break;
					case 5:          /* 网络断开 */
						// With network back, AppContext decides how the download service resumes;
						// without network the tap does nothing.
						if(UIUtils.isNetworkAvailable()) {
							appContext.judgeDownloadService(mContext);
						}
						break;
					default:break;
					}
				}
				}catch(Exception e){
					e.printStackTrace();
					DialogUtils.dismissLoading();
					
				}
				
			}
		});
	}
	
	
	/*
	 * 长按监听事件
	 */
	private void longClickMonitor(final int groupPosition, 
			final int childPosition, View convertView){
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Single-courseware delete, offered only outside selection mode.
				if(!displayCheckBox) {
					final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
					dialogUtils.setDialog_ok("删除");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setDialog_text("您确定要删除该课件吗？");
					dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The item is looked up when the user confirms, using the positions
							// captured at bind time.
							DownloadItem item = getChild(groupPosition, childPosition);
							AppLog.d(TAG, "delete:title = " + item.getCoursewareTitle());
							dao.deleteCourseware(item.getAccountid()+"", item.getCoursewareId() + "");
							File file = new File(item.getFilePath());   // 声明File 对象
							if(file.exists()) {    // 文件路径是否存在
								file.delete();
							}
							// One child row disappears from an expanded group; the check keeps
							// childCount from going below 0.
							if(expandableListView.isGroupExpanded(groupPosition) && childCount > 0) {
								childCount--;
							}
							// The course row is removed and taskList reloaded only when no
							// coursewares remain under it; otherwise only itemList is rebuilt.
							if(!dao.hasCoursewareInCourse(item.getAccountid()+"", item.getCourseId()+"")) {  // courseid下是否包含courseware
								dao.deleteCourse(item.getAccountid() + "", item.getCourseId()+"");
								if(taskList.size() > 0) {
									taskList.clear();
								}
								taskList.addAll(dao.getCourseInfos(accountid+"", SpUtils.getInstance(mContext).get("netschoolId", "-1")));
							}
							if(itemList.size() > 0) {
								itemList.clear();
							}
							itemList.addAll(dao.getCoursewareInfos(accountid+"", taskList));
							if(taskList.size() <= 0 && itemList.size() <= 0) {
								showEmptyLayout();
							}
							DownloadListAdapter.this.notifyDataSetChanged();
							// The local item still holds its status from before the reload, so a
							// downloading item is stopped after its row and file are gone.
							if(item.getDownloadStatu() == 0) {
								Downloader.getInstance().pauseDownload(item.getCoursewareId());
							}
							dialogUtils.dismiss();
						}
					});
					
					dialogUtils.show();
				}
				return true;
			}
		});
	}
	
	
	/*
	 * 读取文件是否损坏 
	 */
	private boolean checkFileCondition(int groupPosition, int childPosition) {
		// Each failure path dismisses the loading dialog; on success it stays up until playVideo,
		// a 119 message or the offline denial dismisses it.
		DialogUtils.loading(mContext, "正在加载中");
		File file = new File(getChild(groupPosition, childPosition).getFilePath());  /* 完整的存储名称 */
		if(!file.exists()) {
			DialogUtils.dismissLoading();
			ToastUtils.makeText(mContext, "视频文件不存在,请重新下载", Toast.LENGTH_SHORT);
			updateErrorInfo(groupPosition, childPosition, 1010);
			return false;
		}else {   /* 文件还在的时候再去读取文件是否损坏 */
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// available() is used as the file's byte count: under 1024 bytes, the file is
				// deleted and marked damaged (1011).
				if(in.available() < 1024) {   // 该方法读取文件大小是否损坏，或者小于1024就代表损坏
					DialogUtils.dismissLoading();
					ToastUtils.makeText(mContext, "文件已损坏,请重新下载", Toast.LENGTH_SHORT);
					file.delete();
					updateErrorInfo(groupPosition, childPosition, 1011);
					return false;
				}else {
					// The file also counts as damaged when more than 100 bytes short of the stored
					// total: a 10,000,000 total passes at 9,999,950 and fails at 9,999,800.
					if(in.available() < getChild(groupPosition, childPosition).getCoursewareTotal()-100) {
						DialogUtils.dismissLoading();
						ToastUtils.makeText(mContext, "文件已损坏,请重新下载", Toast.LENGTH_SHORT);
						file.delete();
						updateErrorInfo(groupPosition, childPosition, 1011);
						return false;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DialogUtils.dismissLoading();
				ToastUtils.makeText(mContext, "视频文件不存在,请重新下载", Toast.LENGTH_SHORT);
				updateErrorInfo(groupPosition, childPosition, 1010);
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "文件读取失败 --- " + e);
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	/*
	 * 显示异常的提示语
	 */
	private void updateErrorInfo(int groupPosition, int childPosition, int code) {
		// Marks the item failed (3) with the given code, resets its done size to 0 in the dao,
		// copies the status and code onto the item, and redraws.
		dao.updateStatus(getChild(groupPosition, childPosition).getAccountid()+"", getChild(groupPosition, childPosition).getCoursewareId()+"", 3);  // 更新数据库
		dao.updateErrorCode(getChild(groupPosition, childPosition).getAccountid()+"", getChild(groupPosition, childPosition).getCoursewareId()+"", code);
		dao.updateDoneSize(getChild(groupPosition, childPosition).getAccountid()+"", getChild(groupPosition, childPosition).getCoursewareId()+"", 0);  // 更新数据库
		getChild(groupPosition, childPosition).setDownloadStatu(3);
		getChild(groupPosition, childPosition).setErrorCode(code);
		DownloadListAdapter.this.notifyDataSetChanged();
	}

	/*
	 * 播放前的准备
	 */
	private void readyPlay(final int groupPosition, final int childPosition) {
		// Online authorization is a blocking HTTP call, so it runs on a long-pool thread and
		// reports back through the handler.
		if(UIUtils.isNetworkAvailable()) {
			ThreadManager.getInstance().createLongPool().execute(new Runnable() {
				
				@Override
				public void run() {
					AppLog.d(TAG, "courseType = " + courseType);
					claspAuthorized(groupPosition, childPosition, courseType);
				}
			});
		}else {
			DownloadItem item = getChild(groupPosition, childPosition);
			// Offline, SyncAuthorizeService decides from local data; a limited item is redrawn, as
			// its remaining count may have changed, then message 121 starts playback.
			if(SyncAuthorizeService.offlineClaspAuthorized(dao,item)) {     // 播放次数还有权限
				// 更新本地课程
				if(item.getAuthorizeNumber() != -1) {
					DownloadListAdapter.this.notifyDataSetChanged();
				}
				Message msg1 = Message.obtain();
				msg1.what = 121;
				msg1.obj = getChild(groupPosition, childPosition);
				handler.sendMessage(msg1);
			}else {
				DialogUtils.dismissLoading();
				ToastUtils.makeText(mContext, "课程观看次数已用完,请重新购买", Toast.LENGTH_LONG);
			}
		}
	}

	/*
	 * 验证授权
	 */
	private void claspAuthorized(int groupPosition, int childPosition, String type) {
		DownloadItem downloadItem = getChild(groupPosition, childPosition);
		// The query carries courseware id, course id, course type and src=android on the statistic
		// URL.
		String url = UrlHelper.statistic + "&id=" + downloadItem.getCoursewareId() + "&courseId=" + downloadItem.getCourseId() + "&type=" + type +"&src=android";
		Message msg1 = new Message();
		try {
			String result = HttpHelper.doCookiePost(appContext, url, null);
			// An empty reply sends 119 with no text, so the handler shows its default failure
			// toast.
			if(!TextUtils.isEmpty(result)) {
				JSONObject obj = new JSONObject(result);
				String message = obj.getString("message");//欠费提示等
				boolean success = obj.getBoolean("success");//true 有权限   否则无权限
			    // Access is denied only when message is not "success" and success is false; the
			    // toast is the expiry text, the used-up text when the authorization count is 0, or
			    // the server's message.
			    if(!message.equals("success") && !success) {  // 无权限
			    	msg1.what = 119;
			    	if(message.equals("已过课程有效期！")) {
			    		msg1.obj = "课程观看期限已过,请重新购买";
			    	}else if(downloadItem.getAuthorizeNumber() == 0) {
						msg1.obj = "课程观看次数已用完,请重新购买";
					}else{
						msg1.obj = message;
					}
				}else {   // 有权限
					// 是否开启播放器文字水印，gif logo水印
                    if(!obj.isNull("showPlayLogo")){
                        showOrgLogo = obj.getBoolean("showPlayLogo");
                        if(showOrgLogo&&!obj.isNull("playLogoPath")) {
                            orgLogoUrl = obj.optString("playLogoPath", "");
                            orgLogoLocation = obj.optInt("playLogoLocation", 1);
                        }else{
                            showOrgLogo=false;
                        }
                    }
                    if(!obj.isNull("showMarquee")){
                        showMarquee=obj.getBoolean("showMarquee");
                        if (showMarquee){
                            // getInt and getString throw when these keys are missing; the catch
                            // below turns that into a 119 failure.
                            marqueeFontSize=obj.getInt("marqueeFontSize");
                            marqueeColor=obj.getString("marqueeColor");
                        }
                    }
			    	// A non-empty uuid from the server replaces the item's uuid and is saved to
			    	// the dao.
			    	if(!StringUtils.isEmpty(obj.optString("uuid", ""))){
							downloadItem.setUuid(obj.optString("uuid", ""));
							dao.updateUuid(downloadItem.getAccountid()+"", downloadItem.getCoursewareId()+"", downloadItem.getUuid());
					}
			    	// For paid courses the authority update runs on this same thread, before the
			    	// play message is sent.
			    	if(!getGroup(groupPosition).isFree()){
                        updateAuthority(groupPosition, childPosition);
                    }
					msg1.what = 121;
					msg1.obj = downloadItem;
				}
			}else {
				msg1.what = 119;
			}
		} catch (Exception e) {
			msg1.what = 119;
		}
		handler.sendMessage(msg1);


	}
	/*
	 * 更新被扣花的权限
	 */
	private void updateAuthority(int groupPosition, int childPosition) {
		// Posts the deduction request and reads only the first entry of deductOperList.list; when
		// timesLeft differs from the item's count, the count and the current time are saved to the
		// item and dao, and message 123 redraws.
		try {
			String json = buildJson(getChild(groupPosition, childPosition));
			String url = UrlHelper.batchDeductCourseAuthorityURL + "&authoritiesToDeduct=" +json;
			String info = HttpHelper.doCookiePost(appContext, url, null);
			AppLog.d(TAG, "info = " + info);
			JSONObject obj = new JSONObject(info);
			JSONArray array = obj.getJSONObject("deductOperList").getJSONArray("list");
			if(array.length() > 0) {
				JSONObject info1 = (JSONObject) array.opt(0);
				String courseContentId = info1.optString("courseContentId");
				// -2 marks the key as absent so no update happens; per the comment below, -1 means
				// unlimited and is stored like any other count.
				int timesLeft = info1.optInt("timesLeft", -2);
				// A missing courseContentId falls back to this item's courseware id for the dao
				// updates.
				if(StringUtils.isEmpty(courseContentId)) {
					courseContentId = getChild(groupPosition, childPosition).getCoursewareId() + "";
				}
				if(timesLeft != -2) {    //若timesLeft为-1,代表无限次
					if(getChild(groupPosition, childPosition).getAuthorizeNumber() != timesLeft) {
						getChild(groupPosition, childPosition).setAuthorizeNumber(timesLeft);
						dao.updateTimesLeft(getChild(groupPosition, childPosition).getAccountid()+"", courseContentId, timesLeft);
						getChild(groupPosition, childPosition).setSeeTime(System.currentTimeMillis());
						dao.updateSeeTime(getChild(groupPosition, childPosition).getAccountid()+"", courseContentId, getChild(groupPosition, childPosition).getSeeTime());
						handler.sendEmptyMessage(123);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a one-element array for the deduction URL; snapshot courses send isSnapshot true with
	 * courseSnapshotId, others courseId, and both ask for timesToDeduct 0.
	 */
	private String buildJson(DownloadItem item) throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		if(courseType.equals("sc")) {
			object.put("isSnapshot", true);
			object.put("courseSnapshotId", item.getCourseId());
			object.put("courseContentId", item.getCoursewareId());
			object.put("timesToDeduct", 0);
		}else {
			object.put("isSnapshot", false);
			object.put("courseId", item.getCourseId());
			object.put("courseContentId", item.getCoursewareId());
			object.put("timesToDeduct", 0);
		}
		array.put(object);

		return array.toString();
	}

	
	/**
	 * A courseware type of 1 opens through PdfUtils; every other type starts IJKPlayerActivity in
	 * local-play mode with the overlay settings from the last authorization.
	 */
	private void playVideo(DownloadItem item) {
		
		int coursewareType = item.getCoursewareType();
		String filePath = item.getFilePath();
		// 打开pdf
		if (coursewareType == 1){
			PdfUtils.pdfDecode(mContext,filePath
					, item.getCoursewareId(),appContext
					,item.getCoursewareTitle());
		}else {
			Intent intent = new Intent(mContext, IJKPlayerActivity.class);
			intent.putExtra("playerWay", ConstantUtils.PlayerWay.LOCAL_PLAY);
			intent.putExtra("selected", 0);
			intent.putExtra("url", filePath);
			intent.putExtra("video_title", item.getCoursewareTitle());
			// 叠加字，片头片尾
			intent.putExtra("orgLogoUrl", orgLogoUrl);
			intent.putExtra("showOrgLogo",showOrgLogo);
			intent.putExtra("orgLogoLocation",orgLogoLocation);
			intent.putExtra("marqueeFontSize",marqueeFontSize);
			intent.putExtra("marqueeColor",marqueeColor);
			intent.putExtra("showMarquee",showMarquee);
			SyncCourceProgress progress = new SyncCourceProgress();
			// An empty courseType falls back to "nc" for the progress record, which the player
			// receives with isPdf "false".
			if(!TextUtils.isEmpty(courseType)) {
				progress.setId(item.getCoursewareId());
				progress.setIsPdf("false");
				progress.setType(courseType);
			}else {
				progress.setId(item.getCoursewareId());
				progress.setIsPdf("false");
				progress.setType("nc");
			}
			// An empty uuid is sent as the literal string "null".
			if(!StringUtils.isEmpty(item.getUuid())) {
				progress.setUuid(item.getUuid());
			}else {
				progress.setUuid("null");
			}
			intent.putExtra("aynccourceprogress", progress);
			mContext.startActivity(intent);
			// The loading dialog is dismissed here only for the video branch.
			DialogUtils.dismissLoading();
		}

	}
	/**
	 * Created with no Looper argument, it runs messages on the thread that built the adapter: 119
	 * shows a failure toast, 121 plays the DownloadItem in obj, and 123 redraws the list.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 119:   // 授权验证失败
				DialogUtils.dismissLoading();
				String message = (String) msg.obj;
				if(!StringUtils.isEmpty(message)) {
					ToastUtils.makeText(mContext, message, Toast.LENGTH_LONG);
				}else {
					ToastUtils.makeText(mContext, "播放权限验证失败,请您稍后再试", Toast.LENGTH_LONG);				
				}
				break;
			case 121:   // 播放
				DownloadItem item = (DownloadItem) msg.obj;
				playVideo(item);
				break;
			case 123:   // 刷新列表
				DownloadListAdapter.this.notifyDataSetChanged();
				break;
			default:break;
			}
			super.handleMessage(msg);
		}

	};
	
	
	/******************************** 布局OR数据   *******************************/
	private class GroupHolder {
		ImageView coursePic;          // 课程图片
		TextView courseName;          // 课程名称
		TextView courseware;          // 课件条数
		LinearLayout switchLayout;    // 展开按钮布局
		ImageView switchImage;
	}
	
	/**
	 * Views of one courseware row; the status layout toggles them between the progress layout and
	 * the error layout.
	 */
	private class ChildHolder {
		TextView coursewareName;        
		ProgressBar downloadBar;
		TextView downloadSize;
		TextView downloadSpeed;
		Button downloadButton;
		CheckBox deleteCheckbox;
		TextView errorReasonText;       // 错误信息
		TextView emptyCoursewareName;   // 课件名称
	}

	/**
	 * Ids are plain positions, so they change when rows above them are deleted.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Every child row reports itself selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
}
